package com.android.push.core

import android.content.Context

/**
 * Routes what the vendor channels and handlers receive to the callback set by PushManager.init;
 * with no callback set, it is dropped.
 */
object PushDispatcher {
    /**
     * Volatile so a callback set on one thread is seen by vendor callbacks on other threads.
     */
    @Volatile
    private var callback: PushCallback? = null

    fun setCallback(callback: PushCallback) {
        this.callback = callback
    }

    fun dispatchResult(context: Context, result: PushResult) {
        callback?.onResult(context, result)
    }

    fun dispatchPassThrough(context: Context, parser: DeeplinkParser) {
        callback?.onPassThrough(context, parser)
    }

    fun dispatchNotification(parser: DeeplinkParser) {
        callback?.onNotification(parser)
    }

    /** A click that the vendor reports itself: its payload is dispatched as a deeplink. */
    fun dispatchClick(context: Context, parser: DeeplinkParser) {
        // A payload that does not parse is dropped, so that click never reaches the callback.
        parser.toInfo()?.let { dispatchDeeplink(context, it) }
    }

    fun dispatchDeeplink(context: Context, info: DeeplinkInfo) {
        callback?.onDeeplink(context, info)
    }
}
