/*
 * Handles the two buttons of the confirmation dialog opened by AITD.checkSignature. Each button
 * dismisses the dialog if it is showing: the left one reports result 1, and the right one starts
 * signature verification and passes the pending Runnable along.
 */
package com.android.app.manager

import android.app.Dialog
import android.content.Context
import com.syretix.weif.ad.DialogUtil

class ChoseDialogButtonListener(
    private val listener: AITD.InstallTypeListener,
    private val context: Context,
    private val pkg: String,
    private val runnable: Runnable
) : DialogUtil.DialogClickListener {

    override fun onClickLeft(dialog: Dialog?) {
        if (dialog?.isShowing == true) dialog.dismiss()
        listener.onResult(1)
    }

    override fun onClickRight(dialog: Dialog?) {
        if (dialog?.isShowing == true) dialog.dismiss()
        // 继续安装，弹出签名校验框
        AITD.showSignPrompt(
            context, pkg, listener, runnable
        )
    }
}
