/*
 * Reads the APK's main and sub channel numbers and sets them as the BI common field "da_channel",
 * joined as main_sub (3 and 12 give "3_12"); launchSource only reaches the debug log.
 */
package com.syretix.weif.ad;

import android.app.Application;
import android.util.Log;

import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

/** Hands the app's channel to the BI reports at start. */
public class ChannelInitializer {
    public static void init(Application application, String launchSource) {
        int mainCh = DualaidApkInfoUser.getApkMainCh(application);
        int subCh = DualaidApkInfoUser.getApkSubCh(application);
        Log.d("ChannelInitializer", "init: " + launchSource + ", channel " + mainCh + "_" + subCh);
        BiManager.setEventCommonField("da_channel", mainCh + "_" + subCh);
    }
}
