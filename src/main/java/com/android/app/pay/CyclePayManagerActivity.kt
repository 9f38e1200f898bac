/*
 * Adds CyclePayFragment into the content view only on a first create.
 */
package com.android.app.pay

import android.os.Bundle
import com.syretix.weif.ad.StatusBarActivity

/** The auto-renew management screen: hosts CyclePayFragment. */
class CyclePayManagerActivity : StatusBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment added before, so adding
        // again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, CyclePayFragment()).commit()
        }
    }
}
