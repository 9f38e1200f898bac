package com.syretix.weif.uuu.info;

import android.os.Build;

/** OS information. */
public class DeviceInfo {
    public static int apiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device and OS in one line, for logs. */
    public static String getSummary() {
        // Example: maker M and model X on Android 14 give "M X, Android 14 (API 34)".
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + getOsVersion() + " (API " + apiLevel() + ")";
    }
}
