package com.galtenor.kxqp.util;

/** Features that this build turns on or off. */
public class FeatureSwitch {
    /** Starting clones without an APK path through NoSourceDirLauncher; off in this build. */
    public static boolean isNoSourceDirLaunchEnabled() {
        // Always false, so the NoSourceDirLauncher path is never taken.
        return false;
    }
}
