package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the game as Android does and reads what reached the engine, Lua and the SDKs. */
public final class Game {
    public static ActivityController<KRActivity> controller;

    @SuppressWarnings("unchecked")
    public static KRActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<KRActivity> cls = (Class<KRActivity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(cls, launch).setup();
        // the host runs the service the activity started
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(InitializeService.class, service).create().get().onHandleIntent(service);
        idle();
        return controller.get();
    }

    public static View launchImage(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** What Lua received since the last call, in order. */
    public static List<String> lua() {
        List<String> out = logs("Cocos2dxLuaJavaBridge");
        ShadowLog.clear();
        return out;
    }
}
