package com.syretix.weif.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Registers the app-wide receivers that must be registered at run time. */
public class ReceiverRegistrar {
    /**
     * Each call registers another receiver, so a second call makes every Home event arrive twice.
     */
    public static void registerReceiver(Context context) {
        // The system sends the close-dialogs broadcast (Home, recents) only to registered
        // receivers, so a manifest entry would not get it.
        context.registerReceiver(new HomeKeyEventReceiver(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
