package com.android.push.core

import android.content.Context

/** The app's side of push: PushDispatcher hands it registration results, messages and clicks. */
interface PushCallback {
    /**
     * Called for each registration result, with a token or an error, and when no channel supports
     * the device.
     */
    fun onResult(context: Context, result: PushResult)

    /** A pass-through message: delivered to the app only, nothing was shown. */
    fun onPassThrough(context: Context, parser: DeeplinkParser)

    /** A notification message that the vendor shows itself. */
    fun onNotification(parser: DeeplinkParser)

    /** A clicked push, parsed into its deeplink. */
    fun onDeeplink(context: Context, info: DeeplinkInfo)
}
