/*
 * Stand-in for the UPAds load callback (com.up.ads._u2c9.u2c9.__, named as the adapter names it):
 * logs what an adapter reports (tag "UPAds").
 */
package com.up.ads._u2c9.u2c9;

import com.up.ads.tool.LogHelper;

public class __ {
    public void reportLoaded(String id) {
        LogHelper.d("reportLoaded " + id);
    }

    public void reportFail(String id, String message) {
        LogHelper.d("reportFail " + id + " " + message);
    }

    public void reportBid(String id, double price, String currency, String ext) {
        LogHelper.d("reportBid " + id + " " + price + " " + ext);
    }
}
