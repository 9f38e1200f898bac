package com.syretix.weif.ads.interstitial;

import android.content.Context;
import android.view.View;

/**
 * The launch dialog that shows an ad while a tapped clone starts. No ad network is bundled, so
 * there is never an ad to put in it: it is never shown and the launch goes on without it.
 */
public class AdController {
    private static final AdController INSTANCE = new AdController();

    public static AdController getInstance() {
        return INSTANCE;
    }

    /** Starts the dialog for the tapped icon. */
    public void start(View view) {
    }

    /**
     * Keeps no state; it returns this only so calls can chain.
     */
    public AdController setVisible(boolean visible) {
        return this;
    }

    public AdController setPending(boolean pending) {
        return this;
    }

    public void show() {
    }

    public void dismiss() {
    }

    public void onHomeKeyPressed() {
        // Nothing is shown, so Home during a launch closes nothing.
        dismiss();
    }

    public boolean isDialogShowing(Context context) {
        // Always false, so callers never wait on the dialog.
        return false;
    }
}
