package com.android.app.content.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** Server ad configuration. No ad network is bundled (see README), so no platform is supported. */
public class AdConfigUtil {
    /** Counts the clone launches (the "launch_count" of the "ad_config" prefs). */
    public static void recordLaunchCount(Context context) {
        // A null context is ignored and the launch goes uncounted.
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        // apply writes in the background; the first launch stores 1.
        sp.edit().putInt("launch_count", sp.getInt("launch_count", 0) + 1).apply();
    }

    public static void initSupportAdPlat(Context context) {
        Log.d("AdConfigUtil", "initSupportAdPlat: none");
    }
}
