/*
 * Stand-in for the Helium rewarded ad listener (com.chartboost.heliumsdk.ad.HeliumRewardedAdListener).
 */
package com.chartboost.heliumsdk.ad;

import java.util.HashMap;

public interface HeliumRewardedAdListener {
    void didCache(String placementName, Error error);

    void didShow(String placementName, Error error);

    void didReceiveReward(String placementName, String reward);

    void didClose(String placementName, Error error);

    void didReceiveWinningBid(String placementName, HashMap<String, String> bidMetadata);
}
