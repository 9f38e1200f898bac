package com.syretix.weif.util

import android.util.Log

/** The app's debug logger: messages are written only while [debug] is on. */
object LogUtil {
    /** Switched off by the process initializer at start. */
    @JvmField
    var debug = true

    /** The same switch, under the name the cloud-phone service sets. */
    var logEnable: Boolean
        get() = debug
        set(value) {
            // Writes through to debug, so both names always read the same value.
            debug = value
        }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        // Checked on each call, so a switch takes effect with the next message.
        if (debug) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun d(tag: String, msg: String) = debug(tag, msg)

    @JvmStatic
    fun log(tag: String, msg: String) = debug(tag, msg)
}
