package com.syretix.weif;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.syretix.weif.ad.AppInfo;
import com.syretix.weif.ad.ToastUtil;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.util.LogUtil;

import java.io.File;

/** Helpers about apps and their APKs, the app's channel and version, links and the QQ group. */
public class GameUtil {
    private static final GameUtil INSTANCE = new GameUtil();
    /** Whether one of the app's screens is in the foreground. */
    private static boolean foreground;

    public static GameUtil getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return GlobalConfig.getContext();
    }

    /** The path of the installed APK of the package, "" when it is not installed. */
    public String getApkPath(String pkg) {
        return getAppPath(context(), pkg);
    }

    /** The version of the app's installed build. */
    public int getOtaVersion() {
        return DualaidApkInfoUser.getApkVersion(context());
    }

    public int getMainChannel() {
        return DualaidApkInfoUser.getApkMainCh(context());
    }

    public int getSubChannel() {
        return DualaidApkInfoUser.getApkSubCh(context());
    }

    public int getChannelId() {
        return getMainChannel();
    }

    public int getSubChannelId() {
        return getSubChannel();
    }

    public static CharSequence loadLabel(ApplicationInfo appInfo, PackageManager pm) {
        return appInfo == null ? "" : appInfo.loadLabel(pm);
    }

    public static String getNativeLibraryDir(PackageInfo pkgInfo) {
        if (pkgInfo == null || pkgInfo.applicationInfo == null || pkgInfo.applicationInfo.nativeLibraryDir == null) {
            return "";
        }
        return pkgInfo.applicationInfo.nativeLibraryDir;
    }

    public static String getVersionName(Context context, String pkg) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    /** Opens the page in the browser; the tag names the link in the log. */
    public static void openUrl(Context context, String url, String tag) {
        LogUtil.debug("GameUtil", "openUrl " + tag + ": " + url);
        view(context, Uri.parse(url), R.string.no_browser);
    }

    /** Opens QQ's page for joining the group of the key; without QQ a toast says so. */
    public static void joinQqGroup(Context context, String key) {
        view(context, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + Uri.encode("http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&jump_from=webapi&k=" + key)), R.string.qq_not_installed);
    }

    /** Starts the app that shows the uri, or toasts the message when there is none. */
    private static void view(Context context, Uri uri, int missingMsg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(context, missingMsg);
        }
    }

    /** The path of the installed APK of the package, "" when it is not installed. */
    public static String getAppPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether an APK file is at the path. */
    public static boolean isApkReady(String path) {
        return path != null && new File(path).isFile();
    }

    /** Whether the layer that runs the clones is loaded: here the host runs them itself. */
    public static boolean isPtLoaded() {
        return true;
    }

    /** Whether the app declares that it uses Google Play services. */
    public static boolean checkGms(Context context, AppInfo appInfo) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(appInfo.getAppPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.containsKey("com.google.android.gms.version");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo archiveInfo(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    public static int getApkVersionCode(Context context, String apkPath) {
        PackageInfo info = archiveInfo(context, apkPath);
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    public static String getApkName(Context context, String apkPath) {
        PackageInfo info = archiveInfo(context, apkPath);
        return info == null ? "" : loadLabel(info.applicationInfo, context.getPackageManager()).toString();
    }
}
