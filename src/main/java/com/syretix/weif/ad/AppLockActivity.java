package com.syretix.weif.ad;

import android.app.Activity;

/** The app-lock screen (the "show_lock_app" action) that the Mine tab opens for members. */
public class AppLockActivity extends Activity {
}
