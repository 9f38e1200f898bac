package com.syretix.weif.ui;

import com.syretix.weif.ad.AccountSpUtil;
import com.syretix.weif.swipe.GlobalConfig;

/**
 * Build-variant flags, and the login state. This build is the main variant: the variant features
 * (sc-use, the "MJB" variant) are off.
 */
public class MJBManager {
    public static boolean isEnabled() {
        return false;
    }

    public static boolean isActive() {
        return false;
    }

    public static boolean isSupported() {
        return false;
    }

    public static boolean isScUseEnabled() {
        return false;
    }

    /** The light-skin variants (dark back icon and title); the main variant has none of them. */
    public static boolean isLightTheme() {
        return false;
    }

    public static boolean isWhiteTheme() {
        return false;
    }

    public static boolean isPlainTheme() {
        return false;
    }

    public static boolean isLoggedIn() {
        return GlobalConfig.getContext() != null && AccountSpUtil.getInstance().isLoggedIn(GlobalConfig.getContext());
    }
}
