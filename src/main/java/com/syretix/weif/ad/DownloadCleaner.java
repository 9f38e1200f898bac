package com.syretix.weif.ad;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;

import java.io.File;

/**
 * The app's downloads: its own update check, and the supplementary APK that may be waiting to be
 * installed. A launch that has to wait for that install leaves its callback here.
 */
public class DownloadCleaner {
    private static DownloadCleaner instance;
    private final Context context;
    private PendingUpdate pendingUpdate;
    private LaunchCallback callback;

    public interface LaunchCallback {
        /** The install is over: the launch goes on. */
        void onProceed();

        /** The launch waits: a loading hint is shown. */
        void onShowLoading();
    }

    private DownloadCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadCleaner getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadCleaner(context);
        }
        return instance;
    }

    public int getVersionCode() {
        return DualaidApkInfoUser.getApkVersion(context);
    }

    public boolean isNewerVersion(int current, int server) {
        return server > current;
    }

    public String getUpdateUrl() {
        return CommonData.UPDATE_URL;
    }

    public PendingUpdate getPendingUpdate() {
        return pendingUpdate;
    }

    public void setPendingUpdate(PendingUpdate update) {
        pendingUpdate = update;
    }

    /** Whether a supplementary APK is downloaded and waits to be installed. */
    public boolean hasPendingInstall(Context context) {
        return pendingUpdate != null && new File(pendingUpdate.getApkPath()).isFile();
    }

    public boolean isValidApk(String path) {
        return new File(path).isFile() && context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setCallback(LaunchCallback callback) {
        this.callback = callback;
    }

    /** Shows the waiting launch's loading hint. */
    public void setLoadingShown(Context context, boolean shown) {
        if (shown && callback != null) {
            callback.onShowLoading();
        }
    }
}
