/*
 * Stand-in for the billing helper's purchase (org.cocos2dx.plugin.util.Purchase): the store's
 * purchase JSON (productId, developerPayload) and its signature.
 */
package org.cocos2dx.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // The sample helper's Purchase reads productId with optString; here a missing productId
        // throws JSONException.
        this.sku = o.getString("productId");
        this.developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
