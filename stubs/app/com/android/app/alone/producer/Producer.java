package com.android.app.alone.producer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.android.app.alone.producer.util.IconMergeUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the clone engine's repackager (a host program: it turns an app into an independent
 * APK under its own package name, label and icon). On this host it writes the produced file where
 * the app looks for it, files/alone/&lt;package&gt;_&lt;uid&gt;.apk: a zip holding the clone's
 * icon ("icon.png", with the badge and number drawn over it) and "clone.properties" (package,
 * source, label, appLabel, uid, abi, obb). It holds no engine code, so the file is no installable
 * APK.
 */
public class Producer {
    private static final String TAG = "Producer";
    private final Context context;
    private final String packageName;
    private File apkFile;
    private int uid;

    Producer(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /** The package name of the independent clone of pkgName for uid. */
    public static String getAlonePkgName(String pkgName, int uid) {
        return pkgName + ".alone" + uid;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The clone's package name (for the uid last produced). */
    public String getTargetPackageName() {
        return getAlonePkgName(packageName, uid);
    }

    public File getApkFile() {
        return apkFile;
    }

    /**
     * iconFile, else appIconRes, is the clone's icon; badgeRes 0 draws no badge. label is the
     * clone's name, appLabel the app's own.
     */
    public void produce(File iconFile, int appIconRes, int badgeRes, String label, CharSequence appLabel,
                        int uid, String abi, boolean hasObb) throws IOException {
        this.uid = uid;
        Bitmap icon = iconFile != null ? BitmapFactory.decodeFile(iconFile.getPath())
                : BitmapFactory.decodeResource(context.getResources(), appIconRes);
        if (icon == null) {
            throw new IOException("no icon: " + iconFile + ", " + appIconRes);
        }
        if (badgeRes != 0) {
            icon = IconMergeUtility.Companion.drawBadgedIcon(context, icon, badgeRes, uid, Color.parseColor("#333333"));
        }
        Properties props = new Properties();
        props.setProperty("package", getTargetPackageName());
        props.setProperty("source", packageName);
        props.setProperty("label", label);
        props.setProperty("appLabel", String.valueOf(appLabel));
        props.setProperty("uid", String.valueOf(uid));
        props.setProperty("abi", abi);
        props.setProperty("obb", String.valueOf(hasObb));
        File file = new File(context.getFilesDir(), "alone/" + packageName + "_" + uid + ".apk");
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("clone.properties"));
            props.store(zip, null);
            zip.putNextEntry(new ZipEntry("icon.png"));
            icon.compress(Bitmap.CompressFormat.PNG, 100, zip);
        }
        apkFile = file;
        Log.d(TAG, "produce: " + file + " " + props);
    }
}
