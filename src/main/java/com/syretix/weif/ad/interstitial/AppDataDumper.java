/*
 * Copies the app's private data folder into "dump" under its external files folder as an
 * AsyncRunner task, then toasts where it went or why it failed. Files already in the dump are
 * overwritten, but dumped files that have since disappeared are never removed.
 */
package com.syretix.weif.ad.interstitial;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.util.AsyncRunner;
import com.syretix.weif.R;
import com.syretix.weif.ad.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Developer action: copies the app's private data (files, preferences, databases) into the app's
 * external files folder "dump", where it can be pulled from the device, and says where when done.
 */
public class AppDataDumper {
    private final Activity activity;
    private final Context context;

    public AppDataDumper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context.getApplicationContext();
    }

    public void dump() {
        File target = new File(context.getExternalFilesDir(null), "dump");
        AsyncRunner.execute(() -> {
            try {
                copy(new File(context.getApplicationInfo().dataDir), target);
                ToastUtil.show(activity, context.getString(R.string.app_data_dumped, target.getPath()));
            } catch (IOException e) {
                // The first failing file stops the whole copy and leaves a partial dump.
                // String.valueOf turns a null message into "null".
                ToastUtil.show(activity, context.getString(R.string.app_data_dump_failed, String.valueOf(e.getMessage())));
            }
        });
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            File[] children = from.listFiles();
            to.mkdirs();
            // An unreadable directory yields a null list and is left empty rather than failing the
            // copy.
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(to, child.getName()));
                }
            }
        } else if (from.isFile()) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
