/*
 * Recognises Xiaomi and Redmi devices from build properties. It registers with MiPush using an app
 * id and key read from manifest metadata. register only starts registration; the result carrying
 * the token is dispatched from MiPushMessageReceiver.onReceiveRegisterResult.
 */
package com.android.push.mi

import android.content.Context
import android.os.Build
import com.android.push.core.ProcessChecker
import com.android.push.core.PushChannel
import com.android.push.core.PushDispatcher
import com.android.push.core.PushRequest
import com.android.push.core.PushResult
import com.xiaomi.mipush.sdk.MiPushClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class MiPushChannel : PushChannel {

    override fun getChannelName(): String = "xiaomi"

    override fun isSupported(context: Context): Boolean {
        // 综合品牌（brand）和制造商（manufacturer）识别小米设备
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)

        // Any one match is enough. For example, brand "redmi" counts even when the manufacturer
        // string is something other than "xiaomi".
        return manufacturer == "xiaomi" ||
                brand.contains("xiaomi") ||
                brand.contains("redmi")
    }

    override fun checkAvailable(context: Context): Boolean {
        // Returns false on every device, independent of isSupported, unlike the other channels
        // that reuse it.
        return false
    }

    override suspend fun register(
        context: Context,
        request: PushRequest
    ) {
        val miId = ProcessChecker.getMetaData(context, "MI_APP_ID")
        val miKey = ProcessChecker.getMetaData(context, "MI_APP_KEY")
        // Both values must be non-blank. If either is missing, an error result is dispatched and
        // MiPush is never called.
        if (miId.isNullOrBlank() || miKey.isNullOrBlank()) {
            PushDispatcher.dispatchResult(
                context,
                PushResult("xiaomi", null, "厂商未上架", "6.0.1")
            )
            return
        }
        // The application context is passed to MiPush rather than the caller's context.
        withContext(Dispatchers.IO) {
            // 用 appId 和 appKey 注册推送
            MiPushClient.registerPush(context.applicationContext, miId, miKey)
        }
    }
}
