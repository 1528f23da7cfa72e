/*
 * Stand-in for the UPAds rewarded video listener (com.up.ads.wrapper.video.UPRewardVideoAdListener).
 */
package com.up.ads.wrapper.video;

public interface UPRewardVideoAdListener {
    void onVideoAdClicked();

    void onVideoAdClosed();

    void onVideoAdDisplayed();

    void onVideoAdReward();

    void onVideoAdDontReward(String message);
}
