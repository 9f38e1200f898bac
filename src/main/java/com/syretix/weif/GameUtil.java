package com.syretix.weif;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.syretix.weif.ad.AppInfo;
import com.syretix.weif.swipe.GlobalConfig;

/** App and APK helpers: paths, versions and labels of packages, links, and the engine's state. */
public class GameUtil {
    private static final String TAG = "GameUtil";
    private static final GameUtil INSTANCE = new GameUtil();
    private static volatile boolean foreground;

    public static GameUtil getInstance() {
        return INSTANCE;
    }

    /** The APK of the installed package, or "" when it is not installed. */
    public String getApkPath(String pkg) {
        return getAppPath(GlobalConfig.getContext(), pkg);
    }

    public static String getAppPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's own version code. */
    public int getOtaVersion() {
        return DualaidApkInfoUser.getApkVersion(GlobalConfig.getContext());
    }

    public int getMainChannel() {
        return DualaidApkInfoUser.getApkMainCh(GlobalConfig.getContext());
    }

    public int getSubChannel() {
        return DualaidApkInfoUser.getApkSubCh(GlobalConfig.getContext());
    }

    public static CharSequence loadLabel(ApplicationInfo appInfo, PackageManager pm) {
        return appInfo != null ? pm.getApplicationLabel(appInfo) : "";
    }

    public static String getNativeLibraryDir(PackageInfo pkgInfo) {
        return pkgInfo != null && pkgInfo.applicationInfo != null && pkgInfo.applicationInfo.nativeLibraryDir != null
                ? pkgInfo.applicationInfo.nativeLibraryDir : "";
    }

    public static String getVersionName(Context context, String pkg) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
    }

    /** Whether one of the app's screens is in front. */
    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    /** Opens the page in the browser; tag names the page in the log. */
    public static void openUrl(Context context, String url, String tag) {
        Log.d(TAG, "openUrl: " + tag + " " + url);
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens QQ's page for joining the group with the given key. */
    public static void joinQqGroup(Context context, String key) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + Uri.encode("http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&k=" + key))));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "start: no app for " + intent.getData());
        }
    }

    /**
     * Whether the APK at path is ready to start; the launch waits until it is. The engine on this
     * host starts packages as they are, so an APK is always ready.
     */
    public static boolean isApkReady(String path) {
        return true;
    }

    /** Whether the engine's plugin layer is loaded; the engine is linked into the app here. */
    public static boolean isPtLoaded() {
        return true;
    }

    /** Whether the app needs Google Play services (its manifest names their version). */
    public static boolean checkGms(Context context, AppInfo appInfo) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(appInfo.getAppPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.containsKey("com.google.android.gms.version");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getApkVersionCode(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null ? (int) info.getLongVersionCode() : 0;
    }

    public static String getApkName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return "";
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
    }
}
