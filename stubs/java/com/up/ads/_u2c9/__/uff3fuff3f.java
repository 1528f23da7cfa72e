/*
 * Stand-in for the UPAds remote switches (com.up.ads._u2c9.__.uff3fuff3f, named as the adapter
 * names it): the new-bidding gate is on; the child-directed (COPPA) switch is off.
 */
package com.up.ads._u2c9.__;

public class uff3fuff3f {
    private static final uff3fuff3f INSTANCE = new uff3fuff3f();
    public boolean _ˉ＿ = true;
    public boolean _ˉ = false;

    public static uff3fuff3f ___4() {
        return INSTANCE;
    }
}
