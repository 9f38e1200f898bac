/*
 * Decides which install type to report for a package, sometimes after a confirmation and
 * signature-verification step, and shows a choice dialog built from locally stored remote config
 * or from fixed defaults. showDialogForChose puts its logic in a Runnable and hands it to
 * checkSignature. checkSignature either runs it at once or shows a confirmation dialog whose
 * buttons lead through showSignPrompt and SignVerifyCallback. Inside the Runnable, the
 * AppDefendApi config chooses between an immediate result, a plain list dialog (showItemsDialog
 * fed by showCntItems or defaultItems) and a two-tab dialog (showTabDialog with updateTabState).
 * Results reach InstallTypeListener.onResult directly or through notifyInstallType, alongside
 * BiReport exposure and click events.
 */
package com.android.app.manager

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.dialog.ChoseItemDialog
import com.android.app.sign.SignatureChecker
import com.android.app.ui.drawable.SelectDrawableCreator
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.PageNameProvider
import com.galtenor.kxqp.model.CntItemConfig
import com.galtenor.kxqp.network.AppDefendApi
import com.galtenor.kxqp.util.DialogHelper
import com.syretix.weif.R
import com.syretix.weif.ad.DialogUtil
import com.syretix.weif.util.LogUtil

object AITD {
    /**
     * Used as the confirmation dialog's title and as the dialog part of BI names, here and in
     * ChoseItemClickListener.
     */
    val title = "选择分身的账号类型"

    @JvmStatic
    fun showDialogForChose(
        context: Context,
        uid: Int,
        pkg: String,
        listener: InstallTypeListener
    ) {
        // Everything below runs only when checkSignature invokes the Runnable, which for the
        // hard-coded package with a stored config means after the user continues and verification
        // passes.
        checkSignature(context, pkg, listener, Runnable {
            // Any other package gets result 0 without a dialog.
            if (!TextUtils.equals(pkg, "com.tencent.mm")) {
                listener.onResult(0)
                return@Runnable
            }
            val appDefendBean = AppDefendApi.getLocalAppDefendBean(context)
            LogUtil.d("InstallTypeChoseDialog", "showDialogForChose: appDefendBean = $appDefendBean")
            if (appDefendBean != null) {
                // Uid 0 reads cnt_1 and any other uid reads cnt_2. Uid 0 never gets a tab
                // dialog or the default items.
                if (uid == 0) {
                    val item = appDefendBean.cnt_1
                    // showCntItems returns false for a null or empty items_1, so uid 0 then falls
                    // through to the final block and gets result 0.
                    if (item != null && item.switch == 1 && showCntItems(context, uid, listener, item.items_1)) {
                        return@Runnable
                    }
                } else {
                    val item = appDefendBean.cnt_2
                    if (item != null && item.switch == 1) {
                        // 开关开了，显示弹框
                        // 判断是显示带tab的样式还是不带tab的样式
                        if (item.items_1.isNullOrEmpty().not() && item.items_2.isNullOrEmpty().not()) {
                            // 带tab的样式
                            val accountItems = ArrayList<ChoseItemBean>()
                            // Each tab list is built with only its first entry checked, which is
                            // what updateTabState's filter depends on when a tab is first shown.
                            item.items_1?.forEachIndexed { index, cntItemConfig ->
                                accountItems.add(ChoseItemBean(
                                    cntItemConfig.content, null, cntItemConfig.action, index == 0
                                ).apply { this.biName = cntItemConfig.bi_name })
                            }

                            val selfDefinedItems = ArrayList<ChoseItemBean>()
                            item.items_2?.forEachIndexed { index, cntItemConfig ->
                                selfDefinedItems.add(ChoseItemBean(
                                    cntItemConfig.content, null, cntItemConfig.action, index == 0
                                ).apply { this.biName = cntItemConfig.bi_name })
                            }
                            showTabDialog(context, uid, accountItems, selfDefinedItems, item.title_1, item.title_2, listener)
                            return@Runnable
                        }
                        // With items_1 present but items_2 empty, only items_1 is shown as a plain
                        // list; with items_1 empty, items_2 is ignored and the defaults below are
                        // used.
                        if (item.items_1.isNullOrEmpty().not() && showCntItems(context, uid, listener, item.items_1)) {
                            return@Runnable
                        }
                    }
                }
            }

            // Reached when there is no stored config, the switch is not 1, or no usable items were
            // found.
            if (uid == 0) {
                listener.onResult(0)
            } else {
                // 没有可用的云控配置，显示默认选项
                showItemsDialog(context, uid, defaultItems(context), listener)
            }
        })
    }

    private fun showItemsDialog(
        context: Context, uid: Int, items: ArrayList<ChoseItemBean>, listener: InstallTypeListener
    ) {
        // Any context that does not implement PageNameProvider is reported under the fixed
        // main-page name.
        val pageName = if (context is PageNameProvider) {
            context.pageName
        } else {
            "主界面"
        }

        // The exposure event is sent before the dialog is shown; da_pkg is fixed, whatever package
        // started the flow.
        BiReport.create()
            .putKey("da_activity", pageName)
            .putKey("da_dialog", "$pageName-$title")
            .putKey("da_uid", uid)
            .putKey("da_pkg", "com.tencent.mm")
            .apply("da_dialog_exposure")

        // items[0] becomes the item reported on close or back, so the list must not be empty; both
        // callers guarantee at least one item.
        ChoseItemDialog(
            context, items, ChoseItemClickListener(pageName, uid, listener, context, items[0])
        ).show()
    }

    /**
     * Two fixed entries: the first is checked with installType 1 and the second is unchecked with
     * 0; biName stays null for both.
     */
    private fun defaultItems(context: Context): ArrayList<ChoseItemBean> {
        return arrayListOf<ChoseItemBean>().apply {
            add(ChoseItemBean("主号：微信", null, 1, true))
            add(ChoseItemBean("小号：创建不同类型的账号", null, 0, false))
        }
    }

    private fun showCntItems(
        context: Context, uid: Int, listener: InstallTypeListener, list: List<CntItemConfig>?
    ): Boolean {
        // takeIf turns an empty list into null, so the single check below covers both null and
        // empty.
        val cntItems = list?.takeIf { it.isNullOrEmpty().not() }

        if (cntItems.isNullOrEmpty()) {
            return false
        }
        val items = ArrayList<ChoseItemBean>()
        cntItems.forEachIndexed { index, cntItemConfig ->
            items.add(ChoseItemBean(
                cntItemConfig.content, null, cntItemConfig.action, index == 0
            ).apply { this.biName = cntItemConfig.bi_name})
        }
        showItemsDialog(context, uid, items, listener)
        return true
    }

    private fun showTabDialog(context: Context,
                              uid: Int,
                              accountItems: ArrayList<ChoseItemBean>,
                              selfDefinedItems: ArrayList<ChoseItemBean>,
                              title1: String?,
                              title2: String?,
                              listener: InstallTypeListener) {
        val pageName = if (context is PageNameProvider) {
            context.pageName
        } else {
            "主界面"
        }
        val dialog = DialogUtil.createDialog(context, R.layout.dialog_choose_install_type)
        // checkedItem is the current selection. A row click in the adapter and each tab switch
        // update it, and the confirm and back handlers read it.
        var checkedItem = accountItems[0]
        val choseItemAdapter = ChoseItemAdapter(
            context, accountItems
        ) {
            checkedItem = it
        }
        val chooseInstallType = dialog.findViewById<RecyclerView>(R.id.recycler_choose_install)
        chooseInstallType.layoutManager = LinearLayoutManager(context)
        chooseInstallType.adapter = choseItemAdapter
        chooseInstallType.addItemDecoration(ItemSpaceDecoration(context))

        val leftTab = dialog.findViewById<TextView>(R.id.tv_left_choose)
        leftTab.text = title1
        val leftItemSelectChoose = dialog.findViewById<TextView>(R.id.tv_left_choose_big)
        leftItemSelectChoose.text = title1
        val rightTab = dialog.findViewById<TextView>(R.id.tv_right_choose)
        rightTab.text = title2
        val rightItemSelectChoose = dialog.findViewById<TextView>(R.id.tv_right_choose_big)
        rightItemSelectChoose.text = title2

        val leftBg = dialog.findViewById<View>(R.id.ll_left_choose_big)
        val leftBgCorner = dialog.findViewById<View>(R.id.left_out_corner)
        // The right tab's highlight is the big text view itself, while the left one is the
        // wrapping layout ll_left_choose_big.
        val rightBg = dialog.findViewById<View>(R.id.tv_right_choose_big)
        val rightBgCorner = dialog.findViewById<View>(R.id.right_out_corner)
        leftBgCorner.background = SelectDrawableCreator(0xFFFFFFFF.toInt(), Gravity.START)
        rightBgCorner.background = SelectDrawableCreator(0xFFFFFFFF.toInt(), Gravity.END)
        // Starts on the account tab; the listeners below capture and change it, and it selects the
        // da_tab_style value in every BI event.
        var tabIsAccount = true
        // Shows the account list first and takes its checked entry, which overwrites the
        // accountItems[0] start value.
        checkedItem = updateTabState(
            accountItems, leftBg, leftBgCorner, rightBg, rightBgCorner, choseItemAdapter, selfDefinedItems, tabIsAccount)

        // The left click target is the container ll_left_choose, whereas the right one is the
        // small text view.
        dialog.findViewById<View>(R.id.ll_left_choose).setOnClickListener {
            tabIsAccount = true
            // Each bean keeps its own checked flag, so every tab remembers its selection. For
            // example, after the second account row is checked, switching to the custom tab and
            // back makes checkedItem the second account row again.
            checkedItem = updateTabState(
                accountItems, leftBg, leftBgCorner, rightBg, rightBgCorner, choseItemAdapter, selfDefinedItems, tabIsAccount)
        }
        rightTab.setOnClickListener {
            tabIsAccount = false
            checkedItem = updateTabState(
                accountItems, leftBg, leftBgCorner, rightBg, rightBgCorner, choseItemAdapter, selfDefinedItems, tabIsAccount)
        }

        val dialogName = "$pageName-选择分身的Tab样式弹窗"

        val view = dialog.findViewById<View>(R.id.tv_sure)
        // The click is reported before dismissing, and the listener is told the type of the
        // currently checked item.
        view.setOnClickListener {
            BiReport.create().putKey("da_activity", pageName).putKey("da_dialog", dialogName)
                .putKey("da_tab_style", if (tabIsAccount) "账号选择" else "自定义选择")
                .putKey("da_view", "$dialogName-确定").putKey("da_uid", uid)
                .putKey("da_pkg", "com.tencent.mm").putKey("da_app_type", checkedItem.installType)
                .putKey("da_dialog_item", checkedItem.biName)
                .apply("da_click")
            if (dialog.isShowing) dialog.dismiss()
            notifyInstallType(context, listener, checkedItem.installType)
        }
        // Only ACTION_DOWN of back is handled and consumed (true), so the dialog's default back
        // handling does not also run; unlike the plain list dialog, back reports the current
        // selection rather than a fixed first item.
        dialog.setOnKeyListener { dialogInterface, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                BiReport.create().putKey("da_activity", pageName).putKey("da_dialog", dialogName)
                    .putKey("da_tab_style", if (tabIsAccount) "账号选择" else "自定义选择")
                    .putKey("da_view", "$dialogName-Back").putKey("da_uid", uid)
                    .putKey("da_pkg", "com.tencent.mm")
                    .putKey("da_app_type", checkedItem.installType)
                    .putKey("da_dialog_item", checkedItem.biName)
                    .apply("da_click")
                dialogInterface.dismiss()
                notifyInstallType(context, listener, checkedItem.installType)
                true
            } else false
        }

        // The exposure event follows show and always reports the account tab, since no click can
        // have happened yet.
        DialogHelper.show(dialog)

        BiReport.create()
            .putKey("da_activity", pageName)
            .putKey("da_dialog", dialogName)
            .putKey("da_tab_style", if (tabIsAccount) "账号选择" else "自定义选择")
            .putKey("da_uid", uid)
            .putKey("da_pkg", "com.tencent.mm")
            .apply("da_dialog_exposure")
    }

    /**
     * Swaps the adapter's data to the chosen tab's list, toggles the two highlight views and their
     * corners, and returns that list's checked bean. If no bean in the list is checked, the [0]
     * access throws.
     */
    private fun updateTabState(
        accountItems: java.util.ArrayList<ChoseItemBean>,
        leftBg: View,
        leftBgCorner: View,
        rightBg: View,
        rightBgCorner: View,
        choseItemAdapter: ChoseItemAdapter,
        selfDefinedItems: java.util.ArrayList<ChoseItemBean>,
        tabIsAccount: Boolean
    ): ChoseItemBean {
        return if (tabIsAccount) {
            // 使用账号选择的配置
            val item = accountItems.filter { it.checked }[0]
            leftBg.visibility = View.VISIBLE
            leftBgCorner.visibility = View.VISIBLE

            rightBg.visibility = View.GONE
            rightBgCorner.visibility = View.GONE
            choseItemAdapter.upDateData(accountItems)
            item
        } else {
            // 使用自定义选择的配置
            val item = selfDefinedItems.filter { it.checked }[0]
            leftBg.visibility = View.GONE
            leftBgCorner.visibility = View.GONE

            rightBg.visibility = View.VISIBLE
            rightBgCorner.visibility = View.VISIBLE
            choseItemAdapter.upDateData(selfDefinedItems)
            item
        }
    }

    /**
     * 显示签名结果，直到能通过签名校验
     */
    internal fun showSignPrompt(
        context: Context,
        pkg: String,
        listener: InstallTypeListener,
        runnable: Runnable
    ) {
        // The verification outcome goes to SignVerifyCallback, which can start checkSignature
        // again and so show the confirmation once more.
        SignatureChecker.verify(context, pkg, SignVerifyCallback(
            context, pkg, listener, runnable
        ))
    }

    internal fun checkSignature(
        context: Context,
        pkg: String,
        listener: InstallTypeListener,
        runnable: Runnable
    ) {
        // A confirmation is shown only for the hard-coded package when a config is stored. Its
        // cancel button reports 1 and its continue button starts verification (see
        // ChoseDialogButtonListener).
        if (TextUtils.equals(pkg, "com.tencent.mm") && AppDefendApi.getLocalAppDefendBean(context) != null) {
            // 提示签名信息
            DialogUtil.showConfirmDialog(
                context, title, "\n当前程序安装需要进行安全验证，验证失败可能导致功能异常", "取消", "继续安装", ChoseDialogButtonListener(
                    listener, context, pkg, runnable
                ), true
            )
        } else {
            runnable.run()
        }
    }

    internal fun notifyInstallType(
        context: Context,
        listener: InstallTypeListener?,
        installType: Int
    ) {
        // A null listener silently drops the result.
        if (listener == null) return
        listener.onResult(installType)
    }

    /**
     * checked is mutable because ChoseItemAdapter moves it between rows; biName is set after
     * construction from the config's bi_name and is sent as da_dialog_item.
     */
    class ChoseItemBean(
        val text: String, val subtitle: String?, val installType: Int, var checked: Boolean
    ) {
        var biName: String? = null
    }

    interface InstallTypeListener {
        fun onResult(installType: Int)
    }
}
