/*
 * Holds an APK path and a package name fixed at construction; DownloadReceiver fills them in with
 * the downloaded file and the host package.
 */
package com.syretix.weif.ad;

/** A downloaded supplementary APK waiting to be installed. */
public class PendingUpdate {
    private final String apkPath;
    private final String packageName;

    public PendingUpdate(String apkPath, String packageName) {
        this.apkPath = apkPath;
        this.packageName = packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getPackageName() {
        return packageName;
    }
}
