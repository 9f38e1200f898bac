/*
 * Turns interstitial-ad callbacks, identified by numeric action codes, into analytics events.
 * postStatistic reads platform, ad id, tag, price and layout from a loosely typed map and builds a
 * BiReport event for the action. It records the action in AdTestRecorder and finally sends a
 * parameter set through an ActionReporter, either at once or queued depending on isReal. Each
 * instance keeps its own load count, fill-reported flag, one-click cap, exposed flag and show
 * timer, so one instance should follow one ad. The companion object builds the same base event
 * from a BaseAdBean for button, dismiss and deeplink events that need no instance state.
 */
package com.syretix.weif.ads.interstitial

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.bean.BaseAdBean
import com.android.app.content.avds.launch.AppStartMode
import com.android.app.content.avds.record.AdShowRecorder
import com.android.app.content.avds.report.AdReportHelper
import com.android.app.content.avds.test.AdTestRecorder
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.AdLimiter
import com.galtenor.kxqp.util.AsyncRunner
import com.galtenor.kxqp.util.ParamBuilder
import com.syretix.weif.ad.ActionReporter
import com.syretix.weif.ads.ActivityTracker
import com.syretix.weif.ad.ToastUtil
import com.syretix.weif.uuu.ATFU
import com.syretix.weif.uuu.info.DAI
import com.syretix.weif.util.LogUtil

/**
 * All counters, flags and the timer live on the instance, so sharing one instance between ads
 * would merge their click cap, fill flag and exposure state.
 */
class InsertAdStatistic {

    /**
     * Incremented once per action 1000 and only read in log output.
     */
    private var loadCount = 0

    val logTag = "StatisticForInsertAd"

    /**
     * Guards the fill event in action 1001, so repeated 1001 callbacks on one instance send it
     * once; it is never reset here.
     */
    private var hasLoadedAd = false

    /**
     * Together with clickCount this caps clicks. Once one click has been handled, action 1005
     * returns early, so later clicks reach neither BiReport, AdTestRecorder nor the final
     * ActionReporter.
     */
    private val maxClickCount = 1
    private var clickCount = 0

    /**
     * Set by action 1006 and read by the show timer's onFinish to decide whether a failure event
     * is sent; nothing in this class sets it back to false.
     */
    var exposed = false
        private set

    /**
     * Written into the show, click and exposure events as da_ad_unique_id, so it must be set
     * before those actions arrive.
     */
    private var uniqueId: String? = null

    fun setUniqueId(uniqueId: String?) {
        this.uniqueId = uniqueId
    }

    /**
     * Synchronized on the instance, so callbacks from different threads update loadCount,
     * hasLoadedAd and clickCount one at a time. Map values are read through string templates, so
     * an absent key becomes the text "null", not a Kotlin null.
     */
    @Synchronized
    fun postStatistic(
        context: Context,
        action: Int,
        dataMap: Map<String, Any>,
        position: Int,
        isReal: Boolean
    ) {
        LogUtil.d(
            logTag,
            "postStatistic: action = " + action + ", " + dataMap + ", position = " + position
                    + ", thread-name:" + Thread.currentThread().name
        )

        // dataMap must hold adPlat with an integer string form; otherwise toInt throws before any
        // event is sent.
        val adPlat = "${dataMap["adPlat"]}".toInt()
        val adId = "${dataMap["adId"]}"
        val tag = "${dataMap["tag"]}"

        var actionInt: Int = -1
        var actionString: String? = null
        var positionString: String = ""

        // price is collected only for 1001, 1004, 1005, 1006 and 1008, since the range covers 1004
        // to 1006. Later keys overwrite earlier ones, so price_param beats price and price beats
        // win_price. For example, win_price=50 with price=30 gives "30".
        var price: String = "0"
        if (action == 1001 || action == 1008 || action in 1004..1006) {
            if (dataMap.containsKey("win_price")) {
                price = "${dataMap["win_price"]}"
                LogUtil.d(logTag, "postStatistic: winPrice = " + price)
            }
            if (dataMap.containsKey("price")) {
                price = "${dataMap["price"]}"
                LogUtil.d(logTag, "postStatistic: price = " + price)
            }
            if (dataMap.containsKey("price_param")) {
                price = "${dataMap["price_param"]}"
                LogUtil.d(logTag, "postStatistic: price_p = " + price)
            }
            LogUtil.d(logTag, "show postStatistic: price = " + price)
        }

        // factory is -1 when absent or not an integer, so the builder only receives factory values
        // of 0 or more.
        val factory = dataMap.get("factory").parseIntOrDefault()
        // A present layout value must be an Int or the cast throws; -1 means no layout, and then
        // the conversion reporter is never sent.
        val layoutId: Int = dataMap.get("layout")?.let{ it as Int } ?: -1
        // Parameters for the action-178 reporter sent at the end of the method. Entries added
        // inside the when (bidding_price, win_price) are included because build() runs only after
        // the when.
        val builder = ParamBuilder.obtain().reset().put("apkVer", DAI.getApkVersion(context))
            .put("adId", adId)
            .put("action", action)
            .put("tag", tag)
            .put("ty", AdReportHelper.getStrategyType("insert_$position"))
        // Left empty when there is no layout. In that case convertReporter is built with empty
        // params but never sent.
        val cvtBuilder = ParamBuilder.obtain().reset()
        if (layoutId != -1) {
            cvtBuilder.put("adId", adId).put("action", action).put("layout", layoutId)
        }
        if (factory >= 0) {
            builder.put("factory", factory)
        }

        // Both reporters come from obtain() and are reset before use. The conversion reporter uses
        // action 181 and shifts the position by 10, so position 3 is reported as 13.
        val reporter =
            ActionReporter.obtain().reset().setActionId(178).setAdPlat(adPlat).setPosition(position)

        val convertReporter =
            ActionReporter.obtain().reset().setActionId(181).setAdPlat(adPlat).setPosition(position + 10).setParams(cvtBuilder.build())

        // Handles codes 1000 to 1006 and 1008; any other code keeps actionInt at -1 and only
        // reaches the final reporter.
        when (action) {
            1000 -> {
                actionString = "请求"
                actionInt = 0
                loadCount++
                Log.d(logTag, "postStatistic: loadCount = " + loadCount + " , " + this)
            }
            1001 -> {
                actionString = "请求成功"
                actionInt = 1
                LogUtil.d(logTag, "postStatistic: hasLoadedAd = " + hasLoadedAd + " ===> " + this)
                if (!hasLoadedAd) {
                    hasLoadedAd = true
                    BiReport.create().putKey("da_ad_position_new", AdReportHelper.getPositionName(position))
                        .putKey("da_ad_type_new", AdReportHelper.getAdTypeName(2))
                        .putKey(
                            "da_ad_start_mode",
                            if (AppStartMode.isColdStart()) "冷启动" else "热启动"
                        )
                        .putKey("da_ad_pull_status", "广告平台填充")
                        .putKey("da_ad_app_is_foreground", ActivityTracker.hasResumedActivity())
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_tag", tag)
                        .putKey(
                            "da_strategy_type",
                            AdReportHelper.getStrategyType("insert_$position")
                        )
                        .apply("da_ad_event_show")
                }
                // bidding_price is added only when price_param is absent or not an integer and
                // price parses to 0 or more. Example: price=120 with no price_param adds 120;
                // price_param=80 adds nothing; price "1.5" parses to -1 and adds nothing.
                val bidPriceInner = dataMap.get("price").parseIntOrDefault()
                val bidPriceParam = dataMap.get("price_param").parseIntOrDefault()

                if (bidPriceParam == -1 && bidPriceInner >= 0) {
                    builder.put("bidding_price", bidPriceInner)
                }
            }
            1002 -> {
                actionString = "请求失败"
                actionInt = 2
                // The failure event needs the errorCode key. A missing errorMsg is sent as the
                // text "null". Exceptions while building the event are caught so the final
                // reporter still runs.
                if (dataMap.containsKey("errorCode")) {
                    try {
                        val errorCode = "${dataMap["errorCode"]}"
                        val errorMsg = "${dataMap["errorMsg"]}"
                        // Skips a code whose text is empty; a null value would have become the
                        // non-empty text "null" and still be sent.
                        if (!TextUtils.isEmpty(errorCode)) {
                            BiReport.create().putKey(
                                "da_ad_position_new",
                                AdReportHelper.getPositionName(position)
                            )
                                .putKey("da_ad_type_new", AdReportHelper.getAdTypeName(2))
                                .putKey(
                                    "da_ad_start_mode",
                                    if (AppStartMode.isColdStart()) "冷启动" else "热启动"
                                )
                                .putKey("da_ad_pull_status", "广告平台拉取失败")
                                .putKey("da_ad_plat", adPlat)
                                .putKey("da_ad_id", adId)
                                .putKey("da_tag", tag)
                                .putKey(
                                    "da_strategy_type",
                                    AdReportHelper.getStrategyType("insert_$position")
                                )
                                .putKey("da_ad_load_error_code", errorCode)
                                .putKey("da_ad_load_error_msg", errorMsg)
                                .apply("da_ad_event_show")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Timeout only sets the labels for the test recorder and the log; no BiReport event is
            // sent.
            1003 -> {
                actionString = "请求超时"
                actionInt = 3
            }
            1004 -> {
                actionString = "展示"
                actionInt = 4

                // Show reports kind 3 to AdStatisticUtil; the click branch reports kind 4 for the
                // same position.
                AdStatisticUtil.uploadInsertAction(
                    context,
                    AdStatisticUtil.getAdPosition(position),
                    tag,
                    3
                )

                LogUtil.d(logTag, "postStatistic: 展示时：adLoadCount = " + loadCount)

                val strategyId = AdReportHelper.getStrategyType("insert_$position")
                // 显示广告id
                val isDebug = ATFU.checkIsDebugMode(context)
                // Only in debug mode does a toast show platform, id, tag, strategy and price.
                if (isDebug) {
                    ToastUtil.show(
                        context,
                        "插屏-平台:$adPlat, Id:$adId, tag:$tag, $strategyId  , price:$price"
                    )
                }

                // Platform id is passed as text, matching how AdTestRecorder receives it below.
                AdShowRecorder.onAdShown(context, adPlat.toString(), adId)

                // 展示
                val showReport = BiReport.create()
                    .putKey(
                        "da_ad_position_new",
                        AdReportHelper.getPositionName(position)
                    )
                    .putKey("da_ad_type_new", AdReportHelper.getAdTypeName(2))
                    .putKey("da_ad_start_mode", if (AppStartMode.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告jar展示回调")
                    .putKey("da_ad_app_is_foreground", ActivityTracker.hasResumedActivity())
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey(
                        "da_ad_has_splash",
                        if (AdReportHelper.hasSplash("splash_$position")) "有开屏" else "无开屏"
                    )
                    .putKey(
                        "da_ad_splash_dismiss_type",
                        AdReportHelper.getSplashDismissType("splash_$position")
                    )
                    .putKey(
                        "da_ad_diff_splash_time",
                        AdReportHelper.getDiffSplashTime("splash_$position")
                    )
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey(
                        "da_ad_price",
                        if (TextUtils.isDigitsOnly(price)) price.toInt() else 0
                    )
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyId)
                    .putKey(
                        "da_ad_diff_load_time",
                        AdReportHelper.getDiffLoadTime("insert_${position}")
                    )
                // Platforms numbered 1000 or higher also carry material type and package name. A
                // missing material_type is sent as "null", and pkgName is skipped only when its
                // text is empty.
                if (adPlat >= 1000) {
                    val materialType = "${dataMap["material_type"]}"
                    val pkgName = "${dataMap["pkgName"]}"
                    showReport.putKey("da_ad_material_type", materialType)
                    if (!TextUtils.isEmpty(pkgName)) {
                        showReport.putKey("da_ad_pkgname", pkgName)
                    }
                }
                // The event is sent here, and the same BiReport object is handed to the timer. If
                // exposure never arrives, the timer changes da_ad_pull_status on it and sends it
                // again.
                showReport.apply("da_ad_event_show")
                // Only platforms below 1000 get the show timeout. It is posted through
                // AsyncRunner, so exposure may arrive before the timer starts; onFinish then sees
                // exposed already true and sends nothing.
                if (adPlat < 1000) {
                    AsyncRunner.post {
                        startShowTimeout(this, showReport)
                    }
                }
                // A present win_price must be an Int, or the cast throws.
                if (dataMap.containsKey("win_price")) {
                    builder.put("win_price", dataMap["win_price"] as Int?)
                    Log.d(logTag, "handleParallelAdStatistic: 展示" + builder.build())
                }
                // When a layout is known, the conversion event is sent on show, click, exposure
                // and self-render exposure alike.
                if (layoutId != -1) {
                    if (isReal) {
                        convertReporter.reportNow(context.applicationContext)
                    } else {
                        convertReporter.report(context.applicationContext)
                    }
                }
            }
            1005 -> {
                // Enforces the one-click cap described at maxClickCount.
                if (clickCount >= maxClickCount) {
                    return
                }

                // AdLimiter counts the click only once it has passed the cap, so it sees at most
                // one click per instance.
                AdLimiter.recordClick(context)
                clickCount += 1

                val adPosition = AdStatisticUtil.getAdPosition(position)
                val clickReport = BiReport.create()
                    .putKey(
                        "da_ad_position_new",
                        AdReportHelper.getPositionName(position)
                    )
                    .putKey("da_ad_type_new", AdReportHelper.getAdTypeName(2))
                    .putKey("da_ad_start_mode", if (AppStartMode.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey("da_pull_status", "广告素材点击")
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey(
                        "da_ad_price",
                        if (TextUtils.isDigitsOnly(price)) price.toInt() else 0
                    )
                    .putKey(
                        "da_tag",
                        tag
                    )
                    .putKey(
                        "da_strategy_type",
                        AdReportHelper.getStrategyType("insert_$position")
                    )
                // For platforms 1000 and above the deeplink flags must have integer text; toInt
                // throws otherwise.
                if (adPlat >= 1000) {
                    dataMap["material_type"]?.let {
                        clickReport.putKey("da_ad_material_type", it.toString())
                    }
                    dataMap["pkgName"]?.let { it ->
                        val pkgName = it.toString()
                        if (!TextUtils.isEmpty(pkgName)) {
                            clickReport.putKey("da_ad_pkgname", pkgName)
                        }
                    }
                    val hasDeeplinkClick = dataMap["has_deeplink_click"]
                    val loadDeeplinkClick = dataMap["load_deeplink_click"]
                    val deeplinkPre = dataMap["deeplink_pre"]
                    hasDeeplinkClick?.let {
                        clickReport.putKey("da_is_deeplink", it.toString().toInt())
                    }
                    loadDeeplinkClick?.let {
                        clickReport.putKey("da_load_deeplink", it.toString().toInt())
                    }
                    deeplinkPre?.let {
                        clickReport.putKey("da_deeplink_pre", it.toString())
                    }
                }

                clickReport.apply("da_ad_event_click")
                AdStatisticUtil.uploadInsertAction(
                    context,
                    adPosition,
                    tag,
                    4
                )
                actionString = "点击"
                actionInt = 6
                if (layoutId != -1) {
                    if (isReal) {
                        convertReporter.reportNow(context.applicationContext)
                    } else {
                        convertReporter.report(context.applicationContext)
                    }
                }
            }
            // Exposure cancels any pending show timer and marks the instance exposed. The flag
            // also covers a timer that is started after this point.
            1006 -> {
                actionString = "曝光"
                actionInt = 5
                countDownTimer?.cancel()
                exposed = true
                BiReport.create().putKey("da_ad_position_new", AdReportHelper.getPositionName(position))
                    .putKey("da_ad_type_new", AdReportHelper.getAdTypeName(2))
                    .putKey(
                        "da_ad_start_mode",
                        if (AppStartMode.isColdStart()) "冷启动" else "热启动"
                    )
                    .putKey("da_ad_pull_status", "广告平台展示回调")
                    .putKey("da_ad_app_is_foreground", ActivityTracker.hasResumedActivity())
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey(
                        "da_ad_price",
                        if (TextUtils.isDigitsOnly(price)) price.toInt() else 0
                    )
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", AdReportHelper.getStrategyType("insert_$position"))
                    .apply("da_ad_event_show")
                if (layoutId != -1) {
                    if (isReal) {
                        convertReporter.reportNow(context.applicationContext)
                    } else {
                        convertReporter.report(context.applicationContext)
                    }
                }
            }
            // Self-render exposure sends its event and conversion report but keeps actionInt at
            // -1, so AdTestRecorder skips it. Unlike 1006 it does not cancel the timer or set
            // exposed.
            1008 -> {
                BiReport.create().putKey("da_ad_position_new", AdReportHelper.getPositionName(position))
                    .putKey("da_ad_type_new", AdReportHelper.getAdTypeName(2))
                    .putKey(
                        "da_ad_start_mode",
                        if (AppStartMode.isColdStart()) "冷启动" else "热启动"
                    )
                    .putKey("da_ad_pull_status", "广告自渲染曝光")
                    .putKey("da_ad_app_is_foreground", ActivityTracker.hasResumedActivity())
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey(
                        "da_ad_price",
                        if (TextUtils.isDigitsOnly(price)) price.toInt() else 0
                    )
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", AdReportHelper.getStrategyType("insert_$position"))
                    .apply("da_ad_event_show")
                if (layoutId != -1) {
                    if (isReal) {
                        convertReporter.reportNow(context.applicationContext)
                    } else {
                        convertReporter.report(context.applicationContext)
                    }
                }
                actionInt = -1
                actionString = "自渲染曝光"
            }
        }

        // price is "0" unless one of the price keys supplied text; a decimal is cut to its whole
        // part and text that is no number counts as 0.
        if (actionInt != -1) {
            // Reached for 1000 to 1006 when not returned early; 1008 and unknown codes leave
            // actionInt at -1.
            AdTestRecorder.getInstance()!!.recordAction(adPlat.toString(), adId, actionInt, price.toDoubleOrNull()?.toInt() ?: 0)
        }

        // The name is used only in the log line; positions outside 1 to 6 log an empty name.
        when (position) {
            1 -> {
                positionString = "main"
            }
            2 -> {
                positionString = "app"
            }
            3 -> {
                positionString = "shortcut"
            }
            4 -> {
                positionString = "home"
            }
            5 -> {
                positionString = "switch"
            }
            6 -> {
                positionString = "cache"
            }
        }
        val params = builder.build()
        LogUtil.d(
            logTag,
            "handleInsertAdStatistic: " + "\t" + "tag: " + tag
                    + ", ty: " + AdReportHelper.getStrategyType("insert_$position")
                    + ", adPlat: " + adPlat + ", " + "\t" + adId + ", \t\t" +
                    action + ":" + actionString + ", \t\t" + position + ":" + positionString +
                    ", \t\t" + (if (isReal) "实时" else "非实时") + ", \t\t" + params
        )
        // isReal selects reportNow, for an immediate send, or report, for a queued send; the same
        // choice is used for the conversion reporter.
        reporter?.let {
            it.setParams(params)
            if (isReal) {
                it.reportNow(context.applicationContext)
            } else {
                it.report(context.applicationContext)
            }
        }
    }

    /**
     * Returns -1 for null or for text that is not an integer, printing the stack trace in the
     * latter case. Example: "12" gives 12, "1.5" and null give -1.
     */
    private fun Any?.parseIntOrDefault(): Int {
        try {
            return this?.toString()?.toInt() ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Held per instance so a new show cancels the previous timer. It is set by startShowTimeout
     * and cancelled by action 1006.
     */
    private var countDownTimer: CountDownTimer? = null

    companion object {

        /**
         * Sends an event for the bean's button or banner, chosen by showType 2 versus any other
         * value. A null bean is ignored. Action strings other than the show and click names are
         * still sent, with only the base fields from buildReport.
         */
        @JvmStatic
        fun reportAdEvent(bean: BaseAdBean?, action : String) {
            if (bean == null) {
                return
            }
            val report = buildReport(bean)
            val positionName = AdReportHelper.getPositionName(bean.getAdsPosition())
            val viewName = positionName + AdReportHelper.getAdTypeName(
                2
            ) + if (bean.getShowType() == 2) "-去广告横幅" else "-去广告按钮"

            if (TextUtils.equals(action, "da_ad_event_show")) {
                val pullStatus = if (bean.getShowType() == 2) "去广告横幅曝光" else "去广告按钮曝光"
                report.putKey("da_ad_pull_status", pullStatus)
                    .putKey("da_ad_app_is_foreground", ActivityTracker.hasResumedActivity())
                    .putKey("da_ad_diff_load_time", AdReportHelper.getDiffLoadTime("insert_${bean.getAdsPosition()}"))
                // Besides the event, records a view exposure named by position, ad type and the
                // showType suffix; the click branch does the same with clickView.
                BiReport.create().exposureView(positionName, viewName)
            }
            if (TextUtils.equals(action, "da_ad_event_click")) {
                val pullStatus = if (bean.getShowType() == 2) "会员去广告横幅点击" else "会员去广告按钮点击"
                report.putKey("da_pull_status", pullStatus)
                BiReport.create().clickView(positionName, viewName)
            }
            report.apply(action)
        }

        @JvmStatic
        fun reportDismiss(bean: BaseAdBean?, dismissType: String) {
            if (bean == null) {
                return
            }
            val report = buildReport(bean)
            report.putKey("da_pull_status", dismissType)
            report.apply("da_ad_event_click")
        }

        @JvmStatic
        fun reportDeeplink(bean: BaseAdBean?, dataMap: Map<String, Any>, exposed: Boolean){
            if (bean == null) {
                return
            }
            val report = buildReport(bean)
            if (exposed) {
                report.putKey("da_pull_status", "deeplink离开app完全遮盖")
            } else {
                report.putKey("da_pull_status", "deeplink离开app")
            }
            val materialType = "${dataMap["material_type"]}"
            val pkgName = "${dataMap["pkgName"]}"
            report.putKey("da_ad_material_type", materialType)
            if (!TextUtils.isEmpty(pkgName)) {
                report.putKey("da_ad_pkgname", pkgName)
            }
            val hasDeeplinkClick = dataMap["has_deeplink_click"]
            val loadDeeplinkClick = dataMap["load_deeplink_click"]
            val deeplinkPre = dataMap["deeplink_pre"]
            hasDeeplinkClick?.let {
                report.putKey("da_is_deeplink", it.toString().toInt())
            }
            loadDeeplinkClick?.let {
                report.putKey("da_load_deeplink", it.toString().toInt())
            }
            deeplinkPre?.let {
                report.putKey("da_deeplink_pre", it.toString())
            }
            report.apply("da_ad_event_click")
        }

        @JvmStatic
        fun buildReport(baseBean: BaseAdBean) : BiReport{
            val price = if (TextUtils.isEmpty(baseBean.getPrice()) || !TextUtils.isDigitsOnly(baseBean.getPrice())) 0 else baseBean.getPrice().toInt()
            val report = BiReport.create()
                .putKey(
                    "da_ad_position_new",
                    AdReportHelper.getPositionName(baseBean.getAdsPosition())
                )
                .putKey("da_ad_type_new", AdReportHelper.getAdTypeName(2))
                .putKey(
                    "da_ad_start_mode",
                    if (AppStartMode.isColdStart()) "冷启动" else "热启动"
                )
                .putKey("da_ad_unique_id", baseBean.getUniqueId())
                .putKey("da_ad_plat", baseBean.getAdPlat())
                .putKey("da_ad_id", baseBean.getAdId())
                .putKey("da_ad_price", price)
                .putKey("da_tag", baseBean.getTag())
                .putKey("da_strategy_type", AdReportHelper.getStrategyType("insert_${baseBean.getAdsPosition()}"))
            return report
        }

        // 2秒内未收到平台曝光回调则上报展示失败
        private fun startShowTimeout(
            statistic: InsertAdStatistic,
            biReport: BiReport?
        ): CountDownTimer? {
            // Cancels the instance's previous timer so only one is pending per instance. The
            // returned timer is not used by the caller.
            statistic.countDownTimer?.cancel()
            // 2000 ms in total, with 1000 ms ticks whose callback does nothing; only onFinish
            // acts.
            val showTime: Long = 1000 * 2
            statistic.countDownTimer =
                object : CountDownTimer(showTime, 1000) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        Log.d(statistic.logTag, "run: AD_PLAT_SHOW_FAIL:" + statistic.exposed)
                        if (!statistic.exposed) {
                            // biReport is always the show event passed from action 1004, so the
                            // non-null assertion holds for that caller.
                            biReport!!.putKey("da_ad_pull_status", "广告平台展示回调失败")
                                .putKey("da_ad_app_is_foreground", ActivityTracker.hasResumedActivity())
                                .apply("da_ad_event_show")
                        }
                    }
                }
            statistic.countDownTimer?.start()
            return statistic.countDownTimer
        }
    }
}
