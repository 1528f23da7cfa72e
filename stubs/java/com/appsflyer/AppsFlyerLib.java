/*
 * Stand-in for the AppsFlyer tracking SDK (com.appsflyer.AppsFlyerLib): there is no tracking
 * server here, so each call is logged (tag "AppsFlyer") with what it was given.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is ignored, so no conversion or attribution data ever arrives, unlike
     * AppsFlyer, which reports them to it.
     */
    public void init(String devKey, AppsFlyerConversionListener listener) {
        Log.d(TAG, "init " + devKey);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void trackAppLaunch(Context context, String devKey) {
        Log.d(TAG, "trackAppLaunch customerUserId=" + customerUserId);
    }

    public void enableUninstallTracking(String senderId) {
        Log.d(TAG, "enableUninstallTracking " + senderId);
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking " + application.getPackageName());
    }

    /**
     * Only logs; nothing is sent.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(eventValues).entrySet()) {
            values.append(' ').append(e.getKey()).append('=').append(e.getValue())
                    .append(':').append(e.getValue().getClass().getSimpleName());
        }
        Log.d(TAG, "trackEvent " + eventName + values);
    }
}
