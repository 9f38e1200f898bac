package com.syretix.weif.ad;

import android.graphics.Bitmap;

/** One cloned app: a package run as a second copy under a clone uid (0 is the primary copy). */
public class AppInfo {
    private final String appPackageName;
    private final int uid;
    private String appName;
    private String path;
    /** Whether the clone runs with its plugin; the engine is told on each start. */
    public boolean withPlugin;
    /** 0 normal, 1 waiting to be installed, 2 being installed. */
    private int waitInstall;
    /** How the clone is installed: -1 not chosen yet, 0 inside the engine, 1 an independent APK. */
    private int appInstallType = -1;
    private Bitmap appIcon;
    private String appIconPath = "";
    private Bitmap icon;
    /** The seconds of ad time before the app starts, as the server gives it ("0" for none). */
    private String adt;
    private long playTime;
    private boolean ralArm64;
    private boolean safe;

    public AppInfo(String appPackageName, int uid) {
        this.appPackageName = appPackageName;
        this.uid = uid;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public int getUid() {
        return uid;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWaitInstall() {
        return waitInstall;
    }

    public void setWaitInstall(int waitInstall) {
        this.waitInstall = waitInstall;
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

    @Override
    public String toString() {
        return "AppInfo{" + appPackageName + ", uid=" + uid + ", path=" + path + "}";
    }
}
