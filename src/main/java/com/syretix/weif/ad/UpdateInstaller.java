package com.syretix.weif.ad;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.syretix.weif.R;

import java.io.File;

/**
 * The app's own update: the dialog that offers a newer version, and its download by the system's
 * download manager. Once the download is complete, {@link DownloadReceiver} hands the APK to the
 * installer.
 */
public class UpdateInstaller {
    static final String APK_NAME = "update.apk";

    /** The offer: version name, what is new and the size (bytes), with "later" left and "update" right. */
    public static Dialog createUpdateDialog(Context context, Bundle info, DialogUtil.DialogClickListener listener) {
        String message = info.getString("content", "");
        if (info.containsKey("size")) {
            // The newline separates the size from the notes only when there are notes.
            message += (TextUtils.isEmpty(message) ? "" : "\n")
                    + context.getString(R.string.update_size, info.getFloat("size") / (1024 * 1024));
        }
        return new DialogUtil.DialogBuilder()
                .setTitle(context.getString(R.string.update_found, info.getString("verName", "")))
                .setMessage(message)
                .setLeftText(context.getString(R.string.update_later))
                .setRightText(context.getString(R.string.update_now))
                .setClickListener(listener)
                .build(context);
    }

    /** Downloads the APK into the app's external download folder. */
    public static void install(Context context, String apkUrl) {
        // Removes the earlier download first, so the new one can take the name update.apk instead
        // of a renamed file.
        new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME).delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl))
                .setTitle(context.getString(R.string.app_name))
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        // enqueue returns at once; the install starts only when DownloadReceiver gets the
        // completion broadcast.
        context.getSystemService(DownloadManager.class).enqueue(request);
    }
}
