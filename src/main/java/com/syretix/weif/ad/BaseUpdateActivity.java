package com.syretix.weif.ad;

import android.app.Activity;

/** Base of the update screen: the screen is handed to the app's updater, which shows on it. */
public class BaseUpdateActivity extends Activity {
    protected String tag = "BaseUpdateActivity";

    /**
     * The updater closes this screen when no supplementary APK waits to be installed.
     */
    public void attachActivity(Activity activity) {
        DownloadCleaner.getInstance(activity).attachActivity(activity);
    }
}
