package com.syretix.weif.ad;

import android.content.Context;

import com.syretix.weif.swipe.GlobalConfig;

/** Keeps the time each clone (package and uid) was last launched, in the "launch_record" prefs. */
public class LaunchRecorder {
    public static void record(String pkgName, int uid) {
        Context context = GlobalConfig.getContext();
        // Before the global context is set, a launch goes unrecorded.
        if (context != null) {
            // Key is package and uid, e.g. uid 10 gives "<pkg>_10"; a later launch overwrites the
            // time.
            context.getSharedPreferences("launch_record", Context.MODE_PRIVATE).edit()
                    .putLong(pkgName + "_" + uid, System.currentTimeMillis()).apply();
        }
    }
}
