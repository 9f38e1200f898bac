package com.syretix.weif.uuu;

import android.content.Context;

import com.syretix.weif.util.LogUtil;

/** Developer features: with developer mode stored on, debug logging comes back at start. */
public class ATFU {
    static final String PREFS = "developer";
    static final String KEY_DEBUG = "debug_mode";

    public static void start(Context context) {
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DEBUG, false)) {
            LogUtil.debug = true;
        }
    }
}
