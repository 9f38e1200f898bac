package com.syretix.weif.ads.interstitial;

import android.app.Activity;

/** The "invite and redeem" screen that the Mine tab opens. */
public class SharePrizeActivity extends Activity {
}
