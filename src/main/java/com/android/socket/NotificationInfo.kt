package com.android.socket

/** A notification pushed over the long connection. */
class NotificationInfo(val id: Any?, val title: String?, val desc: String?, val deeplink: String?)
