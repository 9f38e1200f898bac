package com.syretix.weif;

import android.app.Application;

/** App and process information for the BI start. */
public class AppUtil {
    public static String getAppInfo() {
        return ProcessUtil.getProcessName();
    }

    /** BI's own set-up runs in the main process only. */
    public static boolean shouldInit(Application app) {
        return ProcessUtil.isMainProcess(app);
    }
}
