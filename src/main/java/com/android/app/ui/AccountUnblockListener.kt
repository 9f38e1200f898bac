/*
 * Decides what the account-unblock dialog's login button does. When an unblock timestamp from
 * under 29 minutes ago is stored, it opens a chooser whose picks go to DialogItemListener.
 * Otherwise it starts a new unblock on the main fragment and closes the dialog.
 */
package com.android.app.ui

import android.content.Context
import com.android.app.cloud.AccountUnblockDialog
import com.android.app.dialog.ChoseItemDialog
import com.android.app.manager.AITD
import com.syretix.weif.R
import com.syretix.weif.common.SpM
import com.syretix.weif.ui.MainActivity
import java.util.ArrayList

class AccountUnblockListener(private val context: Context, private val dialog: AccountUnblockDialog) : AccountUnblockDialog.OnLoginClickListener {
    override fun onLoginClicked() {
        val lastTime = SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L)
        // 29 * 60000 ms is 29 minutes, and a stored 0 forces a fresh unblock. abs() also counts a
        // future stamp within that span as recent.
        val isSwitch = lastTime > 0 && Math.abs((System.currentTimeMillis() - lastTime).toDouble()) < 29 * 60000
        if (isSwitch) {
            val items = ArrayList<AITD.ChoseItemBean>()
            items.add(AITD.ChoseItemBean(context.resources.getString(R.string.continue_unblock),
                null, 1, true))
            items.add(AITD.ChoseItemBean(
                context.resources.getString(R.string.new_acount_unblock),
                null, 2, false))
            val choseItemDialog = ChoseItemDialog(context, items)
            choseItemDialog.setItemClickListener(DialogItemListener(context, dialog)).show()
        } else {
            (context as MainActivity).getMainFragment().startUnblock(true)
            dialog.dismiss()
        }
    }
}
