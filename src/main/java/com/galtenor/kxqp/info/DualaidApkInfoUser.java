package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/**
 * Build, channel and version information of the app package. The channel comes from the
 * manifest's meta-data (main_ch, sub_ch); what changes later is kept in the "apk_info" prefs.
 */
public class DualaidApkInfoUser {
    private static final String PREFS = "apk_info";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int metaInt(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing key or a value of another type gives 0, the same as an absent meta-data
            // bundle.
            return meta != null ? meta.getInt(key) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** This package is the app itself, not a repackaged clone of it. */
    public static boolean isMultiApp() {
        return false;
    }

    public static int getApkMainCh(Context context) {
        return metaInt(context, "main_ch");
    }

    public static int getApkSubCh(Context context) {
        return metaInt(context, "sub_ch");
    }

    public static int getApkVersion(Context context) {
        try {
            // The long version code is cut to int, so versionCodeMajor is dropped: major 1 with
            // code 5 gives 5.
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The clone engine's version: the engine is linked into the app here, so it is the app's. */
    public static int getCompVersion(Context context) {
        return getApkVersion(context);
    }

    /** The version the app was first installed with; stored at the first call. */
    public static int getFirstApkVersion(Context context) {
        SharedPreferences sp = sp(context);
        // apply() writes to disk later but updates the in-memory prefs at once, so the read below
        // sees the value. Clearing app data resets it.
        if (!sp.contains("first_version")) {
            sp.edit().putInt("first_version", getApkVersion(context)).apply();
        }
        return sp.getInt("first_version", 0);
    }

    public static int getLastMainChId(Context context) {
        // Until a channel id is stored, the manifest's channel is returned.
        return sp(context).getInt("last_main_ch", getApkMainCh(context));
    }

    public static int getLastSubChId(Context context) {
        return sp(context).getInt("last_sub_ch", getApkSubCh(context));
    }

    public static void setLastMainChId(Context context, int id) {
        sp(context).edit().putInt("last_main_ch", id).apply();
    }

    public static void setLastSubChId(Context context, int id) {
        sp(context).edit().putInt("last_sub_ch", id).apply();
    }

    public static void setHasChangeChannel(Context context, boolean changed) {
        sp(context).edit().putBoolean("channel_changed", changed).apply();
    }

    /** Stores the OAID when the device gave one; devices without an OAID service store none. */
    public static void setOAID(Context context) {
        String oaid = com.syretix.weif.oaid.OaidHelper.getOaid();
        // A null OAID leaves any earlier stored value in place.
        if (oaid != null) {
            sp(context).edit().putString("oaid", oaid).apply();
        }
    }

    /** The install's user id; made once and kept. */
    public static void pullUUIdFromServer(Context context) {
        SharedPreferences sp = sp(context);
        // No request is made. A random UUID is made locally once, and a new one appears after app
        // data is cleared.
        if (!sp.contains("uuid")) {
            sp.edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }
    }
}
