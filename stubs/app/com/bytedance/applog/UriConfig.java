package com.bytedance.applog;

/** Stand-in for the AppLog SDK's upload-domain settings (see {@link AppLog}). */
public class UriConfig {
    private final String domain;

    private UriConfig(String domain) {
        this.domain = domain;
    }

    public static UriConfig createByDomain(String domain, String[] backups) {
        return new UriConfig(domain);
    }
}
