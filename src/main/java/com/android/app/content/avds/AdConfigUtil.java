package com.android.app.content.avds;

import android.content.Context;
import android.util.Log;

/** Server ad configuration. No ad network is bundled (see README), so no platform is supported. */
public class AdConfigUtil {
    public static void initSupportAdPlat(Context context) {
        Log.d("AdConfigUtil", "initSupportAdPlat: none");
    }
}
