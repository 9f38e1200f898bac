package com.bytedance.applog;

/** Stand-in for the AppLog SDK's upload-domain settings (see {@link AppLog}); nothing is uploaded. */
public class UriConfig {
    public static UriConfig createByDomain(String domain, String[] backups) {
        return new UriConfig();
    }
}
