package com.syretix.weif.ad;

import android.content.Context;

/**
 * The permission check before a clone is launched. The callback reports a permission request
 * that ended later (true: granted). Clones here need no permission of the device, so every launch
 * may go on.
 */
public class LaunchPermissionGuard {
    private static final LaunchPermissionGuard INSTANCE = new LaunchPermissionGuard();

    public interface Callback {
        void onResult(boolean success);
    }

    public static LaunchPermissionGuard getInstance() {
        return INSTANCE;
    }

    /** Whether the launch may go on now. */
    public boolean check(Context context, AppInfo appInfo, Callback callback) {
        // Always true and the callback is never called, so a caller need not wait for it.
        return true;
    }
}
