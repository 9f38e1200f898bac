package com.syretix.weif.ads.interstitial;

import android.content.Context;

/** Ad preloading. No ad network is bundled, so nothing is ever preloaded. */
public class AdLoader {
    /** Whether an ad of the type is loaded and ready to show. */
    public static boolean preload(int type, String pref, Context context, boolean show, String pkg) {
        // Always false, so callers take the path without an ad.
        return false;
    }
}
