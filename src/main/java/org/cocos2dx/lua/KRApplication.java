/*
 * Application subclass whose onCreate only runs the base implementation.
 */
package org.cocos2dx.lua;

import android.app.Application;

public class KRApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

    }
}
