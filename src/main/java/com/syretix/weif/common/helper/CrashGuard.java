package com.syretix.weif.common.helper;

import android.content.Context;
import android.util.Log;

/**
 * Records an uncaught crash (time and stack) in the "crash" preferences before the previous
 * handler ends the process.
 */
public class CrashGuard {
    public static void install(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            app.getSharedPreferences("crash", Context.MODE_PRIVATE).edit()
                    .putLong("time", System.currentTimeMillis())
                    .putString("stack", Log.getStackTraceString(e))
                    .commit();
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
