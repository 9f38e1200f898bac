/*
 * Carries out the choice made in the chooser opened by AccountUnblockListener. The item with
 * installType 1 continues the earlier unblock, any other item starts a new one, and the unblock
 * dialog is dismissed after either. Close and back only log and dismiss nothing here.
 */
package com.android.app.ui

import android.content.Context
import android.util.Log
import com.android.app.cloud.AccountUnblockDialog
import com.android.app.dialog.ChoseItemDialog
import com.android.app.manager.AITD
import com.syretix.weif.ui.MainActivity

class DialogItemListener(private val context: Context, private val dialog: AccountUnblockDialog) : ChoseItemDialog.OnItemClickListener {
    override fun onItemClicked(itemBean: AITD.ChoseItemBean) {
        Log.d("AppNewRecyclerAdapter", "onItemClicked: ${itemBean.installType}, ${itemBean.text}")
        if (itemBean.installType == 1) {
            (context as MainActivity).getMainFragment().continueUnblock()
        } else {
            (context as MainActivity).getMainFragment().startUnblock(true)
        }
        dialog.dismiss()
    }

    override fun onCloseClicked() {
        Log.d("AppNewRecyclerAdapter", "onCloseClicked: ")
    }

    override fun onKeyBack() {
        Log.d("AppNewRecyclerAdapter", "onKeyBack: ")
    }
}
