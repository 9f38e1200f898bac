package com.android.app.push

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.android.app.push.report.PushReporter
import com.android.push.core.DeeplinkInfo
import com.android.push.core.DeeplinkParser
import com.android.push.core.PushCallback
import com.android.push.core.PushResult

/**
 * The app's push callback, installed at start once the user agreed: registration results and
 * clicks are reported through PushReporter, and a click opens its deeplink, or the app when the
 * push names none or nothing can open it.
 */
class AppPushCallback : PushCallback {
    override fun onResult(context: Context, result: PushResult) {
        Log.d(TAG, "onResult: $result")
        PushReporter.reportPushInitEvent(result)
    }

    override fun onPassThrough(context: Context, parser: DeeplinkParser) {
        Log.d(TAG, "onPassThrough: ${parser.channel} ${parser.data}")
    }

    override fun onNotification(parser: DeeplinkParser) {
        Log.d(TAG, "onNotification: ${parser.channel} ${parser.title} ${parser.data}")
    }

    override fun onDeeplink(context: Context, info: DeeplinkInfo) {
        PushReporter.reportPushClickEvent(info)
        // Looked up first because it is also the fallback when nothing opens the deeplink; it may
        // be null.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Deeplink first, then the launch intent; with neither, the click does nothing.
        val intent = info.deeplink?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) } ?: launch ?: return
        try {
            // NEW_TASK because this context need not be an activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "onDeeplink: nothing opens ${info.deeplink}")
            // The app is opened instead, so the click still lands somewhere.
            launch?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
    }

    companion object {
        private const val TAG = "AppPush"
    }
}
