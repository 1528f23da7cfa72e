/*
 * Stand-in for the UPAds rewarded video adapter base (com.up.ads.adapter.u2c9.__.___, named as
 * the adapter names it): the network config, the show listener, and the load/show state hooks.
 */
package com.up.ads.adapter.u2c9.__;

import com.up.ads.tool.LogHelper;

public abstract class ___ {
    public Config config;
    public ShowListener showListener;

    public static class Config {
        private final String id;
        public final String appId;
        public final String appSignature;
        public final String placementId;

        public Config(String id, String appId, String appSignature, String placementId) {
            this.id = id;
            this.appId = appId;
            this.appSignature = appSignature;
            this.placementId = placementId;
        }

        public String getId() {
            return id;
        }
    }

    public interface ShowListener {
        void onShowSuccess();

        void onShowFail(String message);

        void onReward();

        void onClose();
    }

    // a cached ad is reused
    protected void ___() {
        LogHelper.d(getClass().getSimpleName() + " reuses its cached ad");
    }

    protected void reset() {
        LogHelper.d(getClass().getSimpleName() + " loads a new ad");
    }

    protected void onShowStart() {
        LogHelper.d(getClass().getSimpleName() + " shows");
    }

    public abstract void load(com.up.ads._u2c9.u2c9.__ callback);

    public abstract void show();

    public abstract void destroy();

    public abstract void recycleForPreload();

    public abstract void restoreForPreload();
}
