package com.syretix.weif.ad;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Keeps when the user last acted on a screen; {@link #track} reports that activity to BI. */
public class ActivityTracker {
    private static long lastActiveTime;

    public static void update() {
        lastActiveTime = System.currentTimeMillis();
    }

    public static void track(Context context) {
        update();
        BiReport.create().putKey("pkg", context.getPackageName()).putKey("time", lastActiveTime).apply("da_user_active");
    }
}
