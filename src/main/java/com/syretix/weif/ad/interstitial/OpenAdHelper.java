package com.syretix.weif.ad.interstitial;

import android.app.Activity;

import com.syretix.weif.ad.SplashAdActivity;

/** The open-screen ad shown when the user comes back to the app from another one. */
public class OpenAdHelper {
    /** The ad screen is the splash ad's; with no ad it closes at once and runs onClose. */
    public static void showOpenAd(Activity activity, int position, Runnable onClose) {
        // onClose runs when the ad screen finishes; with no ad that is right after it opens.
        SplashAdActivity.start(activity, position, onClose);
    }
}
