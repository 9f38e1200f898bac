package com.syretix.weif.wra;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Wrapper of the clone container: holds the app context, the source of the app's version numbers
 * and the verifier the container asks for signature and permission checks.
 */
public class PMW {
    private static Context appContext;
    private static VersionProvider versionProvider;
    private static Verifier verifier;

    public interface VersionProvider {
        int getFirstApkVersion();

        int getVersionCode();
    }

    public interface Verifier {
        boolean checkSignature(PackageInfo packageInfo, String expected);

        boolean checkPermission(Context context, String permission, int requestCode);
    }

    /**
     * Both fields stay null until this runs; a later call replaces them.
     */
    public static void init(Context context, VersionProvider provider) {
        appContext = context;
        versionProvider = provider;
    }

    /**
     * The last verifier set wins; passing null clears it.
     */
    public static void setVerifier(Verifier v) {
        verifier = v;
    }
}
