package com.android.app.content.avds

/**
 * Statistics of users who leave the app through an ad and come back. No ad network is bundled, so
 * no ad is ever clicked and there is nothing to report.
 */
object AdAwakeStatisticUtil {
    /** Called when the user leaves the app with the Home key. */
    fun onResume() {
    }
}
