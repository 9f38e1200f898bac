package com.syretix.weif.ad;

import android.content.Context;

/** The gate before a clone's launch: the launch runs once nothing holds it. */
public class AppLaunchGate {
    /**
     * Runs onPass at once, on the caller's thread; nothing ever holds a launch here.
     */
    public static void check(Context context, AppInfo appInfo, Runnable onPass) {
        onPass.run();
    }
}
