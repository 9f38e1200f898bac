/*
 * Handles the buttons of the VIP rights dialog opened by AppNewRecyclerAdapter.showVipTrial, using
 * two flags captured when it opened. Confirm requests a free trial through the adapter, which runs
 * the pending launch on success, and reports action 30; both happen only while a trial is
 * available. Cancel reports action 29 under the same condition, then one more event, 33 or 9.
 * Dismissal does nothing.
 */
package com.android.app.ui

import android.util.Log
import com.galtenor.kxqp.util.ParamBuilder
import com.syretix.weif.common.SpM
import com.syretix.weif.ads.interstitial.VipRightsDialogUtil
import com.syretix.weif.ad.PayStatsTracker

class VipTrialListener(private val trialUnavailable: Boolean, private val adapter: AppNewRecyclerAdapter, private val runnable: Runnable, private val hasPaid: Boolean)
    : VipRightsDialogUtil.VipRightsListener {
    override fun onConfirm(leftStr: String) {
        Log.d("CustomGridView", "onLeftClick: $trialUnavailable")
        // When no free trial is available, confirm does nothing and the launch runnable is
        // dropped.
        if (!trialUnavailable) {
            adapter.showFreeTrial(runnable)
            val group = SpM.getString(adapter.context,
                "pangolin_intelligent", "pangolin_intelligent_group", "default")
            val params = ParamBuilder.getInstance().newBuilder().put("group", group).build()
            PayStatsTracker.getInstance().newEvent().setPageId(121000).setAction(30)
                .setParams(params).report(adapter.context)
        }
    }

    override fun onCancel(rightStr: String) {
        val group = SpM.getString(adapter.context, "pangolin_intelligent",
            "pangolin_intelligent_group", "default")
        val params = ParamBuilder.getInstance().newBuilder().put("group", group).build()
        if (!trialUnavailable) {
            PayStatsTracker.getInstance().newEvent()
                .setPageId(121000).setAction(29)
                .setParams(params).report(adapter.context)
        }
        var isUse = false
        if (VipRightsDialogUtil.discountInfo != null) {
            isUse = VipRightsDialogUtil.discountInfo.isUse == 0
        }
        Log.d("CustomGridView", "onRightClick: $isUse, $hasPaid")
        // An unpaid user whose discountInfo.isUse is 0 yields action 33 with params cleared. A
        // paid user, a missing discountInfo or any other isUse yields action 9 with the group
        // param.
        if (!hasPaid && isUse) {
            val builder = PayStatsTracker.getInstance().newEvent()
            builder.setPageId(121000).setAction(33).clearParams().report(adapter.context)
        } else {
            PayStatsTracker.getInstance().newEvent()
                .setPageId(121000).setAction(9).setParams(params).report(adapter.context)
        }
    }

    override fun onDismiss() {}

}
