/*
 * Turns ad lifecycle callbacks, each identified by an integer action code plus a map of raw
 * values, into analytics events. One call to postAdStatistic reads a numeric price and the
 * real-time-pull flags from the map, then sends zero, one or two BiReport events depending on the
 * action. Unless the action opts out, it then hands ActionReporter a small parameter set carrying
 * a possibly remapped action code. Per-instance state limits the load-success BiReport event and
 * click handling to their first occurrence, so one instance should track one ad session.
 */
package com.syretix.weif.reward

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.launch.AppStartMode
import com.android.app.content.avds.stat.util.AdStatUtil
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.ParamBuilder
import com.syretix.weif.ad.ActionReporter
import com.syretix.weif.ad.ActivityWatcher
import com.syretix.weif.uuu.info.DAI
import com.syretix.weif.util.LogUtil

internal class RewardStatistic {
    private val logTag = "RewardStatistic"

    /**
     * Set by the first 1001 action so the load-success BiReport event goes out once per instance;
     * nothing here resets it.
     */
    private var hasLoadedAd = false
    /**
     * Counts handled 1005 actions; once it is above zero, later clicks return before anything is
     * sent, including the ActionReporter report.
     */
    private var clickCount = 0

    /**
     * Called once per ad callback. The action code decides which BiReport events fire and whether
     * ActionReporter reports, and realTimePull chooses the immediate or the regular ActionReporter
     * path at the end.
     */
    fun postAdStatistic(
        context: Context,
        action: Int,
        actionMap: Map<String, Any>,
        adPosition: Int,
        realTimePull: Boolean,
        tag: String,
        strategyType: String,
        entryName: String,
        diffLoadTime: Long
    ) {
        // Both lookups go through toString, so a missing key yields the text "null"; for adPlat
        // that makes toInt throw NumberFormatException, while adId simply becomes that text.
        val adPlat = actionMap["adPlat"].toString().toInt()
        val adId = actionMap["adId"].toString()
        // Only these action codes carry a price; every other code gets 0.
        val price = when (action) {
            1001,
            1004,
            1005,
            1006,
            1008,
            1010,
            1011 -> {
                var priceOrigin = actionMap["price"].toString()
                var priceParam = actionMap["price_param"].toString()
                val winPrice = actionMap["win_price"].toString()
                Log.d(logTag, "postAdStatistic: action = $action, $adPlat, $adId, priceObj = $priceOrigin, winPrice = $winPrice, pricePObj = $priceParam")

                // 胜利价优先级最高
                if (TextUtils.isDigitsOnly(winPrice) && !TextUtils.isEmpty(winPrice)) {
                    priceOrigin = winPrice
                }
                // 其次是返回的价格
                if (!TextUtils.isEmpty(priceOrigin) && !priceOrigin.equals("null", true)) {
                    priceParam = priceOrigin
                }
                // 最后使用 price_param
                if (TextUtils.isDigitsOnly(priceParam) && !TextUtils.isEmpty(priceParam)) {
                    priceParam.toInt()
                } else {
                    0
                }
            }
            else -> 0
        }
        // Without an is_real_pull key the ad counts as pulled in real time; if the key is present,
        // the cast throws unless its value is a Boolean. A reason is kept only for real pulls.
        val isRealPull: Boolean
        var adRealTimePullReason: String? = null
        if (actionMap.containsKey("is_real_pull")) {
            isRealPull = actionMap["is_real_pull"] as Boolean
            if (isRealPull && actionMap.containsKey("real_pull_reason")) {
                adRealTimePullReason = actionMap["real_pull_reason"].toString()
            }
        } else {
            isRealPull = true
        }

        val params = ParamBuilder.obtain().clear()
            .put("adPlat", adPlat)
            .put("adId", adId)
            .put("tag", tag)
            .put("ty", strategyType)
            .put("action", action)
        val reportParams = ParamBuilder.obtain().clear()
            .put("apkVer", (DAI.getApkVersion(context)))
            .put("adId", adId)

        // Position and ad type are fixed for every report from this class; only the platform
        // varies.
        val reporter = ActionReporter.obtain().clear().setPosition(180).setAdPlat(adPlat).setAdType(8)

        // The when branches below may clear doReport to skip the ActionReporter step, or change
        // reportedAction to report under another code.
        var doReport = true
        var reportedAction = action
        val status = when (action) {
            1000 -> {
                "请求"
            }
            1001 -> {
                val rawPrice = actionMap["price"]
                val rawPriceParam = actionMap["price_param"]
                val parsedPrice = AdStatUtil.parsePrice(rawPrice)
                // bidding_price is added only when parsePrice gives -1 for price_param and zero or
                // more for price.
                if (AdStatUtil.parsePrice(rawPriceParam) == -1 && parsedPrice >= 0) {
                    params.put("bidding_price", parsedPrice)
                }

                // only report once
                LogUtil.debug(logTag, "postAdStatistic: hasLoadedAd = $hasLoadedAd ===> $this")
                if (!hasLoadedAd) {
                    hasLoadedAd = true
                    BiReport.obtain().putKey("da_ad_position_new", AdStatUtil.getPositionName(adPosition))
                        .putKey("da_ad_type_new", AdStatUtil.getTypeName(9))
                        .putKey("da_ad_start_mode", if (AppStartMode.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "广告平台填充")
                        .putKey("da_ad_app_is_foreground", ActivityWatcher.hasResumedActivity())
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", strategyType)
                        .apply("da_ad_event_show")
                }

                "请求成功"
            }
            1004 -> {
                // price is the value resolved above, so win_price is added only when that resolved
                // to a positive integer.
                if (price > 0) {
                    params.put("win_price", price)
                }
                BiReport.obtain().putKey("da_ad_position_new", AdStatUtil.getPositionName(adPosition))
                    .putKey("da_ad_type_new", AdStatUtil.getTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (AppStartMode.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告jar展示回调")
                    .putKey("da_ad_app_is_foreground", ActivityWatcher.hasResumedActivity())
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) adRealTimePullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_price", price)
                    .putKey("da_ad_diff_load_time", diffLoadTime)
                    .apply("da_ad_event_show")
                "展示"
            }
            // Failure and timeout, like 1000, only set a status label and reach ActionReporter
            // with their own code.
            1002 -> "请求失败"
            1003 -> "请求超时"
            // Sends two BiReport events with different status values, the second without the
            // foreground flag. It then clears doReport, so ActionReporter sends nothing for this
            // action.
            1006 -> {
                BiReport.obtain().putKey("da_ad_position_new", AdStatUtil.getPositionName(adPosition))
                    .putKey("da_ad_type_new", AdStatUtil.getTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (AppStartMode.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告平台展示回调")
                    .putKey("da_ad_app_is_foreground", ActivityWatcher.hasResumedActivity())
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) adRealTimePullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")
                BiReport.obtain().putKey("da_ad_position_new", AdStatUtil.getPositionName(adPosition))
                    .putKey("da_ad_type_new", AdStatUtil.getTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (AppStartMode.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告页面曝光")
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) adRealTimePullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")
                // 内容曝光不交给 ActionReporter 上报
                doReport = false
                "广告内容曝光"
            }
            1005 -> {
                // A second or later click on this instance returns here, skipping both the
                // BiReport click event and the ActionReporter report.
                if (clickCount > 0) {
                    Log.d(logTag, "postAdStatistic: has report click: $clickCount")
                    return
                }
                clickCount++
                BiReport.obtain().putKey("da_ad_position_new", AdStatUtil.getPositionName(adPosition))
                    .putKey("da_ad_type_new", AdStatUtil.getTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (AppStartMode.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) adRealTimePullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_click")
                "点击"
            }
            1010 -> {
                BiReport.obtain().putKey("da_ad_position_new", AdStatUtil.getPositionName(adPosition))
                    .putKey("da_ad_type_new", AdStatUtil.getTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (AppStartMode.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告播放完成")
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) adRealTimePullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")

                // ActionReporter receives 1008 for this action instead of 1010, while the BiReport
                // event above keeps its own status.
                reportedAction = 1008
                "广告播放完成"
            }
            1011 -> {
                BiReport.obtain().putKey("da_ad_position_new", AdStatUtil.getPositionName(adPosition))
                    .putKey("da_ad_type_new", AdStatUtil.getTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (AppStartMode.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告奖励发放")
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) adRealTimePullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")

                // Remapped to 1006 for ActionReporter. Since 1006 itself never reaches
                // ActionReporter, that code there always stands for this action.
                reportedAction = 1006
                "奖励发放"
            }
            else -> {
                // Unknown codes get no status label and no BiReport event, but still reach
                // ActionReporter with their own code.
                null
            }
        }
        // realTimePull here is the caller's flag and is independent of isRealPull read from the
        // map; this flag alone picks the reporting path below.
        LogUtil.debug(logTag, "postRewardAdStatistic: " + "\t$adPlat" + ", \t$adId" + ", \t\t$action" + ", \t\toldAction=$reportedAction:$status" +
            ", \t\t$adPosition" + ", price = $price" + ", \t\t${if (realTimePull) "实时" else "非实时"}")
        // The report carries only apkVer, adId and the possibly remapped action. Parameters
        // collected in params are not part of it.
        if (doReport && reporter != null) {
            // The action is added last so that a code remapped in the when branches is the one
            // sent.
            reportParams.put("action", reportedAction)
            reporter.setParams(reportParams.build())
            // Both paths receive the application context rather than the caller's context.
            if (realTimePull) {
                reporter.reportRealTime(context.applicationContext)
            } else {
                reporter.report(context.applicationContext)
            }
        }
    }

    companion object {
        private const val ACCELERATE_PAGE_NAME = "加速页"
        private const val ACCELERATE_GUIDE_PAGE_NAME = "加速引导页"
    }
}
