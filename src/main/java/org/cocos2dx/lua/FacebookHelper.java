/*
 * Connects Facebook login to Lua callbacks. The constructor initializes the SDK, creates a
 * callback manager and registers one login callback that turns the SDK's success, cancel and error
 * into loginFBSuccess or loginFBFail. It must run before loginToFacebook, which otherwise fails at
 * once with "0". loginToFacebook stores the two Lua handles and answers at once when a cached
 * access token exists. Otherwise it starts the SDK login screen, whose outcome only comes back
 * when the host activity forwards its result through onActivityResult. Either outcome is delivered
 * on the GL thread and frees both handles.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class FacebookHelper {
    private final static String TAG = "googole_sdk";
    public static FacebookHelper sInstance = null;

    private static Activity mActivity = null;

    private static FacebookCallback<LoginResult> loginCallBack;

    public static AppEventsLogger logger;

    /**
     * Lua function handles stored by loginToFacebook; both are released together after whichever
     * outcome fires first, and reset to 0 so that a later result calls neither.
     */
    public static int mLuaLoginFailCallBack = 0;
    public static int mLuaLoginSuccessCallBack = 0;
    public static int mLuaSuccessCallback = 0;

    /**
     * The activity and this instance go into statics so the static login entry points can reach
     * them; the SDK is initialized before the callback manager and login manager are used.
     */
    public FacebookHelper(Activity activity) {
        mActivity = activity;
        sInstance = this;

        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        loginCallBack = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("fbhelper", "LOGIN onSuccess");
                // Lua receives the user id, a hyphen and the fixed app-id text: id 42 gives "42-"
                // followed by that text. loginToFacebook builds the same format for a cached
                // token.
                String userid = loginResult.getAccessToken().getUserId();
                loginFBSuccess(userid + "-" + "YOUR_FACEBOOK_APP_ID");
            }

            @Override
            public void onCancel() {
                Log.d("fbhelper", "LOGIN onCancel");
                loginFBFail("1");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("fbhelper", "LOGIN onError");
                loginFBFail("2");
            }
        };
        // Registered against this instance's callbackManager, so results arrive only when
        // onActivityResult is called on this same instance.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallBack);
        AppEventsLogger.activateApp(activity.getApplication());
        logger = AppEventsLogger.newLogger(activity.getApplicationContext());
    }

    CallbackManager callbackManager;



    /**
     * Reports only whether a cached token exists; its expiry is not checked here.
     */
    public static boolean checkFacebookLogin() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null;
    }

    public static void logoutFromFacebook() {
        LoginManager.getInstance().logOut();
    }

    public static void loginToFacebook(int successCallback, int failCallback) {
        Log.d("fbhelper", "loginToFacebook");
        // Handles are stored before the activity check, so the "0" failure reaches this caller.
        mLuaLoginSuccessCallBack = successCallback;
        mLuaLoginFailCallBack = failCallback;
        if (mActivity == null) {
            Log.d("fbhelper", "loginToFacebook1");
            loginFBFail("0");
            return;
        }
        Log.d("fbhelper", "loginToFacebook2");

        AccessToken token = AccessToken.getCurrentAccessToken();
        // A cached token is reused without showing any login screen.
        if (token != null) {
            Log.d("fbhelper", "loginToFacebook3");
            String userid = token.getUserId();
            loginFBSuccess(userid + "-" + "YOUR_FACEBOOK_APP_ID");
            return;
        }
        Log.d("fbhelper", "loginToFacebook4");
        // Only public_profile is requested; the answer comes later through onActivityResult and
        // loginCallBack, not from this call.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    private static void loginFBSuccess(final String uid) {
        // The handles are read when the runnable runs on the GL thread, not when it is posted, so
        // a new loginToFacebook call made before it runs changes which handles are used.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaLoginSuccessCallBack, uid);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaLoginSuccessCallBack);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaLoginFailCallBack);
                mLuaLoginSuccessCallBack = 0;
                mLuaLoginFailCallBack = 0;
            }
        });
    }

    /**
     * Failure codes seen by Lua: "0" when no activity is set, "1" when the user cancelled, "2" on
     * an SDK error.
     */
    private static void loginFBFail(final String type) {
        //通知lua层
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaLoginFailCallBack, type);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaLoginSuccessCallBack);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaLoginFailCallBack);
                mLuaLoginSuccessCallBack = 0;
                mLuaLoginFailCallBack = 0;
            }
        });
    }


    /**
     * Must be called from the host activity's onActivityResult; without it the login screen's
     * result never reaches loginCallBack and neither Lua handle is called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
