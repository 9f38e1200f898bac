package com.syretix.weif.ad;

import android.app.Activity;

/** The notification management screen that the message settings and the Mine tab open. */
public class NotifySettingsActivity extends Activity {
}
