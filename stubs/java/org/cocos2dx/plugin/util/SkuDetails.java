/*
 * Stand-in for the billing helper's sku details (org.cocos2dx.plugin.util.SkuDetails): price and
 * currency as the store describes a sku.
 */
package org.cocos2dx.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
