/*
 * Connects a Cocos2d-x Lua game to the ONE store in-app payment client through static state shared
 * by every method. initOneStore builds one PurchaseClient and connects it. launchPurchase stores
 * the Lua success and failure callback ids and starts the purchase flow. On success it records
 * tracking data and calls checkBillingSupportedAndLoadPurchases, which loads owned purchases and
 * gives the first one to the success callback and the rest to the global Lua function
 * g_krOneGetGoods. consumeOne later consumes purchases whose payload matches, and release
 * terminates the client so a later initOneStore can build a new one.
 */
package org.cocos2dx.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class OneStorePlayManager {

    private static final String TAG = OneStorePlayManager.class.getSimpleName();
    // 支付 API 版本
    private static final int IAP_API_VERSION = 5;
    // 购买流程的请求代码
    private static final int PURCHASE_REQUEST_CODE = 2001;
    // 支付公钥
    private static String mPublicKey;
    // 连接 ONE store 支付服务的客户端
    @SuppressLint("StaticFieldLeak")
    private static PurchaseClient mPurchaseClient;
    /**
     * Set by initOneStore and cleared only by release, so repeated initOneStore calls reuse the
     * existing client instead of building another.
     */
    private static boolean mIsInit = false;

    /**
     * Log tag used only by initOneStore; the other methods log under TAG.
     */
    private static String Tag = "onestore";
    private static int m_paySuccFunctionId = 0; // 购买成功后回调的 Lua 函数 id
    /**
     * Lua function id for the failure callback; 0 means no callback, and resultBackToLua then does
     * nothing.
     */
    private static int m_payFailFunctionId = 0;
    String productType = IapEnum.ProductType.IN_APP.getType();

    /**
     * 创建 PurchaseClient 并保存公钥
     * */
    private static void init(Context context, String publickey) {
        // The client is only built here, not connected; initOneStore connects it right after.
        mPurchaseClient = new PurchaseClient(context, publickey);
        mPublicKey = publickey;

    }

    public static void initOneStore(final Activity context, String publickey) {

        Log.d(Tag, "initOneStore a");
        if (!mIsInit) {
            Log.d(Tag, "initOneStore b");
            OneStorePlayManager.init(context, publickey);
            mIsInit = true;
        }

        // 连接支付服务
        Log.d(Tag, "initOneStore c");
        // This is reached on every initOneStore call, so connect runs again even when mIsInit was
        // already true.
        if (null != mPurchaseClient) {
            Log.d(Tag, "initOneStore d");
            // Every connection callback only logs, so the connection state is kept nowhere and
            // launchPurchase does not wait for onConnected.
            mPurchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
                public void onConnected() {
                    Log.d(Tag, "connect onConnected");
                }

                public void onDisconnected() {
                    Log.d(Tag, "connect onDisconnected");
                }

                @Override
                public void onErrorNeedUpdateException() {
                    Log.d(Tag, "connect onErrorNeedUpdateException");

                }
            });
        } else {
            Log.d(Tag, "initOneStore e");
        }
    }


    /**
     * 发起购买流程，成功后查询购买记录并回调 Lua，失败时回调失败函数
     * productId: 商品 id
     * devPayLoad: 开发者附加数据
     * price: 用于统计的价格
     */
    public static void launchPurchase(final Activity context, String productId, String devPayLoad,
                                      final String price, int succfunctionId, int failfunctionId) {

        // The ids are static, so a second launchPurchase before the first finishes overwrites
        // them, and the first flow's outcome goes to the second call's callbacks.
        m_paySuccFunctionId = succfunctionId;
        m_payFailFunctionId = failfunctionId;

        if (null != mPurchaseClient) {
            // The product type is fixed to "inapp", and PURCHASE_REQUEST_CODE here is the code
            // that onActivityResult filters on.
            mPurchaseClient.launchPurchaseFlowAsync(OneStorePlayManager.IAP_API_VERSION, context,
                    PURCHASE_REQUEST_CODE, productId, "", "inapp", devPayLoad, "", false,
                    new PurchaseClient.PurchaseFlowListener() {
                        @Override
                        public void onSuccess(PurchaseData purchaseData) {

                            // The captured devPayLoad is logged next to the payload returned by
                            // the store, so the two can be compared.
                            Log.e(TAG, "launchPurchaseFlowAsy======= "+ purchaseData.getDeveloperPayload() + "====" + devPayLoad);

                            // 统计数据
                            AppsFlyerHelper.trackPurchase(purchaseData.getProductId(),  Float.parseFloat(price) , "KRW");
                            // Success is not sent to Lua directly: the owned purchases are
                            // queried, so unconsumed earlier purchases are delivered together with
                            // this one.
                            checkBillingSupportedAndLoadPurchases(context, "inapp");
                        }

                        @Override
                        public void onError(IapResult result) {
                            Log.e(TAG, "launchPurchaseFlowAsync onError, " + result.toString());
                            // Every failure path sends the same payload "1", and resultBackToLua
                            // releases the id, so the failure function is called at most once.
                            resultBackToLua(m_payFailFunctionId, "1");
                        }

                        @Override
                        public void onErrorRemoteException() {
                            Log.e(TAG, "launchPurchaseFlowAsync onError=====onErrorRemoteException");
                            resultBackToLua(m_payFailFunctionId, "1");
                        }

                        @Override
                        public void onErrorSecurityException() {
                            Log.e(TAG, "launchPurchaseFlowAsync onError=====onErrorSecurityException");
                            resultBackToLua(m_payFailFunctionId, "1");
                        }

                        @Override
                        public void onErrorNeedUpdateException() {
                            Log.e(TAG, "launchPurchaseFlowAsync onError=====onErrorNeedUpdateException");
                            // The failure is reported before the update or install flow opens, so
                            // Lua is not left waiting while the user is in that flow.
                            resultBackToLua(m_payFailFunctionId, "1");
                            PurchaseClient.launchUpdateOrInstallFlow(context);
                        }
                    });
        }
    }

    /**
     * Checks that billing is supported, then queries owned purchases of productType and delivers
     * each one to Lua. Nothing is reported to Lua if any step fails.
     */
    public static void checkBillingSupportedAndLoadPurchases(final Context context, final String productType) {
        Log.d("KRActivity", "payKrOnestore g");
        // Without a client this returns quietly, and no Lua callback fires for the purchase that
        // led here.
        if (null == mPurchaseClient) {
            Log.d(TAG, "isBillingSupportedAsync , PurchaseClient is not initialized");
            return;
        }

        mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onSuccess() {

                Log.d(TAG, "payKrOnestore , onSuccess");
                // 支持支付服务，则继续加载购买列表。
                mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType, new PurchaseClient.QueryPurchaseListener() {
                    @Override
                    public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                        Log.d(TAG, "payKrOnestore onSuccess, " + purchaseDataList.toString());
                        // 第一条记录交给购买成功回调，其余交给全局 Lua 函数
                        for(PurchaseData purchase : purchaseDataList) {
                            // Each purchase becomes one string of payload, product id and order id
                            // joined by "====", for example payload "p1", product "gem" and order
                            // "o9" give "p1====gem====o9".
                            final String ret = purchase.getDeveloperPayload()+ "====" + purchase.getProductId() + "====" + purchase.getOrderId();

                            // After the success callback has been used once, the id is 0, so with
                            // three purchases the first goes to the callback and the next two go
                            // to g_krOneGetGoods.
                            if(m_paySuccFunctionId == 0) {
                                Log.d(TAG, "payKrOnestore onSuccess, aa");
                                // The global Lua function runs on the GL thread, like
                                // resultBackToLua, because the Lua state is driven from there.
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    public void run() {
                                        Cocos2dxLuaJavaBridge
                                                .callLuaGlobalFunctionWithString(
                                                        "g_krOneGetGoods",
                                                        ret);
                                    }
                                });
                            } else {
                                Log.d(TAG, "payKrOnestore onSuccess, bb");
                                resultBackToLua(m_paySuccFunctionId, ret);
                                // Clearing the id matters because resultBackToLua has already
                                // released this Lua function and it must not be called again.
                                m_paySuccFunctionId = 0;
                            }
                        }
                    }

                    @Override
                    public void onError(IapResult iapResult) {
                        Log.d(TAG, "queryPurchasesAsync onError, " + iapResult.toString());
                    }

                    @Override
                    public void onErrorRemoteException() {
                        Log.d(TAG, "queryPurchasesAsync onError, onErrorRemoteException");
                    }

                    @Override
                    public void onErrorSecurityException() {
                        Log.d(TAG, "queryPurchasesAsync onError, onErrorSecurityException");
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        Log.d(TAG, "queryPurchasesAsync onError, onErrorNeedUpdateException");
                        // context must really be an Activity here, or the cast throws
                        // ClassCastException.
                        PurchaseClient.launchUpdateOrInstallFlow((Activity) context);
                    }
                });
            }

            @Override
            public void onError(IapResult iapResult) {
                Log.d(TAG, "isBillingSupportedAsync onError, " + iapResult.toString()); }

            @Override
            public void onErrorRemoteException() {
                Log.d(TAG, "isBillingSupportedAsync onError, onErrorRemoteException"); }

            @Override
            public void onErrorSecurityException() {
                Log.d(TAG, "isBillingSupportedAsync onError, onErrorSecurityException"); }

            @Override
            public void onErrorNeedUpdateException() {
                Log.d(TAG, "isBillingSupportedAsync onError, onErrorNeedUpdateException");
                PurchaseClient.launchUpdateOrInstallFlow((Activity) context);
            }
        });
    }

    /**
     * 查询购买记录，消耗 developerPayload 与参数相同的商品
     */
    public static void consumeOne(final Context context, final String productType, final String DeveloperPayload) {
        // mPurchaseClient is used without a null check, so initOneStore must have run before this
        // is called.
        mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType, new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                Log.d(TAG, "payKrOnestore onSuccess, " + purchaseDataList.toString());

                for(PurchaseData purchase : purchaseDataList) {
                    Log.d(TAG, "payKrOnestore " + purchase.getDeveloperPayload());

                    // Every matching purchase is consumed, not only the first, so duplicate
                    // payloads all get consumed.
                    if (purchase.getDeveloperPayload().equals(DeveloperPayload)) {
                        Log.d(TAG, "payKrOnestore succ " + purchase.getDeveloperPayload());
                        // The cast needs context to be an Activity.
                        consumeItem((Activity) context, purchase);
                    }
                }
            }

            @Override
            public void onError(IapResult iapResult) {
                Log.d(TAG, "queryPurchasesAsync onError, " + iapResult.toString());
            }

            @Override
            public void onErrorRemoteException() {
                Log.d(TAG, "queryPurchasesAsync onError, onErrorRemoteException");
            }

            @Override
            public void onErrorSecurityException() {
                Log.d(TAG, "queryPurchasesAsync onError, onErrorSecurityException");
            }

            @Override
            public void onErrorNeedUpdateException() {
                Log.d(TAG, "queryPurchasesAsync onError, onErrorNeedUpdateException");
                PurchaseClient.launchUpdateOrInstallFlow((Activity) context);
            }
        });
    }

    /**
     * 消耗一条购买记录
     */
    private static void consumeItem(Activity context, PurchaseData purchaseData) {
        if (null == mPurchaseClient) {
            Log.e(TAG, "PurchaseClient is not initialized");
            return;
        }

        // The outcome of the consume is only logged and Lua is never told, so a failed consume
        // leaves the purchase owned and it shows up in the next query.
        mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, new PurchaseClient.ConsumeListener() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                Log.e(TAG, "consumeAsync" + "===success");
            }

            @Override
            public void onError(IapResult iapResult) {
                Log.e(TAG, "consumeAsync onError,  消费错误" + iapResult.toString());
            }

            @Override
            public void onErrorRemoteException() {
                Log.e(TAG, "consumeAsync onError,  消费连接失败");
            }

            @Override
            public void onErrorSecurityException() {
                Log.e(TAG, "consumeAsync onError,  消费应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {
                Log.e(TAG, "consumeAsync onError,  消费产品需要更新");
            }
        });
    }

    // 支付结果返回

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // 只处理购买流程的请求代码
        if (requestCode == PURCHASE_REQUEST_CODE) {
            // Only an OK result is handed to the client; any other result code is treated as a
            // user cancel.
            if (resultCode == Activity.RESULT_OK) {
                // handlePurchaseData receives the returned intent, and its boolean decides whether
                // the extras are read.
                if (!mPurchaseClient.handlePurchaseData(data)) {
                    Log.e(TAG, "onActivityResult handlePurchaseData false ");
                } else {
                    String signature = data.getStringExtra("purchaseSignature");
                    String purchaseData = data.getStringExtra("purchaseData");
                    // The purchase JSON is parsed with Gson only to log it; nothing from this path
                    // reaches Lua.
                    Gson gson = new Gson();
                    PurchaseData mPurchaseData = gson.fromJson(purchaseData, PurchaseData.class);
                    if (mPurchaseData != null) {
                        Log.e(TAG, "onActivityResult handlePurchaseData true " + mPurchaseData.toString() + "===" + signature);
                    }
                }
            } else {
                Log.e(TAG, "onActivityResult user canceled");
            }
        }
    }

    /**
     * Calls a Lua function once with a string, then releases it, so the same id cannot be used
     * again; an id of 0 means no callback.
     */
    public static void resultBackToLua(final int functionId, final String result) {
        if (functionId != 0) {
            // AppActivity.instance must already exist, and the call is moved to the GL thread
            // because store callbacks may arrive on another thread.
            AppActivity.instance.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, result);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
                }
            });
        }
    }


    // 断开并释放 PurchaseClient
    public static void release() {
        // Clearing the flag lets the next initOneStore build and connect a fresh client after
        // terminate.
        mIsInit = false;
        if (null != mPurchaseClient) {
            mPurchaseClient.terminate();
            mPurchaseClient = null;
        }
    }

}
