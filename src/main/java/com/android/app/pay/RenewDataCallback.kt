/*
 * Fills the renewal summary item with the amount and date from the renewal-manager reply. Gson
 * parses the reply into ResponseData holding a JSON object. Only code 1 with non-null data updates
 * the views, and any parse problem is printed while the texts stay unchanged.
 */
package com.android.app.pay

import android.util.Log
import android.view.View
import android.widget.TextView
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.util.OkNetUtil
import com.syretix.weif.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * Holds the item view whose renew_item_desc and renew_item_desc_2 texts this callback writes.
 */
class RenewDataCallback(
    val renewView: View
) : OkNetUtil.Callback {

    override fun onSuccess(response: String) {
        Log.d("CyclePayManagerActivity", "onSuccess: $response")
        val descView = renewView.findViewById<TextView>(R.id.renew_item_desc)
        val descView2 = renewView.findViewById<TextView>(R.id.renew_item_desc_2)
        try {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds data as
            // a JsonObject.
            val typeToken = object : TypeToken<ResponseData<JsonObject>?>() {}.type
            val responseData: ResponseData<JsonObject> = Gson().fromJson(response, typeToken)
            Log.d("CyclePayManagerActivity", "onSuccess: $responseData")
            if (responseData.code == 1 && responseData.data != null) {
                // Gson throws above if data is not a JSON object, and the catch absorbs it.
                val dataJson = responseData.data
                // Converted through its JSON text so optString can be used; a missing key yields
                // an empty text in the view.
                val jsonObject = JSONObject(dataJson.toString())
                val renewAmount = jsonObject.optString("renew_amount")
                val renewDate = jsonObject.optString("renew_date")
                descView.setText(renewAmount)
                descView2.setText(renewDate)
            }
        } catch (error: Exception) {
            error.printStackTrace()
        } catch (error: Error) {
            error.printStackTrace()
        }
    }

    /**
     * Failure only logs; the item keeps its layout text.
     */
    override fun onFailed(info: String) {
        Log.d("CyclePayManagerActivity", "onFailed: $info")
    }

}
