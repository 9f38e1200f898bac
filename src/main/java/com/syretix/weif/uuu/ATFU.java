package com.syretix.weif.uuu;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.syretix.weif.R;
import com.syretix.weif.ad.ToastUtil;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.util.LogUtil;

/**
 * Developer features: with developer mode stored on, debug logging comes back at start. The About
 * screen's hidden taps switch the mode and, while it is on, show build and device details.
 */
public class ATFU {
    static final String PREFS = "developer";
    static final String KEY_DEBUG = "debug_mode";

    public static void start(Context context) {
        // Only ever turns logging on; with the mode off it leaves debug as it is.
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DEBUG, false)) {
            LogUtil.debug = true;
        }
    }

    private static boolean isDebugMode(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DEBUG, false);
    }

    /** The app's ICP record number, shown on the About screen. */
    public static String getRecordNumberText(Context context) {
        return context.getString(R.string.app_record_number);
    }

    /** Switches developer mode, and debug logging with it. */
    public static void onVersionTapped(Context context) {
        // The stored flag decides, so the toggle follows the saved mode even if debug was set
        // elsewhere.
        boolean on = !isDebugMode(context);
        // apply() writes in the background, while debug changes at once, so logging follows before
        // the write is done.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_DEBUG, on).apply();
        LogUtil.debug = on;
        ToastUtil.show(context, on ? R.string.developer_mode_on : R.string.developer_mode_off);
    }

    /** In developer mode: shows the build's version and channels. */
    public static void onLogoTapped(Activity activity) {
        // Outside developer mode, a tap on the logo shows nothing.
        if (isDebugMode(activity)) {
            ToastUtil.show(activity, activity.getString(R.string.developer_build_info, DualaidApkInfoUser.getApkVersion(activity),
                    DualaidApkInfoUser.getApkMainCh(activity), DualaidApkInfoUser.getApkSubCh(activity)));
        }
    }

    /** In developer mode: shows the device's model and Android ID. */
    public static void onTopTapped(Activity activity) {
        // The Android ID is shown only while developer mode is stored on.
        if (isDebugMode(activity)) {
            ToastUtil.show(activity, activity.getString(R.string.developer_device_info, PhoneInfoUser.getModel(), PhoneInfoUser.getAndroidId(activity)));
        }
    }
}
