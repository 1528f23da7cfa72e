/*
 * Hosts the game's engine view and wires device services into it at creation. It publishes itself
 * in static fields for other classes, starts DeviceInfo's periodic GC and lays the launch image
 * over the engine frame. It then passes the analytics ids to native code, creates the ad manager
 * and finally calls initOther so subclasses add their setup last. Notch insets reach native code
 * only once the window is attached. Resume and pause are forwarded to the ad manager, and destroy
 * unregisters the battery receiver.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.soco.princess.R;
import com.velbedor.superheroes.BuildConfig;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.sdk.AdManager;

/**
 * The game's activity: sets up the device bridge, the launch image, the native info and the ads;
 * channel activities fill in initOther().
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate right after super, so static callers such as InitializeService find the live
     * activity.
     */
    public static AppActivity instance;
    public static Context context;
    // main OBB file of this build
    static String FATE_OBB_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/obb/" + BuildConfig.APPLICATION_ID
            + "/main." + BuildConfig.VERSION_CODE + "." + BuildConfig.APPLICATION_ID + ".obb";

    protected int BUILD_VERSION = 0;
    public CHANNEL channelId;
    private DeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;

        deviceInfo = new DeviceInfo(this);
        deviceInfo.startAutoGC();

        ImageView launchImage = new SplashView(this).createLaunchImage();
        launchImage.setImageResource(R.drawable.launch_image);
        launchImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mFrameLayout.addView(launchImage);

        JavaCallCPlusPlusHelper.SetTalkingDataInfo(BuildConfig.TalkingDataAppId, BuildConfig.TalkingDataChannelId);

        // Created here because onResume, which follows onCreate, forwards to
        // AdManager.getInstance().
        AdManager.create(this);
        initOther();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // the insets NotchHelper reads exist only once the window is attached
        NotchHelper notch = new NotchHelper(this);
        JavaCallCPlusPlusHelper.SetNotchInfo(notch.getIsNotch(), notch.getNotchHeight());
    }

    /**
     * Runs last in onCreate, after deviceInfo and the ad manager exist; subclasses override it and
     * may set BUILD_VERSION before calling it.
     */
    protected void initOther() {
        deviceInfo.setBuildVersion(BUILD_VERSION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().doResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.getInstance().doPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceInfo.unregisterBatteryReceiver();
    }
}
