/*
 * Stand-in for ONE store's purchase (com.onestore.iap.api.PurchaseData), read from the store's
 * purchase JSON with Gson.
 */
package com.onestore.iap.api;

public class PurchaseData {
    private String orderId;
    private String productId;
    private String developerPayload;

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseData{orderId=" + orderId + ", productId=" + productId + ", developerPayload=" + developerPayload + "}";
    }
}
