/*
 * Wraps the AppLog analytics SDK in one singleton. init checks the config, resolves an app id,
 * then configures and starts AppLog. In the main process only, it also registers an ID observer
 * and seeds device-level common fields. Later calls such as postBiConfig and the status setters
 * push values through two sinks, event header info and the user profile, usually writing the same
 * key to both. The status setters keep nullable in-memory flags, so a value is sent once per
 * process and again only when it changes. IDs reported by AppLog flow back through DataObserver
 * into native code.
 */
package com.example.bytedancebi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.example.bytedancebi.encrypt.Encryptor
import com.syretix.weif.ProcessUtil
import com.syretix.weif.uuu.info.DeviceInfo
import com.syretix.weif.util.LogUtil
import org.json.JSONObject

object BiManager {

    private const val TAG = "BiManager-bi"

    // 缓存BI数据
    private var cachedSsid: String? = null
    private var cachedDid: String? = null
    private var cachedIid: String? = null

    /**
     * Bound to the main looper, so work posted here runs on the UI thread no matter which thread
     * called init.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 如果没有设置状态，都要上传状态，每次状态变化时还需要重复上传一遍
    private var vipStatus: Boolean? = null
    /**
     * Derived rather than set by callers: only updateAllVipStatus writes it, as the OR of the vip,
     * svip and free-vip flags.
     */
    private var allVipStatus: Boolean? = null
    private var svipStatus: Boolean? = null
    private var adNewUserStatus: Boolean? = null
    private var freeVipValue: Boolean? = null
    private var launchAppStatus: Boolean? = null

    @JvmStatic
    external fun a(value: Int)

    // native层保存ID
    private external fun a(ssid: String, did: String, iid: String)

    @JvmStatic
    external fun b(value: Int)

    @JvmStatic
    external fun c(value: Int)

    @JvmStatic
    external fun d()

    private external fun g(token: String)

    @JvmStatic
    external fun h(): JSONObject

    private external fun h(pkgName: String)

    private external fun i()

    private external fun i(tag: String)

    @JvmStatic
    @JvmOverloads
    fun init(app: Application, config: BiConfig?, activity: Activity? = null) {
        Log.d(TAG, "init: $app, $config, ${ProcessUtil.getProcessName()}")
        // A null config, or a zero pid or appType, stops init here with only a log line, before
        // AppLog is configured.
        if ((config == null) || (config.pid == 0) || (config.appType == 0)) {
            Log.e(TAG, "init: bad params")
            return
        }
        Log.d(TAG, "init: 3 = ${activity}, log = false")
        val appId = getAppId(app, config.pid, config.appType)
        if (TextUtils.isEmpty(appId)) {
            // An empty app id throws instead of returning quietly like the bad-params case above,
            // so the caller sees the failure.
            throw Exception("BI appId is empty, please check pkg: com.syretix.weif")
        }
        // Secondary processes still initialize AppLog. They skip the native calls, the observer
        // and every common field, so IDs reach native code only from the main process.
        val shouldInit = ProcessUtil.isMainProcess(app)
        if (shouldInit) {
            i()
            // The observer is registered before AppLog.init below, so it is already in place when
            // the SDK starts producing IDs.
            AppLog.addDataObserver(DataObserver())
        }
        // The second argument joins pid and appType with an underscore; for example, pid 3 and
        // appType 7 give "3_7".
        val initConfig = InitConfig(appId, "${config.pid}_${config.appType}").apply {
            setAutoTrackEnabled(false)
            setUriConfig(UriConfig.createByDomain("https://drsdk.example", null))
            setLogEnable(false)
            setLogger { s, e ->
                Log.d("${TAG}init logger", "init: $s, ${e?.message}, config.isLogEnable = $isLogEnable")
                Log.d("${TAG}init logger", "init: ${e?.stackTraceToString()}")
            }
            setEncryptor { bytes, size -> Encryptor.encrypt(bytes, size) }
            // This is a static AppLog call, not a setter on initConfig. It runs while the apply
            // block executes, before AppLog.init.
            AppLog.setEncryptAndCompress(true)
            setAutoStart(false)
            setHarmonyEnable(true)
        }
        // Picks the init overload that also takes the activity when one was supplied.
        if (activity == null) {
            AppLog.init(app, initConfig)
        } else {
            AppLog.init(app, initConfig, activity)
        }
        if (!shouldInit) {
            return
        }
        // The token goes to native code only when present. postBiConfig sends it again, so a token
        // that arrives later still gets through.
        config.sessionToken?.let {
            g(it)
        }
        i("com.syretix.weif")
        h(app.packageName)
        setUserCommonField("da_os_apilevel", DeviceInfo.apiLevel())
        setEventCommonField("da_os_apilevel", DeviceInfo.apiLevel())
        // os version
        setUserCommonField("da_os_version", DeviceInfo.getOsVersion())
        setEventCommonField("da_os_version", DeviceInfo.getOsVersion())

        setUserCommonField("is_user_uninstall", "正常")
        // 延迟3秒后交给native层处理
        mainHandler.postDelayed({
            d()
        }, 3000L)
    }

    @JvmStatic
    fun postBiConfig(config: BiConfig) {
        Log.d(TAG, "postInfo2BI: ")
        config.abTestGroup?.let {
            setAbTestGroup(it)
        }
        config.oaid?.let {
            reportOaid(it)
        }
        config.sessionToken?.let {
            g(it)
        }
        val firstVersionCode = config.firstVersionCode
        setEventCommonField("da_app_first_version_code", firstVersionCode)
        setUserCommonField("da_app_first_version_code", firstVersionCode)

        val versionCode = config.versionCode
        setEventCommonField("da_app_version_code", versionCode)
        setUserCommonField("da_app_version_code", versionCode)

        val vmVersionCode = config.vmVersionCode
        setEventCommonField("da_app_vm_version_code", vmVersionCode)
        setUserCommonField("da_app_vm_version_code", vmVersionCode)

        config.userAbi?.let {
            setUserCommonField("da_user_abi", it)
        }

        // Order matters for da_is_vip. With free=false, vip=true and svip=false on the first call,
        // the free-vip step sends da_is_vip=false (vip still null), the vip step sends true, and
        // the svip step leaves it at true without another upload.
        setFreeVipValue(config.isFreeVip)
        setVipStatus(config.isVip)
        setSVipStatus(config.isSVip)
        setAdNewUserStatus(config.isAdNewUser)
        setUserCommonField("da_cpu_cores", Runtime.getRuntime().availableProcessors())
        config.cqid?.let {
            setEventCommonField("da_cqid", it)
            setUserCommonField("da_cqid", it)
        }
        // A null uqid becomes "", which reportUqid then drops, so no da_uqid key is written.
        reportUqid(config.uqid ?: "")
        config.huaweiTrackId?.let {
            setEventCommonField("da_huaweiTrackId", it)
            setUserCommonField("da_huaweiTrackId", it)
        }
    }

    fun reportOaid(oaidJson: String) {
        LogUtil.debug(TAG, "repoprtOaid: $oaidJson")
        // Blank input is ignored, so an earlier value set under these keys is left in place rather
        // than cleared.
        if (TextUtils.isEmpty(oaidJson)) {
            return
        }
        setEventCommonField("da_app_oaid", oaidJson)
        setUserCommonField("da_app_oaid", oaidJson)
    }

    fun reportUqid(uqid: String) {
        LogUtil.debug(TAG, "repoprtUqid: $uqid")
        if (TextUtils.isEmpty(uqid)) {
            return
        }
        setEventCommonField("da_uqid", uqid)
        setUserCommonField("da_uqid", uqid)
    }

    // 设置用户所属 AB 测试组
    fun setAbTestGroup(abtest: String) {
        Log.d(TAG, "setABTestGroup: $abtest")
        setUserCommonField("da_user_ab_test_group", abtest)
        setEventCommonField("da_user_ab_test_group", abtest)
    }

    // 设置用户所属 new discount 测试组
    @JvmStatic
    fun setNewDiscountGroup(abtest: String) {
        Log.d(TAG, "setNewDiscountGroup: $abtest")
        setEventCommonField("da_server_new_discount_group", abtest)
    }

    // Set up a server AD response to group
    @JvmStatic
    fun setServerAdAbTestGroup(abtest: String) {
        Log.d(TAG, "setServerAdABTestGroup: $abtest")
        setEventCommonField("da_server_ad_ab_group", abtest)
    }

    @JvmStatic
    fun setEventCommonField(key: String, value: Any) {
        Log.d(TAG, "setEventCommonField: $key : $value")
        val map = hashMapOf<String, Any>()
        map[key] = value
        AppLog.setHeaderInfo(map)
    }

    @JvmStatic
    fun setEventCommonFields(map: HashMap<String, Any>) {
        Log.d(TAG, "setEventCommonField: map = $map")
        if (map.isNotEmpty()) {
            AppLog.setHeaderInfo(map)
        }
    }

    @JvmStatic
    fun setUserCommonField(key: String, value: Any) {
        val jsonObject = JSONObject().apply {
            put(key, value)
        }
        Log.d(TAG, "setUserCommonField: $key : $value , $jsonObject")
        AppLog.profileSet(jsonObject)
    }

    // 设置用户唯一号
    @JvmStatic
    fun setRid(rid: String) {
        Log.d(TAG, "setRid: $rid")
        // Clears AppLog's user unique ID with null and carries the rid only as the da_user_rid
        // common field instead.
        AppLog.setUserUniqueID(null)
        setEventCommonField("da_user_rid", rid)
        setUserCommonField("da_user_rid", rid)
    }

    // 设置用户是否是vip
    @JvmStatic
    fun setVipStatus(isVip: Boolean) {
        // Both branches send the same thing. The first sends on the first call whatever the value;
        // the second sends only on a real change, so repeating the current value is a no-op.
        if (vipStatus == null) {
            vipStatus = isVip
            Log.d(TAG, "setVipStatus: $isVip")
            setEventCommonField("da_user_is_vip", isVip)
            setUserCommonField("da_user_is_vip", isVip)
            updateAllVipStatus()
        } else if (vipStatus != isVip) {
            vipStatus = isVip
            Log.d(TAG, "setVipStatus: $isVip")
            setEventCommonField("da_user_is_vip", isVip)
            setUserCommonField("da_user_is_vip", isVip)
            updateAllVipStatus()
        }
    }

    @JvmStatic
    fun updateAllVipStatus() {
        // For example, vip=false, svip=true and free=null give true. Null counts as not vip, so
        // all three unset gives false.
        val isAllVip =
            vipStatus == true || svipStatus == true || freeVipValue == true
        if (allVipStatus == null) {
            allVipStatus = isAllVip
            Log.d(TAG, "updateAllVipStatus: $isAllVip")
            setEventCommonField("da_is_vip", isAllVip)
            setUserCommonField("da_is_vip", isAllVip)
        } else if (allVipStatus != isAllVip) {
            allVipStatus = isAllVip
            Log.d(TAG, "updateAllVipStatus: $isAllVip")
            setEventCommonField("da_is_vip", isAllVip)
            setUserCommonField("da_is_vip", isAllVip)
        }
    }

    @JvmStatic
    fun setSVipStatus(isSVip: Boolean) {
        if (svipStatus == null) {
            svipStatus = isSVip
            Log.d(TAG, "setSVipStatus: $isSVip")
            setEventCommonField("da_user_is_svip", isSVip)
            setUserCommonField("da_user_is_svip", isSVip)
            updateAllVipStatus()
        } else if (svipStatus != isSVip) {
            svipStatus = isSVip
            Log.d(TAG, "setSVipStatus: $isSVip")
            setEventCommonField("da_user_is_svip", isSVip)
            setUserCommonField("da_user_is_svip", isSVip)
            updateAllVipStatus()
        }
    }

    // 设置用户是否是投放的新用户
    @JvmStatic
    fun setAdNewUserStatus(isAdNewUser: Boolean) {
        if (adNewUserStatus == null) {
            adNewUserStatus = isAdNewUser
            Log.d(TAG, "setAdNewUserStatus: $isAdNewUser")
            setEventCommonField("da_is_new_user", isAdNewUser)
            setUserCommonField("da_is_new_user", isAdNewUser)
        } else if (adNewUserStatus != isAdNewUser) {
            adNewUserStatus = isAdNewUser
            Log.d(TAG, "setAdNewUserStatus: $isAdNewUser")
            setEventCommonField("da_is_new_user", isAdNewUser)
            setUserCommonField("da_is_new_user", isAdNewUser)
        }
    }

    // 设置用户是否是免费vip
    @JvmStatic
    fun setFreeVipValue(isFreeVipValue: Boolean) {
        if (freeVipValue == null) {
            freeVipValue = isFreeVipValue
            Log.d(TAG, "setFreeVipValue: $isFreeVipValue")
            setEventCommonField("da_user_is_free_vip", isFreeVipValue)
            setUserCommonField("da_user_is_free_vip", isFreeVipValue)
            updateAllVipStatus()
        } else if (freeVipValue != isFreeVipValue) {
            freeVipValue = isFreeVipValue
            Log.d(TAG, "setFreeVipValue: $isFreeVipValue")
            setEventCommonField("da_user_is_free_vip", isFreeVipValue)
            setUserCommonField("da_user_is_free_vip", isFreeVipValue)
            updateAllVipStatus()
        }
    }

    @JvmStatic
    fun setLaunchAppValue(isAppLaunch: Boolean) {
        // Tracked like the other flags but left out of the combined da_is_vip value.
        if (launchAppStatus == null) {
            launchAppStatus = isAppLaunch
            Log.d(TAG, "setLaunchAppValue: $isAppLaunch")
            setEventCommonField("da_launched_app", isAppLaunch)
            setUserCommonField("da_launched_app", isAppLaunch)
        } else if (launchAppStatus != isAppLaunch) {
            launchAppStatus = isAppLaunch
            Log.d(TAG, "setLaunchAppValue: $isAppLaunch")
            setEventCommonField("da_launched_app", isAppLaunch)
            setUserCommonField("da_launched_app", isAppLaunch)
        }
    }

    @JvmStatic
    fun getCachedSsid(): String? {
        return cachedSsid
    }

    @JvmStatic
    fun getCachedDid(): String? {
        return cachedDid
    }

    @JvmStatic
    fun getCachedIid(): String? {
        return cachedIid
    }

    @JvmStatic
    fun getAppId(context: Context, pid: Int, appType: Int): String {
        val appId = when ("com.syretix.weif") {
            "com.galtenor.dualaid" -> "10000011"
            "com.galtenor.dualaid.huawei" -> "10000012"
            "com.excean.dualaid", "com.comn.muter" -> "10000013"
            "com.excean.multiaid", "com.excean.multiopen", "com.fanpu.wxdk" -> "10000015"
            "com.excean.masaid", "com.excean.masteraid", "com.syretix.weif" -> "10000019"
            "com.excean.maid", "com.yunz.fsds", "com.excean.aid.wolf" -> "10000022"
            "com.bfire.da.nui", "com.cw.super" -> "10000025"
            "com.yl.wxfs", "com.liang.dzang", "com.zwang.clouds" -> "10000027"
            "com.xyn.wskai" -> "10000030"
            "com.weifx.wfx" -> "10000008"
            else -> ""
        }
        Log.d(TAG, "getAppId: $appId")
        return appId
    }

    @JvmStatic
    fun getDid2(): String {
        // Read from AppLog at call time rather than from the cached fields.
        return AppLog.getDid()
    }

    @JvmStatic
    fun getSsid2(): String {
        return AppLog.getSsid()
    }

    /**
     * Forwards IDs from AppLog callbacks to the native three-string a. Config and A/B callbacks
     * are only logged.
     */
    private class DataObserver : IDataObserver {
        override fun onIdLoaded(did: String, iid: String, ssid: String) {
            Log.d(
                TAG,
                "addDataObserver onIdLoaded: did=$did, iid=$iid, ssid=$ssid"
            )
            // The callback delivers did, iid, ssid, but the native call takes ssid, did, iid, so
            // the arguments are reordered here.
            a(ssid, did, iid)
        }

        override fun onRemoteIdGet(
            isRegistered: Boolean, oldDId: String?, newDId: String,
            oldIId: String, newIId: String,
            oldSSId: String, newSSId: String
        ) {
            Log.d(
                TAG, "addDataObserver onRemoteIdGet: " +
                        "changed=$isRegistered, oldDid=$oldDId, newDid=$newDId, " +
                        "oldIid=$oldIId, newIid=$newIId, oldSsid=$oldSSId, newSsid=$newSSId"
            )
            // Only the new IDs are passed on; the old ones and the registration flag appear only
            // in the log.
            a(newSSId, newDId, newIId)
        }

        override fun onRemoteConfigGet(changed: Boolean, initConfig: JSONObject?) {
            Log.d(TAG, "addDataObserver onRemoteConfigGet: " + "changed=$changed, config=$initConfig")
        }

        override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
            Log.d(TAG, "addDataObserver onRemoteAbConfigGet: " + "changed=$changed, abConfig=$abConfig")
        }

        override fun onAbVidsChange(vids: String, extraVids: String) {
            Log.d(TAG, "addDataObserveronAbVidsChange: vids=$vids, extVids=$extraVids")
        }
    }
}
