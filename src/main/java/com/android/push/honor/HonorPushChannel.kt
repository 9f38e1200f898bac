/*
 * Registers with the Honor push client when the app id metadata is present, and otherwise
 * dispatches a PushResult with no token and a fixed error text. Support and availability both come
 * from the Honor client's own check. register never dispatches a token itself; the result carrying
 * the token is dispatched from HonorPushMessageReceiver.onNewToken.
 */
package com.android.push.honor

import android.content.Context
import com.android.push.core.ProcessChecker
import com.android.push.core.PushChannel
import com.android.push.core.PushDispatcher
import com.android.push.core.PushRequest
import com.android.push.core.PushResult
import com.hihonor.push.sdk.HonorPushClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HonorPushChannel : PushChannel {
    override fun getChannelName(): String = "honor"

    override fun isSupported(context: Context): Boolean {
        // 荣耀推送是否可用, 返回true表示可用，返回false表示不可用
        return HonorPushClient.getInstance().checkSupportHonorPush(context)
    }

    /**
     * There is no extra check here; availability is the same answer as isSupported.
     */
    override fun checkAvailable(context: Context): Boolean = isSupported(context)

    override suspend fun register(
        context: Context,
        request: PushRequest
    ) {
        val appId = getAppId(context)
        // A null, empty or whitespace-only app id ends registration with an error result, so init
        // is never called.
        if (appId.isNullOrBlank()) {
            PushDispatcher.dispatchResult(
                context,
                PushResult("honor", null, "厂商未上架", "7.0.61.303")
            )
            return
        }
        // init runs on the IO dispatcher, and register suspends until that block returns.
        withContext(Dispatchers.IO) {
            HonorPushClient.getInstance().init(context, true)
        }
    }

    /**
     * A null or blank return is what makes register stop early.
     */
    private fun getAppId(context: Context): String? {
        return ProcessChecker.getMetaData(context, "com.hihonor.push.app_id", "")
    }
}
