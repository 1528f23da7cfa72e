/*
 * Stand-in for ONE store's billing client (com.onestore.iap.api.PurchaseClient). There is no
 * store here: connect succeeds, a purchase starts the ONE store payment screen for a result, and
 * handlePurchaseData reads the purchase JSON ("purchaseData") and its signature
 * ("purchaseSignature") from that result and checks the signature against the app's public key
 * (SHA512withRSA over the JSON). Only purchases that pass are owned, listed and consumable.
 * Results come on the main looper.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {
    private static final String TAG = "PurchaseClient";
    public static final String ACTION_PAYMENT = "com.onestore.iap.PAYMENT";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PurchaseData> owned = new ArrayList<>();
    private final String publicKey;
    private PurchaseFlowListener purchaseListener;

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public PurchaseClient(Context context, String base64PublicKey) {
        publicKey = base64PublicKey;
    }

    public void connect(final ServiceConnectionListener listener) {
        Log.d(TAG, "connect");
        // Always reports connected on the main looper, unlike ONE store, which binds to its
        // service and can report disconnection or a needed update.
        handler.post(listener::onConnected);
    }

    public void terminate() {
        Log.d(TAG, "terminate");
        purchaseListener = null;
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
        Log.d(TAG, "launchUpdateOrInstallFlow");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("onestore://common/product/0000000000")));
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        handler.post(listener::onSuccess);
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String devPayload,
                                        String gameUserId, boolean promotionApplicable, PurchaseFlowListener listener) {
        Log.d(TAG, "launchPurchaseFlow " + productId + " payload " + devPayload);
        purchaseListener = listener;
        Intent intent = new Intent(ACTION_PAYMENT).putExtra("productId", productId)
                .putExtra("productType", productType).putExtra("developerPayload", devPayload);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handlePurchaseData(Intent data) {
        PurchaseFlowListener listener = purchaseListener;
        purchaseListener = null;
        String json = data == null ? null : data.getStringExtra("purchaseData");
        String signature = data == null ? null : data.getStringExtra("purchaseSignature");
        boolean verified = json != null && signature != null && verify(json, signature);
        Log.d(TAG, "handlePurchaseData verified " + verified);
        if (!verified) {
            if (listener != null) {
                listener.onErrorSecurityException();
            }
            return false;
        }
        PurchaseData purchase = new Gson().fromJson(json, PurchaseData.class);
        owned.add(purchase);
        if (listener != null) {
            listener.onSuccess(purchase);
        }
        return true;
    }

    private boolean verify(String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA512withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.d(TAG, "signature check failed: " + e);
            return false;
        }
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        // Lists only purchases this client handled since it was made, held in memory, unlike ONE
        // store, whose owned purchases come from the store and outlive the client.
        final List<PurchaseData> list = new ArrayList<>(owned);
        Log.d(TAG, "queryPurchases " + productType + " owned " + list.size());
        handler.post(() -> listener.onSuccess(list, productType));
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        // Always reports success, even for a purchase that is not owned; removal matches by object
        // identity since PurchaseData has no equals.
        owned.remove(purchaseData);
        Log.d(TAG, "consume " + purchaseData);
        handler.post(() -> listener.onSuccess(purchaseData));
    }
}
