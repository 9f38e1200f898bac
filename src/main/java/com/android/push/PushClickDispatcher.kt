/*
 * Short-lived activity that reads the zmpush query parameter from its launching URI. It hands any
 * parsed deeplink to PushDispatcher, then finishes with no transition animation.
 */
package com.android.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.android.push.core.DeeplinkParser
import com.android.push.core.PushDispatcher

class PushClickDispatcher : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleDeeplink(intent?.data?.getQueryParameter("zmpush"))
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Reads the new intent rather than getIntent, which still holds the first launch's data.
        handleDeeplink(newIntent?.data?.getQueryParameter("zmpush"))
    }

    private fun handleDeeplink(data: String?) {
        DeeplinkParser.parse(data)?.let {
            PushDispatcher.dispatchDeeplink(this, it)
        }
        finish()
    }

    /**
     * Ignores the requested animations and always passes 0, 0, so the call in finish suppresses
     * the exit animation.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(0, 0)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }
}
