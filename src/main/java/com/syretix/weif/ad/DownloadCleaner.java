package com.syretix.weif.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.syretix.weif.GameUtil;
import com.syretix.weif.R;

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
        // A different application context replaces the singleton, so the held context always
        // matches the caller's.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadCleaner(context);
        }
        return instance;
    }

    public int getVersionCode() {
        return DualaidApkInfoUser.getApkVersion(context);
    }

    /**
     * Strictly greater: an equal version code is not an update.
     */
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

    /**
     * Shows the pending update on the screen handed to the updater: the APK's app and version. A
     * screen with nothing to show closes.
     */
    public void attachActivity(Activity activity) {
        PendingUpdate update = pendingUpdate;
        // No pending update, or its file is gone: the screen finishes with no content.
        if (!hasPendingInstall(activity)) {
            activity.finish();
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.update_pending, null);
        ((TextView) view.findViewById(R.id.tv_update_app)).setText(activity.getString(R.string.update_pending_app,
                GameUtil.getApkName(activity, update.getApkPath()), GameUtil.getApkVersionCode(activity, update.getApkPath())));
        activity.setContentView(view);
    }

    /** Whether a supplementary APK is downloaded and waits to be installed. */
    public boolean hasPendingInstall(Context context) {
        // The file must still exist; a pending update whose APK was deleted no longer counts.
        return pendingUpdate != null && new File(pendingUpdate.getApkPath()).isFile();
    }

    public boolean isValidApk(String path) {
        // Both must hold: the file exists and the package manager can read it as an APK archive.
        return new File(path).isFile() && context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * Looks at packages installed on the device, not at the clones.
     */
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
        // Only showing is passed on; false does nothing, and so does a missing callback.
        if (shown && callback != null) {
            callback.onShowLoading();
        }
    }
}
