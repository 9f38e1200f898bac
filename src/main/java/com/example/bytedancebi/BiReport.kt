package com.example.bytedancebi

import com.bytedance.applog.AppLog
import org.json.JSONObject

/**
 * One BI event: keys are collected with [putKey] and the event is sent through AppLog with
 * [apply]. Nothing is sent before the user has agreed to the privacy terms.
 */
class BiReport private constructor() {
    private val params = JSONObject()

    fun putKey(key: String, value: Any?): BiReport {
        // null is stored as JSONObject.NULL, because put with a null value would remove the key.
        params.put(key, value ?: JSONObject.NULL)
        return this
    }

    fun apply(eventName: String) {
        // Before consent the event is dropped, not queued.
        if (agreePrivacy) {
            // Added at send time, so the flag shows the foreground state when the event goes out.
            foregroundChecker?.let { putKey("da_app_is_foreground", it()) }
            AppLog.onEventV3(eventName, params)
        }
    }

    /** Reports a click on [view] of [page]. */
    fun clickView(page: String, view: String) {
        putKey("page_name", page).putKey("view_name", view).apply("da_click_view")
    }

    companion object {
        @Volatile
        private var agreePrivacy = false

        /** Tells whether the app's home screen is in the foreground; each event carries it. */
        @Volatile
        private var foregroundChecker: (() -> Boolean)? = null

        @JvmStatic
        fun create() = BiReport()

        @JvmStatic
        fun setAgreePrivcy(agree: Boolean) {
            agreePrivacy = agree
        }

        @JvmStatic
        fun setForegroundChecker(checker: () -> Boolean) {
            foregroundChecker = checker
        }
    }
}
