/*
 * Stand-in for the billing helper's inventory (org.cocos2dx.plugin.util.Inventory): the owned
 * purchases by sku and the details of the skus the store described.
 */
package org.cocos2dx.plugin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    public void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    public void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }
}
