package com.syretix.weif

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until get answers (replies of the backend stand-in arrive on it), for up
 * to five seconds.
 */
fun <T> waitFor(get: () -> T?): T {
    // 500 rounds of about 10 ms each give about five seconds, plus the looper's own run time.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
