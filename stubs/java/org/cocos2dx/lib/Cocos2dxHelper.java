/*
 * Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib.Cocos2dxHelper): keeps the
 * package name and runs GL-thread tasks on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    private static String sPackageName;

    public static void init(Activity activity) {
        sPackageName = activity.getApplicationInfo().packageName;
    }

    public static String getCocos2dxPackageName() {
        return sPackageName;
    }

    /**
     * This runs on the main looper, not on the engine's GL thread.
     */
    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
