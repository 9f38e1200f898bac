/*
 * Tells whether a clone's app has a live process by matching its package name against the process
 * names the system reports.
 */
package com.syretix.weif.ad;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Whether a clone's app is running (has a process on the device). */
public class RunningChecker {
    private static final RunningChecker INSTANCE = new RunningChecker();

    public static RunningChecker getInstance() {
        return INSTANCE;
    }

    public boolean isRunning(Context context, AppInfo appInfo) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        // A null service or process list counts as not running. The match is exact, so a process
        // whose name adds a suffix to the package, such as pkg:remote, does not count.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (appInfo.getAppPackageName().equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
