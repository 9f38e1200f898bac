package com.syretix.weif.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The full-screen ad shown when the user comes back to the app. No ad network is bundled, so there
 * is never an ad to show: the screen closes at once and runs the close callback it was given.
 */
public class SplashAdActivity extends Activity {
    /**
     * Static, so only the latest start's callback is kept; a second start before the first screen
     * closes replaces the first callback.
     */
    private static Runnable onClose;

    public static void start(Activity activity, int position, Runnable onClose) {
        SplashAdActivity.onClose = onClose;
        activity.startActivity(new Intent(activity, SplashAdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared before it runs, so a second finish() does not run it again.
        Runnable runnable = onClose;
        onClose = null;
        if (runnable != null) {
            runnable.run();
        }
    }
}
