package com.android.push.core

/**
 * The result of a push registration: a channel's token or why there is none, or (with [code])
 * that no channel supports the device.
 */
data class PushResult(
    val manufacturer: String? = null,
    val token: String? = null,
    val errorReason: String? = null,
    val version: String? = null,
    val message: String? = null,
    val from: String? = null,
    val to: String? = null,
    val code: String? = null
)
