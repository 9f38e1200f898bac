package com.syretix.weif.ad;

/** The app's newest release as the update check reports it; an empty version code means none. */
public class VersionInfo {
    private final String versionCode;
    private final String versionName;
    private final String apkUrl;
    private final String md5;
    private final String content;
    /**
     * Every field is the reply's text; VersionParser uses optString, so a missing field is ""
     * rather than null.
     */
    private final String size;

    public VersionInfo(String versionCode, String versionName, String apkUrl, String md5, String content, String size) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.md5 = md5;
        this.content = content;
        this.size = size;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getContent() {
        return content;
    }

    /** The APK's size in bytes. */
    public String getSize() {
        return size;
    }
}
