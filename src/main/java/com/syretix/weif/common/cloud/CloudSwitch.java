package com.syretix.weif.common.cloud;

import android.content.Context;

import com.syretix.weif.common.SpM;

/** The server's switch of the cloud clone, kept in the "global_config" prefs; off until it is turned on. */
public class CloudSwitch {
    public static boolean isEnabled(Context context) {
        return SpM.getBoolean(context, "global_config", "cloud_switch", false);
    }
}
