package com.syretix.weif.ad;

import android.content.Context;

import com.galtenor.kxqp.util.AsyncRunner;
import com.syretix.weif.AppRepairHelper;
import com.syretix.weif.ad.interstitial.PopupActionCallback;

/**
 * Uninstalls a clone in the background: the clone engine drops it, then the callback gets
 * {@link #RESULT_UNINSTALLED} on that thread.
 */
public class UninstallAppTask {
    public static final int RESULT_UNINSTALLED = 2;
    private Context context;

    public void setContext(Context context) {
        // Must be called before uninstall; otherwise the engine call gets a null context.
        this.context = context.getApplicationContext();
    }

    public void uninstall(AppInfo appInfo, PopupActionCallback callback) {
        AsyncRunner.execute(() -> {
            AppRepairHelper.getInstance().uninstallApp(context, appInfo.getAppPackageName(), appInfo.getUid());
            // Runs on the background thread, so a callback that touches views must post to the
            // main thread.
            callback.onUninstall(RESULT_UNINSTALLED);
        });
    }
}
