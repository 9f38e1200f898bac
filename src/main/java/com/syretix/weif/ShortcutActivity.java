package com.syretix.weif;

import android.app.Activity;

/** The entry of a clone's home-screen shortcut; it closes once the clone is started. */
public class ShortcutActivity extends Activity {
}
