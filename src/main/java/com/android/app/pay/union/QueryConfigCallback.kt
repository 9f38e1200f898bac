/*
 * Parses the server's reply to the union-member order configuration request and, on success,
 * publishes it to UnionVipUtil. The reply is read as ResponseData, and its encryptedContent is
 * passed through PayHandleUtil.decrypt and parsed as the order list. The result is stored in
 * UnionVipUtil.orderConfig, and then the Runnable given at construction is run.
 */
package com.android.app.pay.union

import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.pay.PayHandleUtil
import com.galtenor.kxqp.util.OkNetUtil
import com.syretix.weif.util.LogUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class QueryConfigCallback(private val callBack: Runnable) : OkNetUtil.Callback {
    override fun onSuccess(response: String) {
        Log.d(TAG, "queryUniteVipOrderConfig onSuccess: response=$response")
        try {
            val responseData =
                Gson().fromJson<ResponseData<UnionOrderConfigBean>>(response, object :
                    TypeToken<ResponseData<UnionOrderConfigBean>>() {}.type)
            Log.d(TAG, "queryUniteVipOrderConfig onSuccess: $responseData")
            // A null parse result or a null data field both leave data null, which the check below
            // treats as a non-success.
            val data = if (responseData != null) {
                responseData.data as UnionOrderConfigBean?
            } else {
                null
            }
            // Only code 1 with non-null data counts as success; any other reply returns silently,
            // and callBack is never run.
            if (responseData?.code == 1 && data != null) {
                val decrypt: String = PayHandleUtil.decrypt(data.encryptedContent, "utf-8")
                LogUtil.info(
                    "UnionVipUtil",
                    "onSuccess: queryUniteVipOrderConfig=$decrypt, \n$response"
                )
                // An empty decrypted string leaves orderBeanList as Gson filled it from the outer
                // response.
                if (!TextUtils.isEmpty(decrypt)) {
                    data.orderBeanList = Gson().fromJson(
                        decrypt,
                        object : TypeToken<MutableList<UnionOrderBean>>() {}.type
                    )
                }
                // The config is stored before the Runnable runs so that the Runnable can read
                // UnionVipUtil.orderConfig.
                UnionVipUtil.orderConfig = data
                callBack.run()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailed(info: String) {
        Log.d(TAG, "onFailed: $info")
    }

    companion object {
        val TAG = "UnionVipUtil"
    }
}
