package com.android.nuser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** New-user state: marks that this install has started. Its work runs on {@link #handler}. */
public class NUserManager {
    /**
     * Bound to the main looper, so work posted here runs on the main thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void init(Context context) {
        context.getSharedPreferences("nuser", Context.MODE_PRIVATE).edit().putBoolean("started", true).apply();
    }
}
