/*
 * Sends push-related analytics events. Each function builds one BiReport record with a chain of
 * putKey calls and sends it with apply under an event name: da_push_connect for vendor-push and
 * long-connection setup, da_push_click_event for notification taps, and da_push_show_event for
 * arrival, display and command events. The object keeps no state, so the functions may be called
 * in any order. Throughout, the da_push_channel value is PushManager's brand name when non-empty,
 * else the device brand from PhoneInfoUser. Every body runs inside try/catch, so a failure while
 * building or sending is logged and never reaches the caller.
 */
package com.android.app.push.report

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.push.PushManager
import com.android.push.core.DeeplinkInfo
import com.android.push.core.PushResult
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.example.bytedancebi.BiReport
import com.excean.permissions.core.PermissionUtil
import com.syretix.weif.info.PhoneInfoUser
import org.json.JSONObject

object PushReporter {

    private val TAG = "BiPushReport"

    /**
     * 推送初始化事件埋点
     * @param pushResult 推送注册结果对象
     */
    fun reportPushInitEvent(pushResult: PushResult) {
        Log.d(TAG, "reportPushInitEvent: ")
        try {
            // A null token counts as empty too, so it is also reported as a failed initialisation.
            val isInitEmpty = TextUtils.isEmpty(pushResult.token)  //是否获取注册id为空 true for 初始化失败
            val reportBuilder = BiReport.create()
                .putKey("da_push_type","厂商推送")
                .putKey("da_push_situation",if (isInitEmpty) "初始化失败" else "初始化成功")
            // Example: token "" with errorReason "timeout" reports the failure situation plus
            // da_push_err_reason "timeout". A non-empty token never carries a reason, even when
            // errorReason is set.
            if (isInitEmpty && !TextUtils.isEmpty(pushResult.errorReason)) { //注册id为空 且有错误原因 -->记录错误原因
                reportBuilder.putKey("da_push_err_reason",pushResult.errorReason)
            }
            // An empty manufacturer reports the in-app channel value. Otherwise the brand rule
            // applies, so the channel shows the device brand rather than pushResult.manufacturer
            // itself.
            reportBuilder.putKey("da_push_channel",
                    if (TextUtils.isEmpty(pushResult.manufacturer)) {
                        "应用内"
                    } else {
                        if (!TextUtils.isEmpty(PushManager.getBrandName())) PushManager.getBrandName() else PhoneInfoUser.getDeviceBrand()
                    }
                ).putKey("da_push_token",pushResult.token)
                .apply("da_push_connect")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportPushInitEvent: has exception = $e")
        }
    }

    /**
     * 长连接初始化埋点
     * @param isSuccess true for 建连成功 false for 建连失败
     * @param message 注册返回信息 和 长连接相关的错误信息
     */
    fun reportSocketInitEvent(isSuccess:Boolean, message: String?) {
        try {
            Log.d(TAG, "reportSocketInitEvent: $isSuccess, $message")

            val reportBuilder = BiReport.create().putKey("da_push_type","长连接")
            if (isSuccess) {
                reportBuilder.putKey("da_push_situation","建连成功")
                if (!TextUtils.isEmpty(message)) {
                    // Text that is not JSON makes JSONObject throw, and the catch below swallows
                    // it, so no event is sent at all. Missing keys come back from optString as "":
                    // for example {"push_id":"p1"} reports the in-app channel with token "p1".
                    val jsonObject = JSONObject(message)
                    reportBuilder.putKey("da_push_channel",
                        if (TextUtils.isEmpty(jsonObject.optString("manufacturer"))) {
                            "应用内"
                        } else {
                            if (!TextUtils.isEmpty(PushManager.getBrandName())) PushManager.getBrandName() else PhoneInfoUser.getDeviceBrand()
                        }
                        ).putKey("da_push_token",jsonObject.optString("push_id"))
                } else {
                    // Success without a message reports the brand channel with a fixed reason
                    // saying the vendor push is still initialising, and adds no token.
                    reportBuilder.putKey("da_push_channel",
                            if (!TextUtils.isEmpty(PushManager.getBrandName())) PushManager.getBrandName() else PhoneInfoUser.getDeviceBrand()
                        )
                    reportBuilder.putKey("da_push_err_reason","等待厂商推送初始化完成")
                }
            } else {
                // On failure the message becomes the error reason and may be null. No channel or
                // token is added.
                reportBuilder.putKey("da_push_situation","建连失败")
                    .putKey("da_push_err_reason",message)
            }
            // Every branch ends in this single send, so each call emits at most one
            // da_push_connect event.
            reportBuilder.apply("da_push_connect")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportSocketInitEvent: has exception = $e")
        }
    }

    /**
     * 推送点击事件埋点
     * @param deeplinkInfo 推送点击携带的信息
     */
    fun reportPushClickEvent(deeplinkInfo: DeeplinkInfo) {
        try {
            val reportBuilder = BiReport.create()
                .putKey("da_push_id",deeplinkInfo.id)
                .putKey("da_push_title",deeplinkInfo.title)
                .putKey("da_push_content",deeplinkInfo.content)
                .putKey("da_push_to_page",deeplinkInfo.deeplink)
            // A null or empty pushType falls back to the vendor-push value, so clicks without a
            // type are attributed to vendor push.
            var pushType = deeplinkInfo.pushType
            reportBuilder.putKey("da_push_type", if (TextUtils.isEmpty(pushType)) "厂商推送" else pushType)
                .putKey("da_push_channel",if (!TextUtils.isEmpty(PushManager.getBrandName())) PushManager.getBrandName() else PhoneInfoUser.getDeviceBrand())
                .putKey("da_push_instruct","通知栏消息")
                .apply("da_push_click_event")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportPushClickEvent: $e")
        }
    }

    /**
     * 推送到达事件埋点
     * @param notificationInfo 到达的推送消息
     */
    fun reportPushArriveEvent(context: Context?, notificationInfo: NotificationInfo) {
        try {
            val reportBuilder = BiReport.create()
                .putKey("da_push_id",notificationInfo.id)
                .putKey("da_push_title",notificationInfo.title)
                .putKey("da_push_content",notificationInfo.desc)
                .putKey("da_push_to_page",notificationInfo.deeplink)
                .putKey("da_push_type","长连接")
                .putKey("da_push_channel",
                    if (!TextUtils.isEmpty(PushManager.getBrandName())) PushManager.getBrandName() else PhoneInfoUser.getDeviceBrand())
                .putKey("da_push_instruct","通知栏消息")
            // With a null context, the !! throws and the Throwable catch below absorbs it, so the
            // whole arrival event is dropped.
            val isHavePermission = PermissionUtil.hasPermission(context!!,"android.permission.NOTIFICATION_SERVICE") //通知栏权限
            reportBuilder.putKey("da_push_permission",if (isHavePermission) "是" else "否")
                .putKey("da_push_situation","消息到达")
                .apply("da_push_show_event")
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e(TAG, "reportPushArriveEvent: $e")
        }
    }

    /**
     * 推送展示事件埋点
     * @param notificationInfo 展示的推送消息
     * @param showFailReason 是否展示失败 非空即为失败
     */
    fun reportPushShowEvent(context: Context, notificationInfo: NotificationInfo, showFailReason: String?) {
        try {
            val reportBuilder = BiReport.create()
                .putKey("da_push_id",notificationInfo.id)
                .putKey("da_push_title",notificationInfo.title)
                .putKey("da_push_content",notificationInfo.desc)
                .putKey("da_push_to_page",notificationInfo.deeplink)
                .putKey("da_push_type","长连接")
                .putKey("da_push_channel",
                    if (!TextUtils.isEmpty(PushManager.getBrandName())) PushManager.getBrandName() else PhoneInfoUser.getDeviceBrand())
                .putKey("da_push_instruct","通知栏消息")
            val isHavePermission = PermissionUtil.hasPermission(context,"android.permission.NOTIFICATION_SERVICE") //通知栏权限
            reportBuilder.putKey("da_push_permission",if (isHavePermission) "是" else "否")
            // A null or empty showFailReason means the notification was shown. Any other text is
            // reported as the failure reason.
            if (TextUtils.isEmpty(showFailReason)) {
                reportBuilder.putKey("da_push_situation","展示成功")
            } else {
                reportBuilder.putKey("da_push_situation","展示失败")
                    .putKey("da_push_err_reason",showFailReason)
            }
            reportBuilder.apply("da_push_show_event")

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportPushShowEvent: $e")
        }
    }

    /**
     * 命令展示事件埋点
     * @param command 长连接下发的命令
     */
    fun reportCommandShowEvent(command: Command) {
        try {
            // Command events reuse da_push_show_event but put the command text in da_push_instruct
            // instead of the notification-bar value. They omit title, content, permission and
            // situation.
            BiReport.create()
                .putKey("da_push_id",command.id)
                .putKey("da_push_type","长连接")
                .putKey("da_push_channel",
                    if (!TextUtils.isEmpty(PushManager.getBrandName())) PushManager.getBrandName() else PhoneInfoUser.getDeviceBrand())
                .putKey("da_push_instruct",command.command)
                .apply("da_push_show_event")

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportPushShowEvent: $e")
        }
    }

}
