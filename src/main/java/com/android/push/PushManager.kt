/*
 * Singleton entry point that picks vendor push channels and registers them for notification,
 * pass-through or both. init hands the callback to PushDispatcher. register does its work in the
 * background: it fills the provider pool once, picks channels by capability checks, registers them
 * and stores them in notifyProvider and passThroughProvider. getBrandName later reads
 * notifyProvider.
 */
package com.android.push

import android.content.Context
import android.util.Log
import com.android.push.core.PushCallback
import com.android.push.core.PushChannel
import com.android.push.core.PushDispatcher
import com.android.push.core.PushRequest
import com.android.push.core.PushRequest.All
import com.android.push.core.PushRequest.Notification
import com.android.push.core.PushRequest.PassThrough
import com.android.push.core.PushResult
import com.android.push.core.ProcessChecker
import com.android.push.honor.HonorPushChannel
import com.android.push.huawei.HuaweiPushChannel
import com.android.push.mi.MiPushChannel
import com.android.push.oppo.OppoPushProvider
import com.android.push.vivo.VivoPushProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PushManager {

    @JvmStatic
    fun init(callback: PushCallback): PushManager {
        PushDispatcher.setCallback(callback = callback)
        return this
    }

    /**
     * Returns at once; registration runs on the IO dispatcher in GlobalScope, so the outcome is
     * not known when this call returns and is not tied to any lifecycle.
     */
    @JvmStatic
    fun register(context: Context, type: PushRequest = Notification) {
        GlobalScope.launch(Dispatchers.IO) {
            registerImpl(context, type)
        }
    }

    /**
     * Set only after a successful registration; in All mode passThroughProvider may be the same
     * object as notifyProvider.
     */
    private var notifyProvider: PushChannel? = null// 通知栏
    private var passThroughProvider: PushChannel? = null// 透传

    @JvmStatic
    private suspend fun registerImpl(
        context: Context,
        type: PushRequest = Notification,
        brand: String = "",
        passThroughBrand: String = ""
    ) {
        // 校验主进程 如果是主进程返回 true， 产进程返回 false 不执行后续代码
        if (!ProcessChecker.isMainProcess(context)) {
            Log.e("ZMPush", "只允许在主进程初始化")
            return
        }

        // 注册全部的可用推送通道
        registerProviders()
        when (type) {
            Notification -> {
                // 匹配可用推送通道并注册
                val provider = findNotificationProvider(context, brand)
                // The found provider is checked again with isSupported, because
                // findNotificationProvider can fall back to providers[brand] without checking it.
                // If the check fails, a result with code "0" is reported through PushDispatcher.
                if (provider == null || !provider.isSupported(context)) {
                    PushDispatcher.dispatchResult(
                        context,
                        result = PushResult(
                            message = "不支持",
                            from = null,
                            to = null,
                            code = "0"
                        )
                    )
                    Log.e("ZMPush", "notification no support push sdk $type")
                    return
                }
                provider.register(context, type)
                notifyProvider = provider
            }

            PassThrough -> {
                Log.e(
                    "ZMPush",
                    "register: 只注册监听透传消息，是需要服务端控制消息下发的，请明确需求！！！"
                )
                val provider = findPassThroughProvider(context, passThroughBrand)
                // A pass-through failure is only logged; unlike the notification path, no result
                // is dispatched.
                if (provider == null || !provider.checkAvailable(context)) {
                    Log.e("ZMPush", "passThrough no support push sdk $type")
                    return
                }
                provider.register(context, type)
                passThroughProvider = provider
            }

            All -> {
                // 同时需要 通知栏和透传 就就行判断吧 首先注册一个通知栏推送渠道
                val notifyProvider = findNotificationProvider(context, brand)
                if (notifyProvider == null || !notifyProvider.isSupported(context)) {
                    PushDispatcher.dispatchResult(
                        context,
                        result = PushResult(
                            message = "不支持",
                            from = null,
                            to = null,
                            code = "0"
                        )
                    )
                    Log.e("ZMPush", "notification no support push sdk $type")
                    return
                }
                // The notification channel is registered and stored before pass-through is
                // resolved. A later pass-through failure therefore returns with notification still
                // active.
                notifyProvider.register(context, type)
                this.notifyProvider = notifyProvider

                // 判断是否是同一个推污渠道，如果不是要分别注册
                if (!notifyProvider.checkAvailable(context)) {
                    val passThroughProvider = findPassThroughProvider(context, passThroughBrand)
                    if (passThroughProvider == null || !passThroughProvider.checkAvailable(context)) {
                        Log.e("ZMPush", "passThrough no support push sdk $type")
                        return
                    }
                    passThroughProvider.register(context, type)
                    Log.e(
                        "ZMPush",
                        "register: 通知栏与透传使用的不是同一个推送平台，请注意重复接收通知栏消息问题。需要服务端过滤，避免两个平台同时推送通知栏消息。"
                    )

                    this.passThroughProvider = passThroughProvider
                } else {
                    this.passThroughProvider = notifyProvider
                }
            }
        }
        Log.e("ZMPush", "register: $notifyProvider-$passThroughProvider")
    }

    @JvmStatic
    fun getBrandName(brand: String? = null): String? {
        // A null or blank argument falls back to the registered notification channel's name. The
        // three known names map to display names, and any other value, including null, is returned
        // unchanged. For example, null with a channel named huawei gives 华为.
        val brandCurrent = if (brand.isNullOrBlank()) notifyProvider?.getChannelName() else brand
        return when(brandCurrent) {
            "xiaomi" -> "小米"
            "huawei" -> "华为"
            "honor" -> "荣耀"
            else -> brandCurrent
        }
    }

    /**
     * Keyed by getChannelName, filled once by registerProviders and never cleared.
     */
    private val providers = HashMap<String, PushChannel>()

    @Synchronized
    private fun registerProviders() {
        // Synchronized and guarded by isNotEmpty, so concurrent register calls build the pool only
        // once.
        if(providers.isNotEmpty()) return
        addProvider(MiPushChannel())
        addProvider(HuaweiPushChannel())
        addProvider(HonorPushChannel())
        addProvider(OppoPushProvider())
        addProvider(VivoPushProvider())
    }

    //把Provider加入准备池
    private fun addProvider(provider: PushChannel?) {
        if (provider == null) {
            Log.e("ZMPush", "addPlatformProvider: provider is null")
            return
        }
        val platform = provider.getChannelName()
        // The first provider with a given channel name is kept; later ones with the same name are
        // dropped.
        if (!providers.containsKey(platform)) {
            providers[platform] = provider
        }
    }

    private fun findNotificationProvider(context: Context, brand: String): PushChannel? {

        // Walks the keys in HashMap order, skips the key equal to brand, and returns the first
        // channel that passes isSupported. Only when none qualifies does it fall back to
        // providers[brand], which is not checked. For example, with brand mi and channels a and mi
        // both supported, it returns a. If only mi is supported, the loop finds nothing and the
        // fallback returns mi.
        return providers.keys.firstNotNullOfOrNull {
            if (it == brand) return@firstNotNullOfOrNull null

            val channel = providers[it]
            if (channel != null && channel.isSupported(context)) channel
            else null
        } ?: providers[brand]
    }

    private fun findPassThroughProvider(context: Context, brand: String): PushChannel? {
        // Same walk as findNotificationProvider, filtered by checkAvailable instead of
        // isSupported.
        return providers.keys.firstNotNullOfOrNull {
            if (it == brand) return@firstNotNullOfOrNull null

            val channel = providers[it]
            if (channel != null && channel.checkAvailable(context)) channel
            else null
        } ?: providers[brand]
    }
}
