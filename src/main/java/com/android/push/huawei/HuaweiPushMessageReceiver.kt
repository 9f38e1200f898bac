/*
 * Turns HMS push service callbacks into PushDispatcher calls tagged "huawei". Both onNewToken
 * overloads dispatch the same token result and ignore the bundle. Both onTokenError overloads
 * dispatch a null token with the exception message, which is null when the exception is. Incoming
 * messages are split into passthrough or notification dispatch, depending on whether they carry a
 * notification part.
 */
package com.android.push.huawei

import android.os.Bundle
import android.util.Log
import com.android.push.core.DeeplinkParser
import com.android.push.core.PushDispatcher
import com.android.push.core.PushResult
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class HuaweiPushMessageReceiver : HmsMessageService() {

    /**
     * The bundle is never read, so this overload dispatches exactly what the single-argument one
     * does.
     */
    override fun onNewToken(
        token: String?,
        bundle: Bundle?
    ) {
        PushDispatcher.dispatchResult(
            this,
            PushResult(
                "huawei",
                token,
                null,
                "6.12.0.300"
            )
        )
    }

    override fun onTokenError(
        exception: java.lang.Exception?,
        bundle: Bundle?
    ) {
        // The bundle is only logged; the dispatched result carries no token.
        Log.e("HuaweiPush", "onTokenError: $exception - $bundle")
        PushDispatcher.dispatchResult(
            this,
            PushResult(
                "huawei",
                null,
                exception?.message,
                "6.12.0.300"
            )
        )
    }

    /**
     * Dispatches the same result as the two-argument overload, without a bundle to log.
     */
    override fun onTokenError(exception: java.lang.Exception?) {
        Log.e("HuaweiPush", "onTokenError: $exception")
        PushDispatcher.dispatchResult(
            this,
            PushResult(
                "huawei",
                null,
                exception?.message,
                "6.12.0.300"
            )
        )
    }

    override fun onNewToken(
        token: String?
    ) {
        PushDispatcher.dispatchResult(
            this,
            PushResult(
                "huawei",
                token,
                null,
                "6.12.0.300"
            )
        )
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        if (message == null) {
            Log.e("HuaweiPush", "onMessageReceived: Received message entity is null!")
            return
        }
        // A message without a notification part is treated as passthrough, and only its data is
        // passed on; title and description are not set in this branch.
        if (message.notification == null) {
            val parser =
                DeeplinkParser(
                    "huawei",
                    true,
                )
            parser.data = message.data
            PushDispatcher.dispatchPassThrough(this, parser)
        } else {
            val parser =
                DeeplinkParser(
                    "huawei",
                )
            // This branch runs only when notification was non-null, so reading its title and body
            // here relies on the check above.
            parser.title = message.notification.title
            parser.description = message.notification.body
            parser.data = message.data
            PushDispatcher.dispatchNotification(parser)
        }
    }
}
