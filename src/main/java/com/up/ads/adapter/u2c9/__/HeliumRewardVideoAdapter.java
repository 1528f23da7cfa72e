/*
 * Adapts a Chartboost Helium rewarded video to the ad framework's base adapter, reporting load,
 * bid, show, reward and close events back through framework callbacks. A single instance is handed
 * out by getInstance, and the Activity it holds is refreshed on every call. load checks a
 * framework flag and the three config ids, then starts the SDK once per process through the static
 * isSdkInitialized flag. After that it builds and loads a fresh HeliumRewardedAd. One shared
 * listener turns SDK events into callback.report* calls for loading and bidding, and showListener
 * calls for showing.
 */
package com.up.ads.adapter.u2c9.__;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.HeliumRewardedAd;
import com.chartboost.heliumsdk.ad.HeliumRewardedAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.utils.StringUtils;

import java.util.HashMap;

public class HeliumRewardVideoAdapter extends ___ {
    private Activity activity;
    private HeliumRewardedAd rewardedAd;
    /**
     * Set true only by a successful didInitialize and false by a failed one, so a failed start
     * leaves load free to call HeliumSdk.start again.
     */
    public static boolean isSdkInitialized = false;
    private static HeliumRewardVideoAdapter instance = null;

    /**
     * The cast needs an Activity; getInstance only calls this after its instanceof check.
     */
    private HeliumRewardVideoAdapter(Context context) {
        this.activity = (Activity) context;
    }

    /**
     * Returns null when the framework flag is off or the context is not an Activity, so callers
     * must check the result before use.
     */
    public static HeliumRewardVideoAdapter getInstance(Context context) {
        if (com.up.ads._u2c9.__.uff3fuff3f.___4()._ˉ＿ && context instanceof Activity) {
            if (instance == null) {
                synchronized (HeliumRewardVideoAdapter.class) {
                    // Second null check under the class lock, so two threads that both saw null
                    // create only one instance.
                    if (instance == null) {
                        instance = new HeliumRewardVideoAdapter(context);
                    }
                }
            }
            // The latest Activity replaces one that may since have been destroyed.
            instance.activity = (Activity) context;
            return instance;
        } else {
            return null;
        }
    }


    public String getType() {
        return com.up.ads.adapter.uff3f.__.CHARTBOOST_N.___4();
    }

    /**
     * False until loadAd has created an ad and the SDK reports it ready to show, and false again
     * whenever the SDK says it is not ready.
     */
    public boolean isReady() {
        return rewardedAd != null && rewardedAd.readyToShow();
    }

    /**
     * Set by load before any SDK work starts, so both the init callback and every listener event
     * report to the callback of the most recent load; each use tolerates null.
     */
    private com.up.ads._u2c9.u2c9.__ callback;
    /**
     * One listener object is passed to every HeliumRewardedAd that loadAd creates, so events from
     * a replaced ad still reach the current callback and showListener.
     */
    HeliumRewardedAdListener listener = new HeliumRewardedAdListener() {
        @Override
        public void didCache(String s, Error error) {
            // A non-null Error means the cache failed and is reported as a failure with its
            // message; null means the ad is loaded.
            if (error != null) {
                LogHelper.d("Video load failed callback from " + getType());
                if (callback != null) {
                    callback.reportFail(config.getId(), "HeliumRewardVideoAdapter failed with message: " + error.getMessage());
                }
            } else {
                LogHelper.d("Video loaded callback from " + getType());
                if (callback != null) {
                    callback.reportLoaded(config.getId());
                }
            }
        }

        @Override
        public void didShow(String s, Error error) {
            // Show failures go to onShowFail with the SDK message, and a clean show goes to
            // onShowSuccess; both are skipped when no showListener is set.
            if (error != null) {
                LogHelper.w("HeliumRewardVideoAdapter failed to show with message: " + error.getMessage());
                if (showListener != null) {
                    showListener.onShowFail("Helium Video callback with " + error.getMessage());
                }
            } else {
                LogHelper.d("Video opened callback from " + getType());
                if (showListener != null) {
                    showListener.onShowSuccess();
                }
            }
        }

        @Override
        public void didReceiveReward(String s, String id) {
            LogHelper.d("Video rewarded callback from " + getType());
            if (showListener != null) {
                showListener.onReward();
            }

        }

        @Override
        public void didClose(String id, Error error) {
            LogHelper.d("Video closed callback from " + getType());
            // The close is forwarded to onClose even when an error came with it; the error is only
            // logged.
            if (error != null) {
                LogHelper.d("Video closed callback from " + getType() + " with error: " + error.getMessage());
            }
            if (showListener != null) {
                showListener.onClose();
            }

        }

        @Override
        public void didReceiveWinningBid(String placement, HashMap<String, String> bidMetadata) {
            LogHelper.i("HeliumRewardVideoAdapter didReceiveWinningBid of " + placement);
            for (String key : bidMetadata.keySet()) {
                LogHelper.i("key is " + key + " and value is " + bidMetadata.get(key));
            }
            String ext = StringUtils.convertMapToJson(bidMetadata);
            // The price stays -1 when the "price" key is missing or not numeric: a null value
            // makes parseDouble throw, and the catch swallows it. For example "0.85" gives 0.85
            // and "abc" gives -1.
            double price = -1;
            try {
                price = Double.parseDouble(bidMetadata.get("price"));
            } catch (Throwable e) {
            }
            if (callback != null) {
                // The whole metadata map travels as JSON in ext, so fields other than price still
                // reach the bid report.
                callback.reportBid(config.getId(), price, "", ext);
            }
        }
    };

    @Override
    public void load(com.up.ads._u2c9.u2c9.__ callback) {
        // This early return, the null-config return and the missing-id return all happen before
        // the callback is stored, so the caller gets no report on these paths.
        if (!com.up.ads._u2c9.__.uff3fuff3f.___4()._ˉ＿) {
            LogHelper.cpLogW("HeliumRewardVideoAdapter not new_bidding_open, skip load");
            return;
        }
        if (config == null) {
            return;
        }

        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appSignature) || TextUtils.isEmpty(config.placementId)) {
            LogHelper.w("HeliumRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        this.callback = callback;

        // There are three paths. If the SDK is started and an ad is ready, loaded is reported at
        // once without a new request. If the SDK is not started, it is started and loading waits
        // for the init callback. If it is started but nothing is ready, a new ad is loaded
        // straight away.
        if (isSdkInitialized && isReady()) {
            super.___();
            if (callback != null) {
                callback.reportLoaded(config.getId());
            }
        } else if (!isSdkInitialized) {
            // Start runs asynchronously, and the ad request is deferred to didInitialize, which is
            // where config, activity and the stored callback are read.
            HeliumSdk.start(activity, config.appId, config.appSignature, new HeliumSdk.HeliumSdkListener() {
                @Override
                public void didInitialize(Error error) {
                    if (error != null) {
                        LogHelper.d("Video init failed callback from " + getType());
                        if (HeliumRewardVideoAdapter.this.callback != null) {
                            HeliumRewardVideoAdapter.this.callback.reportFail(config.getId(), "HeliumRewardVideoAdapter init failed, throwable: " + error.getMessage());
                        }
                        isSdkInitialized = false;
                    } else {
                        LogHelper.d("Video inited callback from " + getType() + " didInitialize");

                        // COPPA is set to true only when the SDK says the user is a child and the
                        // framework flag also holds; in every other case it is false.
                        if (UPAdsSdk.isChild() && com.up.ads._u2c9.__.uff3fuff3f.___4()._ˉ) {
                            HeliumSdk.setSubjectToCoppa(true);
                        } else {
                            HeliumSdk.setSubjectToCoppa(false);
                        }

                        // Accepted privacy info sets both the GDPR flag and the consent flag to
                        // true; otherwise both are set to false.
                        if (AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity)) {
                            HeliumSdk.setSubjectToGDPR(true);
                            HeliumSdk.setUserHasGivenConsent(true);
                        } else {
                            HeliumSdk.setSubjectToGDPR(false);
                            HeliumSdk.setUserHasGivenConsent(false);
                        }


                        // The flag is raised before loadAd, so a later load takes the started-SDK
                        // branches instead of starting again.
                        isSdkInitialized = true;
                        loadAd();
                    }
                }
            });
        } else {
            loadAd();
        }

    }

    private void loadAd() {
        // Lifecycle events are forwarded with the current Activity before each request. A new
        // HeliumRewardedAd then replaces any earlier one, so isReady and show act only on the
        // latest request.
        super.reset();
        HeliumSdk.onCreate(activity);
        HeliumSdk.onStart(activity);
        HeliumSdk.onResume(activity);
        rewardedAd = new HeliumRewardedAd(config.placementId, listener);
        rewardedAd.load();
    }

    @Override
    public void show() {
        // When no ad is ready nothing happens and no showListener method is called.
        if (isReady()) {
            HeliumSdk.onCreate(activity);
            HeliumSdk.onStart(activity);
            HeliumSdk.onResume(activity);
            // onShowStart runs before rewardedAd.show, so it comes before any didShow result the
            // SDK delivers.
            onShowStart();
            rewardedAd.show();
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
