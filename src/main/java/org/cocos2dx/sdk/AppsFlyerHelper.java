/*
 * Sends analytics events to AppsFlyer and, for login and level events, player data to
 * TyrantdbGameTracker. The constructor keeps the activity in a static field and sets up AppsFlyer
 * with an empty conversion listener, a customer id from DeviceInfo.getMachineCode, launch tracking
 * and uninstall tracking. The static tracking methods use that activity, so the constructor must
 * run first.
 */
package org.cocos2dx.sdk;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lua.DeviceInfo;
import org.json.JSONObject;

public class AppsFlyerHelper {

    private static AppsFlyerHelper sInstance = null;
    private static Activity mActivity;

    public AppsFlyerHelper(Activity activity) {
        mActivity = activity;
        sInstance = this;

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener);
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getMachineCode());
        AppsFlyerLib.getInstance().trackAppLaunch(mActivity.getApplicationContext(), "YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.getInstance().enableUninstallTracking("YOUR_SENDER_ID");
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication());
    }

    public static void trackingEvent(String eventName, String parameter) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        try {
            // The parameter must be a JSON object. Each key except "unique" is copied as a string,
            // so {"serverid":3,"unique":"a"} yields {serverid="3"}.
            JSONObject params = new JSONObject(parameter);
            Iterator<String> iter = params.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = params.getString(key);
                if(!key.equals("unique")) {
                    eventValue.put(key, value);
                }
            }
            // Login also needs playerId, playerLevel and serverid. A missing one throws into the
            // empty catch, which skips the tracker updates but not the event.
            if (eventName.equals("af_login")) {
                String playerId = params.getString("playerId");
                String playername = "";
                if(params.has("playername")) {
                    playername = params.getString("playername");
                }
                Log.d("appsflyer", playerId + " === " + playername);
                TyrantdbGameTracker.setUser(playerId, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered, TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, playername);
                // playerLevel is read as a string and then parsed, so both "12" and 12 give level
                // 12.
                TyrantdbGameTracker.setLevel(Integer.parseInt(params.getString("playerLevel")));
                TyrantdbGameTracker.setServer(params.getInt("serverid") + "");
            }

            if (eventName.equals("af_playerlevel")) {
                TyrantdbGameTracker.setLevel(Integer.parseInt(params.getString("playerLevel")));
                TyrantdbGameTracker.setServer(params.getInt("serverid") + "");
            }
        } catch (Exception e) {
        }
        // Runs even when parsing failed, sending whatever keys were copied before the exception,
        // possibly none.
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), eventName, eventValue);
    }

    public static void trackPurchase(String productId, float price, String currency) {
        Map<String, Object> eventValue = new HashMap<String, Object>();

        // The price goes in as a boxed Float under af_revenue, and the event name is always
        // af_purchase.
        eventValue.put("af_revenue", price);
        eventValue.put("af_content_type", "inapp");
        eventValue.put("af_content_id", productId);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_purchase", eventValue);
    }
 }
