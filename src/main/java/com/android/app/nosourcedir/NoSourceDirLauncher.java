package com.android.app.nosourcedir;

import android.content.Context;

import com.syretix.weif.AppRepairHelper;
import com.syretix.weif.ad.AppInfo;

/** Starts a clone whose APK path is not known: the engine then finds the app by its package. */
public class NoSourceDirLauncher {
    private static final NoSourceDirLauncher INSTANCE = new NoSourceDirLauncher();

    public static NoSourceDirLauncher getInstance() {
        return INSTANCE;
    }

    public void launch(Context context, AppInfo appInfo) {
        // A null path makes the engine find the app by its package, for appInfo's uid.
        AppRepairHelper.getInstance().startApp(context, null, appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
    }
}
