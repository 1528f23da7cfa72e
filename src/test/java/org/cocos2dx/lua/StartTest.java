/*
 * A Robolectric test that boots the game with Game.start and checks, through log lines grouped by
 * tag, that launch reached KRApplication, the Lua-facing talking-data and notch info calls, the
 * launch image, the ad SDK's resume and the AppsFlyer, Facebook and TapDB start-up.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsTheGameAndTheSdks() throws Exception {
        // Game.start returns the launched activity, which the launch-image check below needs.
        KRActivity activity = Game.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof KRApplication);
        assertTrue(Game.logs("cocos2dlua").contains("SetTalkingDataInfo appId=YOUR_TALKINGDATA_APP_ID channel=kr_android"));
        assertTrue(Game.logs("cocos2dlua").contains("SetNotchInfo hasNotch=false height=0"));
        assertEquals(View.VISIBLE, Game.launchImage(activity).getVisibility());
        assertEquals(2, DeviceInfo.getBuildVersion());
        assertTrue(Game.logs("UPAds").contains("onApplicationResume"));
        // InitializeService's work: AppsFlyer, Facebook, TapDB on the Google channel
        assertTrue(Game.logs("AppsFlyer").contains("trackAppLaunch customerUserId=" + DeviceInfo.getMachineCode()));
        assertTrue(Game.logs("FacebookSdk").contains("sdkInitialize com.soco.princess"));
        assertTrue(Game.logs("TapDB").contains("init YOUR_TAPDB_APP_ID channel=Google"));
    }
}
