package com.android.packages;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/** PackageInfo of an installed package by its name, or of an APK file by its path. */
public class PackageInfoUtil {
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        return getPackageInfo(context, pkg, false);
    }

    /** pkgOrPath: a package name or an APK path; withSignatures also reads the signatures. */
    public static PackageInfo getPackageInfo(Context context, String pkgOrPath, boolean withSignatures) {
        if (pkgOrPath == null) {
            return null;
        }
        // Both flags are requested; GET_SIGNATURES fills packageInfo.signatures, which SVS reads.
        int flags = withSignatures ? PackageManager.GET_SIGNATURES | PackageManager.GET_SIGNING_CERTIFICATES : 0;
        PackageManager pm = context.getPackageManager();
        // An existing file is read as an APK archive; anything else is taken as a package name.
        if (new File(pkgOrPath).isFile()) {
            return pm.getPackageArchiveInfo(pkgOrPath, flags);
        }
        try {
            return pm.getPackageInfo(pkgOrPath, flags);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gives null, as a null input does.
            return null;
        }
    }
}
