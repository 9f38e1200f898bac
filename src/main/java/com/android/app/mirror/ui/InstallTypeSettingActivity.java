package com.android.app.mirror.ui;

import android.app.Activity;

/** The clone install-type settings screen (its row on the Mine tab is hidden). */
public class InstallTypeSettingActivity extends Activity {
}
