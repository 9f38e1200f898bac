/*
 * Forwards Honor push callbacks to PushDispatcher. Data messages become DeeplinkParser objects
 * tagged "honor" that hold the message data. New tokens become PushResults with a null error
 * field.
 */
package com.android.push.honor

import android.util.Log
import com.android.push.core.DeeplinkParser
import com.android.push.core.PushDispatcher
import com.android.push.core.PushResult
import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushDataMsg

class HonorPushMessageReceiver : HonorMessageService() {

    override fun onMessageReceived(message: HonorPushDataMsg?) {
        Log.e("HonorPush", "onMessageReceived: $message")
        // A null message is logged and dropped, so nothing is dispatched.
        if (message == null) {
            Log.e("HonorPush", "onMessageReceived: Received message entity is null!")
            return
        }
        val type = message.type
        if (type == 0) { // 类型为0时按透传消息分发，其他类型按通知消息分发
            // The passthrough parser gets true as its second argument. This branch also passes the
            // service as the context, which dispatchNotification does not take.
            val parser =
                DeeplinkParser(
                    "honor",
                    true,
                )
            parser.data = message.data
            PushDispatcher.dispatchPassThrough(this, parser)
        } else {
            val parser =
                DeeplinkParser(
                    "honor",
                )
            parser.data = message.data
            PushDispatcher.dispatchNotification(parser)
        }
    }

    /**
     * The token may be null and is forwarded as is, with the same fixed fourth argument used in
     * HonorPushChannel.
     */
    override fun onNewToken(token: String?) {
        PushDispatcher.dispatchResult(
            this,
            PushResult(
                "honor",
                token,
                null,
                "7.0.61.303"
            )
        )
    }
}
