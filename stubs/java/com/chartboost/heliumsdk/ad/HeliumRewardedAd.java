/*
 * Stand-in for the Helium rewarded ad (com.chartboost.heliumsdk.ad.HeliumRewardedAd): load caches
 * an ad after LOAD_MS; show plays it for AD_LENGTH_MS, then grants the reward and closes; a close before that
 * (back) gives no reward. Callbacks come on the main looper.
 */
package com.chartboost.heliumsdk.ad;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class HeliumRewardedAd {
    public static final long LOAD_MS = 1000;
    public static final long AD_LENGTH_MS = 15000;
    private static HeliumRewardedAd showing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementName;
    private final HeliumRewardedAdListener listener;
    private boolean cached;

    public HeliumRewardedAd(String placementName, HeliumRewardedAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public void load() {
        Log.d("Helium", "load " + placementName);
        // Always caches after LOAD_MS with a null error; a real load can fail.
        handler.postDelayed(() -> {
            cached = true;
            listener.didCache(placementName, null);
        }, LOAD_MS);
    }

    public boolean readyToShow() {
        return cached;
    }

    public void show() {
        if (!cached) {
            return;
        }
        cached = false;
        showing = this;
        handler.post(() -> listener.didShow(placementName, null));
        handler.postDelayed(() -> {
            if (showing == this) {
                showing = null;
                listener.didReceiveReward(placementName, "reward");
                listener.didClose(placementName, null);
            }
        }, AD_LENGTH_MS);
    }

    public static boolean closeShowingAd() {
        HeliumRewardedAd ad = showing;
        if (ad == null) {
            return false;
        }
        showing = null;
        ad.listener.didClose(ad.placementName, null);
        return true;
    }
}
