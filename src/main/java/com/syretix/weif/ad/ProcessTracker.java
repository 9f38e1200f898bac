package com.syretix.weif.ad;

import android.util.Log;

/** Logs how this process was started. */
public class ProcessTracker {
    public static void onProcessInit(String source) {
        // Debug log only; source is whatever start reason the caller names.
        Log.d("ProcessTracker", "onProcessInit: " + source);
    }
}
