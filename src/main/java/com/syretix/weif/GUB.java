package com.syretix.weif;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;

/** Global channel, server and package-list helpers of the app start. */
public class GUB {
    private static final String TAG = "GUB";

    public static int getMainChId(Context context) {
        return DualaidApkInfoUser.getApkMainCh(context);
    }

    public static int getSubChId(Context context) {
        return DualaidApkInfoUser.getApkSubCh(context);
    }

    /** Stores the time of the first start; later starts keep it. */
    public static void initNewUserTime(Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences("new_user", Context.MODE_PRIVATE);
        if (!sp.contains("first_time")) {
            sp.edit().putLong("first_time", System.currentTimeMillis()).apply();
        }
    }

    /** Logs which backend the requests go to. */
    public static void checkDebugSever() {
        Log.d(TAG, "checkDebugSever: server = " + CommonData.SERVER);
    }

    /**
     * Nothing keeps a list of the installed packages: the home asks the package manager for the
     * one package it shows, so the start does not read them all.
     */
    public static void initPkgList(Context context) {
        Log.d(TAG, "initPkgList: read on demand");
    }

    /** Icons are loaded when shown; there is nothing to preload. */
    public static void checkNeddPreLoadImg(Context context) {
        Log.d(TAG, "checkNeddPreLoadImg: no preload");
    }
}
