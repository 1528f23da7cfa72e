/*
 * Robolectric tests for the ad, tracking and payment bridges: they drive AdManager,
 * AppsFlyerHelper and PayCallBack as Lua would and check the Lua calls recorded by Game.lua and
 * the SDK log lines by tag. The Helium stub loads and plays ads on delayed main-looper tasks, so
 * tests step simulated time by its LOAD_MS and AD_LENGTH_MS. Game.lua is called before acting to
 * drain earlier calls, so each later assertion sees only what followed.
 */
package org.cocos2dx.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.HeliumRewardedAd;
import com.up.ads.adapter.u2c9.__.HeliumRewardVideoAdapter;
import com.velbedor.PayCallBack;

import org.cocos2dx.lua.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest {
    /**
     * The message Lua's failure handler gets when no ad could be shown or the ad was closed before
     * its end.
     */
    private static final String FAIL = "Has some problem. Please try again!";

    /**
     * Runs before each test because isSdkInitialized is static and would otherwise carry over
     * between tests in the same JVM.
     */
    @Before
    public void freshAdSdk() {
        // as in a new process: Helium starts again with the first load
        HeliumRewardVideoAdapter.isSdkInitialized = false;
    }

    /**
     * Runs every main-looper task due within ms of simulated time; this is how the Helium stub's
     * delayed cache, reward and close callbacks fire.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rewardedVideoPaysOnlyAWatchedAd() throws Exception {
        Game.start();
        Game.lua();
        // Nothing is cached yet: the preload started by UPAdsSdk.init only completes after
        // LOAD_MS.
        assertEquals("0", AdManager.videoIsReady());
        AdManager.showVideoAds(101, 102);
        Game.idle();
        // With no ad, failure handler 102 gets FAIL and then both ids are released, first 101 then
        // 102.
        assertEquals(asList("call 102 " + FAIL, "release 101", "release 102"), Game.lua());

        // Once LOAD_MS has passed the preloaded ad is cached, so readiness reports 1.
        advance(HeliumRewardedAd.LOAD_MS);
        assertEquals("1", AdManager.videoIsReady());
        AdManager.showVideoAds(103, 104);
        Game.idle();
        // Showing uncaches the ad, so readiness stays 0 until another load completes.
        assertEquals("0", AdManager.videoIsReady());
        advance(HeliumRewardedAd.AD_LENGTH_MS);
        // Playing the full AD_LENGTH_MS grants the reward, so success handler 103 gets "success".
        assertEquals(asList("call 103 success", "release 103", "release 104"), Game.lua());

        // the next ad loads; closed before its end, it pays nothing
        advance(HeliumRewardedAd.LOAD_MS);
        AdManager.showVideoAds(105, 106);
        Game.idle();
        // Back closes the showing ad before its reward timer fires, so only the close arrives.
        HeliumSdk.onBackPressed();
        Game.idle();
        assertEquals(asList("call 106 " + FAIL, "release 105", "release 106"), Game.lua());
    }

    @Test
    public void euUsersStartInTheForeignZoneWithConsent() throws Exception {
        Game.start();
        // With the default locale the user is not in the EU, so the zone is Auto and Helium is
        // told neither GDPR subject nor consent.
        assertTrue(Game.logs("UPAds").contains("init UPAdsGlobalZoneAuto"));
        assertTrue(Game.logs("Helium").containsAll(asList("setSubjectToGDPR false", "setUserHasGivenConsent false")));

        // A German locale makes the EU check true; the flag reset and Game.lua drain let the
        // second start behave as a fresh process.
        RuntimeEnvironment.setQualifiers("de-rDE");
        HeliumRewardVideoAdapter.isSdkInitialized = false;
        Game.lua();
        Game.start();
        assertTrue(Game.logs("UPAds").containsAll(asList(
                "updateAccessPrivacyInfoStatus UPAccessPrivacyInfoStatusAccepted", "init UPAdsGlobalZoneForeign")));
        assertTrue(Game.logs("Helium").containsAll(asList("setSubjectToGDPR true", "setUserHasGivenConsent true")));
    }

    @Test
    public void lifecycleReachesTheAdSdkAndTapDb() throws Exception {
        Game.start();
        // Pausing and then stopping the started activity must reach both the UPAds lifecycle calls
        // and TapDB.
        Game.controller.pause().stop();
        assertTrue(Game.logs("UPAds").containsAll(asList("onApplicationResume", "onApplicationPause", "onApplicationFocus false")));
        assertTrue(Game.logs("TapDB").containsAll(asList("onResume", "onStop")));
    }

    @Test
    public void trackingSendsEventsAndSetsTheTapDbPlayer() throws Exception {
        Game.start();
        // The serverid is a JSON number here yet is logged as a String, so values reach AppsFlyer
        // as strings, and "unique" is left out.
        AppsFlyerHelper.trackingEvent("af_login",
                "{\"playerId\":\"p1\",\"playername\":\"Ann\",\"playerLevel\":\"7\",\"serverid\":3,\"unique\":\"u\"}");
        AppsFlyerHelper.trackingEvent("af_playerlevel", "{\"playerLevel\":\"9\",\"serverid\":4}");
        // Text that is not JSON still sends the event, only without values.
        AppsFlyerHelper.trackingEvent("af_tutorial", "not json");
        // The purchase event keeps the revenue as a Float and marks the content type inapp.
        AppsFlyerHelper.trackPurchase("gem1", 1.99f, "USD");
        assertTrue(Game.logs("AppsFlyer").containsAll(asList(
                "trackEvent af_login playerId=p1:String playerLevel=7:String playername=Ann:String serverid=3:String",
                "trackEvent af_playerlevel playerLevel=9:String serverid=4:String",
                "trackEvent af_tutorial",
                "trackEvent af_purchase af_content_id=gem1:String af_content_type=inapp:String af_currency=USD:String af_revenue=1.99:Float")));
        // Only af_login sets the TapDB user; both events set level and server.
        assertTrue(Game.logs("TapDB").containsAll(asList("setUser p1 TGTTypeRegistered TGTSexUnknown 0 Ann",
                "setLevel 7", "setServer 3", "setLevel 9", "setServer 4")));
    }

    @Test
    public void payCallBackReportsOnceAndReleasesBoth() throws Exception {
        Game.lua();
        new PayCallBack(201, 202).SuccessCallBack("ok");
        new PayCallBack(203, 204).FailedCallBack("no");
        // With ids 0 and -1 no call and no release is recorded, so these calls leave no trace in
        // Lua.
        new PayCallBack(0, -1).SuccessCallBack("none");
        new PayCallBack(0, -1).FailedCallBack("none");
        Game.idle();
        // Success calls the first id and failure the second, and either one then releases both ids
        // in order.
        assertEquals(asList("call 201 ok", "release 201", "release 202", "call 204 no", "release 203", "release 204"), Game.lua());
    }
}
