package com.syretix.weif;

import android.app.Application;
import android.content.Context;

/** Process information. */
public class ProcessUtil {
    /** The name of the current process, e.g. the package name or "pkg:cloudPhone". */
    public static String getProcessName() {
        return Application.getProcessName();
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName());
    }
}
