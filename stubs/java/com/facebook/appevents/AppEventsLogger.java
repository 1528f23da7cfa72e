/*
 * Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger):
 * records activation.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.d("FacebookSdk", "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }
}
