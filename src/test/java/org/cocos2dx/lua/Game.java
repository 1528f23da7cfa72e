/*
 * Launches the app's launcher activity as the system would, runs the setup service it starts and
 * drives the main looper. The newest activity stays in controller so tests can pause, stop and
 * destroy it. ShadowLog output stands for what reached Lua and the SDKs. lua() reads the bridge
 * tag and then clears all logs, so tests call it to mark where their checks begin.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the game as Android does and reads what reached the engine, Lua and the SDKs. */
public final class Game {
    /**
     * Replaced by each start; tests tear the previous activity down through it before starting
     * another.
     */
    public static ActivityController<KRActivity> controller;

    /** Starts the game on a device with Google Play services. */
    public static KRActivity start() throws Exception {
        return start(true);
    }

    @SuppressWarnings("unchecked")
    public static KRActivity start(boolean playServices) throws Exception {
        // Registering the package makes Play services look installed; start(false) skips it.
        if (playServices) {
            install("com.google.android.gms");
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so the activity the manifest names is started, a
        // KRActivity here.
        Class<KRActivity> cls = (Class<KRActivity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(cls, launch).setup();
        // the host runs the service the activity started
        Intent service = shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly on the test thread, so SDK setup has finished before
        // start returns.
        Robolectric.buildIntentService(InitializeService.class, service).create().get().onHandleIntent(service);
        idle();
        return controller.get();
    }

    public static View launchImage(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Expects the launch image as the first child of the first view under the content frame,
        // where AppActivity adds it to mFrameLayout.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Runs r with System.exit trapped; true when r, or a thread it woke, tried to exit the game. */
    public static boolean exits(Runnable r) throws InterruptedException {
        CountDownLatch exited = new CountDownLatch(1);
        Thread[] exiting = new Thread[1];
        // Allows every permission except exit, so only System.exit is blocked; it records which
        // thread tried to exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exiting[0] = Thread.currentThread();
                exited.countDown();
                throw new SecurityException("exit " + status);
            }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            // the exit, trapped
        }
        try {
            // Waits up to five seconds because the exit may come from another thread, such as a
            // dialog's looper, after r has returned.
            boolean exit = exited.await(5, TimeUnit.SECONDS);
            if (exit && exiting[0] != Thread.currentThread()) {
                exiting[0].join(5000); // a looper thread ends with the trapped exit
            }
            return exit;
        } finally {
            // Removing the manager in finally gives later code normal exits again.
            System.setSecurityManager(null);
        }
    }

    public static void install(String... packages) {
        for (String p : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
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
        // Clearing drops every tag's logs, not only the bridge's, so later Game.logs calls see
        // only newer entries.
        ShadowLog.clear();
        return out;
    }
}
