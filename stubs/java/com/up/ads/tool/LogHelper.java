/*
 * Stand-in for the UPAds log (com.up.ads.tool.LogHelper): android.util.Log, tag "UPAds".
 */
package com.up.ads.tool;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "UPAds";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void cpLogW(String msg) {
        Log.w(TAG, msg);
    }
}
