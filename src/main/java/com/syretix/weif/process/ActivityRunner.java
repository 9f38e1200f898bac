package com.syretix.weif.process;

import android.app.Activity;

/** Runs an action on a screen's UI thread while the screen is still open. */
public class ActivityRunner {
    public static void runOnActivity(Activity activity, Runnable action) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(action);
        }
    }
}
