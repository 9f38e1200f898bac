package com.syretix.weif.ad;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Told by the download manager about the update's download: a completed one becomes the pending
 * update and is handed to the installer, a tap on its notification opens the downloads list.
 */
public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A notification tap carries no finished download, so it is handled before any query.
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = context.getSystemService(DownloadManager.class);
        // The cursor is closed on every path by try-with-resources.
        try (Cursor c = manager.query(new DownloadManager.Query().setFilterById(id))) {
            // Only a row whose status is successful is taken; any other outcome is ignored.
            if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                // The local URI points at a file; its path part is the APK's path on disk.
                File apk = new File(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                // Kept as the pending update until it is installed, so the update screen shows it.
                DownloadCleaner.getInstance(context).setPendingUpdate(new PendingUpdate(apk.getPath(), context.getPackageName()));
                ApkInstaller.install(context, apk);
            }
        }
    }
}
