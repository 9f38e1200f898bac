package com.android.push.oppo

import android.content.Context
import com.android.push.core.PushChannel
import com.android.push.core.PushRequest

/** The OPPO push channel. This build bundles no OPPO push SDK, so the channel supports no device. */
class OppoPushProvider : PushChannel {
    override fun getChannelName(): String = "oppo"

    /**
     * Always false, so this channel is never chosen for a device.
     */
    override fun isSupported(context: Context): Boolean = false

    override fun checkAvailable(context: Context): Boolean = false

    /**
     * Does nothing, so this channel never sends a result to dispatchResult.
     */
    override suspend fun register(context: Context, request: PushRequest) {
    }
}
