package com.syretix.weif.ad;

import android.content.Context;

/** The help shown before a clone's first start. This build ships no guide pages. */
public class LaunchGuide {
    /** True when a guide is shown; onDone then runs when it closes. */
    public static boolean showIfNeeded(Context context, AppInfo appInfo, Runnable onDone) {
        // Always false, so callers go on at once and onDone never runs.
        return false;
    }
}
