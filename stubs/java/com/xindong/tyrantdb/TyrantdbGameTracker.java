/*
 * Stand-in for the TapDB analytics SDK (com.xindong.tyrantdb.TyrantdbGameTracker): there is no
 * analytics server here, so each call is logged (tag "TapDB") with what it was given.
 */
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

public class TyrantdbGameTracker {
    private static final String TAG = "TapDB";

    public enum TGTUserType {
        TGTTypeAnonymous, TGTTypeRegistered
    }

    public enum TGTUserSex {
        TGTSexMale, TGTSexFemale, TGTSexUnknown
    }

    public static void init(Activity activity, String appId, String channel, String version, boolean request) {
        Log.d(TAG, "init " + appId + " channel=" + channel);
    }

    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
        Log.d(TAG, "setUser " + userId + " " + type + " " + sex + " " + age + " " + name);
    }

    public static void setLevel(int level) {
        Log.d(TAG, "setLevel " + level);
    }

    public static void setServer(String server) {
        Log.d(TAG, "setServer " + server);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }
}
