package com.github.nativehandler;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the native crash-handler library, which no registry here serves. There is no
 * native code to guard here, so init only records that the handler was installed.
 */
public class NativeHandler {
    private static final NativeHandler INSTANCE = new NativeHandler();

    public static NativeHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.d("NativeHandler", "init: " + context.getPackageName());
    }
}
