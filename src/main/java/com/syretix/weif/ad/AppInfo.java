package com.syretix.weif.ad;

import android.graphics.Bitmap;

/** One cloned app of the home grid: its package, clone uid, install state, icon and APK. */
public class AppInfo {
    private String appPackageName;
    private int uid;
    private int waitInstall;
    private String appName;
    private int appInstallType;
    private Bitmap appIcon;
    private String appIconPath = "";
    private Bitmap icon;
    private String path;
    /** Whether the app is started together with its plugin. */
    public boolean withPlugin;
    private String adt;
    private long playTime;
    private boolean ralArm64;
    private boolean safe;

    public String getAppPackageName() {
        return appPackageName;
    }

    public int getUid() {
        return uid;
    }

    public int getWaitInstall() {
        return waitInstall;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppInstallType() {
        return appInstallType;
    }

    public void setAppInstallType(int appInstallType) {
        this.appInstallType = appInstallType;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public String getAppIconPath() {
        return appIconPath;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAdt() {
        return adt;
    }

    public long getPlayTime() {
        return playTime;
    }

    public boolean isRalArm64() {
        return ralArm64;
    }

    public boolean getSafe() {
        return safe;
    }
}
