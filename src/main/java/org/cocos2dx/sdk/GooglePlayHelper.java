/*
 * Bridges Google Play in-app billing to Lua game scripts. The constructor sets up IabHelper,
 * listens for purchase-update broadcasts and loads the inventory of owned items. A purchase runs
 * through launchPurchaseFlow, a fresh inventory query for the bought SKU, and consumeAll, which
 * hands each owned purchase's data to Lua. sendConsumerMsg later queues consumption of a purchase
 * by its developer payload on a background thread; a successful consume reports the price to
 * AppsFlyerHelper and drops the purchase from the cached inventory. The activity, the instance,
 * the handler and the Lua callback ids are static, so the most recently constructed helper is the
 * one all of them serve.
 */
package org.cocos2dx.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.soco.princess.R;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.DeviceInfo;
import org.cocos2dx.plugin.util.IabBroadcastReceiver;
import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.cocos2dx.plugin.util.SkuDetails;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives purchase-update broadcasts through receivedBroadcast; the activity must forward its
 * results to onActivityResult for purchases to complete.
 */
public class GooglePlayHelper implements IabBroadcastReceiver.IabBroadcastListener {

	public static String StoreUrl = "https://play.google.com/store/apps/details?id=com.soco.princess";
	private static final String TAG = "googole_sdk";
	private static Activity sActivity;
	private static GooglePlayHelper sInstance;
	/**
	 * Background handler: message 1 consumes the purchase whose payload is in msg.obj, and message
	 * 2 shows the billing-unavailable dialog.
	 */
	private static Handler mConsumerHandler;
	/**
	 * Lua callback ids, where 0 means no callback; resultBackToLua ignores 0, and consumeAll falls
	 * back to a global Lua function when the success id is 0.
	 */
	private static int m_paySuccFunctionId = 0;
	private static int m_payFailFunctionId = 0;
	private Inventory mInventory;
	private IabHelper mIabHelper;
	private IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * IabHelper uses this code to recognise its own result when onActivityResult passes
	 * requestCode through.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary request code for
													// the purchase flow

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// mIabHelper is null after free(), so late callbacks are dropped.
			if (mIabHelper == null) {
				return;
			}
			if (result.isFailure()) {
				Log.d(TAG, "onIabPurchaseFinished: purchase failure");
				// Lua gets the string "1" on the fail callback, which resultBackToLua then
				// releases.
				resultBackToLua(m_payFailFunctionId, "1");
				return;
			} else {
				try {
					Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
					// Re-querying with details for just this SKU gives consumeAll the purchase and
					// its SkuDetails; if the call throws, Lua gets no callback.
					List<String> skus = new ArrayList<String>();
					skus.add(purchase.getSku());
					mIabHelper.queryInventoryAsync(true, skus, null, mGetInventoryListenerInPurchase);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d(TAG, "Purchase successful.");
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mGetInventoryListenerInActivity = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.d(TAG, "Query inventory finished.(in activity)");
			if (mIabHelper == null) {
				return;
			}
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result + "(in activity)");
				return;
			}
			Log.d(TAG, "Query inventory was successful.(in activity)");
			// Replaces the cached inventory outright; nothing is reported to Lua here.
			setInventory(inv);
		}
	};

	IabHelper.QueryInventoryFinishedListener mGetInventoryListenerInPurchase = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.d(TAG, "Query inventory finished.(in Purchase)");
			if (mIabHelper == null) {
				return;
			}
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result + "(in Purchase)");
				return;
			}
			Log.d(TAG, "Query inventory was successful.(in Purchase)");
			setInventory(inv);
			// Hands the new purchase, plus any other still-owned purchases, to Lua.
			consumeAll();
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (mIabHelper == null) {
				return;
			}
			if (result.isSuccess()) {
				if (mInventory != null) {
					// 成功购买一件商品，上传参数，查看商品详细消息获取币种和价格
					SkuDetails skuDetails = mInventory.getSkuDetails(purchase.getSku());
					Log.d(TAG, "mConsumeFinishedListener " + purchase.getSku() + " - " + skuDetails.getPriceCurrencyCode());
					// 从skuDetails中获取当前地区的价格
					// 使用AppsFlyerHelper发送购买事件
					AppsFlyerHelper.trackPurchase(purchase.getSku(), skuDetails.getPriceAmountMicros() / 1e6f, skuDetails.getPriceCurrencyCode());
					// update inventory
					mInventory.erasePurchase(purchase.getSku());
				}
			} else {
				Log.d(TAG, "onConsumeFinished: on comsume error");
			}
		}
	};

	public GooglePlayHelper(Activity activity) {
		// Overwrites the shared statics, so the static handler always acts on the latest instance.
		sActivity = activity;
		sInstance = this;
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mIabHelper = new IabHelper(activity, base64EncodedPublicKey);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(TAG, "init google iab failure: " + result);
					return;
				}
				// Have we been disposed of in the meantime? If so, quit.
				if (mIabHelper == null) {
					return;
				}
				// Dynamically register for broadcast messages about
				// updated purchases, after IabHelper is set up.
				mBroadcastReceiver = new IabBroadcastReceiver(GooglePlayHelper.this);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				sActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);
				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					// IabHelper throws when another async operation is running, so this query is
					// skipped rather than queued.
					mIabHelper.queryInventoryAsync(true, mGetInventoryListenerInActivity);
				} catch (Exception e) {
					Log.e(TAG, "Error querying inventory. Another async operation in progress.");
				}
			}
		});
		// Runs whether or not setup succeeds, since purchase failures use the handler to show the
		// dialog.
		registerConsumerHandler();
	}

	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has
		// changed
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			// Only refreshes the cache; unlike the purchase path, it does not report purchases to
			// Lua.
			mIabHelper.queryInventoryAsync(true, mGetInventoryListenerInActivity);
		} catch (Exception e) {
			Log.e(TAG, "Error querying inventory. Another async operation in progress.");
		}
	}

	@SuppressLint("HandlerLeak")
	private static void registerConsumerHandler() {
		// Each call starts a new thread and replaces mConsumerHandler.
		HandlerThread handlerThread = new HandlerThread("upxad");
		handlerThread.start();
		mConsumerHandler = new Handler(handlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: {
						String _des = (String) msg.obj;
						// Runs on the handler thread, so the consume request starts off the
						// caller's thread.
						sInstance.consumer(_des);
						break;
					}
					case 2:
						sInstance.showMarketUnBillingDialog();
						break;
				}
			}
		};
	}

	/**
	 * Messages are handled one at a time in send order on the handler thread.
	 */
	public void sendConsumerMsg(String payLoadString) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = payLoadString;
		mConsumerHandler.sendMessage(msg);
	}

	public void consumer(String payLoadString) {
		Log.d(TAG, "consumer payLoadString: " + payLoadString);
		// Looks the purchase up in the cached inventory, so it only finds purchases present in the
		// last query result.
		Purchase _purchase = getPurchaseByPayLoadString(payLoadString);
		if (_purchase != null) {
			try {
				mIabHelper.consumeAsync(_purchase, mConsumeFinishedListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "consumer: purchase is null");
		}
	}

	/**
	 * Does not consume anything itself: for each owned purchase it sends a string to Lua, which
	 * may then ask to consume via sendConsumerMsg.
	 */
	public void consumeAll() {
		Log.d(TAG, "consumeAll");
		if (mInventory != null) {
			String currencyCode;
			for (Purchase p : mInventory.getAllPurchases()) {
				final SkuDetails skuDetails = mInventory.getSkuDetails(p.getSku());
				currencyCode= skuDetails != null ? skuDetails.getPriceCurrencyCode() : "";
				JSONObject obj = new JSONObject();
				try {
					obj.put("OriginalJson", p.getOriginalJson());
					obj.put("Signature", p.getSignature());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "consumeAll " + p.getDeveloperPayload());
				// Result looks like {"OriginalJson":"…","Signature":"…"}=V=payload, with the
				// payload split off by the "=V=" marker.
				final String retstr = obj.toString() + "=V=" + p.getDeveloperPayload();
				// Only the first purchase goes to the pending success callback; the id is reset to
				// 0, so later purchases in the loop and later calls go to g_krGpGetGoods.
				if (m_paySuccFunctionId == 0) {
					Cocos2dxHelper.runOnGLThread(new Runnable() {
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("g_krGpGetGoods", retstr);
						}
					});
				} else {
					resultBackToLua(m_paySuccFunctionId, retstr);
					m_paySuccFunctionId = 0;
				}
			}
		}
	}

	public void launchPurchaseFlow(String sku, String extraData, int succfunctionId, int failfunctionId) {
		// Stored before launching, because the finish listener and consumeAll read these ids
		// later.
		m_paySuccFunctionId = succfunctionId;
		m_payFailFunctionId = failfunctionId;
		try {
			mIabHelper.launchPurchaseFlow(sActivity, sku, RC_REQUEST, mPurchaseFinishedListener, extraData);
		} catch (Exception e) {
			e.printStackTrace();
			// If launching throws, the handler shows the dialog instead of calling the fail
			// callback directly.
			Message msg = new Message();
			msg.what = 2;
			mConsumerHandler.sendMessage(msg);
		}

	}

	/**
	 * The OK button opens the app's Play Store page and exits the game; Cancel reports failure "1"
	 * to Lua.
	 */
	private void showMarketUnBillingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
		builder.setMessage(sActivity.getApplicationContext().getString(R.string.msg_google_market_un_billing));
		builder.setPositiveButton(sActivity.getApplicationContext().getString(R.string.text_button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sInstance.launchAppDetail(sActivity.getPackageName(), "com.android.vending");
				DeviceInfo.ExitGame();
			}
		});
		builder.setNegativeButton(sActivity.getApplicationContext().getString(R.string.text_button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				resultBackToLua(m_payFailFunctionId, "1");
			}
		});
		// Not cancelable, so the user must press one of the two buttons.
		builder.setCancelable(false).create().show();
	}

	/**
	 * launch the market detail page of the specified app
	 * 
	 * @param appPkg package name of the app
	 * @param marketPkg may be "com.android.vending"
	 */
	private void launchAppDetail(String appPkg, String marketPkg) {
		try {
			if (!TextUtils.isEmpty(appPkg)) {
				// The market scheme opens a store details page, and setPackage limits it to the
				// given store app.
				Uri uri = Uri.parse("market://details?id=" + appPkg);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (!TextUtils.isEmpty(marketPkg)) {
					intent.setPackage(marketPkg);
				}
				// Lets the store page open in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Any exception, such as no app handling the intent, is caught and only printed.
				sActivity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search returning the first purchase whose developer payload equals str, or null when
	 * there is no inventory or no match.
	 */
	public Purchase getPurchaseByPayLoadString(String str) {
		if (mInventory != null) {
			for (Purchase p : mInventory.getAllPurchases()) {
				Log.d(TAG, "getPurchaseByPayLoadString: mInventory is loop.." + p.getDeveloperPayload());
				if (p.getDeveloperPayload().equals(str)) {
					Log.d(TAG, "getPurchaseByPayLoadString: mInventory is .." + p.getDeveloperPayload());
					return p;
				}
			}
		} else {
			Log.d(TAG, "getPurchaseByPayLoadString: mInventory is null..");
			return null;
		}
		Log.d(TAG, "getPurchaseByPayLoadString: mInventory is null..");
		return null;
	}

	public void setInventory(Inventory inventory) {
		mInventory = inventory;
	}

	public static GooglePlayHelper getsInstance() {
		return sInstance;
	}

	public static Activity getsActivity() {
		return sActivity;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (mIabHelper == null)
			return false;
		// Returns true when IabHelper handled the result; the caller handles it otherwise.
		return mIabHelper.handleActivityResult(requestCode, resultCode, intent);
	}

	public void free() {
		if (mBroadcastReceiver != null) {
			// Unregistered only if setup succeeded and created the receiver.
			sActivity.unregisterReceiver(mBroadcastReceiver);
		}
		if (mIabHelper != null) {
			mIabHelper.disposeWhenFinished();
			// Setting this to null makes every listener above return early.
			mIabHelper = null;
		}
	}

	/**
	 * Runs the Lua callback on the GL thread and then releases it, so each callback id is used
	 * only once.
	 */
	public void resultBackToLua(final int functionId, final String result) {
		if (functionId != 0) {
			AppActivity.instance.runOnGLThread(new Runnable() {
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, result);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
				}
			});
		}
	}
}
