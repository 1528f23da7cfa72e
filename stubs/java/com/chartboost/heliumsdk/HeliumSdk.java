/*
 * Stand-in for the Chartboost Helium SDK (com.chartboost.heliumsdk.HeliumSdk): there is no ad
 * network here. start initialises and reports on the main looper; privacy flags and lifecycle
 * calls (with the activity they get) are logged (tag "Helium"); back closes a showing ad, as on a
 * device.
 */
package com.chartboost.heliumsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.heliumsdk.ad.HeliumRewardedAd;

public class HeliumSdk {
    private static final String TAG = "Helium";

    public interface HeliumSdkListener {
        void didInitialize(Error error);
    }

    public static void start(Context context, String appId, String appSignature, final HeliumSdkListener listener) {
        Log.d(TAG, "start " + appId);
        // Always reports success with a null error; the real SDK can pass an Error here.
        new Handler(Looper.getMainLooper()).post(() -> listener.didInitialize(null));
    }

    public static void setSubjectToCoppa(boolean isSubject) {
        Log.d(TAG, "setSubjectToCoppa " + isSubject);
    }

    public static void setSubjectToGDPR(boolean isSubject) {
        Log.d(TAG, "setSubjectToGDPR " + isSubject);
    }

    public static void setUserHasGivenConsent(boolean hasGivenConsent) {
        Log.d(TAG, "setUserHasGivenConsent " + hasGivenConsent);
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate " + activity);
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart " + activity);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    public static boolean onBackPressed() {
        return HeliumRewardedAd.closeShowingAd();
    }
}
