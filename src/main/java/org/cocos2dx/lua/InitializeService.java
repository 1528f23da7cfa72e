/*
 * Runs KRActivity's SDK setup on the IntentService worker thread; start only queues the intent,
 * and AppActivity.instance must already be set when it runs.
 */
package org.cocos2dx.lua;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Initialises the SDKs off the UI thread once the activity has started.
 */
public class InitializeService extends IntentService {
    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, InitializeService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("InitializeService", "initSDK");
        KRActivity.krHelper.initSDK(AppActivity.instance);
    }
}
