package com.syretix.weif.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.syretix.weif.ads.interstitial.HomeAdSupportChecker;

/** Per-clone attributes of the clone engine, and the permission check it asks the app for. */
public class VMFU {
    private static final VMFU INSTANCE = new VMFU();

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static VMFU getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The engine's allow attributes (a bit mask) of a clone: null for a clone the engine has not
     * made. Independent clones are made by the clone engine (a host program: see README); the
     * engine on this host sets no attribute, so a made clone has 0.
     */
    public Long getAttribute(int uid, String pkg) {
        return isMade(uid, pkg) ? 0L : null;
    }

    /** The disallow attributes (a bit mask), as {@link #getAttribute}. */
    public Long getDisallowAttribute(int uid, String pkg) {
        return isMade(uid, pkg) ? 0L : null;
    }

    /** The sandbox the clone runs in: the engine on this host keeps every clone in sandbox 0. */
    public int getSandbox(int uid, String pkg) {
        return 0;
    }

    private static boolean isMade(int uid, String pkg) {
        // A clone counts as made only when an APK path is known for pkg and uid; a null pkg is
        // never made.
        return pkg != null && !new HomeAdSupportChecker().getApkPath(pkg, uid).isEmpty();
    }

    /**
     * requestCode is not used: this only checks the grant and never asks the user.
     */
    public static boolean check(Context context, String permission, int requestCode) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
