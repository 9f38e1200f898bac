/*
 * Stores the application context, or the given one if it has none, for static use.
 */
package com.android.app.util;

import android.content.Context;

/** Holds the application context. */
public class ContextHolder {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }
}
