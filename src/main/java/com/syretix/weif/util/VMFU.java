package com.syretix.weif.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Per-clone attributes of the clone engine, and the permission check it asks the app for. */
public class VMFU {
    public static boolean check(Context context, String permission, int requestCode) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
