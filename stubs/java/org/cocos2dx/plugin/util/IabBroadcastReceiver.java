/*
 * Stand-in for the billing helper's receiver (org.cocos2dx.plugin.util.IabBroadcastReceiver):
 * tells its listener when the store broadcasts that purchases changed.
 */
package org.cocos2dx.plugin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
    private final IabBroadcastListener mListener;

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null && ACTION.equals(intent.getAction())) {
            mListener.receivedBroadcast();
        }
    }
}
