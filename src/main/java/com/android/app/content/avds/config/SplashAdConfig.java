package com.android.app.content.avds.config;

import android.content.Context;

import com.syretix.weif.common.SpM;

/** The server's splash-ad switch, as kept in the "adConfig" prefs (1 = on; off until set). */
public class SplashAdConfig {
    public static int getSplashSwitch(Context context) {
        // Default 0 keeps the splash ad off until a value is stored.
        return SpM.getInt(context, "adConfig", "splash_switch", 0);
    }
}
