package com.syretix.weif.ad;

import android.app.Activity;

/** The customer-service screen that the Mine tab opens for members. */
public class CustomerServiceActivity extends Activity {
}
