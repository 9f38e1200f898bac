/*
 * Reports whether the app itself currently holds a permission, by comparing checkSelfPermission
 * with PERMISSION_GRANTED.
 */
package com.excean.permissions.core;

import android.content.Context;
import android.content.pm.PackageManager;

/** Runtime permission checks. */
public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
