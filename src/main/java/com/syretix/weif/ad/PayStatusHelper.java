package com.syretix.weif.ad;

import android.content.Context;

import com.syretix.weif.R;

/** Tells the user how a payment changed. */
public class PayStatusHelper {
    /** The monthly auto-renewal was cancelled. */
    public static void notifyCancelled(Context context) {
        // Only a toast; nothing about the order is changed here.
        ToastUtil.show(context, R.string.cycle_renew_cancelled);
    }
}
