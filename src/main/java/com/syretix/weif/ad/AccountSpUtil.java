package com.syretix.weif.ad;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in account as stored on the device ("account" prefs). */
public class AccountSpUtil {
    private static final AccountSpUtil INSTANCE = new AccountSpUtil();

    public static AccountSpUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn(Context context) {
        return !getRid(context).isEmpty();
    }

    public String getRid(Context context) {
        return sp(context).getString("rid", "");
    }

    public void setRid(Context context, int rid) {
        sp(context).edit().putString("rid", String.valueOf(rid)).apply();
    }

    public String getUsername(Context context) {
        return sp(context).getString("username", "");
    }

    /** The user's VIP type, as {@link PrivateModeHelper} reads it. */
    public int getVipType(Context context) {
        return PrivateModeHelper.getVipValue(context);
    }
}
