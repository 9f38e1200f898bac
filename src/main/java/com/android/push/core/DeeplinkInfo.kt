package com.android.push.core

/** A parsed push payload: what was pushed and the page it opens. */
data class DeeplinkInfo(
    val id: Any?,
    val title: String?,
    val content: String?,
    val deeplink: String?,
    val pushType: String?
)
