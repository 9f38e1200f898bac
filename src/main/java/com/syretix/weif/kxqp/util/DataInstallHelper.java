package com.syretix.weif.kxqp.util;

import android.content.Context;

import com.syretix.weif.R;
import com.syretix.weif.ad.ToastUtil;

/** Installs a clone's data into the engine before its start, and the plugin-update prompt. */
public class DataInstallHelper {
    public interface InstallCallback {
        /** requestId 1001: the package needs a newer plugin. */
        void onPkgResult(int requestId, String pkg);

        void onUiFlag(int flag);
    }

    /** The engine here keeps each clone's data with the app itself, so the start goes on at once. */
    public static void startDataInstall(Context context, String pkg, int uid, InstallCallback callback, Runnable onDone) {
        onDone.run();
    }

    public static void showPluginUpdate(Context context, int type, String pkg) {
        ToastUtil.show(context, context.getString(R.string.plugin_update, pkg));
    }
}
