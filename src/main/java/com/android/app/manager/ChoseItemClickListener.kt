/*
 * Receives the events of the plain list ChoseItemDialog opened by AITD.showItemsDialog. Each event
 * first sends a da_click BI event tagged with the page name, uid and item, then reports an install
 * type. Clicking a row reports that row's type and biName. Closing or pressing back instead
 * reports the item given at construction, which showItemsDialog sets to the first entry of the
 * list, so dismissing falls back to that default.
 */
package com.android.app.manager

import android.content.Context
import android.util.Log
import com.android.app.dialog.ChoseItemDialog
import com.example.bytedancebi.BiReport

class ChoseItemClickListener(
    private val pageName: String,
    private val uid: Int,
    private val listener: AITD.InstallTypeListener?,
    private val context: Context,
    private val item: AITD.ChoseItemBean
) : ChoseItemDialog.OnItemClickListener {

    /**
     * The da_view name combines the page, the dialog title and the clicked row's text.
     */
    override fun onItemClicked(itemBean: AITD.ChoseItemBean) {
        Log.d("InstallTypeChoseDialog", "onItemClicked:  ${itemBean.installType}, ${itemBean.text}")
        BiReport.create()
            .putKey("da_activity", pageName).putKey("da_dialog", "$pageName-${AITD.title}")
            .putKey("da_view", "$pageName-${AITD.title}-${itemBean.text}-确定")
            .putKey("da_uid", uid).putKey("da_pkg", "com.tencent.mm")
            .putKey("da_app_type", itemBean.installType)
            .putKey("da_dialog_item", itemBean.biName)
            .apply("da_click")
        // 通知安装类型选择结果
        if (listener != null) {
            AITD.notifyInstallType(context, listener, itemBean.installType)
        }
    }

    /**
     * Close and back differ only in the da_view suffix and log tag; both report the
     * construction-time item.
     */
    override fun onCloseClicked() {
        Log.d("InstallTypeChoseDialog", "onCloseClicked: ")

        BiReport.create()
            .putKey("da_activity", pageName).putKey("da_dialog", "$pageName-${AITD.title}")
            .putKey("da_view", "$pageName-${AITD.title}-关闭")
            .putKey("da_uid", uid).putKey("da_pkg", "com.tencent.mm")
            .putKey("da_app_type", item.installType)
            .putKey("da_dialog_item", item.biName)
            .apply("da_click")
        // 通知安装类型选择结果
        AITD.notifyInstallType(context, listener, item.installType)
    }

    override fun onKeyBack() {
        Log.d("InstallTypeChoseDialog", "onKeyBack: ")

        BiReport.create()
            .putKey("da_activity", pageName).putKey("da_dialog", "$pageName-${AITD.title}")
            .putKey("da_view", "$pageName-${AITD.title}-Back")
            .putKey("da_uid", uid).putKey("da_pkg", "com.tencent.mm")
            .putKey("da_app_type", item.installType)
            .putKey("da_dialog_item", item.biName)
            .apply("da_click")
        // 通知安装类型选择结果
        AITD.notifyInstallType(context, listener, item.installType)
    }
}
