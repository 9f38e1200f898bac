package com.syretix.weif.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.CommonData;
import com.syretix.weif.CommonParams;

import org.json.JSONException;
import org.json.JSONObject;

/** The coupon query: the common request parameters and the user's phone number. */
public class RequestParamsBuilder {
    private static final RequestParamsBuilder INSTANCE = new RequestParamsBuilder();

    public static RequestParamsBuilder getInstance() {
        return INSTANCE;
    }

    /** The query as JSON text, or "" when it cannot be made. */
    public String buildParams(SharedPreferences sp, Context context) {
        try {
            // The phone is read through SpAesHelper, so sp must be the user-info prefs where it is
            // kept AES-encoded; it is "" when absent.
            return new JSONObject(CommonParams.getCommonParams(context))
                    .put("phone", SpAesHelper.getInstance().getString(sp, CommonData.USER_PHONENUMBER)).toString();
        } catch (JSONException e) {
            // Callers get "" instead of an exception and must treat it as no query.
            return "";
        }
    }
}
