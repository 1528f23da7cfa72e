/*
 * Exposes device, network and UI helpers as static methods, called from Lua through the Cocos2dx
 * bridge by a game. The constructor must run first: it stores the Activity and the instance in
 * static fields, registers the battery receiver, starts Wi-Fi polling and creates the dialog
 * handler. After that, most static methods rely on mActivity or handler being set. Background
 * threads (the battery broadcast and the Wi-Fi timer) write cached levels into static fields, and
 * the getters return those cached values. Dialog requests hand their text and Lua callback handles
 * to the handler's thread through shared static fields.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import com.velbedor.IPUtil;
import com.soco.princess.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DeviceInfo {
    private static Activity mActivity = null;
    private static DeviceInfo sInstance = null;
    private static TelephonyManager m_tm;
    private static BroadcastReceiver m_batteryLevelRcvr;
    private static WifiManager wifiManager = null;

    /**
     * Cellular level on a 1 to 3 scale; it stays at its default of 1 until SetSignalLevel is
     * called.
     */
    private static int s_signalLevel = 1;// 信号
    private static int s_wifiSignalLevel = 1;
    /**
     * Raw "level" extra from the last battery broadcast; it is 0 before the first broadcast
     * arrives.
     */
    private static int s_batteryLevel = 0;// 电池
    private boolean bStartAutoGc = false;
    private static int sBuildVersion = 0;
    /**
     * Dialog text and button labels written by showDialog1 and showDialog2 and read later, when
     * the handler processes the message.
     */
    public static String mTitle, mContent, mBtn1Str, mBtn2Str;
    /**
     * Lua function handles for the buttons; each is released through Cocos2dxLuaJavaBridge after
     * its dialog is answered.
     */
    public static int mBtn1Callback, mBtn2Callback;
    public static Handler handler;

    /**
     * mActivity, m_tm and handler must be set before the register calls and the static helpers use
     * them. handler is created here, so this constructor has to run on a thread that has a Looper.
     */
    public DeviceInfo(Activity activity) {
        super();
        sInstance = this;
        mActivity = activity;
        m_tm = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);

        registerBatteryReceiver();
        registerSignalWifi();
        registerDialogHandler();
        IPUtil.init();
    }

    /**
     * The flag is per instance, so each DeviceInfo starts at most one thread. That thread calls
     * System.gc every 200000 ms, which is 200 seconds, and stops only if it is interrupted while
     * sleeping.
     */
    public void startAutoGC() {
        if (bStartAutoGc == false) {
            new Thread() {
                boolean isStart = true; // 是否启动标记

                public void run() {
                    while (isStart) {
                        try {
                            Thread.sleep(200000);
                            System.gc();
                            System.out.println("App using GC--");
                        } catch (InterruptedException e) {
                            isStart = false;
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            bStartAutoGc = true;
        }
    }


    /**
     * Returns the instance built most recently, because each construction overwrites sInstance.
     */
    public DeviceInfo getInstance() {
        return sInstance;
    }

    public static void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
        // value soon after registering. The stored level defaults to 0 when the extra is missing.
        m_batteryLevelRcvr = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int current = intent.getIntExtra("level", 0);
                    SetBatteryLevel(current);
                    Log.v("111111", "+++ register BATTERY " + s_batteryLevel);
                }
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        mActivity.registerReceiver(m_batteryLevelRcvr, batteryLevelFilter);
    }

    /**
     * Needs a prior registerBatteryReceiver on the same mActivity; Android throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public static void unregisterBatteryReceiver() {
        mActivity.unregisterReceiver(m_batteryLevelRcvr);
    }

    public static void SetBatteryLevel(int p_level) {
        s_batteryLevel = p_level;
    }

    public static int GetBatteryLevel() {
        return s_batteryLevel;
    }

    private static void registerSignalStrength() {
        // 调用listener
        PhoneStateListener listener = new PhoneStateListener() {

            @Override
            public void onSignalStrengthsChanged(
                    SignalStrength signalStrength) {

                super.onSignalStrengthsChanged(signalStrength);
                String ssignal = signalStrength.toString();
                String[] parts = ssignal.split(" ");
                int ltedbm = Integer.parseInt(parts[9]);
                int level = 0;

                int signal = signalStrength.getGsmSignalStrength();// asu
                int dbm = signal * 2 - 113;

                if (m_tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                    if (ltedbm > -90) {
                        level = 3;
                    } else if (ltedbm > -95) {
                        level = 2;
                    } else if (ltedbm > -100) {
                        level = 1;
                    } else {
                        level = 1;
                    }
                } else if ((m_tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA)
                        || (m_tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA)
                        || (m_tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA)
                        || (m_tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS)) {
                    if (dbm > -85) {
                        level = 3;
                    } else if (dbm > -95) {
                        level = 2;
                    } else if (dbm > -100) {
                        level = 1;
                    } else {
                        level = 1;
                    }
                } else {
                    if (signal < 0 || signal >= 99)
                        level = 1;
                    else if (signal >= 16)
                        level = 3;
                    else if (signal >= 8)
                        level = 3;
                    else if (signal >= 4)
                        level = 2;
                    else
                        level = 1;
                }

                super.onSignalStrengthsChanged(signalStrength);
                SetSignalLevel(level);
            }
        };

        // 监听信号强度
        m_tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

    }

    private static void registerSignalWifi() {
        wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The timer thread first runs after 100 ms and then every 1000 ms. No reference to the
        // timer is kept, so nothing in this class cancels it.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int rssi = wifiInfo.getRssi();
                int level = 0;
                // RSSI is mapped to 1 to 3. Values from 0 to -70 give 3, -71 to -80 give 2, and
                // anything else gives 1; for example -75 gives 2 and -90 gives 1. The result is
                // never 0.
                if (rssi <= 0 && rssi >= -50) {
                    level = 3;
                } else if (rssi < -50 && rssi >= -70) {
                    level = 3;
                } else if (rssi < -70 && rssi >= -80) {
                    level = 2;
                } else if (rssi < -80 && rssi >= -100) {
                    level = 1;
                } else level = 1;
                SetWifiSignalLevel(level);
            }
        }, 100, 1000);

    }


    private static void registerDialogHandler() {
        // The Handler() constructor binds to the looper of the thread that creates it, so dialogs
        // are built on that thread even when showDialog1 or showDialog2 are called from the GL
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A single-button dialog. It cannot be cancelled, so the only way to dismiss
                    // it is the button, whose Lua callback runs on the GL thread with an empty
                    // string and is then released.
                    case 1:
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(mTitle);
                            builder.setMessage(mContent);
                            builder.setCancelable(false);
                            builder.setPositiveButton(mBtn1Str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mBtn1Callback, "");
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBtn1Callback);
                                        }
                                    });
                                }
                            });
                            builder.show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                    // A two-button dialog. Whichever button is pressed runs its own callback and
                    // releases both handles, so each handle is released exactly once per dialog.
                    case 2:
                        try {
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(mActivity);
                            builder2.setTitle(mTitle);
                            builder2.setMessage(mContent);
                            builder2.setCancelable(false);
                            builder2.setPositiveButton(mBtn1Str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mBtn1Callback, "");
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBtn1Callback);
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBtn2Callback);
                                        }
                                    });
                                }
                            });
                            builder2.setNeutralButton(mBtn2Str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mBtn2Callback, "");
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBtn1Callback);
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBtn2Callback);
                                        }
                                    });
                                }
                            });
                            builder2.show();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;
                    // Only reached for a what value other than 1 or 2; showDialog1 and showDialog2
                    // never send one.
                    default:
                        Toast.makeText(mActivity, "cc", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }

    public static void SetWifiSignalLevel(int p_level) {
        s_wifiSignalLevel = p_level;
    }

    public static void SetSignalLevel(int p_level) {
        s_signalLevel = p_level;
    }

    /**
     * The cached Wi-Fi level is returned while Wi-Fi is connected or connecting, and the cellular
     * level otherwise. This method reads AppActivity.context instead of mActivity.
     */
    public static int GetSignalLevel() {
        ConnectivityManager connMgr = (ConnectivityManager) AppActivity.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean _wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        if (_wifi) {
            return s_wifiSignalLevel;
        } else {
            return s_signalLevel;
        }
    }

    /**
     * Returns the string form of the UUID from DeviceUuidFactory and logs it each time it is
     * called.
     */
    public static String getMachineCode() {
        final DeviceUuidFactory fac = new DeviceUuidFactory(mActivity);
        String udid = fac.getDeviceUuid().toString();
        Log.e("UDID", "udid: " + udid);
        return udid;
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * Returns 0 for no usable network, 1 when an active available network exists and some network
     * is CONNECTED, and 2 when Wi-Fi is also connected or connecting. For example, mobile data
     * connected with Wi-Fi off returns 1.
     */
    public static int IsNetworkAvailable() {
        int _ans = 0;
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            Log.d("111", "无网络状态0！！！");
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info == null) {
                Log.d("111", "无网络状态1！！！");
            } else {
                NetworkInfo _new = connectivity.getActiveNetworkInfo();
                if (_new == null) {
                    Log.d("111", "无网络状态2！！！");
                } else {
                    if (!_new.isAvailable()) {
                        Log.d("111", "无网络状态3！！！");
                    } else {
                        // The loop keeps going after a match, but _ans can only be set to 1, so
                        // later matches change nothing.
                        for (int i = 0; i < info.length; i++) {
                            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                                Log.d("111", "有网络状态1！！！");
                                _ans = 1;
                            }
                        }
                        // Wi-Fi is checked only after a CONNECTED network was found, so 2 always
                        // implies the conditions for 1.
                        if (_ans == 1) {
                            boolean _wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

                            if (_wifi) {
                                Log.d("111", "有网络状态2！！！");
                                _ans = 2;
                            }
                        }
                    }
                }
            }
        }

        return _ans;
    }

    public static String getPhoneName() {
        // Joined as "product,model" with a comma and no space.
        return Build.PRODUCT + "," + Build.MODEL;
    }

    /**
     * Builds <external storage root>/Android/data/<package name>.
     */
    public static String getSkPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + Cocos2dxHelper.getCocos2dxPackageName();
    }

    public static void ExitGame() {
        // Ends the process for the current pid; System.exit(0) is the second call in the same
        // shutdown.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void Vibrate() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 200 milliseconds.
        vibrator.vibrate(200);
    }


    /**
     * This is an instance method that writes a static field, so the value is shared by every
     * caller of getBuildVersion.
     */
    public void setBuildVersion(int _version) {
        sBuildVersion = _version;
    }

    public static int getBuildVersion() {
        return sBuildVersion;
    }

    /**
     * mActivity must be an AppActivity, or the cast throws ClassCastException.
     */
    public static int getChannelId() {
        return ((AppActivity) mActivity).channelId.getId();
    }

    public static String getChannelStr() {
        return ((AppActivity) mActivity).channelId.toString();
    }

    public static String getAppName() {
        return mActivity.getString(R.string.app_name);
    }

    public static void downloadNewVersion(String fileUrl) {
        Uri uri = Uri.parse(fileUrl);
        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(downloadIntent);
    }

    /**
     * Uses the Locale string form. "zh_TW", "zh_HK" and their "#Hant" forms give "tw", and
     * "zh_CN_#Hans" gives "zh". Any other locale gives its language code, so "zh_CN" also gives
     * "zh" and "en_US" gives "en".
     */
    public static String getCurrentLanguage() {
        String _str = Locale.getDefault().toString();
        if (_str.equals("zh_TW")
                || _str.equals("zh_HK")
                || _str.equals("zh_HK_#Hant")
                || _str.equals("zh_TW_#Hant")) {
            return "tw";
        } else if (_str.equals("zh_CN_#Hans")) {
            return "zh";
        } else {
            return Locale.getDefault().getLanguage();
        }
    }

    public static String getLocaleStr() {
        return Locale.getDefault().toString();
    }

    /**
     * Returns an empty string when IPUtil.getCountry throws.
     */
    public static String getIpStr(String _ip) {
        String _ans = "";
        try {
            _ans = IPUtil.getCountry(_ip);
            Log.d("dev--1----- ", _ans);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _ans;
    }

    /**
     * The fields are read only when the handler processes the message, so another call to
     * showDialog1 or showDialog2 before then replaces this dialog's text and callbacks. The mBtn2
     * fields are left unchanged here.
     */
    public static void showDialog1(String _title, String _content, String _btn1Str, final int _btn1Callback) {
        mTitle = _title;
        mContent = _content;
        mBtn1Str = _btn1Str;
        mBtn1Callback = _btn1Callback;
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    public static void showDialog2(String _title, String _content, String _btn1Str, String _btn2Str, final int _btn1Callback, final int _btn2Callback) {
        mTitle = _title;
        mContent = _content;
        mBtn1Str = _btn1Str;
        mBtn2Str = _btn2Str;
        mBtn1Callback = _btn1Callback;
        mBtn2Callback = _btn2Callback;
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Returns 1 straight away, before the copy posted to the UI thread has run. Before Honeycomb
     * the text-only ClipboardManager is used; from Honeycomb on the text goes in as a plain-text
     * ClipData labelled "Copied Text".
     */
    public static int copyString(final String text) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
        return 1;
    }

}
