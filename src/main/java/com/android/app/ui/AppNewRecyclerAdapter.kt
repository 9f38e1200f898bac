/*
 * Shows a grid of added apps followed by game entries, padded with placeholders, and turns taps
 * into a launch pipeline. A tap on an app passes a fast-click guard, install-state checks, a VIP
 * or trial gate and an optional install-type chooser before reaching launchByType. launchByType
 * routes by install type either to AppLaunchGate plus checkAndLaunch or to the mirror launcher.
 * setAppList and setGameList feed appList and gameList, and refresh rebuilds the whole data list
 * from them. Long presses open a popup whose uninstall path gives RemoveAppCallback the live
 * appList to edit.
 */
package com.android.app.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.android.app.alone.AloneManager
import com.android.app.bean.AppListItem
import com.android.app.bean.GameListItem
import com.android.app.cloud.AccountUnblockDialog
import com.android.app.list.adapter.AbstractItemAdapter
import com.android.app.list.adapter.ItemViewHolder
import com.android.app.list.adapter.item.ListItem
import com.android.app.manager.AITD
import com.android.app.mirror.InstallTypeHelper
import com.android.app.mirror.ui.MirrorProducerActivity
import com.android.packages.PackageInfoUtil
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.pay.PayHelper
import com.galtenor.kxqp.util.AsyncRunner
import com.syretix.weif.R
import com.syretix.weif.AppState
import com.syretix.weif.GameInfo
import com.syretix.weif.app.platforms.ASM
import com.syretix.weif.common.SpM
import com.syretix.weif.common.cloud.CloudSwitch
import com.syretix.weif.free.FSU
import com.syretix.weif.ppp.ali.PU
import com.syretix.weif.statistic.StatisticUtil
import com.syretix.weif.swipe.GlobalConfig
import com.syretix.weif.ui.MainActivity
import com.syretix.weif.util.LogUtil
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.ad.LaunchChecker
import com.syretix.weif.ad.LaunchPermissionGuard
import com.syretix.weif.ad.TrialConfig
import com.syretix.weif.ad.TrialStatusManager
import com.syretix.weif.ad.VipTrialChecker
import com.syretix.weif.ad.PrivateModeHelper
import com.syretix.weif.ad.ToastUtil
import com.syretix.weif.ad.CustomPopupWindow
import com.syretix.weif.ad.AppLaunchGate
import com.syretix.weif.ad.UninstallAppTask
import com.syretix.weif.ad.LaunchRecorder
import com.syretix.weif.ads.interstitial.AdController
import com.syretix.weif.ads.interstitial.VipRightsDialogUtil
import com.syretix.weif.ad.interstitial.PopupActionCallback
import java.util.ArrayList

class AppNewRecyclerAdapter(val context: Context) :
    AbstractItemAdapter() {

    /**
     * Only launchByType and checkAndLaunch use this instance; ASM.startGame and ASM.startApp are
     * called on the class itself.
     */
    private val launcher = ASM(context)
    /**
     * Read only by the app-tap guard. While this is null or empty, private mode swallows app taps;
     * a non-empty list lets them through.
     */
    private var pendingApps: List<AppInfo>? = null

    fun setPendingApps(list: List<AppInfo>?) {
        this.pendingApps = list
    }

    /**
     * View types 0, 1 and 3 are the app, game and placeholder items built by buildItems. They
     * share one layout but get different holders, and any other type falls back to the base
     * adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val holder: ItemViewHolder
        when (viewType) {
            0 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.b3, parent,  false)
                holder = AppItemViewHolder(itemView)
            }

            1 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.b3, parent,  false)
                holder = SimpleItemViewHolder(itemView)
            }

            3 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.b3, parent,  false)
                holder = PlaceholderViewHolder(itemView)
            }

            else -> {
                holder = super.onCreateViewHolder(parent, viewType)
            }
        }
        // The holder's own flags decide whether taps and long presses get a handler; null clears
        // any listener on the view.
        if (holder.isClickable()) {
            holder.itemView.setOnClickListener { view -> onItemClick(holder, view) }
        } else {
            holder.itemView.setOnClickListener(null)
        }
        if (holder.isFocusable()) {
            holder.itemView.setOnLongClickListener { view -> onItemLongClick(holder, view) }
        } else {
            holder.itemView.setOnLongClickListener(null)
        }
        return holder
    }

    /**
     * The position is read at tap time, and if getItem yields null for it the tap is ignored.
     */
    private fun onItemClick(holder: ItemViewHolder, clickedView: View) {
        val item = getItem(holder.adapterPosition) ?: return
        val context = holder.itemView.context
        Log.d(TAG, "onCreateViewHolder: ${item.type}")
        if (item.type == 0) {
            //App
            val listItem = item as AppListItem
            val appInfo = listItem.getAppInfo()
            // clickTimes holds the previous and latest tap times in ms, and every tap shifts it,
            // rejected ones included. Taps at 1000, 1500 and 2100 give gaps of 500 and 600, so
            // both later taps are dropped. The array starts at zero, so the first tap passes.
            clickTimes[0] = clickTimes[1]
            clickTimes[1] = System.currentTimeMillis()
            //点击过快时，不进行响应
            if (clickTimes[1] - clickTimes[0] < 800) {
                Log.d(TAG, "onClick: use app fast click in 800ms")
                BiReport.create()
                    .putKey("da_pkg", appInfo.appPackageName)
                    .putKey("da_uid", appInfo.uid)
                    .putKey("da_launch_status", "error_无效点击")
                    .putKey("da_launch_position", "主界面ICON")
                    .apply("da_launch_app")
                return
            }
            // waitInstall values 1 and 2 each stop the launch with their own toast and report;
            // other values continue.
            if (appInfo.waitInstall == 1) {
                // 正在安装 应用
                ToastUtil.show(context, R.string.waiting_app)
                BiReport.create()
                    .putKey("da_pkg", appInfo.appPackageName)
                    .putKey("da_uid", appInfo.uid)
                    .putKey("da_launch_status", "error_waitting_install")
                    .putKey("da_launch_position", "主界面ICON")
                    .apply("da_launch_app")
                return
            }
            if (appInfo.waitInstall == 2) {
                ToastUtil.show(context, R.string.toast_adv_animation)
                BiReport.create()
                    .putKey("da_pkg", appInfo.appPackageName)
                    .putKey("da_uid", appInfo.uid)
                    .putKey("da_launch_status", "error_installing_status")
                    .putKey("da_launch_position", "主界面ICON")
                    .apply("da_launch_app")
                return
            }

            if (pendingApps == null || pendingApps!!.isEmpty()) {
                if (PrivateModeHelper.isEnabled(context)) {
                    return
                }
            }

            // startGame and the row refresh run before every gate below, so they happen even when
            // a later check stops the launch.
            ASM.startGame(context, appInfo)
            notifyItemChanged(holder.adapterPosition)

            // This package opens the account-unblock dialog and nothing further is launched.
            if (TextUtils.equals("com.mm.tencent.unblock", appInfo.appPackageName)) {
                showAccountUnblock(context)
                return
            }

            // Entries with uid above 0, for users neither VIP nor in a free trial, must clear a
            // trial check. This path returns early, so the install-type chooser below is skipped
            // and launchByType sees the stored type.
            if (appInfo.uid > 0 && !PU.isVipUser(this.context) && !PU.isInFreeTrial(this.context)) {
                val trialEnabled = TrialConfig.getInstance().isEnabled(this.context)
                LogUtil.debug(TAG, "onSingleClick: vip=" + VipTrialChecker.isVip(this.context, true))
                // With both trial switches on, VipTrialChecker decides asynchronously. Allowed
                // launches directly and denied shows the VIP dialog, and both are posted to the
                // main thread first.
                if (trialEnabled && VipTrialChecker.isAdTrialEnabled(this.context, false)) {
                    VipTrialChecker.getInstance().check(this.context, 1, object : VipTrialChecker.TrialCallback {
                        override fun onAllowed() {
                            AsyncRunner.runOnMainThread { launchByType(appInfo, clickedView) }
                        }

                        override fun onDenied() {
                            AsyncRunner.runOnMainThread { showVipTrial { launchByType(appInfo, clickedView) } }
                        }
                    })
                    return
                }
                showVipTrial { launchByType(appInfo, clickedView) }
                return
            }

            // For install type -1 the user may be asked to pick a type before launching;
            // needChoose starts true for every package except the one handled below.
            if (appInfo.appInstallType == -1) {
                var needChoose = true
                //微信最多选择一次
                if (TextUtils.equals(appInfo.appPackageName, "com.tencent.mm")) {
                    // For the special-cased package, the chooser needs uid 0 and CloudSwitch on,
                    // and appears at most once per uid.
                    needChoose = appInfo.uid == 0 && CloudSwitch.isEnabled(this.context)
                    //判断是不是要弹出最多选择一次
                    val hasShowDialog = SpM.getBoolean(this.context, "app_info",
                            "wechat_dialog_for_cloud_" + appInfo.uid, false)
                    LogUtil.debug(TAG, "createListForInstall: hasShowDialog = $hasShowDialog")
                    // The per-uid flag is written on the first click even when needChoose is
                    // already false. Turning CloudSwitch on later therefore cannot bring the
                    // chooser back for that uid.
                    if (!hasShowDialog) {
                        SpM.putBoolean(this.context,"app_info", "wechat_dialog_for_cloud_" + appInfo.uid,true)
                    } else {
                        needChoose = false
                    }
                }
                LogUtil.debug(TAG, "createListForInstall: needChoose = $needChoose")
                if (needChoose) {
                    AITD.showDialogForChose(this.context, appInfo.uid, appInfo.appPackageName, object : AITD.InstallTypeListener {
                        override fun onResult(chose: Int) {
                            // Choice 2 hands off to the main fragment without launching, and -1
                            // launches with the type unchanged. Any other value is saved on a
                            // background thread, announced with the refresh broadcast and set on
                            // appInfo at once, so launchByType already routes by the new type.
                            when (chose) {
                                2 -> {
                                    (this@AppNewRecyclerAdapter.context as MainActivity).getMainFragment().handleInstallChoice()
                                }
                                else -> {
                                    if (chose != -1) {
                                        AsyncRunner.execute {
                                            val adapterContext = this@AppNewRecyclerAdapter.context
                                            AloneManager.saveInstallType(adapterContext, appInfo, chose)
                                            adapterContext.sendBroadcast(Intent(adapterContext.packageName + ".action.refresh.app"))
                                        }
                                        appInfo.appInstallType = chose
                                    }
                                    launchByType(appInfo, clickedView)
                                }
                            }
                        }
                    })
                    return
                }
            }
            launchByType(appInfo, clickedView)
        } else if (item.type == 1) {
            if (PrivateModeHelper.isEnabled(context)) {
                return
            }
            val gameInfo = item as GameListItem
            val pkgName = gameInfo.getGameInfo().packageName
            StatisticUtil.reportClick(context, pkgName, 0)
            var packageInfo: PackageInfo? = null
            try {
                // getPackageInfo throws NameNotFoundException for a package not on the device,
                // which leaves packageInfo null and counts as not installed.
                packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            val installed = packageInfo != null
            // The special-cased package is added even when not installed; any other missing
            // package only gets a toast.
            if (installed || TextUtils.equals(pkgName, "com.tencent.mm")) {
                val fragment = (this.context as MainActivity).getMainFragment()
                if (fragment != null) {
                    val pkg = ArrayList<String>()
                    pkg.add(pkgName)
                    fragment.addApps(pkg,2,0)
                }
            } else {
                Toast.makeText(context, R.string.uninstall, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A long press acts only when DualaidApkInfoUser.isMultiApp() is false, AppState.mode is -1,
     * private mode is off and the holder still has a position. RecyclerView reports -1 once the
     * holder is detached from its data.
     */
    private fun onItemLongClick(holder: ItemViewHolder, view: View): Boolean {
        if (!DualaidApkInfoUser.isMultiApp() && AppState.mode == -1 && !PrivateModeHelper.isEnabled(context) && holder.adapterPosition >= 0) {
            val item = getItem(holder.adapterPosition) ?: return true
            if (item.type == 0) {
                //App
                val popupWindow = CustomPopupWindow()
                val listItem = item as AppListItem
                val appInfo = listItem.getAppInfo()
                // For the unblock package the popup is suppressed whenever appList also holds the
                // special-cased package; the scan stops at the first match.
                if (TextUtils.equals("com.mm.tencent.unblock", appInfo.appPackageName)) {
                    var hasWeChat = false
                    if (appList.size > 0) {
                        for (i in appList.indices) {
                            if (TextUtils.equals("com.tencent.mm", appList[i].appPackageName)) {
                                hasWeChat = true
                                break
                            }
                        }
                    }
                    Log.d(TAG, "onCreateViewHolder: hasWeChat=$hasWeChat")
                    if (hasWeChat) {
                        return true
                    }
                }
                // The callback is attached right after show. Its uninstall path gives
                // RemoveAppCallback this adapter so it can edit appList and refresh.
                popupWindow.show(context, holder.itemView, holder.adapterPosition, appInfo)
                popupWindow.setCallback(object : PopupActionCallback() {
                    override fun onUninstall(i: Int) {
                        val uninstallAppTask = UninstallAppTask()
                        uninstallAppTask.setContext(context)
                        uninstallAppTask.uninstall(appInfo, RemoveAppCallback(this@AppNewRecyclerAdapter, appInfo))
                    }

                    override fun onAddToHomeOver(i: Int) {
                        Log.d(TAG, "addTohomeOver: ")
                        // The add-to-home and custom actions redraw every row, not just this
                        // position.
                        notifyDataSetChanged()
                    }

                    override fun onCustomOver(i: Int) {
                        Log.d(TAG, "customOver: ")
                        notifyDataSetChanged()
                    }
                })
            }
        }
        // true is returned on every path, so the long press is consumed even when no popup
        // appears.
        return true
    }

    /**
     * Internal so VipTrialListener can start the trial request; the reply reaches
     * onFreeTrialResult with the same runnable.
     */
    internal fun showFreeTrial(runnable: Runnable) {
        TrialStatusManager.getInstance().requestTrial(this@AppNewRecyclerAdapter.context) { status ->
            onFreeTrialResult(runnable, status)
        }
    }

    /**
     * 多开应用权益弹框
     */
    private fun showVipTrial(runnable: Runnable) {
        // Both flags are read once when the dialog opens and frozen in VipTrialListener, which
        // decides on confirm whether to request a trial.
        val trialUnavailable = !FSU.getInstance(context).isFreeAvailable()
        val isVip = PayHelper.hasPaid(context)
        //标题文字
        val title = context.getString(R.string.vip_right_title)
        //弹框内容
        val content = context.getString(R.string.vip_right_content_multi_app)

        VipRightsDialogUtil.getInstance().loadVipRightsDialog(context, content, title, "add_multi_open_show_vip_trial_dialog",
            VipTrialListener(trialUnavailable, this, runnable, isVip))
    }

    /**
     * The status is stored first, and 3 only shows the network-error toast. Any other status runs
     * the runnable only if PU.isTrialGranted confirms the trial; otherwise a different toast
     * appears and nothing launches.
     */
    private fun onFreeTrialResult(runnable: Runnable, status: Int) {
        TrialStatusManager.getInstance().setStatus(status)
        if (status == 3) {
            ToastUtil.show(context, R.string.network_error)
        } else {
            if (PU.isTrialGranted(context, true)) {
                Toast.makeText(context, R.string.free_trial_toast_du1,
                    Toast.LENGTH_LONG).show()
                //启动应用
                runnable.run()
            } else {
                ToastUtil.show(context, R.string.free_trial_toast_2)
            }
        }
    }

    /**
     * Every launch attempt is reported first. With mirror mode on, the stored install type picks
     * the route and types other than -1, 0 and 1 do nothing. With mirror mode off, every type goes
     * through AppLaunchGate.
     */
    private fun launchByType(appInfo: AppInfo, view: View) {
        val type = appInfo.appInstallType
        val typeName = AloneManager.getInstallTypeName(type)
        BiReport.create()
            .putKey("da_pkg", appInfo.appPackageName)
            .putKey("da_uid", appInfo.uid)
            .putKey("da_launch_status", "点击启动")
            .putKey("da_app_type", typeName)
            .putKey("da_launch_position", "主界面ICON")
            .apply("da_launch_app")
        if (GlobalConfig.isMirrorEnabled(context)) {
            Log.d(TAG, "getUseView: getAppInstallType=$type")
            when (type) {
                -1 -> {
                    // Looked up before the chooser runs; the report below sends 0 when this is
                    // null and 1 otherwise.
                    val installedPkgInfo = PackageInfoUtil.getPackageInfo(context, appInfo.appPackageName, true)
                    InstallTypeHelper.checkAndInstall(context, appInfo, object : InstallTypeHelper.ChooseListener {
                        override fun onChoose(type: Int) {
                            // The refresh broadcast goes out for every choice before branching, so
                            // choices other than 0 and 1 only broadcast.
                            context.sendBroadcast(Intent(context.packageName + ".action.refresh.app"))
                            when (type) {
                                1 -> {
                                    BiReport.create()
                                        .putKey("da_pkg", appInfo.appPackageName)
                                        .putKey("da_uid", appInfo.uid)
                                        .putKey("da_install_status", if (installedPkgInfo == null) 0 else 1)
                                        .putKey("da_launch_status", "开始添加")
                                        .putKey("da_launch_position", "主界面ICON")
                                        .putKey("da_app_type", "独立分身")
                                        .apply("da_launch_app")

                                    MirrorProducerActivity.startActivity(context,
                                            appInfo.appPackageName, false, appInfo.uid)
                                }

                                // Choice 0 takes the same gated path as a stored type 0.
                                0 -> {
                                    AppLaunchGate.check(context, appInfo) { checkAndLaunch(appInfo, view) }
                                }
                            }
                        }
                    })
                }

                0 -> {
                    AppLaunchGate.check(context, appInfo) { checkAndLaunch(appInfo, view) }
                }

                1 -> {
                    BiReport.create()
                        .putKey("da_pkg", appInfo.appPackageName)
                        .putKey("da_uid", appInfo.uid)
                        .putKey("da_launch_status", "开始启动应用")
                        .putKey("da_launch_position", "主界面ICON")
                        .putKey("da_app_type", "独立分身")
                        .apply("da_launch_app")
                    // Type 1 goes through launchMirror, which is handed startAppDirect as its
                    // callback.
                    launcher.launchMirror(context, appInfo) { startAppDirect(appInfo) }
                }
            }
        } else {
            AppLaunchGate.check(context, appInfo) { checkAndLaunch(appInfo, view) }
        }
    }

    private fun startAppDirect(appInfo: AppInfo) {
        if (LaunchChecker.getInstance().canLaunch(context, appInfo)) {
            ASM.startApp(context, appInfo, false)
        } else {
            InstallTypeHelper.onItemClick(context, appInfo)
        }
    }

    /**
     * The launch is recorded before the permission check, so it is logged even when the guard
     * blocks it.
     */
    private fun checkAndLaunch(appInfo: AppInfo, view: View) {
        LaunchRecorder.record(appInfo.appPackageName, appInfo.uid)
        // A false return stops here. The guard's later result goes to onPermissionResult, which
        // does not retry the launch.
        val isOK = LaunchPermissionGuard.getInstance().check(context, appInfo) { success ->
            onPermissionResult(appInfo, success)
        }
        if (!isOK) {
            return
        }

        // The ad controller started here on the tapped view is dismissed by onStopDialog unless
        // AppState.skipDismiss is set.
        AdController.getInstance().start(view)
        launcher.setLaunchFlag(false)
        launcher.launch(context, appInfo)
    }

    private fun onPermissionResult(appInfo: AppInfo, success: Boolean) {
        if (success) {
            //删除应用
            appList.remove(appInfo)
            refresh()
        }
    }

    /**
     * Backing list for app rows. getList returns this same instance, so RemoveAppCallback edits it
     * in place and must call refresh afterwards.
     */
    private var appList = ArrayList<AppInfo>()
    fun setAppList(list: List<AppInfo>?) {
        appList.clear()
        // A null list empties the app rows rather than keeping the old ones.
        appList.addAll(list ?: ArrayList())
        refresh()
    }

    fun getList(): ArrayList<AppInfo> {
        return appList
    }

    fun getAppCount(): Int {
        return appList.size
    }

    var gameList = ArrayList<GameInfo>()
        private set
    fun setGameList(list: List<GameInfo>?) {
        // Only an ArrayList is adopted, by reference and without copying; null or any other List
        // is ignored with no refresh.
        if (list is ArrayList<GameInfo>) {
            gameList = list
            refresh()
        }
    }

    private var items: List<ListItem> = listOf(ListItem(2))
    fun refresh() {
        refresh(false)
    }

    /**
     * Clears and refills the base adapter's data list from appList and gameList; onlyApp leaves
     * out the game rows.
     */
    fun refresh(onlyApp: Boolean) {
        getDataList().clear()
        getDataList().addAll(buildItems(onlyApp))
        notifyDataSetChanged()
    }

    private fun buildItems(onlyApp: Boolean): List<ListItem> {
        val newList = ArrayList<ListItem>()
        //应用
        for (app in appList) {
            newList.add(AppListItem(app))
        }
        if (!onlyApp) {
            for (game in gameList) {
                newList.add(GameListItem(game))
            }
        }
        //占位符，填充网格布局
        val padding = if (newList.size <= 4) {
            //至少4个
            4 - newList.size
        } else {
            //补充剩余空间
            (4 - newList.size % 4) % 4
        }
        // Placeholders bring the count to at least 4, then to a multiple of 4. For example, 0
        // items get 4, 3 get 1, 6 get (4 - 2) % 4 = 2, and 8 get (4 - 0) % 4 = 0.
        for (i in 0 until padding) {
            newList.add(ListItem(3))
        }
        return newList
    }

    private fun showAccountUnblock(context: Context) {
        val dialog = AccountUnblockDialog()
        // The listener receives the same dialog so it can dismiss it, and the context must be a
        // FragmentActivity for the cast to succeed.
        dialog.setListener(AccountUnblockListener(context, dialog))
        dialog.show((context as FragmentActivity).supportFragmentManager, "accountUnblockDialog")

    }

    /**
     * Linear scan matching both package name and uid; the first matching index in appList wins.
     */
    fun findAppIndex(pkg: String, uid: Int): Int {
        if (appList.isNotEmpty()) {
            for (i in appList.indices) {
                val appInfo = appList[i]
                if (TextUtils.equals(appInfo.appPackageName, pkg) && uid == appInfo.uid) {
                    return i
                }
            }
        }
        // -1 when nothing matches.
        return -1
    }

    /**
     * AppState.skipDismiss suppresses exactly one dismissal: it is reset here, so the next stop
     * dismisses the ad controller again.
     */
    fun onStopDialog() {
        if (!AppState.skipDismiss) {
            LogUtil.debug("GridViewCell", "onStop: LaunchWindowAnimation disMissDialog: ")
            AdController.getInstance().dismiss()
        } else {
            AppState.skipDismiss = false
        }
    }

    /**
     * Zero-filled at construction; the fast-click guard in onItemClick rotates its two slots.
     */
    private val clickTimes = LongArray(2)


    companion object {
        private const val TAG = "AppNewRecyclerAdapter"
    }
}
