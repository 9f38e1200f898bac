package com.syretix.weif.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The About screen's receiver of app events; the screen unregisters it if one was registered. */
public class AppEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
