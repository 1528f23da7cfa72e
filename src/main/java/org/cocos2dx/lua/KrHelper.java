/*
 * Coordinates the SDKs of this build: Facebook login through FacebookHelper, TapDB tracking, and
 * payment through Google Play or OneStore, chosen by the static m_payType. Most state is static
 * (context, store helpers, pay type), and both instance and static methods share it. s_context is
 * set only by initSDK, which must run before payment, Play Services checks, consumption or any
 * OneStore call. Lua handles are passed on to the store helpers. resultBackToLua posts a string
 * result to the GL thread and then releases the handle.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velbedor.PayCallBack;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.sdk.AppsFlyerHelper;
import org.cocos2dx.sdk.GooglePlayHelper;
import org.cocos2dx.sdk.OneStorePlayManager;

public class KrHelper{
    /**
     * Replaced on each initSDK or initFBSDK call; onActivityResult skips Facebook while it is
     * still null.
     */
    FacebookHelper facebookHelper;

    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9002;

    /**
     * Created in initSDK when Play Services are available, or later by pay; consumeAll,
     * consumeOne, onActivityResult and onDestroy skip it while it is null.
     */
    private static GooglePlayHelper googlePlayHelper;

    private static AppsFlyerHelper appsFlyerHelper;

    private static String Tag = "KrHelper";

    private static int m_payFunctionId = 0;
    private static int m_payType = 0; //0 google, 1 one

    //MANOR pay
    private static String m_orderid = "";

    /**
     * Set only by initSDK and cast to AppActivity wherever it is used; while it is null,
     * ensureEnablePlayServices fails inside its try and reports false.
     */
    private static Context s_context = null;

    public static KrHelper s_instance = null;

    public KrHelper() {
    }


    /**
     * Creates the shared instance on first call; the public constructor still allows other
     * instances beside it.
     */
    public static KrHelper getInstance() {
        if (s_instance == null) {
            s_instance = new KrHelper();
        }

        return s_instance;
    }

    /**
     * The context is stored first because the helpers built next and checkPlayServices read it.
     * With pay type 0, the Google helper is created only if Play Services are available now;
     * otherwise pay creates it later.
     */
    public void initSDK(Context activity) {
        s_context = activity;
        appsFlyerHelper = new AppsFlyerHelper((AppActivity)s_context);

        facebookHelper = new FacebookHelper((AppActivity) s_context);
        Log.d(Tag, "init gpb");


        String tapdbChannel = "";
        if (m_payType == 0) {
            if (checkPlayServices()) {
                Log.d(Tag, "init gpb real");
                googlePlayHelper = new GooglePlayHelper((AppActivity) s_context);
            }

            tapdbChannel = "Google";
        } else if (m_payType == 1) {
            OneStorePlayManager.initOneStore((AppActivity) s_context, "YOUR_ONESTORE_PUBLIC_KEY");
            tapdbChannel = "ONE";
        }

        // TapDB gets "Google" or "ONE" as its channel, or an empty channel for any other pay type.
        TyrantdbGameTracker.init((AppActivity) s_context, "YOUR_TAPDB_APP_ID", tapdbChannel, null, true);
    }

    /**
     * Sets up Facebook only and leaves s_context as it was, so payment calls still depend on
     * initSDK.
     */
    public void initFBSDK(Context activity) {
        facebookHelper = new FacebookHelper((AppActivity) activity);

        Log.d(Tag, "init fb");
    }

    public void login(int succfunctionId, int failedfunctionId) {
        Log.d(Tag, "game login: begin");
        FacebookHelper.loginToFacebook(succfunctionId, failedfunctionId);
    }

    public void logout() {
        Log.d(Tag, "game login: logout");
        FacebookHelper.logoutFromFacebook();
    }

    /**
     * Google purchases check Play Services on every call and build the helper on demand. A pay
     * type other than 0 or 1 does nothing and calls neither Lua handle.
     */
    public void pay(final String sku, final String price, final String payLoadString, final int succfunctionId, final int failfunctionId) {
        if (m_payType == 0) {
            if (checkPlayServices()) {
                Log.d(Tag, "sku: " + sku + " orderid:" + payLoadString);
                // Play Services may have become available after initSDK.
                if (googlePlayHelper == null) {
                    googlePlayHelper = new GooglePlayHelper((AppActivity) s_context);
                }
                googlePlayHelper.launchPurchaseFlow(sku, payLoadString, succfunctionId, failfunctionId);
            } else {
                // Fails to Lua and frees the unused success handle too.
                new PayCallBack(succfunctionId, failfunctionId).FailedCallBack("1");
            }
        } else if (m_payType == 1) {
            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OneStorePlayManager.launchPurchase((AppActivity) s_context, sku, payLoadString, price, succfunctionId, failfunctionId);
                }
            });
        }
    }

    public boolean checkPlayServices() {
        return ensureEnablePlayServices();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a missing, invalid, outdated or disabled
     * service that the user can resolve, Google's error dialog is shown on a new thread. The
     * method does not wait for it and still returns false. Any exception, such as a null
     * s_context, also yields false.
     */
    public boolean ensureEnablePlayServices() {
        Context mContext;
        boolean res = false;
        try {
            mContext = s_context.getApplicationContext();

            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            final int resultCode = googleAPI.isGooglePlayServicesAvailable(mContext);
            if (resultCode == ConnectionResult.SUCCESS) {
                res = true; // all ok
            } else {
                if (resultCode == ConnectionResult.SERVICE_MISSING || resultCode == ConnectionResult.SERVICE_INVALID || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || resultCode == ConnectionResult.SERVICE_DISABLED) {
                    if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                        // quitSafely, used when the dialog closes, exists only from API 18, so
                        // older devices get no dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // Do this in separate thread
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    // The thread needs its own Looper so the dialog can be created
                                    // and run here; loop() blocks until the dismiss listener quits
                                    // it.
                                    Looper.prepare();
                                    // Request code 9002 tags the activity result of any resolution
                                    // screen this dialog opens.
                                    Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog((AppActivity)s_context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                                    // The thread ends once its dialog is gone.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface d) {
                                            Looper.myLooper().quitSafely();
                                        }
                                    });
                                    dialog.show();
                                    Looper.loop();
                                }
                            };
                            thread.start();
                        }
                    }
                }

                res = false; // not available
            }
        }
        catch (Exception err) {
            res = false;
        }
        return res;
    }

    /**
     * Facebook always sees the result, but its outcome does not change the return value. With pay
     * type 0, the Google helper's answer is returned. With pay type 1, OneStore handles the result
     * and false is still returned, so the activity also passes it to its superclass.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (facebookHelper != null)
            facebookHelper.onActivityResult(requestCode, resultCode, data);

        if (m_payType == 0) {
            if (googlePlayHelper != null)
                return googlePlayHelper.onActivityResult(requestCode, resultCode, data);
        } else if (m_payType == 1) {
            OneStorePlayManager.onActivityResult(s_context, requestCode, resultCode, data);
        }

        return false;
    }


    // ----------- lua call  -------------------
    public void onDestroy() {
        if (googlePlayHelper != null) {
            googlePlayHelper.free();
        }

        OneStorePlayManager.release();
    }

    public int getPayType() {
        return m_payType;
    }

    /**
     * Static, so it depends on the static fields that initSDK fills. For OneStore it calls
     * checkBillingSupportedAndLoadPurchases with the "inapp" type on the UI thread.
     */
    public static void consumeAll() {
        Log.d("KRActivity", "payKrOnestore e ");

        if (m_payType == 0) {
            // Nothing to consume when the Google helper was never created.
            if (googlePlayHelper != null)
                googlePlayHelper.consumeAll();
        } else if (m_payType == 1) {
            Log.d("KRActivity", "payKrOnestore f");
            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OneStorePlayManager.checkBillingSupportedAndLoadPurchases(s_context, "inapp");
                }
            });
        }
    }

    /**
     * str goes unchanged to whichever store the pay type selects; with pay type 0 and no Google
     * helper it is ignored.
     */
    public static void consumeOne(final String str) {
        Log.d("KRActivity", "payKrOnestore e " + str);

        if (m_payType == 0) {
            if (googlePlayHelper != null)
                googlePlayHelper.sendConsumerMsg(str);
        } else if (m_payType == 1) {
            Log.d("KRActivity", "payKrOnestore f");
            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OneStorePlayManager.consumeOne(s_context, "inapp", str);
                }
            });
        }
    }

    /**
     * A zero handle means no callback, and nothing is posted. Otherwise the Lua function is called
     * once on the GL thread and released right after, so each handle serves a single result.
     */
    public void resultBackToLua(final int functionId, final String result) {
        if (functionId != 0) {
            AppActivity.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, result);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
                }
            });
        }
    }
}
