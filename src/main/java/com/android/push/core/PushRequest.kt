package com.android.push.core

/** Which kind of push to register: notifications, pass-through messages, or both. */
enum class PushRequest {
    Notification,
    PassThrough,
    /**
     * Both kinds above in one registration.
     */
    All
}
