package com.syretix.weif;

import android.app.Activity;

/** The "share with friends" screen that the Mine tab opens. */
public class ShareActivity extends Activity {
}
