package com.syretix.weif.ad;

import android.app.Activity;

/** The FAQ screen that the feedback screen's prompt links to. */
public class FaqActivity extends Activity {
}
