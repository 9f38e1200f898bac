/*
 * Drives one activity through making, installing and opening a mirror copy of the app described by
 * the launching Intent. startMirror reads the extras through handleAppInfo, then either opens an
 * already-installed mirror (forLaunch) or starts production, asking for storage permission first
 * when an OBB file is involved. startProduce runs produceApk through AsyncRunner, and success
 * comes back to requestInstall, which checks the unknown-sources install permission and may send
 * the user to system settings first. installProducer hands the produced apkFile to ApkInstaller
 * and waits on a package-change listener before calling autoLaunchApp. The host activity must
 * forward onResume, onPause, onStop, onDestroy, onActivityResult and onRequestPermissionsResult,
 * because those read and reset the shared flags (startInstall, installStartTime,
 * waitingUnknownSources, hasAutoLaunchApp, autoLaunched) that move the flow along.
 */
package com.android.app.mirror

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.android.app.alone.AloneManager
import com.android.app.alone.producer.Producer
import com.android.app.alone.producer.ProducerManager
import com.android.app.alone.producer.util.MirrorHelper
import com.android.packages.PackageInfoUtil
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.PageNameProvider
import com.excean.glide.GlideLoader
import com.galtenor.kxqp.ReportReceiver
import com.galtenor.kxqp.util.AsyncRunner
import com.galtenor.kxqp.util.DialogHelper
import com.galtenor.kxqp.util.IntentUtil
import com.galtenor.kxqp.util.PermissionUtil
import com.syretix.weif.GameUtil
import com.syretix.weif.R
import com.syretix.weif.ad.AdStateHelper
import com.syretix.weif.ad.ApkInstaller
import com.syretix.weif.ad.DialogUtil
import com.syretix.weif.ad.PermissionRequester
import com.syretix.weif.ads.interstitial.AdController
import com.syretix.weif.swipe.GlobalConfig
import java.io.File
import java.io.IOException
import kotlin.math.abs

/**
 * Holds the whole per-activity state, so one instance serves one activity; uiName becomes the
 * da_activity value and dialog-name prefix in reports, and application is used with !! wherever
 * the package manager is needed.
 */
class MirrorProducerCore(application: Application, private val activity: Activity, private var uiName: String) {
    private val TAG = "MirrorProducerCore"
    /**
     * Filled from the "mirror" parcelable extra; startProduce returns without doing anything while
     * it is null.
     */
    private var pkgInfo: PackageInfo? = null
    /**
     * From the "replace" extra; when true a finished install ends with finish() or no launch
     * instead of opening the new package.
     */
    private var replaceMode = false
    /**
     * From the "for_launch" extra; when true nothing is produced and startMirror only opens the
     * existing mirror package.
     */
    private var forLaunch = false
    private var isFake = false
    private var pkgName: String? = null
    private var hasObb = false

    /**
     * Assigned in produceApk off the main thread and read later on the main thread by
     * requestInstall, onResume and onActivityResult; null means production has not got that far.
     */
    private var producer: Producer? = null
    private var iconFile: File? = null
    private var mirrorReady = false
    /**
     * Set just before the launch request so onActivityResult can drop a RESULT_CANCELED that
     * arrives within 300 ms.
     */
    private var lastAutoLaunchTime: Long = 0
    /**
     * launchPkgName and launchUid are recorded by autoLaunchApp only to fill the
     * REQUEST_CODE_LAUNCH report.
     */
    private var launchPkgName: String? = null
    private var launchUid = -1
    /**
     * Set by the MirrorHelper launch callback; once true, autoLaunchApp refuses to run and onStop
     * finishes the activity.
     */
    private var hasAutoLaunchApp = false

    /**
     * True between onResume and onPause; the package-added listener only opens the new package
     * while this is true.
     */
    private var resumed = false
    /**
     * installStartTime and startInstall are set right after ApkInstaller.install so the next
     * onResume can check whether the install went through.
     */
    private var installStartTime: Long = 0
    private var startInstall = false
    /**
     * Kept so onActivityResult can dismiss the install-permission dialog once installing can go
     * ahead.
     */
    private var permissionDialog: Dialog? = null
    private var application: Application? = application
    /**
     * Read by the 10-second fallback in autoLaunchApp; only a launch result that passes the 300 ms
     * filter sets it.
     */
    private var hasOnActivityResult = false
    /**
     * One-shot guard: after the first autoLaunchApp call, every later call returns at once, even
     * if the first one threw.
     */
    private var autoLaunched = false
    /**
     * These five counters only feed report keys; the getters and setters below let the host read
     * and set them.
     */
    private var installTimes = 0
    private var requestDialogTimes = 0
    private var requestPermissionTimes = 0
    private var continueInstallGifTimes = 0
    private var installGifTimes = 0

    /**
     * Becomes true once the unknown-sources settings screen has been opened; requestInstall then
     * installs straight away under the direct-install guide, and startMirror only goes on for
     * isWeChat while it is true.
     */
    private var waitingUnknownSources = false

    /**
     * -1 means no icon chosen; it is passed to producer.produce and also selects the GIF in
     * showInstallGifDialog.
     */
    private var appIconRes = -1
    /**
     * When not empty, replaces the generated default label in produceApk.
     */
    private var customLabel: String? = null
    /**
     * When true, produceApk passes 0 instead of R.drawable.i2.
     */
    private var noBadge = false
    private var isWeChat = false

    /**
     * The two request codes tell onActivityResult whether the user came back from the
     * install-permission settings screen or from the launched mirror.
     */
    companion object {
        const val REQUEST_CODE_INSTALL = 100
        const val REQUEST_CODE_LAUNCH = 101
    }

    fun isMirrorReady() = mirrorReady

    fun setInstallTimes(installTimes: Int) {
        this.installTimes = installTimes
    }

    fun getInstallTimes() = installTimes

    fun setRequestDialogTimes(requestDialogTimes: Int) {
        this.requestDialogTimes = requestDialogTimes
    }

    fun getRequestDialogTimes() = requestDialogTimes

    fun setRequestPermissionTimes(requestPermissionTimes: Int) {
        this.requestPermissionTimes = requestPermissionTimes
    }

    fun getRequestPermissionTimes() = requestPermissionTimes

    fun setContinueInstallGifTimes(times: Int) {
        this.continueInstallGifTimes = times
    }

    fun getContinueInstallGifTimes() = continueInstallGifTimes

    fun setInstallGifTimes(installGifTimes: Int) {
        this.installGifTimes = installGifTimes
    }

    fun getInstallGifTimes() = installGifTimes

    fun setWaitingUnknownSources(waitingUnknownSources: Boolean) {
        this.waitingUnknownSources = waitingUnknownSources
    }

    fun isWaitingUnknownSources() = waitingUnknownSources

    fun setAppIconRes(appIconRes: Int) {
        this.appIconRes = appIconRes
    }

    fun getAppIconRes() = appIconRes

    fun setCustomLabel(customLabel: String?) {
        this.customLabel = customLabel
    }

    fun setNoBadge(noBadge: Boolean) {
        this.noBadge = noBadge
    }

    fun setWeChat(weChat: Boolean) {
        isWeChat = weChat
    }

    fun isWeChat() = isWeChat

    fun getPackageInfo() = pkgInfo

    fun setPkgName(pkgName: String?) {
        this.pkgName = pkgName
    }

    fun getPkgName() = pkgName

    /**
     * Writes the field declared further down; handleAppInfo overwrites it from the "uid" extra,
     * which defaults to 0.
     */
    fun setUid(uid: Int) {
        this.uid = uid
    }

    fun setIconFile(iconFile: File?) {
        this.iconFile = iconFile
    }

    fun getIconFile() = iconFile

    fun getActivity() = activity

    /**
     * 启动独立分身过程
     */
    fun startMirror(intent: Intent, runnable: Runnable) {
        // Must run first: isWeChat, forLaunch, hasObb, uid and pkgInfo all come from the Intent
        // here.
        handleAppInfo(intent)
        // TextUtils.equals accepts null, so a missing pkgName extra just gives false here.
        isWeChat = TextUtils.equals(pkgName, "com.tencent.mm")
        // Only fills the icon when the host has not already set one with setAppIconRes.
        if (isWeChat && appIconRes == -1) {
            appIconRes = R.drawable.gb
        }

        // Registered before any launch can happen; when it fires under forLaunch, the ad
        // controller is shown and the activity finished 100 ms later on the shared handler, which
        // onDestroy clears.
        MirrorHelper.setMirrorLaunchCallBack {
            Log.d(TAG, "onCreate: setMirrorLaunchCallBack forLaunch = $forLaunch")
            hasAutoLaunchApp = true
            if (forLaunch) {
                handler.postDelayed({
                    AdController.getInstance().setPending(false).show()
                    Log.d(TAG, "onCreate: setMirrorLaunchCallBack finish")
                    activity.finish()
                }, 100)
            }
        }

        // The mirror's own package name comes from Producer.getAlonePkgName(pkgName, uid); if it
        // has no launch intent the activity just finishes, and pkgName!! throws when the extra was
        // missing.
        if (forLaunch) {
            val packageName = Producer.getAlonePkgName(pkgName, uid)
            val launchIntent = application!!.packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                autoLaunchApp(launchIntent, activity, pkgName!!, uid)
            } else {
                activity.finish()
            }
        } else {
            // 上报界面onCreate事件
            BiReport.create()
                .putKey("da_activity", getUiName())
                .putKey("da_pkg", pkgInfo?.packageName)
                .putKey("da_uid", uid)
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event")

            // For isWeChat with no settings visit pending, nothing is produced here and runnable
            // is not run.
            if (isWeChat && !waitingUnknownSources) {
                return
            } else {
                // Without an OBB file production starts at once and runnable runs on success; with
                // one, storage permission comes first, and handleStoragePermission is called
                // without runnable.
                if (!hasObb) {
                    startProduce(runnable)
                    return
                } else {
                    handleStoragePermission()
                    return
                }
            }
        }
    }

    /**
     * After installProducer starts an install, the next resume means the installer screen has
     * closed, so this checks whether the target package is now present and either opens it or
     * reports a cancelled install.
     */
    fun onResume(runnable: Runnable?) {
        resumed = true
        Log.d(TAG, "onResume: startInstall = $startInstall, $installStartTime")
        if (startInstall && installStartTime > 0 && producer != null) {
            // A resume less than 1000 ms after the install started is dropped and the flags kept,
            // so a later resume is still checked; install at t=5000 ms, resume at 5600 ms gives
            // 600 < 1000 and returns, while a resume at 9000 ms goes on.
            if (abs(System.currentTimeMillis() - installStartTime) < 1000) {
                Log.e(TAG, "onResume: 授权安装权限回来发起安装瞬间的resume，过滤掉这种场景")
                return
            }
            startInstall = false
            installStartTime = 0
            // getPackageInfoOf returns null here when the target package is absent, which the code
            // reads as the user cancelling the install.
            val target = getPackageInfoOf(producer!!.targetPackageName)
            Log.d(TAG, "onResume: target = $target, replace = $replaceMode")
            if (target != null) {
                // In replace mode the install just ends the activity; otherwise the freshly
                // installed target is opened through autoLaunchApp.
                if (!replaceMode) {
                    val intent = application!!.packageManager.getLaunchIntentForPackage(producer!!.targetPackageName)
                    autoLaunchApp(intent, activity, producer?.packageName!!, uid)
                } else {
                    activity.finish()
                }
            } else {
                // Under the direct-install guide a GIF dialog offers another try: type 1
                // reinstalls when the permission is held, type 0 sends the user to settings; the
                // toast and report below run either way.
                if (GlobalConfig.isDirectInstallGuide(activity)) {
                    var hasPermission = true
                    // Before Android O there is no per-app install permission, so hasPermission
                    // stays true there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        hasPermission = application!!.packageManager.canRequestPackageInstalls()
                    }
                    showInstallGifDialog(activity, if (hasPermission) 1 else 0, pkgInfo?.packageName, uid) {
                        if (hasPermission) {
                            installProducer(producer)
                        } else {
                            requestPermissionTimes++
                            requestInstallRetry()
                        }
                    }
                }
                Toast.makeText(activity, "检测到您未安装，如需重新安装请点击安装按钮！", Toast.LENGTH_SHORT).show()
                BiReport.create()
                    .putKey("da_pkg", pkgInfo?.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "添加独立分身失败-用户取消安装")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "独立分身")
                    .putKey("da_install_times", installTimes)
                    .apply("da_launch_app")
            }
        }
    }

    /**
     * Clearing resumed keeps the package-added listener from opening the mirror while the activity
     * is in the background.
     */
    fun onPause() {
        resumed = false
        Log.d(TAG, "onPause: ")
    }

    fun getPackageName2() = pkgInfo?.packageName

    fun getUid() = uid

    /**
     * -1 until startMirror runs; produceApk uses it for the label number, and every report sends
     * it as da_uid.
     */
    private var uid = -1

    /**
     * 申请存储权限
     */
    fun handleStoragePermission(onSuccess: Runnable? = null, onFail: Runnable? = null) {
        // Already granted goes straight to startProduce(onSuccess); otherwise a hint dialog is
        // shown whose decline button reports failure and runs onFail, and whose accept button
        // starts the system request.
        var granted = GlobalConfig.hasExternalStorage(activity, false)
        Log.d(TAG, "handleStoragePermisson: $granted")
        if (!granted) {
            // 上报存储权限提示弹窗曝光事件
            BiReport.create()
                .putKey("da_activity", getUiName())
                .putKey("da_dialog", "${getUiName()}-存储权限提示申请弹窗")
                .putKey("da_pkg", pkgInfo?.packageName)
                .putKey("da_uid", uid)
                .apply("da_dialog_exposure")

            var message = activity.getString(R.string.request_media_for_mirror)
            PermissionRequester.showPermissionHintDialog(
                activity, message,
                {
                    // 上报存储权限提示弹窗点击事件
                    val wontText = activity.getString(R.string.wont)
                    BiReport.create()
                        .putKey("da_activity", getUiName())
                        .putKey("da_dialog", "${getUiName()}-存储权限提示申请弹窗")
                        .putKey("da_pkg", pkgInfo?.packageName)
                        .putKey("da_uid", uid)
                        .putKey("da_view", "${getUiName()}-存储权限提示申请弹窗-${wontText}")
                        .apply("da_click")

                    // 上报分身启动事件
                    BiReport.create()
                        .putKey("da_pkg", pkgInfo?.packageName)
                        .putKey("da_uid", uid)
                        .putKey("da_launch_status", "添加独立分身失败-未授予存储权限")
                        .putKey("da_launch_position", "主界面ICON")
                        .putKey("da_app_type", "独立分身")
                        .apply("da_launch_app")

                    onFail?.run()
                },
                {
                    // 上报存储权限提示弹窗点击事件
                    BiReport.create()
                        .putKey("da_activity", getUiName())
                        .putKey("da_dialog", "${getUiName()}-存储权限提示申请弹窗")
                        .putKey("da_pkg", pkgInfo?.packageName)
                        .putKey("da_uid", uid)
                        .putKey("da_view", "${getUiName()}-存储权限提示申请弹窗-去授予")
                        .apply("da_click")

                    // Time of the accept tap, compared at denial to tell a shown system dialog
                    // from one the system skipped.
                    val start = System.currentTimeMillis()
                    var statusDialog =
                        PermissionRequester.createTipView(activity, R.array.write_external_storage)

                    // Request code 4 is passed; results come back through
                    // onRequestPermissionsResult, which calls PermissionRequester.pendingCallback.
                    PermissionRequester.requestPermission(activity, 4, object : PermissionUtil.PermissionCallback() {

                        override fun onPermissionGranted() {
                            Log.d(TAG, "onPermissionGranted: ")
                            PermissionRequester.dismissTipView(statusDialog)
                            // Only a grant starts production; a denial dismisses the tip and calls
                            // neither onSuccess nor onFail.
                            startProduce(onSuccess)
                        }

                        override fun onPermissionDenied() {
                            Log.d(TAG, "onPermissionDenied: ")
                            val diffTime = abs(System.currentTimeMillis() - start)
                            var showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            Log.d(TAG, "handleStoragePermisson onClickRight: showRequestPermissionRationale = $showRequestPermissionRationale, diffTime = $diffTime")
                            // A denial with no rationale within 1000 ms means the system returned
                            // without asking, so the app's settings page is opened; denied 300 ms
                            // after the tap with rationale false opens settings, denied after 4000
                            // ms only dismisses the tip.
                            if (!showRequestPermissionRationale && diffTime <= 1000) {
                                var intent = IntentUtil.getAppSettingsIntent(getActivity().packageName)
                                if (intent != null) {
                                    getActivity().startActivity(intent)
                                }
                            }
                            PermissionRequester.dismissTipView(statusDialog)
                        }
                    })
                    PermissionRequester.showTipView(activity, statusDialog)
                }
            )
        } else {
            startProduce(onSuccess)
        }
    }

    /**
     * With no pkgInfo it returns silently and neither runnable runs; otherwise it reports the
     * start and moves the heavy work off the calling thread through AsyncRunner.execute.
     */
    fun startProduce(successRunnable: Runnable? = null, alreadyInstallRunnable: Runnable? = null) {
        if (pkgInfo == null) {
            return
        }
        BiReport.create()
            .putKey("da_pkg", pkgInfo?.packageName)
            .putKey("da_uid", uid)
            .putKey("da_launch_status", "开始制作分身")
            .putKey("da_launch_position", "主界面ICON")
            .putKey("da_app_type", "独立分身")
            .apply("da_launch_app")
        AsyncRunner.execute {
            produceApk(successRunnable, alreadyInstallRunnable)
        }
    }

    /**
     * Builds the icon, label and ABI, calls producer.produce, and posts the outcome back with
     * AsyncRunner.runOnMainThread before touching any UI.
     */
    private fun produceApk(successRunnable: Runnable?, alreadyInstallRunnable: Runnable?) {
        Log.d(TAG, "produceApk: fake = $isFake, m = $isWeChat")
        try {
            // The icon is only fetched when not fake, not isWeChat and not already given through
            // setIconFile; get() on the submitted load waits for it to finish.
            if (!isFake && !isWeChat && iconFile == null) {
                iconFile = GlideLoader.with(GlobalConfig.getApplication()).asFile().load(pkgInfo).error(R.drawable.gb).submit().get()
            }
            Log.d(TAG, "produceApk: icon = $iconFile")
            val pm = GlobalConfig.getApplication().packageManager
            val label = GameUtil.loadLabel(pkgInfo!!.applicationInfo, pm)
            producer = ProducerManager.getInstance().getProducer(pkgInfo!!.packageName)
            // Copies the field so the label and the produce call use one value.
            val uid = this.uid
            // The number after the label is uid + 1 for a positive uid and "1" otherwise: uid 2
            // gives 3, uid 0 or -1 gives 1.
            var defLabel = "$label${activity.getString(R.string.app_independent)}${if (uid > 0) "${uid + 1}" else "1"}"
            if (!TextUtils.isEmpty(customLabel)) {
                defLabel = customLabel!!
            }

            // If getProducer returned null this call is skipped, the success report still goes
            // out, and requestInstall then returns early on the null producer.
            producer?.produce(iconFile, appIconRes, if (!noBadge) R.drawable.i2 else 0, defLabel, label, uid, getAbi(), hasObb)

            BiReport.create()
                .putKey("da_pkg", pkgInfo?.packageName)
                .putKey("da_uid", this.uid)
                .putKey("da_launch_status", "制作分身成功")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "独立分身")
                .apply("da_launch_app")

            // successRunnable runs first, then install is requested with alreadyInstallRunnable as
            // its parameter.
            AsyncRunner.runOnMainThread {
                successRunnable?.run()
                requestInstall(alreadyInstallRunnable)
            }
        } catch (throwable: Throwable) {
            Log.d(TAG, "performExecute: has exception = ${throwable.message}")
            BiReport.create()
                .putKey("da_pkg", pkgInfo?.packageName)
                .putKey("da_uid", this.uid)
                .putKey("da_launch_status", "添加独立分身失败-生成分身异常")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "独立分身")
                .putKey("da_exception_detial", throwable.message)
                .apply("da_launch_app")
            throwable.printStackTrace()
            AsyncRunner.runOnMainThread {
                Toast.makeText(activity, "制作分身失败", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
    }

    /**
     * Returns the ABI string from getAbiName, logging it; IOException from resolving the path is
     * passed on, and produceApk catches it.
     */
    @Throws(IOException::class)
    fun getAbi(): String {
        val abiName = getAbiName()
        Log.e(TAG, "getAbiName: $abiName")
        return abiName
    }

    /**
     * Resolves the native library dir with canonicalFile, following links, then matches its last
     * name part: "arm64" gives arm64-v8a, "arm" gives armeabi-v7a, "x86_64" gives x86_64, and any
     * other name without "arm" or "64" gives x86.
     */
    @Throws(IOException::class)
    private fun getAbiName(): String {
        val nativeLibraryDir: String = GameUtil.getNativeLibraryDir(pkgInfo)
        val dir = File(nativeLibraryDir)
        var realName = dir.canonicalFile.name
        return if (realName.contains("arm")) {
            if (realName.contains("64")) "arm64-v8a" else "armeabi-v7a"
        } else {
            if (realName.contains("64")) "x86_64" else "x86"
        }
    }

    /**
     * Decides how installing starts: directly before Android O or when the permission is held;
     * under the direct-install guide by opening settings, or by installing at once after a
     * settings visit; otherwise through a dialog explaining the permission.
     */
    fun requestInstall(onFail: Runnable?) {
        Log.d(TAG, "requestInstallWrapper: $waitingUnknownSources, $producer")
        if (producer == null) {
            Log.e(TAG, "requestInstallWrapper: producer is null")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canRequestPackageInstalls = application!!.packageManager!!.canRequestPackageInstalls()
            Log.d(TAG, "requestInstallWrapper: canRequestPackageInstalls=$canRequestPackageInstalls")

            if (canRequestPackageInstalls) {
                //8.0以上且跳转开关被打开则直接安装
                BiReport.create()
                    .putKey("da_pkg", pkgInfo?.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "授予安装应用权限-已授予")
                    .putKey("da_app_type", "独立分身")
                    .putKey("da_request_permission_times", requestPermissionTimes)
                    .apply("da_launch_app")
                installProducer(producer)
            } else {
                // waitingUnknownSources is cleared before installing, so the next call without
                // permission opens settings again and counts another request.
                if (GlobalConfig.isDirectInstallGuide(activity)) {
                    if (waitingUnknownSources) {
                        waitingUnknownSources = false
                        installProducer(producer)
                    } else {
                        requestPermissionTimes++
                        requestInstallRetry()
                    }
                } else {
                    val wontText = activity.getString(R.string.wont)
                    // The dialog is cancelable, and the back-key listener below returns false, so
                    // Back is reported and then still handled by the dialog.
                    permissionDialog = DialogUtil.DialogBuilder()
                        .setCancelable(true)
                        .setTitle(activity.getString(R.string.hint))
                        .setMessage(activity.getString(R.string.dialog_permission_install_content))
                        .setLeftText(wontText)
                        .setRightText(activity.getString(R.string.permission_go_03))
                        .setClickListener(object : DialogUtil.DialogClickListener {
                            // The accept button counts a request and opens settings; the dialog
                            // stays open until onActivityResult dismisses it.
                            override fun onClickRight(dialog: Dialog) {
                                // 上报允许安装应用权限申请弹窗点击事件
                                setRequestPermissionTimes(getRequestPermissionTimes() + 1)
                                BiReport.create()
                                    .putKey("da_activity", getUiName())
                                    .putKey("da_dialog", "${getUiName()}-允许安装应用权限申请弹窗")
                                    .putKey("da_pkg", getPackageInfo()?.packageName)
                                    .putKey("da_uid", getUid())
                                    .putKey("da_view", "同意授权")
                                    .putKey("da_request_dialog_times", getRequestDialogTimes())
                                    .putKey("da_request_permission_times", getRequestPermissionTimes())
                                    .apply("da_click")
                                requestInstallRetry()
                            }

                            override fun onClickLeft(dialog: Dialog) {
                                dialog.dismiss()
                                BiReport.create()
                                    .putKey("da_activity", getUiName())
                                    .putKey("da_dialog", "${getUiName()}-允许安装应用权限申请弹窗")
                                    .putKey("da_pkg", getPackageInfo()?.packageName)
                                    .putKey("da_uid", getUid())
                                    .putKey("da_view", "${getUiName()}-允许安装应用权限申请弹窗-${wontText}")
                                    .putKey("da_request_dialog_times", getRequestDialogTimes())
                                    .apply("da_click")

                                // 上报分身启动事件
                                BiReport.create()
                                    .putKey("da_pkg", getPackageInfo()?.packageName)
                                    .putKey("da_uid", getUid())
                                    .putKey("da_launch_status", "添加独立分身失败-未授予安装应用权限")
                                    .putKey("da_launch_position", "主界面ICON")
                                    .putKey("da_app_type", "独立分身")
                                    .putKey("da_request_dialog_times", getRequestDialogTimes())
                                    .apply("da_launch_app")
                            }
                        }).build(activity)

                    permissionDialog?.setCanceledOnTouchOutside(false)
                    permissionDialog?.setOnKeyListener { dialog, keyCode, event ->
                        // 上报允许安装应用权限申请弹窗点击事件
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                            BiReport.create()
                                .putKey("da_activity", uiName)
                                .putKey("da_dialog", "${uiName}-允许安装应用权限申请弹窗")
                                .putKey("da_view", "${uiName}-允许安装应用权限申请弹窗-Back键")
                                .putKey("da_uid", uid)
                                .putKey("da_pkg", pkgInfo?.packageName)
                                .putKey("da_request_dialog_times", requestDialogTimes)
                                .apply("da_click")
                        }
                        return@setOnKeyListener false
                    }
                    DialogHelper.show(permissionDialog)
                    // Counted after showing, so the exposure report carries this showing; the
                    // click reports read the count at click time through the getter.
                    requestDialogTimes++

                    // 上报允许安装应用权限申请弹窗曝光事件
                    BiReport.create()
                        .putKey("da_activity", getUiName())
                        .putKey("da_dialog", "${getUiName()}-允许安装应用权限申请弹窗")
                        .putKey("da_pkg", pkgInfo?.packageName)
                        .putKey("da_uid", uid)
                        .putKey("da_request_dialog_times", requestDialogTimes)
                        .apply("da_dialog_exposure")
                }
            }
        } else {
            installProducer(producer)
        }
    }

    /**
     * Only acts on Android O and above: it opens the unknown-sources screen for this app with
     * REQUEST_CODE_INSTALL and sets waitingUnknownSources only if the start did not throw; on any
     * exception it tries installing directly.
     */
    fun requestInstallRetry() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                var uri = Uri.parse("package:" + activity.packageName)
                var intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                activity.startActivityForResult(intent, REQUEST_CODE_INSTALL)
                waitingUnknownSources = true
            } catch (e: Exception) {
                e.printStackTrace()
                installProducer(producer)
            }

        }
    }

    private fun getUiName() = uiName

    /**
     * Only the first grant result decides, and requestCode is not checked; the pending callback is
     * cleared after one call, and an empty result array leaves it in place.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && PermissionRequester.pendingCallback != null) {
            Log.d(TAG, "onRequestPermissionsResult: $requestCode, ${grantResults[0]}")
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.pendingCallback?.onPermissionGranted()
            } else {
                PermissionRequester.pendingCallback?.onPermissionDenied()
            }
            PermissionRequester.pendingCallback = null
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult: requestCode = $requestCode, resultCode = $resultCode, data = $data, hasAutoLaunchApp = $hasAutoLaunchApp, forLaunch = $forLaunch, launchPkgName = $launchPkgName, launchUid = $launchUid")
        when (requestCode) {
            // Back from the settings screen: with the permission, or under the direct-install
            // guide even without it, the dialog is dismissed and the install starts; below Android
            // O nothing happens.
            REQUEST_CODE_INSTALL -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    var hasPermission = application!!.packageManager.canRequestPackageInstalls()
                    Log.d(TAG, "onActivityResult: canRequestPackageInstalls = $hasPermission")
                    BiReport.create()
                        .putKey("da_pkg", pkgInfo?.packageName)
                        .putKey("da_uid", uid)
                        .putKey("da_launch_status", if (hasPermission) "授予安装应用权限-成功" else "授予安装应用权限-失败")
                        .putKey("da_app_type", "独立分身")
                        .putKey("da_request_permission_times", requestPermissionTimes)
                        .apply("da_launch_app")
                    if (hasPermission || GlobalConfig.isDirectInstallGuide(activity)) {
                        permissionDialog?.dismiss()
                        installProducer(producer)
                        // waitingUnknownSources is only cleared when there was a producer to
                        // install.
                        if (producer != null) {
                            waitingUnknownSources = false
                        }
                    }
                }
            }
            REQUEST_CODE_LAUNCH -> {
                var diffTime = abs(System.currentTimeMillis() - lastAutoLaunchTime)
                Log.d(TAG, "onActivityResult: requestCode = 101, $resultCode, hasAutoLaunchApp = $hasAutoLaunchApp, diffTime = $diffTime")
                // A cancel within 300 ms of the launch request is ignored and hasOnActivityResult
                // stays false, so the 10-second fallback can still finish; a cancel after 120 ms
                // is dropped, one after 2000 ms is handled.
                if (resultCode == Activity.RESULT_CANCELED && diffTime < 300) {
                    Log.e(TAG, "onActivityResult: 部分机型关联启动后，实际能启动成功但是立马会返回取消，过滤掉这种场景")
                    return
                }
                hasOnActivityResult = true
                // When the mirror's launch callback already fired, no report is sent; the activity
                // only finishes here for forLaunch, and onStop handles the rest.
                if (hasAutoLaunchApp) {
                    if (forLaunch) {
                        Log.d(TAG, "onActivityResult: finish")
                        activity.finish()
                    }
                    return
                }
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(activity, "启动微信分身失败，请点击\"打开\"", Toast.LENGTH_SHORT).show()
                    AdController.getInstance().setPending(false).show()
                }
                // 上报独立引擎交互事件
                BiReport.create()
                    .putKey("da_pkg", launchPkgName)
                    .putKey("da_uid", launchUid)
                    .putKey("da_launch_status", if (resultCode == Activity.RESULT_OK) "和独立引擎交互_打开" else "和独立引擎交互_取消")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_ad_app_is_foreground", AdStateHelper.isAdAppForeground())
                    .putKey("da_app_type", "独立分身")
                    .apply("da_launch_app")
                Log.d(TAG, "onActivityResult: finish")
                activity.finish()
            }
        }
    }

    /**
     * Does nothing, with no report and no flags, unless the producer's apkFile exists on disk.
     */
    private fun installProducer(producer: Producer?) {
        Log.d(TAG, "requestInstall: $producer")
        when {
            producer != null && producer.apkFile != null && producer.apkFile.exists() -> {
                // Registered before the install starts so the add or replace broadcast is not
                // missed; broadcasts for other packages leave it in place, and it is only removed
                // once the target has a launch intent.
                ReportReceiver.setPackageChangeListener { context, action, packageName ->
                    if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) ||
                        TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)
                    ) {
                        Log.d(
                            TAG,
                            "requestInstall: setPackageChange=$context, $packageName, ${producer.targetPackageName}, ${producer.packageName}, resumeStatus=${resumed}"
                        )
                        if (TextUtils.equals(packageName, producer.targetPackageName)) {
                            var launchIntent = context.packageManager.getLaunchIntentForPackage(producer.targetPackageName)
                            Log.d(TAG, "requestInstall: launchIntentForPackage=$launchIntent")
                            if (launchIntent != null) {
                                // 上报分身启动事件
                                BiReport.create()
                                    .putKey("da_pkg", producer.packageName)
                                    .putKey("da_uid", uid)
                                    .putKey("da_launch_status", "添加分身成功")
                                    .putKey("da_launch_position", "主界面ICON")
                                    .putKey("da_app_type", "独立分身")
                                    .putKey("da_ad_app_is_foreground", AdStateHelper.isAdAppForeground())
                                    .putKey("da_install_times", installTimes)
                                    .apply("da_launch_app")

                                // Opens the new package only when the user is still on this screen
                                // and not in replace mode.
                                if (!replaceMode && resumed) {
                                    autoLaunchApp(launchIntent, activity, producer.packageName!!, uid)
                                }
                                ReportReceiver.setPackageChangeListener(null)
                            }
                        }
                    }
                }

                var hasPermission = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hasPermission = application!!.packageManager.canRequestPackageInstalls()
                }
                //BI上报
                BiReport.create()
                    .putKey("da_pkg", producer.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "分身发起安装")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "独立分身")
                    .putKey("da_install_times", ++installTimes)
                    .putKey("da_request_permission_times", requestPermissionTimes)
                    .putKey("da_has_install_permission", if (hasPermission) 1 else 0)
                    .apply("da_launch_app")
                ApkInstaller.install(GlobalConfig.getApplication(), producer.apkFile)
                // Set after the install call so that onResume can ignore the resume that follows
                // within 1000 ms and check the next one.
                installStartTime = System.currentTimeMillis()
                startInstall = true
            }
        }
    }

    /**
     * Refuses a null intent, an empty package name, or any call after the first launch or after
     * the mirror signalled its own launch.
     */
    fun autoLaunchApp(intent: Intent?, context: Activity, packageName: String, uid: Int) {
        Log.d(TAG, "autoLaunchApp: $intent, $packageName, $uid, $hasAutoLaunchApp")
        if (intent == null || TextUtils.isEmpty(packageName) || autoLaunched || hasAutoLaunchApp) {
            Log.e(TAG, "autoLaunchApp: error params")
            return
        }
        AloneManager.createMirrorIntent(
            context, packageName, uid, 2, intent
        )
        // The flags are set before starting, so the listener and onResume cannot trigger a second
        // launch even if the start below throws.
        autoLaunched = true
        launchPkgName = packageName
        launchUid = uid
        // The "start launching" report is only sent for a launch that followed production, not for
        // forLaunch.
        if (!forLaunch) {
            // 上报分身启动事件
            BiReport.create()
                .putKey("da_pkg", packageName)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "开始启动应用")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_ad_app_is_foreground", AdStateHelper.isAdAppForeground())
                .putKey("da_install_times", installTimes)
                .putKey("da_app_type", "独立分身")
                .apply("da_launch_app")
        }
        try {
            // 上报调用独立引擎事件
            BiReport.create()
                .putKey("da_pkg", packageName)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "和独立引擎交互")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_ad_app_is_foreground", AdStateHelper.isAdAppForeground())
                .putKey("da_install_times", installTimes)
                .putKey("da_app_type", "独立分身")
                .apply("da_launch_app")
            // Recorded just before the request so the 300 ms cancel filter in onActivityResult
            // measures from here.
            lastAutoLaunchTime = System.currentTimeMillis()
            context.startActivityForResult(intent, REQUEST_CODE_LAUNCH)
            //启动后一定时间内仍未回调onActivityResult，则自动关闭
            handler.postDelayed({
                Log.d(TAG, "autoLaunchApp: post delay 10s hasOnActivityResult = $hasOnActivityResult")
                if (!hasOnActivityResult) {
                    Log.d(TAG, "autoLaunchApp: finish")
                    AdController.getInstance().setPending(false).show()
                    context.finish()
                }
            }, 10 * 1000)
        } catch (e: Exception) {
            Log.e(TAG, "autoLaunchApp: has exception = ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Main-looper handler shared by every delayed finish, so onDestroy can cancel all of them with
     * one call; it is set at construction, before any method can post to it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reads every extra the flow depends on; uid defaults to 0 here, replacing the field's -1.
     */
    private fun handleAppInfo(intent: Intent) {
        pkgInfo = intent.getParcelableExtra("mirror")
        var hasObbFile = false
        replaceMode = intent.getBooleanExtra("replace", false)
        if (replaceMode) {
            val titleView = activity.findViewById<TextView>(R.id.title)
            titleView?.text = "更新分身"
        }
        isFake = intent.getBooleanExtra("is_fake", false)
        pkgName = intent.getStringExtra("pkgName")
        uid = intent.getIntExtra("uid", 0)
        forLaunch = intent.getBooleanExtra("for_launch", false)
        // OBB detection only runs when producing; any exception, including a null pkgInfo, is
        // logged and leaves hasObb false, as does a null obbDir.
        if (!forLaunch) {
            try {
                if (GlobalConfig.getApplication().obbDir != null) {
                    // 将本应用的obb目录替换为目标应用的obb目录
                    val obbDir = GlobalConfig.getApplication().obbDir.absolutePath
                        .replace(GlobalConfig.getApplication().packageName, pkgInfo!!.packageName)
                    val obbName = "main." + pkgInfo!!.versionCode + "." + pkgInfo!!.packageName + ".obb"
                    if (!File(obbDir, obbName).exists()) {
                        // One hard-coded package counts as having an OBB even when the file is
                        // absent.
                        if (TextUtils.equals(pkgInfo!!.packageName, "com.tencent.tmgp.pubgmhd")) {
                            hasObbFile = true
                        }
                    } else {
                        hasObbFile = true
                    }
                    hasObb = hasObbFile
                    Log.d(TAG, "handleAppInfo: obbDir = $obbDir, hasObb = $hasObb")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.d(TAG, "handleAppInfo: $pkgInfo, $replaceMode, uid=$uid, fake=$isFake, launch=$forLaunch")
    }

    /**
     * Type 1 means the permission is held and prompts to continue installing; type 0 explains the
     * install permission; the confirm button runs onClickRight, while cancel and Back only report
     * and close.
     */
    private fun showInstallGifDialog(context: Context, dialogType: Int, pkgName: String?, uid: Int, onClickRight: Runnable) {
        var dialog = DialogUtil.createDialog(context, R.layout.ai)
        // This local uiName hides the field, taking the page name from a PageNameProvider context
        // instead.
        var uiName = if (context is PageNameProvider) context.getPageName() else "制作分身界面"
        var dialogName = if (dialogType == 1) "$uiName-继续安装提醒GIF弹窗" else "$uiName-应用安装权限提醒GIF弹窗"
        // Pre-incremented, so the first showing of each type reports 1.
        var dialogTimes = if (dialogType == 1) ++continueInstallGifTimes else ++installGifTimes
        var ivGif = dialog.findViewById<ImageView>(R.id.iv_gif)
        var tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        var tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        var btnCancel = dialog.findViewById<TextView>(R.id.btn_left)
        btnCancel.setOnClickListener {
            BiReport.create()
                .putKey("da_activity", uiName)
                .putKey("da_dialog", dialogName)
                .putKey("da_view", "$dialogName-取消")
                .putKey("da_pkg", pkgName)
                .putKey("da_uid", uid)
                .putKey("da_request_dialog_times", dialogTimes)
                .apply("da_click")
            dialog.dismiss()
        }
        var btnConfirm = dialog.findViewById<TextView>(R.id.btn_right)
        Log.d(TAG, "showGifForInstallDialog: dialogType=$dialogType，Build.MANUFACTURER=${Build.MANUFACTURER.lowercase()}")
        when (dialogType) {
            0 -> {
                GlideLoader.with(context).load("https://static.example/app_img/117/1725946826106985.gif").into(ivGif)
                tvTitle.text = context.getString(R.string.install_permission_title)
                tvContent.text = context.getString(R.string.install_permission_desc)
                btnConfirm.text = context.getString(R.string.to_open_permission_install)
            }
            1 -> {
                tvTitle.text = context.getString(R.string.continue_install_title)
                tvContent.text = context.getString(R.string.continue_install_desc)
                btnConfirm.text = context.getString(R.string.continue_install)
                var url: String? = null
                // The continue-install GIF is picked by lowercased device manufacturer and by
                // whether appIconRes is R.drawable.icon, R.drawable.gb or anything else.
                when (Build.MANUFACTURER.lowercase()) {
                    "huawei" -> {
                        url = when (appIconRes) {
                            R.drawable.icon -> "https://static.example/app_img/145/1729578351194017.gif"
                            R.drawable.gb -> "https://static.example/app_img/150/1729578412885057.gif"
                            else -> "https://static.example/app_img/220/1739757739996098.gif"
                        }
                    }
                    "xiaomi" -> {
                        url = when (appIconRes) {
                            R.drawable.icon -> "https://static.example/app_img/147/1729578375670683.gif"
                            R.drawable.gb -> "https://static.example/app_img/152/1729578436417291.gif"
                            else -> "https://static.example/app_img/223/1739757810614215.gif"
                        }
                    }
                    "oppo" -> {
                        url = when (appIconRes) {
                            R.drawable.icon -> "https://static.example/app_img/143/1729578314851401.gif"
                            R.drawable.gb -> "https://static.example/app_img/148/1729578391952009.gif"
                            else -> "https://static.example/app_img/221/1739757763482662.gif"
                        }
                    }
                    "vivo" -> {
                        url = when (appIconRes) {
                            R.drawable.icon -> "https://static.example/app_img/144/1729578336808971.gif"
                            R.drawable.gb -> "https://static.example/app_img/149/1729578401542553.gif"
                            else -> "https://static.example/app_img/222/1739757788883472.gif"
                        }
                    }
                    else -> {
                        url = when (appIconRes) {
                            R.drawable.icon -> "https://static.example/app_img/146/1729578364569441.gif"
                            R.drawable.gb -> "https://static.example/app_img/151/1729578423377542.gif"
                            else -> "https://static.example/app_img/219/1739757445927953.gif"
                        }
                    }
                }
                GlideLoader.with(context).load(url).into(ivGif)
            }
        }
        // The report is sent with the button's current text, which depends on dialogType.
        btnConfirm.setOnClickListener {
            dialog.dismiss()
            BiReport.create()
                .putKey("da_activity", uiName)
                .putKey("da_dialog", dialogName)
                .putKey("da_view", "$dialogName-${btnConfirm.text}")
                .putKey("da_pkg", pkgName)
                .putKey("da_uid", uid)
                .putKey("da_request_dialog_times", dialogTimes)
                .apply("da_click")
            onClickRight.run()
        }
        dialog.setCanceledOnTouchOutside(false)
        // Returning false lets the dialog handle Back itself after the report.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            // 上报GIF弹窗返回键点击事件
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                BiReport.create()
                    .putKey("da_activity", uiName)
                    .putKey("da_dialog", dialogName)
                    .putKey("da_view", "$dialogName-Back键")
                    .putKey("da_uid", uid)
                    .putKey("da_pkg", pkgName)
                    .putKey("da_request_dialog_times", dialogTimes)
                    .apply("da_click")
            }
            return@setOnKeyListener false
        }
        DialogHelper.show(dialog)
        BiReport.create()
            .putKey("da_activity", uiName)
            .putKey("da_dialog", dialogName)
            .putKey("da_pkg", pkgName)
            .putKey("da_uid", uid)
            .putKey("da_request_dialog_times", dialogTimes)
            .apply("da_dialog_exposure")
    }

    /**
     * onResume treats a null result as the target not being installed.
     */
    private fun getPackageInfoOf(packageName: String?): PackageInfo? {
        return PackageInfoUtil.getPackageInfo(GlobalConfig.getApplication(), packageName, true)
    }

    /**
     * Clearing the global callbacks and all posted work stops a delayed finish, ad or install
     * listener from acting on a destroyed activity.
     */
    fun onDestroy() {
        MirrorHelper.setMirrorLaunchCallBack(null)
        ReportReceiver.setPackageChangeListener(null)
        handler.removeCallbacksAndMessages(null)
        Log.d(TAG, "onDestroy: ")
    }

    /**
     * Once the mirror has signalled its launch, leaving the foreground finishes this activity.
     */
    fun onStop() {
        Log.d(TAG, "onStop: hasAutoLaunchApp = $hasAutoLaunchApp")
        if (hasAutoLaunchApp) {
            activity.finish()
        }
    }
}
