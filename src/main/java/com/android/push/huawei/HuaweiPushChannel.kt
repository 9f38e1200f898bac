/*
 * Decides whether HMS push can be used on this device. On register, it asks HmsInstanceId for the
 * token and dispatches it itself. Every outcome of register goes through
 * PushDispatcher.dispatchResult: a missing app id, a token, or an exception's message, each with
 * the same fixed fourth argument. Unlike the Honor and Xiaomi channels, the token result is
 * produced directly inside register.
 */
package com.android.push.huawei

import android.content.Context
import android.os.Build
import android.util.Log
import com.android.push.core.ProcessChecker
import com.android.push.core.PushChannel
import com.android.push.core.PushDispatcher
import com.android.push.core.PushRequest
import com.android.push.core.PushResult
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiMobileServicesUtil
import java.util.Locale

class HuaweiPushChannel : PushChannel {

    companion object {
        private const val TAG = "HuaweiPush"
    }

    override fun getChannelName(): String = "huawei"

    override fun isSupported(context: Context): Boolean {
        // The manufacturer check runs first, so non-Huawei devices return false without calling
        // into HMS. Lowercasing with Locale.ENGLISH keeps the compare stable under locales such as
        // Turkish, where "I" would lower to a dotless i.
        if (Build.MANUFACTURER.lowercase(Locale.ENGLISH) != "huawei") return false

        // 华为HMS Core推送是否可用, 返回值0表示可用，返回其他表示不可用
        val result = HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context)
        if (result != 0) {
            // The nonzero status code is logged so the reason for unavailability is visible.
            Log.e(TAG, "华为推送不可用 ErrorCode = $result")
            return false
        }
        // 华为推送可用
        return true
    }

    override fun checkAvailable(context: Context): Boolean = isSupported(context)

    override suspend fun register(
        context: Context,
        request: PushRequest
    ) {
        // The try covers both the metadata read and getToken. Any exception becomes a result with
        // no token and the exception message as the error, instead of escaping the suspend call.
        try {
            val appId = getAppId(context)
            if (appId.isNullOrBlank()) {
                PushDispatcher.dispatchResult(
                    context,
                    PushResult("huawei", null, "厂商未上架", "6.12.0.300")
                )
                return
            }
            // getToken runs on the calling coroutine's dispatcher; unlike the other channels,
            // there is no withContext switch here.
            val pushToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM")
            // 直接返回token
            PushDispatcher.dispatchResult(
                context,
                PushResult(
                    "huawei", pushToken, null, "6.12.0.300"
                )
            )
            Log.e(TAG, "register: $pushToken")
        } catch (e: Exception) {
            PushDispatcher.dispatchResult(
                context,
                PushResult("huawei", null, e.message, "6.12.0.300")
            )
            Log.e(TAG, "register: $e")
        }
    }

    /**
     * A null or blank value from here is what sends register down the early error path.
     */
    private fun getAppId(context: Context): String? {
        return ProcessChecker.getMetaData(context, "com.huawei.hms.client.appid", "appid=")
    }
}
