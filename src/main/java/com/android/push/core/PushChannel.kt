package com.android.push.core

import android.content.Context

/** One vendor's push channel. */
interface PushChannel {
    /**
     * A lowercase name, as the oppo and vivo providers return it.
     */
    fun getChannelName(): String

    /** Whether the channel can show notifications on this device. */
    fun isSupported(context: Context): Boolean

    /** Whether the channel can deliver pass-through messages on this device. */
    fun checkAvailable(context: Context): Boolean

    /** Registers with the vendor; the result reaches PushDispatcher.dispatchResult. */
    suspend fun register(context: Context, request: PushRequest)
}
