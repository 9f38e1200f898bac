package com.syretix.weif.ad;

import android.app.Activity;

/** The memory (task) management screen that the Mine tab opens. */
public class TaskManagerActivity extends Activity {
}
