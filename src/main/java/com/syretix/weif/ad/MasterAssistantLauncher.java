package com.syretix.weif.ad;

import android.content.Context;

/**
 * Starts a clone through the assistant app that runs apps of the other CPU architecture. The
 * engine here runs every app itself, so the launch goes on at once.
 */
public class MasterAssistantLauncher {
    public static void launchAppWithMasterAssitant(Context context, AppInfo appInfo, Runnable run) {
        run.run();
    }
}
