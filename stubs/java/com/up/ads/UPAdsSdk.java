/*
 * Stand-in for the UPAds mediation SDK's entry point (com.up.ads.UPAdsSdk). It answers the EU
 * check from the device's locale country, keeps the privacy status, and on init preloads the
 * rewarded video through the first commit's HeliumRewardVideoAdapter. Calls are logged (tag
 * "UPAds").
 */
package com.up.ads;

import android.content.Context;
import android.util.Log;

import com.up.ads.tool.AccessPrivacyInfoManager;

import java.util.Arrays;
import java.util.List;

public class UPAdsSdk {
    private static final String TAG = "UPAds";
    // EU members, the rest of the EEA and the UK: where GDPR consent is asked
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    public enum UPAdsGlobalZone {
        UPAdsGlobalZoneAuto, UPAdsGlobalZoneForeign
    }

    public interface UPEuropeanUnionUserCheckCallBack {
        void isEuropeanUnionUser(boolean europeanUnionUser);
    }

    public static void isEuropeanUnionUser(Context context, UPEuropeanUnionUserCheckCallBack callBack) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        boolean eu = GDPR_COUNTRIES.contains(country);
        Log.d(TAG, "isEuropeanUnionUser " + country + " " + eu);
        callBack.isEuropeanUnionUser(eu);
    }

    public static void updateAccessPrivacyInfoStatus(Context context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum status) {
        Log.d(TAG, "updateAccessPrivacyInfoStatus " + status);
        AccessPrivacyInfoManager.updateStatus(status);
    }

    public static void init(Context context, UPAdsGlobalZone zone) {
        Log.d(TAG, "init " + zone);
        UPRewardVideoAd.getInstance(context).preload();
    }

    public static boolean isChild() {
        // no age is asked in this game
        return false;
    }

    public static void onApplicationResume() {
        Log.d(TAG, "onApplicationResume");
    }

    public static void onApplicationPause() {
        Log.d(TAG, "onApplicationPause");
    }
}
