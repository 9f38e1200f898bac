package com.syretix.weif.stat;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Counts the user's visits to the Mine tab's entries (VIP, coupons, message centre) by key in BI. */
public class StatTracker {
    private static final StatTracker INSTANCE = new StatTracker();

    public static StatTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void track(String key) {
        BiReport.create().putKey("da_key", key).apply("da_track");
    }
}
