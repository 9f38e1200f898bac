package com.galtenor.kxqp.pay;

import android.content.Context;

import com.android.ai.model.PangolinDiscountBean;
import com.google.gson.Gson;
import com.syretix.weif.ad.PrivateModeHelper;
import com.syretix.weif.common.SpM;

/**
 * The user's payment state: a paid membership, and the discount offered to the user, kept as
 * JSON with its end (ms) in the "pangolin_intelligent" prefs.
 */
public class PayHelper {
    private static final String PREFS = "pangolin_intelligent";

    public static boolean hasPaid(Context context) {
        return PrivateModeHelper.isVip(context, false);
    }

    public static boolean hasDiscount(Context context) {
        // True for any stored discount, ended or not. isDiscountAvailable also checks the end
        // time.
        return getDiscountBean(context) != null;
    }

    /** A discount is kept and has not ended. */
    public static boolean isDiscountAvailable(Context context) {
        // With no stored end time the default 0 makes a stored discount count as ended.
        return hasDiscount(context) && System.currentTimeMillis() < getDiscountEndTime(context);
    }

    public static long getDiscountEndTime(Context context) {
        return SpM.getLong(context, PREFS, "discount_end_time", 0L);
    }

    public static PangolinDiscountBean getDiscountBean(Context context) {
        String json = SpM.getString(context, PREFS, "discount", null);
        // Malformed stored JSON throws JsonSyntaxException.
        return json != null ? new Gson().fromJson(json, PangolinDiscountBean.class) : null;
    }
}
