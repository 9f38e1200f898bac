package com.syretix.weif.ad;

import android.app.Activity;

/** The privacy settings screen that the Mine tab opens. */
public class PrivacySettingActivity extends Activity {
}
