package com.galtenor.kxqp.util;

import android.content.Context;

/** The user's answer to the privacy agreement, as stored on the device. */
public class AgreementUtil {
    public static final String PREFS = "agreement";
    public static final String KEY_AGREED = "user_agreed";

    public static boolean hasUserAgreed(Context context) {
        // False until the key is written, so a fresh install counts as not agreed.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    public static boolean isUserAgreed(Context context) {
        // A null context counts as not agreed.
        return context != null && hasUserAgreed(context);
    }
}
