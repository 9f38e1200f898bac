/*
 * Handles the two buttons of the network-error dialog built by
 * InstallTypeHelper.showNetErrorDialog. The left button installs with TYPE_ALONE without any
 * signature check. The right button runs the signature check again with the same continuation.
 */
package com.android.app.mirror

import android.app.Dialog
import android.content.Context

import com.android.app.alone.AloneManager
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.ad.DialogUtil

class InstallDialogClickListener(
    private val chooseListener: InstallTypeHelper.ChooseListener?,
    private val context: Context,
    private val appInfo: AppInfo,
    private val runnable: Runnable
) : DialogUtil.DialogClickListener {
    override fun onClickLeft(dialog: Dialog?) {
        // The dialog is built with auto-dismiss off, so each handler closes it itself before going
        // on.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        chooseListener?.onChoose(InstallTypeHelper.TYPE_ALONE)
        AloneManager.install(context, appInfo, InstallTypeHelper.TYPE_ALONE)
    }

    override fun onClickRight(dialog: Dialog?) {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        InstallTypeHelper.verifySignature(context, appInfo, chooseListener, runnable)
    }
}
