package com.syretix.weif.ad;

import android.app.Activity;

/** The sign-in screen that the VIP and account screens open. */
public class LoginActivity extends Activity {
}
