package com.syretix.weif.ad;

import android.app.Activity;

/** The signed-in user's profile screen. */
public class UserInfoActivity extends Activity {
}
