/*
 * Stand-in for the UPAds interstitial ad (com.up.ads.UPInterstitialAd); the game only declares one.
 */
package com.up.ads;

public class UPInterstitialAd {
}
