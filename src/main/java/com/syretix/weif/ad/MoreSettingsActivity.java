package com.syretix.weif.ad;

import android.app.Activity;

/** The more-settings screen that the Mine tab opens. */
public class MoreSettingsActivity extends Activity {
}
