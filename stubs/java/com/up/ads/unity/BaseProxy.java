/*
 * Stand-in for the UPAds engine proxy (com.up.ads.unity.BaseProxy): logs focus changes.
 */
package com.up.ads.unity;

import android.util.Log;

public class BaseProxy {
    public static void onApplicationFocus(boolean focus) {
        Log.d("UPAds", "onApplicationFocus " + focus);
    }
}
