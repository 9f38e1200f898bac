/*
 * Wraps a caller's OkNetUtil.Callback so that a reply counts as success only when its ResponseData
 * code is 1. Every other outcome, including transport failures, reaches the caller's onFailed.
 */
package com.android.app.pay.union

import android.util.Log
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.util.OkNetUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SendGoodsCallback(private val callback: OkNetUtil.Callback): OkNetUtil.Callback {
    override fun onSuccess(response: String) {
        Log.d(TAG, "sendGoodsForUnion onSuccess: response=$response")
        try {
            val responseData =
                Gson().fromJson<ResponseData<Any>>(response, object :
                    TypeToken<ResponseData<Any>>() {}.type)
            // On code 1 the raw response text is forwarded unchanged, and the return skips the
            // failure call below.
            if (responseData?.code == 1) {
                callback.onSuccess(response)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is reached for any code other than 1, an empty parse or a parse exception, and the
        // raw response is passed as the failure info.
        callback.onFailed(response)
    }

    override fun onFailed(info: String) {
        Log.d(TAG, "onFailed: $info")
        callback.onFailed(info)
    }

    companion object {
        val TAG = "UnionVipUtil"
    }
}
