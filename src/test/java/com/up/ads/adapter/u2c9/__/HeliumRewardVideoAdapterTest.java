/*
 * Drives HeliumRewardVideoAdapter through the calls the ad SDK makes and checks what it logs under
 * the Helium and UPAds tags. Each test starts the game and lets the main looper run for the SDK's
 * load time, so a first ad is loaded. It then clears the log and acts on the adapter for the
 * running activity.
 */
package com.up.ads.adapter.u2c9.__;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.heliumsdk.ad.HeliumRewardedAd;

import org.cocos2dx.lua.Game;
import org.cocos2dx.lua.KRActivity;
import org.cocos2dx.sdk.AdManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;

/** The adapter called as the ad SDK calls it. */
@RunWith(RobolectricTestRunner.class)
public class HeliumRewardVideoAdapterTest {
    private final com.up.ads._u2c9.u2c9.__ callback = new com.up.ads._u2c9.u2c9.__();

    /**
     * Resets the static init flag so each test initialises the SDK again on its own start;
     * clearing the log afterwards leaves only what the test itself causes.
     */
    private static HeliumRewardVideoAdapter startedAdapter() throws Exception {
        HeliumRewardVideoAdapter.isSdkInitialized = false;
        Game.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeliumRewardedAd.LOAD_MS));
        ShadowLog.clear();
        return HeliumRewardVideoAdapter.getInstance(Game.controller.get());
    }

    @Test
    public void incompleteConfigLoadsNothing() throws Exception {
        HeliumRewardVideoAdapter adapter = startedAdapter();
        // With the flag cleared again, each config missing one of its last three fields must stop
        // load before the SDK is touched or any report is sent.
        HeliumRewardVideoAdapter.isSdkInitialized = false;
        for (___.Config config : asList(new ___.Config("c", "", "s", "p"),
                new ___.Config("c", "a", "", "p"), new ___.Config("c", "a", "s", ""))) {
            adapter.config = config;
            adapter.load(callback);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeliumRewardedAd.LOAD_MS));
        assertTrue(Game.logs("Helium").isEmpty());
        assertFalse(Game.logs("UPAds").stream().anyMatch(m -> m.startsWith("report")));
    }

    @Test
    public void cachedAdReportsLoadedAtOnce() throws Exception {
        HeliumRewardVideoAdapter adapter = startedAdapter();
        // The ad loaded during startedAdapter is cached, so load reports at once with no new SDK
        // call.
        adapter.load(callback);
        assertTrue(Game.logs("UPAds").contains("reportLoaded helium_rv"));
        assertTrue(Game.logs("Helium").isEmpty());
    }

    @Test
    public void adsShowInTheCurrentActivity() throws Exception {
        startedAdapter();
        // Tearing down the first activity and starting a second checks the ad is shown over the
        // new one, not the destroyed one.
        Game.controller.pause().stop().destroy();
        KRActivity current = Game.start();
        AdManager.showVideoAds(1, 2);
        assertEquals(asList("onCreate " + current, "onStart " + current, "onResume " + current), Game.logs("Helium"));
    }

    @Test
    public void winningBidReportsItsPriceOrMinusOne() throws Exception {
        HeliumRewardVideoAdapter adapter = startedAdapter();
        // A missing or non-numeric price reports -1.0, while the bid map is still sent as JSON,
        // empty or not.
        for (String price : asList("1.5", null, "abc")) {
            HashMap<String, String> bid = new HashMap<>();
            if (price != null) {
                bid.put("price", price);
            }
            adapter.listener.didReceiveWinningBid("p", bid);
        }
        assertEquals(asList("reportBid helium_rv 1.5 {\"price\":\"1.5\"}", "reportBid helium_rv -1.0 {}",
                "reportBid helium_rv -1.0 {\"price\":\"abc\"}"),
                Game.logs("UPAds").stream().filter(m -> m.startsWith("reportBid")).collect(java.util.stream.Collectors.toList()));
    }
}
