package com.syretix.weif.ad;

import android.app.ActivityManager;
import android.content.Context;

import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AsyncRunner;

/** The one-key speed-up: the background processes of the apps on the home are stopped. */
public class CleanManager {
    private static CleanManager instance;
    private final Context context;

    private CleanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CleanManager getInstance(Context context) {
        // A different application context replaces the singleton, so the held context always
        // matches the caller's.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CleanManager(context);
        }
        return instance;
    }

    /**
     * Stops the apps of the type (as InitialData's types, -1 every kind) in the background, then
     * closes the dialog. The flag is the caller's own; the speed-up does not read it.
     */
    public void clean(LoadingDialog dialog, int type, boolean flag) {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        // The package list is walked off the main thread; only the dismiss goes back to it.
        AsyncRunner.execute(() -> {
            for (AppInfo app : InitialData.getInstance(context).getAppList(type)) {
                // Only background processes are stopped; an app in the foreground keeps running.
                am.killBackgroundProcesses(app.getAppPackageName());
            }
            AsyncRunner.runOnMainThread(dialog::dismiss);
        });
    }
}
