package com.syretix.weif.ad;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether a clone can be launched: its app must be installed on the device. */
public class LaunchChecker {
    private static final LaunchChecker INSTANCE = new LaunchChecker();

    public static LaunchChecker getInstance() {
        return INSTANCE;
    }

    public boolean canLaunch(Context context, AppInfo appInfo) {
        try {
            // Only the package's presence counts; the clone's uid plays no part.
            context.getPackageManager().getApplicationInfo(appInfo.getAppPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
