package com.syretix.weif.ad;

import android.content.Context;

/** Registers the app-wide receivers that must be registered at run time. */
public class ReceiverRegistrar {
    public static void registerReceiver(Context context) {
    }
}
