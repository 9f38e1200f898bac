package com.syretix.weif.ad;

/** The state of the ad app. No ad network is bundled (see README), so no ad app is ever in front. */
public class AdStateHelper {
    public static boolean isAdAppForeground() {
        return false;
    }
}
