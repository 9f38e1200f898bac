/*
 * Turns MiPush receiver callbacks into PushDispatcher calls. Passthrough, arrived and clicked
 * messages each get a fresh DeeplinkParser tagged "xiaomi", filled with the message title,
 * description and content. They differ only in the passthrough flag and in which dispatch method
 * is called. Registration results become PushResults, while other command results and permission
 * requests are only logged.
 */
package com.android.push.mi

import android.content.Context
import android.util.Log
import com.android.push.core.DeeplinkParser
import com.android.push.core.PushDispatcher
import com.android.push.core.PushResult
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class MiPushMessageReceiver : PushMessageReceiver() {

    override fun onReceivePassThroughMessage(
        context: Context,
        message: MiPushMessage
    ) {
        // Only the passthrough parser gets true as its second argument.
        val parser =
            DeeplinkParser(
                "xiaomi",
                true,
            )
        parser.title = message.title
        parser.description = message.description
        parser.data = message.content
        PushDispatcher.dispatchPassThrough(context, parser)
    }

    override fun onNotificationMessageArrived(
        context: Context,
        message: MiPushMessage
    ) {
        val parser =
            DeeplinkParser(
                "xiaomi",
            )
        parser.title = message.title
        parser.description = message.description
        parser.data = message.content
        PushDispatcher.dispatchNotification(parser)
    }

    /**
     * Clicks use their own dispatch method and, unlike dispatchNotification, pass the context
     * along.
     */
    override fun onNotificationMessageClicked(
        context: Context,
        message: MiPushMessage
    ) {
        val parser =
            DeeplinkParser(
                "xiaomi",
            )
        parser.title = message.title
        parser.description = message.description
        parser.data = message.content
        PushDispatcher.dispatchClick(context, parser)
    }

    override fun onReceiveRegisterResult(
        context: Context,
        message: MiPushCommandMessage
    ) {
        val command = message.command
        // Only the register command is handled; any other command reaching this callback
        // dispatches nothing.
        if ("register" == command) {
            val resultCode = message.resultCode
            var token: String? = null
            // A token is taken only when resultCode is 0 and the argument list is non-empty, and
            // only its first element is used. For example, code 0 with ["abc"] gives token "abc",
            // while a nonzero code gives a null token.
            if (resultCode == 0L) {
                val commandArguments = message.commandArguments
                if (!commandArguments.isNullOrEmpty()) {
                    token = commandArguments[0]
                }
            }
            // message.reason fills the third field in both the success and failure cases, not only
            // on failure.
            PushDispatcher.dispatchResult(
                context,
                PushResult(
                    "xiaomi",
                    token,
                    message.reason,
                    "6.0.1"
                )
            )
        }
    }

    override fun onCommandResult(
        context: Context,
        message: MiPushCommandMessage
    ) {
        Log.e("MiPush", "onCommandResult: $message")
    }

    override fun onRequirePermissions(
        context: Context,
        permission: Array<String>?
    ) {
        // The array is interpolated directly, so the log shows the array's default toString rather
        // than the permission names.
        Log.e("MiPush", "onRequirePermissions: $permission")
    }
}
