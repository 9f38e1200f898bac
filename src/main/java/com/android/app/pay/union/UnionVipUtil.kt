/*
 * Holds the union-member flow: fetching the order configuration, claiming goods for an order, and
 * showing the binding dialog. queryUniteVipOrderConfig fills orderConfig asynchronously through
 * QueryConfigCallback. showGetUnionVipRightsDialog takes such a config, picks an order, and on
 * button press calls sendGoodsForUnion, whose reply is filtered by SendGoodsCallback. Both
 * requests send common parameters as one encrypted string to CommonData.API_SERVICE_DOMAIN_URL.
 */
package com.android.app.pay.union

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.PageNameProvider
import com.galtenor.kxqp.network.UnionApi
import com.galtenor.kxqp.network.interceptor.HeaderInterceptor
import com.galtenor.kxqp.pay.PayHandleUtil
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogHelper
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.RetrofitUtil
import com.syretix.weif.GameUtil
import com.syretix.weif.R
import com.syretix.weif.ad.DialogUtil
import com.syretix.weif.ad.LoadingDialog
import com.syretix.weif.ad.PayInterfaceUtil
import com.syretix.weif.ad.ToastUtil
import com.syretix.weif.common.SpM
import com.syretix.weif.util.LogUtil

object UnionVipUtil {

    /**
     * This field is shared state, written only by QueryConfigCallback after a successful query,
     * and it stays null until then.
     */
    var orderConfig: UnionOrderConfigBean? = null

    /**
     * 设置联合会员支付状态
     */
    fun setUnionPayStatus(context: Context, status: Boolean) {
        Log.d(TAG, "setUnionPayStatus: status=$status")
        // The flag is persisted through SpM under group "alipay" and key "has_union_vip_pay", so
        // it outlives this process.
        SpM.putBoolean(context, "alipay", "has_union_vip_pay", status)
    }

    //查询联合会员配置信息及订单
    fun queryUniteVipOrderConfig(context: Context, needDesc: Boolean, callBack: Runnable) {
        // When no common parameters are available, no request is sent and callBack never runs.
        val jsonInfo = PayInterfaceUtil.getCommonParams(context)
        if (jsonInfo != null) {
            try {
                if (needDesc) {
                    // need_desc is added only when requested; otherwise the key is absent rather
                    // than 0.
                    jsonInfo.put("need_desc", 1)
                }
                // The whole parameter object, need_desc included, travels as a single encrypted
                // value.
                val paramData = PayHandleUtil.encrypt(jsonInfo.toString())
                val url = CommonData.API_SERVICE_DOMAIN_URL
                LogUtil.info("UnionVipUtil", "queryUniteVipOrderConfig: jsonInfo=$jsonInfo\n$paramData, $url")
                val retrofitInstance = RetrofitUtil.getRetrofitInstance(
                    url,
                    HeaderInterceptor(context)
                )
                retrofitInstance.create<UnionApi>(UnionApi::class.java)
                    .fetchOrderConfig(paramData)
                    .apply {
                        // The call is queued asynchronously, so this method returns before any
                        // reply, and the result arrives in QueryConfigCallback.
                        RetrofitUtil.enqueueRetrofitCall(this, QueryConfigCallback(callBack = callBack))
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 联合会员购买成功发放奖励
     */
    fun sendGoodsForUnion(context: Context, account: String, orderNo: String, callback: OkNetUtil.Callback) {
        // With null common parameters nothing is sent, and callback receives neither onSuccess nor
        // onFailed.
        val jsonInfo = PayInterfaceUtil.getCommonParams(context)
        if (jsonInfo != null) {
            try {
                jsonInfo.put("account", account)
                jsonInfo.put("order_no", orderNo)
                // account and order_no are added before encryption, so both are inside the
                // encrypted value.
                val paramData = PayHandleUtil.encrypt(jsonInfo.toString())
                val url = CommonData.API_SERVICE_DOMAIN_URL
                LogUtil.info("UnionVipUtil", "sendGoodsForUnion: jsonInfo=$jsonInfo\n$paramData, $url")
                val retrofitInstance = RetrofitUtil.getRetrofitInstance(
                    url,
                    HeaderInterceptor(context)
                )
                retrofitInstance.create<UnionApi>(UnionApi::class.java)
                    .sendGoods(paramData)
                    .apply {
                        // SendGoodsCallback turns any non-1 server code into onFailed on the
                        // caller's callback.
                        RetrofitUtil.enqueueRetrofitCall(this, SendGoodsCallback(callback = callback))
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the rights-binding dialog for one order and, after a bind attempt, a result dialog
     * whose dismissal calls callback.onSuccess with an empty string.
     */
    fun showGetUnionVipRightsDialog(
        context: Context,
        configBean: UnionOrderConfigBean,
        bean: UnionOrderBean?,
        callback: OkNetUtil.Callback?
    ) {
        // The stored pay flag is cleared first, even when the method later returns without showing
        // anything.
        setUnionPayStatus(context, false)
        val dialog = DialogUtil.createDialog(context, R.layout.ah)
        var unionOrderBean = bean
        // Without an explicit bean, the last order in the config's list is used; for a list of 3
        // that is index 2.
        if (unionOrderBean == null && configBean.orderBeanList?.isNotEmpty() == true) {
            unionOrderBean = configBean.orderBeanList?.get(configBean.orderBeanList?.size?.minus(1) ?: 0)
        }
        Log.d(TAG, "showGetUnionVipRightsDialog: unionOrderBean=$unionOrderBean")
        if (unionOrderBean != null) {
            val orderNo = unionOrderBean.orderNo
            val skuName = unionOrderBean.skuName
            // Only orders with status 0 get the dialog, and any other status returns before the
            // dialog is shown.
            if (unionOrderBean.status != 0) {
                return
            }
            val contentView = dialog.findViewById<TextView>(R.id.tv_union_content)
            val instructionView = dialog.findViewById<TextView>(R.id.tv_union_instruction)
            val phoneEdit = dialog.findViewById<EditText>(R.id.et_phone_number)
            val contentText = configBean.contentText
            val instructionText = configBean.instructionText

            if (contentText != null) {
                // "#" becomes a line break and "__SKU_TYPE__" becomes the SKU name; for example
                // "Get#__SKU_TYPE__" becomes "Get", a newline, then the SKU name.
                contentView.text = (contentText.replace("#", "\n").replace(
                    "__SKU_TYPE__",
                    skuName
                ))
            }

            if (instructionText != null) {
                instructionView.text =
                        (instructionText.replace("#", "\n").replace("__SKU_TYPE__", skuName))
            }

            // The context must implement PageNameProvider, or this cast throws.
            val uiName = (context as PageNameProvider).pageName
            val bindButton = dialog.findViewById<TextView>(R.id.tv_bind_immediately)
            bindButton.setOnClickListener {
                val account = phoneEdit.text.toString()
                BiReport.create().putKey("da_activity", uiName)
                    .putKey("da_dialog", "$uiName-联合会员权益绑定弹窗")
                    .putKey("da_view", "$uiName-联合会员权益绑定弹窗-${bindButton.text}")
                    .apply("da_click")

                // An invalid number only shows a toast, leaving the dialog open and sending no
                // request.
                if (!GameUtil.isPhoneNumber(account)) {
                    ToastUtil.show(context, R.string.user_input_legal_account_phone_number)
                    return@setOnClickListener
                }
                LoadingDialog.getInstance().show(context)
                LoadingDialog.getInstance().setMessage(R.string.dialog_loading)
                // Success and failure both go to showBindResult, so the user sees the same result
                // dialog either way.
                sendGoodsForUnion(context, account, orderNo, object : OkNetUtil.Callback {
                    override fun onSuccess(response: String) {
                        showBindResult(callback)
                    }

                    private fun showBindResult(callback: OkNetUtil.Callback?) {
                        LoadingDialog.getInstance().dismiss()
                        DialogHelper.dismiss(dialog)
                        // The checks run in order and a later match wins; a name containing both
                        // the Tencent and Youku strings ends up as the Youku string.
                        var orderSkuName = skuName
                        val tencent = context.getString(R.string.tencent_video)
                        if (skuName.contains(tencent)) {
                            orderSkuName = tencent
                        }
                        val aiqiyi = context.getString(R.string.aiqiyi)
                        if (skuName.contains(aiqiyi)) {
                            orderSkuName = aiqiyi
                        }
                        val youku = context.getString(R.string.youku)
                        if (skuName.contains(youku)) {
                            orderSkuName = youku
                        }
                        val dialog1 = DialogUtil.DialogBuilder()
                            .setMessage(String.format(context.getString(R.string.union_vip_bind_tip), orderSkuName))
                            .setRightText(context.getString(R.string.has_known))
                            .setCancelable(true)
                            .setClickListener(object : DialogUtil.DialogClickListener {
                                override fun onClickLeft(dialog: Dialog) {
                                    dialog.dismiss()
                                }

                                override fun onClickRight(dialog: Dialog) {
                                    dialog.dismiss()
                                }
                            })
                            .build(context)
                        // The caller hears onSuccess("") on every dismissal of this dialog,
                        // whatever the server replied.
                        dialog1.setOnDismissListener { callback?.onSuccess("") }
                        DialogHelper.show(dialog1)
                    }

                    override fun onFailed(info: String) {
                        showBindResult(callback)
                    }
                })
            }
            DialogHelper.show(dialog)
            // The exposure event is reported only on the path where the dialog is actually shown.
            BiReport.create().putKey("da_activity", uiName)
                .putKey("da_dialog", "$uiName主界面-联合会员权益绑定弹窗")
                .apply("da_dialog_exposure")
        }
    }

    private const val TAG = "UnionVipUtil"
}
