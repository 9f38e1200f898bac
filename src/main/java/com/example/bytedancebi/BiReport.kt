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
        params.put(key, value ?: JSONObject.NULL)
        return this
    }

    fun apply(eventName: String) {
        if (agreePrivacy) {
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

        @JvmStatic
        fun create() = BiReport()

        @JvmStatic
        fun get() = create()

        @JvmStatic
        fun getInstance() = create()

        @JvmStatic
        fun builder() = create()

        @JvmStatic
        fun setAgreePrivcy(agree: Boolean) {
            agreePrivacy = agree
        }
    }
}
