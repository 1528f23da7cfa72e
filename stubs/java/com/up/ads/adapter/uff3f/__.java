/*
 * Stand-in for the UPAds network names (com.up.ads.adapter.uff3f.__, named as the adapter names it).
 */
package com.up.ads.adapter.uff3f;

public enum __ {
    CHARTBOOST_N("Chartboost Helium");

    private final String name;

    __(String name) {
        this.name = name;
    }

    public String ___4() {
        return name;
    }
}
