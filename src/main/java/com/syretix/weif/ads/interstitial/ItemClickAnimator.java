package com.syretix.weif.ads.interstitial;

/** The tap animation of an app icon. */
public class ItemClickAnimator {
    private static final ItemClickAnimator INSTANCE = new ItemClickAnimator();

    public static ItemClickAnimator getInstance() {
        return INSTANCE;
    }

    /** Puts the icon back after its tap; the build starts no tap animation, so none is running. */
    public void reset() {
    }
}
