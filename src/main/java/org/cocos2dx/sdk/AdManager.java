/*
 * Wraps a rewarded-video ad SDK for Lua code. create builds one static instance, starts SDK
 * initialisation and registers a single video listener. showVideoAds stores two Lua function
 * handles in static fields and shows the ad. The listener records whether a reward was granted; on
 * close it calls either the success or the failure handle on the GL thread and then releases both.
 * Every static entry point dereferences the instance, so create must run first. doResume and
 * doPause pass activity lifecycle to the SDK.
 */
package org.cocos2dx.sdk;

import android.app.Activity;
import android.util.Log;

import com.up.ads.UPAdsSdk;
import com.up.ads.UPInterstitialAd;
import com.up.ads.UPRewardVideoAd;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.unity.BaseProxy;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AdManager {

    static final String TAG = "AdManager";
    static final String inter_place = "01";
    static final String video_place = "01";
    static final String banner_place = "03xxx"; // banner

    private static AdManager stAdManager = null;
    private Activity stContext;

    private UPInterstitialAd mInterstitialAd;
    private UPRewardVideoAd mVideoAd;
    /**
     * Lua function handles for the pending show. A later showVideoAds overwrites them, and both
     * are released after the one callback.
     */
    private static int mVideoSuccCb;
    private static int mVideoFailCb;
    /**
     * Set by the reward callbacks and read on close. It is reset before every show so an earlier
     * reward does not carry over.
     */
    private boolean isRewarded = false;
    private boolean isBannerDisplayed = false;

    private boolean showBannerOnResume = true;

    public static AdManager create(Activity activity) {
        Log.i(TAG, "videoIsReady create");
        stAdManager = new AdManager();
        stAdManager.stContext = activity;
        stAdManager.initAd();
        return stAdManager;
    }

    public static AdManager getInstance() {
        Log.i(TAG, "videoIsReady getInstance");
        return stAdManager;
    }

    private void initAd() {
        Log.i(TAG, "videoIsReady initAd");

        // EU users have privacy access marked accepted and get the foreign zone; all others get
        // the automatic zone.
        UPAdsSdk.isEuropeanUnionUser(stAdManager.stContext, new UPAdsSdk.UPEuropeanUnionUserCheckCallBack() {
            @Override
            public void isEuropeanUnionUser(boolean europeanUnionUser) {
                if (europeanUnionUser)//如果是欧盟用户
                {
                    // 设置隐私信息授权状态为已同意
                    UPAdsSdk.updateAccessPrivacyInfoStatus(stAdManager.stContext, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                    UPAdsSdk.init(stAdManager.stContext, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
                } else {
                    UPAdsSdk.init(stAdManager.stContext, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
                }
            }
        });

        // Called as soon as isEuropeanUnionUser returns, not from inside its callback.
        initVideo();
    }

    private void initVideo() {
        mVideoAd = UPRewardVideoAd.getInstance(stAdManager.stContext);
        mVideoAd.setUpVideoAdListener(new UPRewardVideoAdListener() {
            public void onVideoAdClicked() {
                //广告点击了
                Log.i(TAG,"mVideoAd is clicked");

            }
            public void onVideoAdClosed() {
                //广告关闭了
                Log.i(TAG,"mVideoAd is closed");
                // Close is the only point that answers Lua. A rewarded view yields success;
                // anything else, including an unrewarded view, yields failure.
                if(isRewarded){
                    videoSuccess();
                }else {
                    videoFail();
                }
            }
            public void onVideoAdDisplayed() {
                //视频打开了
                Log.i(TAG,"mVideoAd is displayed");
            }
            public void onVideoAdReward() {
                // 视频播放完成了，可认为在此处给予奖励
                Log.i(TAG,"mVideoAd is rewarded");
                isRewarded = true;
            }
            public void onVideoAdDontReward(String message) {
                // 视频播放了，但是没有给予奖励
                Log.i(TAG,"mVideoAd is not rewarded: " + message);
                isRewarded = false;

            }
        });
    }

    /**
     * Returns "1" or "0" as a string for the Lua side rather than a boolean.
     */
    public static String videoIsReady() {
        String isReady = "0";
        if (stAdManager.mVideoAd != null && stAdManager.mVideoAd.isReady()) {
            isReady = "1";
            Log.i(TAG, "videoIsReady not null");
        } else {
            Log.i(TAG, "videoIsReady null");
        }
        return isReady;
    }


    public static void showVideoAds(int sucCb, int failCb) {
        // 先保存回调，未就绪时也能通知到本次调用方
        mVideoSuccCb = sucCb;
        mVideoFailCb = failCb;
        if (stAdManager.mVideoAd != null && stAdManager.mVideoAd.isReady()) {
            stAdManager.isRewarded = false;
            stAdManager.mVideoAd.show(video_place);
        } else {
            // An ad that is not ready answers the failure handle at once, so the caller still
            // hears back.
            stAdManager.videoFail();
        }
    }

    private void videoSuccess() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the GL thread, where the Lua bridge is called. After the single call
                // both handles are released, and they stay unusable until the next showVideoAds
                // stores new ones.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mVideoSuccCb, "success");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mVideoSuccCb);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mVideoFailCb);
            }
        });
    }

    private void videoFail() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mVideoFailCb, "Has some problem. Please try again!");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mVideoSuccCb);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mVideoFailCb);
            }
        });
    }

    public void doResume() {
        UPAdsSdk.onApplicationResume();
        BaseProxy.onApplicationFocus(true);
    }

    public void doPause() {
        UPAdsSdk.onApplicationPause();
        BaseProxy.onApplicationFocus(false);
    }

}
