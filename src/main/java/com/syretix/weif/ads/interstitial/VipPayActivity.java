package com.syretix.weif.ads.interstitial;

import android.app.Activity;

/** The VIP purchase centre. */
public class VipPayActivity extends Activity {
}
