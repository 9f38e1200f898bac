package com.android.app.gkweif;

import android.content.Context;
import android.util.Log;

/** App-level init hook of the clone engine; the engine is a host program (see README). */
public class WeifGanker {
    public static void init(Context context) {
        // Only logs the package; a null context throws here.
        Log.d("WeifGanker", "init: " + context.getPackageName());
    }
}
