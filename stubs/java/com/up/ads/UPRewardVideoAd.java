/*
 * Stand-in for the UPAds rewarded video (com.up.ads.UPRewardVideoAd). It mediates through the
 * first commit's HeliumRewardVideoAdapter: loads with the adapter's config, asks it whether an ad
 * is ready, shows through it, and turns its show events into UPRewardVideoAdListener calls. A new
 * ad is loaded after each close.
 */
package com.up.ads;

import android.app.Activity;
import android.content.Context;

import com.up.ads._u2c9.u2c9.__;
import com.up.ads.adapter.u2c9.__.HeliumRewardVideoAdapter;
import com.up.ads.adapter.u2c9.__.___;
import com.up.ads.tool.LogHelper;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;

public class UPRewardVideoAd {
    private static UPRewardVideoAd sInstance;
    private final Context context;
    private final __ loadCallback = new __();
    private UPRewardVideoAdListener listener;
    private HeliumRewardVideoAdapter adapter;
    private boolean rewarded;

    private UPRewardVideoAd(Context context) {
        this.context = context;
    }

    public static synchronized UPRewardVideoAd getInstance(Context context) {
        if (sInstance == null || sInstance.context != context) {
            sInstance = new UPRewardVideoAd(context);
        }
        return sInstance;
    }

    void preload() {
        adapter = HeliumRewardVideoAdapter.getInstance(context);
        if (adapter == null) {
            LogHelper.w("no rewarded video adapter for " + context);
            return;
        }
        adapter.config = new ___.Config("helium_rv", "UP_HELIUM_APP_ID", "UP_HELIUM_APP_SIGNATURE", "UP_HELIUM_RV_PLACEMENT");
        adapter.load(loadCallback);
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return adapter != null && adapter.isReady();
    }

    public void show(String placement) {
        LogHelper.d("show rewarded video at " + placement + " ready " + isReady());
        if (!isReady()) {
            return;
        }
        rewarded = false;
        adapter.showListener = new ___.ShowListener() {
            public void onShowSuccess() {
                listener.onVideoAdDisplayed();
            }

            public void onShowFail(String message) {
                listener.onVideoAdDontReward(message);
                listener.onVideoAdClosed();
            }

            public void onReward() {
                rewarded = true;
                listener.onVideoAdReward();
            }

            public void onClose() {
                if (!rewarded) {
                    listener.onVideoAdDontReward("closed before the end");
                }
                listener.onVideoAdClosed();
                preload();
            }
        };
        adapter.show();
    }
}
