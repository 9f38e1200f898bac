/*
 * Decides how an app clone is installed and drives the dialogs along the way. checkAndInstall
 * first checks the source app's signature when that app is on the device. installOrChoose then
 * either installs at once (the clone package is already present, uid is 0, or a choice is saved
 * with no-remind set) or shows the choose-install-type dialog. SignResultListener and
 * InstallDialogClickListener call back into verifySignature and showNetErrorDialog, so a failed
 * network check can loop through retries. The saved choice and the no-remind flag live in the
 * app_info preferences. Every install path calls ChooseListener.onChoose before
 * AloneManager.install.
 */
package com.android.app.mirror

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.app.alone.AloneManager
import com.android.app.alone.producer.Producer
import com.android.app.mirror.ui.MirrorProducerActivity
import com.android.app.sign.SignatureChecker
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.PageNameProvider
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogHelper
import com.syretix.weif.R
import com.syretix.weif.common.SpM
import com.syretix.weif.swipe.GlobalConfig
import com.syretix.weif.util.LogUtil
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.ad.DialogUtil
import com.syretix.weif.ad.LaunchRecorder
import com.syretix.weif.ad.MiniProgramPayActivity
import com.android.packages.PackageInfoUtil

object InstallTypeHelper {
    // 内置引擎分身
    const val TYPE_LOCAL = 0
    // 独立引擎分身
    const val TYPE_ALONE = 1
    // 云端分身
    const val TYPE_CLOUD = 2

    /**
     * The continuation is built once and is either run now or handed to the signature check, which
     * runs it only when verification passes.
     */
    fun checkAndInstall(context: Context, appInfo: AppInfo, chooseListener: ChooseListener?) {
        val nextRun = Runnable { installOrChoose(appInfo, context, chooseListener) }
        val installedPkgInfo = PackageInfoUtil.getPackageInfo(context, appInfo.appPackageName)
        if (installedPkgInfo == null) {
            nextRun.run()
        } else {
            verifySignature(context, appInfo, chooseListener, nextRun)
        }
    }

    private fun installOrChoose(
        appInfo: AppInfo,
        context: Context,
        chooseListener: ChooseListener?
    ) {
        // The clone package name is derived from the source package and uid; if that package is
        // already installed, TYPE_ALONE is used without asking.
        val mirrorPkgName = Producer.getAlonePkgName(appInfo.appPackageName, appInfo.uid)
        val mirrorPkgInfo = PackageInfoUtil.getPackageInfo(context, mirrorPkgName, true)
        val installedPkgInfo = PackageInfoUtil.getPackageInfo(context, appInfo.appPackageName)
        LogUtil.d("ProducerHelper", "showChooseInstallTypeDialog: localPackageInfo=$mirrorPkgInfo, $mirrorPkgName")
        if (mirrorPkgInfo != null) {
            chooseListener?.onChoose(TYPE_ALONE)
            AloneManager.install(context, appInfo, TYPE_ALONE)
            return
        }
        val notRemind = SpM.getBoolean(context, "app_info", "choose_install_not_remind", false)
        // With no saved value, the default is TYPE_ALONE when preferAloneEngine is on and
        // TYPE_LOCAL otherwise.
        val lastChoose = SpM.getInt(context, "app_info", "choose_install_type",
            if (GlobalConfig.preferAloneEngine(context)) TYPE_ALONE else TYPE_LOCAL
        )
        // uid 0 always gets TYPE_LOCAL and skips the dialog. Example: uid 0 with a saved
        // TYPE_ALONE installs TYPE_LOCAL; uid 2 with no-remind unset shows the dialog; uid 2 with
        // no-remind set installs the saved type.
        val choose = if (appInfo.uid == 0) TYPE_LOCAL else lastChoose
        if (notRemind || appInfo.uid == 0) {
            chooseListener?.onChoose(choose)
            AloneManager.install(context, appInfo, choose)
        } else {
            showInstallTypeDialog(context, appInfo, installedPkgInfo, chooseListener)
        }
    }

    internal fun verifySignature(
        context: Context,
        appInfo: AppInfo,
        chooseListener: ChooseListener?,
        nextRun: Runnable
    ) {
        // The check reports to SignResultListener, which runs nextRun on a pass and handles
        // failures itself.
        SignatureChecker.verify(
            context,
            appInfo.appPackageName,
            SignResultListener(context, appInfo, chooseListener, nextRun)
        )
    }

    internal fun showNetErrorDialog(
        context: Context,
        appInfo: AppInfo,
        chooseListener: ChooseListener?,
        nextRun: Runnable
    ) {
        // bySystem is true only for the package com.tencent.mm and is passed to setSingleButton.
        // Auto-dismiss is off and the dialog cannot be cancelled, so it closes only through
        // InstallDialogClickListener, whose right button retries verifySignature with the same
        // nextRun.
        val bySystem = TextUtils.equals(appInfo.appPackageName, "com.tencent.mm")
        DialogUtil.DialogBuilder()
            .setMessage(context.getString(R.string.net_err_try))
            .setCancelable(false)
            .setSingleButton(bySystem)
            .setLeftText(context.getString(R.string.install_2_dependent_engine))
            .setRightText(context.getString(R.string.switch_net_try))
            .setAutoDismiss(false)
            .setClickListener(InstallDialogClickListener(chooseListener, context, appInfo, nextRun))
            .build(context)
            ?.apply { setCanceledOnTouchOutside(false) }
            ?.show()
    }

    private fun showInstallTypeDialog(
        context: Context,
        appInfo: AppInfo,
        installedPkgInfo: PackageInfo?,
        chooseListener: ChooseListener?
    ) {
        val dialog = DialogUtil.createDialog(context, R.layout.dialog_choose_install_type)
        // uiName labels every report from this dialog: it is the page name when the context
        // provides one, otherwise a fixed main-screen label.
        val uiName = if (context is PageNameProvider) context.getPageName() else "主界面"
        val recycler = dialog.findViewById<RecyclerView>(R.id.recycler_choose_install)
        val tvHint = dialog.findViewById<TextView>(R.id.tv_hint)

        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        if (GlobalConfig.isWechatMode(context)) {
            tvTitle.text = context.getString(R.string.choose_wechat_account_type)
        }

        val adapter = InstallTypeAdapter(context, getInstallTypes(context), tvHint)
        // The hint starts from the first list entry, which getInstallTypes makes the TYPE_ALONE
        // item when preferAloneEngine is on. Later row clicks update the hint through the adapter.
        updateTipVisibility(context, tvHint, adapter.datas[0])
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.setHasFixedSize(true)
        recycler.adapter = adapter
        if (GlobalConfig.isWechatMode(context)) {
            dialog.findViewById<View>(R.id.ll_bottom_tips).visibility = View.GONE
        }

        val tvTips = dialog.findViewById<TextView>(R.id.tv_tips)
        val tip = context.getString(R.string.install_type_diff_instruction)
        val target = context.getString(R.string.install_type_diff)
        val colorTarget: SpannableString = SpannableString(tip).also { span ->
            val start = tip.indexOf(target)
            if (start != -1) {
                span.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF8F35")),
                    start,
                    start + target.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // 设置分身说明文字
        tvTips.text = colorTarget
        tvTips.movementMethod = LinkMovementMethod.getInstance()
        tvTips.setOnClickListener {
            BiReport.create().putKey("da_activity", uiName)
                .putKey("da_dialog", "$uiName-选择微信分身类型弹窗")
                .putKey("da_view", "$uiName-选择微信分身类型-分身说明文档入口按钮")
                .putKey("da_uid", appInfo.uid)
                .putKey("da_pkg", appInfo.appPackageName)
                .apply("da_click")

            // FLAG_ACTIVITY_NEW_TASK lets the page start from any context, but the transition call
            // below casts the context, so this handler requires an Activity.
            val intent = Intent(context, MiniProgramPayActivity::class.java)
            intent.putExtra("click_url", CommonData.URL_TYPE_DESCRIPTION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(
                R.anim.slide_left_in, R.anim.slide_left_out
            )
        }

        // 关闭按钮
        dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            BiReport.create().putKey("da_activity", uiName)
                .putKey("da_dialog", "$uiName-选择微信分身类型弹窗")
                .putKey("da_view", "$uiName-选择微信分身类型弹窗-关闭按钮")
                .putKey("da_uid", appInfo.uid)
                .putKey("da_pkg", appInfo.appPackageName)
                .apply("da_click")
            dialog.dismiss()
        }

        // Shared by the checkbox listener and the next-step listener.
        var neverRemind = false
        val cbNeverRemind = dialog.findViewById<CheckBox>(R.id.cb_never_remind)
        // The box starts hidden, so neverRemind stays false and nothing is saved unless the box's
        // checked state changes.
        cbNeverRemind.visibility = View.GONE
        cbNeverRemind.setOnCheckedChangeListener { _, isChecked ->
            neverRemind = isChecked
            BiReport.create().putKey("da_activity", uiName)
                .putKey("da_dialog", "$uiName-选择微信分身类型弹窗")
                .putKey("da_view", "$uiName-选择微信分身类型-不再提醒按钮")
                .putKey("da_uid", appInfo.uid)
                .putKey("da_pkg", appInfo.appPackageName)
                .apply("da_click")
        }

        // 点击下一步
        dialog.findViewById<TextView>(R.id.tv_next_step).setOnClickListener {
            // selectType defaults to TYPE_LOCAL; if no item is checked, no report, dismiss or
            // install happens.
            var selectType = TYPE_LOCAL
            val datas = adapter.datas
            // Items are checked only by matching lastChoose when the list is built and by
            // single-selection row clicks. So at most one item is checked, and at most one install
            // starts per tap.
            datas.forEach {
                if (it.checked) {
                    selectType = it.type
                    // da_install_status is 1 when the source app was installed at the time
                    // installOrChoose ran, else 0.
                    val report = BiReport.create().putKey("da_activity", uiName)
                        .putKey("da_dialog", "$uiName-选择微信分身类型弹窗")
                        .putKey("da_uid", appInfo.uid)
                        .putKey("da_pkg", appInfo.appPackageName)
                        .putKey("da_install_status", if (installedPkgInfo != null) 1 else 0)
                    when (selectType) {
                        TYPE_LOCAL -> {
                            report.putKey("da_view", "$uiName-选择微信分身类型-内置引擎分身选择-下一步按钮")
                                .apply("da_click")
                        }
                        TYPE_ALONE -> {
                            report.putKey("da_view", "$uiName-选择微信分身类型-独立引擎分身选择-下一步按钮")
                                .apply("da_click")
                        }
                        TYPE_CLOUD -> {
                            report.putKey("da_view", "$uiName-选择微信分身类型-云端分身选择-下一步按钮")
                                .apply("da_click")
                        }
                    }
                    dialog.dismiss()
                    chooseListener?.onChoose(selectType)
                    AloneManager.install(context, appInfo, selectType)
                }
            }
            // Saving both keys makes later installOrChoose calls skip this dialog and use
            // selectType; with nothing checked, the saved value is TYPE_LOCAL.
            if (neverRemind) {
                SpM.putBoolean(context, "app_info", "choose_install_not_remind", true)
                SpM.putInt(context, "app_info", "choose_install_type", selectType)
            }
        }

        // 上报返回按钮
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                // Only ACTION_DOWN is reported, so one back press gives one event. Returning false
                // leaves the key to the dialog's default back handling.
                BiReport.create().putKey("da_activity", uiName)
                    .putKey("da_dialog", "$uiName-选择微信分身类型弹窗")
                    .putKey("da_view", "$uiName-选择微信分身类型弹窗-Back键")
                    .putKey("da_uid", appInfo.uid)
                    .putKey("da_pkg", appInfo.appPackageName)
                    .apply("da_click")
            }
            false
        })

        DialogHelper.show(dialog)
        // The exposure event is sent after the dialog is shown and carries the same install status
        // as the next-step report.
        BiReport.create().putKey("da_activity", uiName)
            .putKey("da_dialog", "$uiName-选择微信分身类型弹窗")
            .putKey("da_install_status", if (installedPkgInfo != null) 1 else 0)
            .putKey("da_uid", appInfo.uid)
            .putKey("da_pkg", appInfo.appPackageName)
            .apply("da_dialog_exposure")
    }

    /**
     * Outside WeChat mode this does nothing and leaves the hint as it is; in that mode the hint
     * shows only for TYPE_ALONE.
     */
    internal fun updateTipVisibility(context: Context, view: TextView, item: InstallTypeItem) {
        if (GlobalConfig.isWechatMode(context)) {
            view.visibility = if (item.type == TYPE_ALONE) View.VISIBLE else View.GONE
        }
    }

    fun getInstallTypes(context: Context): List<InstallTypeItem> {
        val lastChoose = SpM.getInt(
            context, "app_info", "choose_install_type",
            if (GlobalConfig.preferAloneEngine(context)) TYPE_ALONE else TYPE_LOCAL
        )
        // Each string array must have at least three entries, read as title, tag and desc in that
        // order.
        return mutableListOf<InstallTypeItem>().apply {
            // 内置引擎安装
            val localTexts = context.resources.getStringArray(R.array.choose_install_type_local)
            // checked is true only for the item whose type equals the saved choice, so a saved
            // value other than TYPE_LOCAL or TYPE_ALONE leaves both items unchecked.
            val localItem = InstallTypeItem(
                localTexts[0], localTexts[1], localTexts[2], lastChoose == TYPE_LOCAL, TYPE_LOCAL
            )
            add(localItem)
            val aloneTexts = context.resources.getStringArray(R.array.choose_install_type_independent)
            val aloneItem = InstallTypeItem(
                aloneTexts[0], aloneTexts[1], aloneTexts[2], lastChoose == TYPE_ALONE, TYPE_ALONE
            )
            // preferAloneEngine puts the TYPE_ALONE item first, matching the default choice.
            // Example: preference on and nothing saved gives [ALONE checked, LOCAL].
            if (GlobalConfig.preferAloneEngine(context)) {
                add(0, aloneItem)
            } else {
                add(aloneItem)
            }
        }.toList()
    }

    fun onItemClick(context: Context, appInfo: AppInfo) {
        // Without the clone package, MirrorProducerActivity is started to produce it. With it, the
        // clone is launched and the launch is recorded under the clone name and uid. This lookup
        // omits the extra true argument used in installOrChoose.
        val mirrorPkgName = Producer.getAlonePkgName(appInfo.appPackageName, appInfo.uid)
        val mirrorPkgInfo = PackageInfoUtil.getPackageInfo(context, mirrorPkgName)
        LogUtil.d("ProducerHelper", "onItemClick: localPackageInfo=$mirrorPkgInfo, $mirrorPkgName")
        if (mirrorPkgInfo == null) {
            MirrorProducerActivity.startActivity(context, appInfo.appPackageName, false, appInfo.uid)
        } else {
            // 启动应用
            MirrorProducerActivity.startForLaunch(context, appInfo.appPackageName, appInfo.uid)
            LaunchRecorder.record(mirrorPkgName, appInfo.uid)
        }
    }

    /**
     * One row of the install-type list. checked is its only mutable field and is what the adapter
     * and the next-step handler share.
     */
    class InstallTypeItem(
        val title: String,
        val tag: String,
        val desc: String,
        var checked: Boolean,
        val type: Int
    ) {
        override fun toString(): String {
            return "ItemInstallTypeBean(title=$title, tag=$tag, desc=$desc, checked=$checked, type=$type)"
        }

        /**
         * equals and hashCode both include checked, so an item's hash changes when its selection
         * toggles; items should not be kept as hash keys across clicks.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InstallTypeItem) return false

            if (title != other.title) return false
            if (tag != other.tag) return false
            if (desc != other.desc) return false
            if (checked != other.checked) return false
            if (type != other.type) return false

            return true
        }

        override fun hashCode(): Int {
            // A 31-multiplier fold over the same five fields that equals compares, with checked
            // counted as 1 or 0.
            var result = title.hashCode()
            result = 31 * result + tag.hashCode()
            result = 31 * result + desc.hashCode()
            result = 31 * result + (if (checked) 1 else 0)
            result = 31 * result + type
            return result
        }
    }

    /**
     * Every call site takes this listener as nullable, so a null listener only skips the
     * notification, not the install.
     */
    interface ChooseListener {
        fun onChoose(type: Int)
    }
}
