package com.android.push.core

import org.json.JSONException
import org.json.JSONObject

/**
 * One push message as a channel received it: [data] is its payload, the same JSON that the
 * `zmpush` parameter of a clicked push carries (see [parse]).
 */
class DeeplinkParser(val channel: String, val passThrough: Boolean = false) {
    var title: String? = null
    var description: String? = null
    var data: String? = null

    /** The payload as a deeplink; the message's title and text stand in where it names none. */
    fun toInfo(): DeeplinkInfo? =
        parse(data)?.let { it.copy(title = it.title ?: title, content = it.content ?: description) }

    companion object {
        /**
         * Parses a push payload, a JSON object with `id`, `title`, `content`, `deeplink` and
         * `push_type`; null when it is missing or no JSON object.
         */
        @JvmStatic
        fun parse(data: String?): DeeplinkInfo? {
            // A blank or null payload gives null without being parsed.
            if (data.isNullOrBlank()) return null
            return try {
                val json = JSONObject(data)
                // A missing key gives null rather than "", so toInfo can fill title and content
                // from the message.
                fun text(key: String) = json.optString(key).ifEmpty { null }
                // id keeps whatever JSON type it has.
                DeeplinkInfo(json.opt("id"), text("title"), text("content"), text("deeplink"), text("push_type"))
            } catch (e: JSONException) {
                null
            }
        }
    }
}
