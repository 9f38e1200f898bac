package com.syretix.weif.ad;

import android.content.Context;

import com.syretix.weif.common.SpM;
import com.syretix.weif.ppp.ali.PU;

/**
 * Private mode and the VIP gates. The VIP type is the one the server gives with the user info
 * ("USERINFO" prefs, USER_V001): 0 none, 4 expired, 5 the no-ad membership, other values a
 * membership. A running free trial ("alipay" prefs, trial_endTime in seconds) counts where a
 * caller asks for it.
 */
public class PrivateModeHelper {
    private static final String USER_INFO = "USERINFO";

    /** Whether private mode (the hidden apps) is on. */
    public static boolean isEnabled(Context context) {
        return SpM.getBoolean(context, "private_mode", "enabled", false);
    }

    public static int getVipValue(Context context) {
        return SpM.getInt(context, USER_INFO, "USER_V001", 0);
    }

    /** A paid membership, or with withTrial also a running free trial. */
    public static boolean isVip(Context context, boolean withTrial) {
        int vip = getVipValue(context);
        // Type 4 (expired) is the only positive value that is no membership, so 5, the no-ad
        // membership, passes; 0 and negatives fall through.
        if (vip > 0 && vip != 4) {
            return true;
        }
        // The trial is consulted only with withTrial, so paid-only gates never see it.
        return withTrial && PU.checkFreePay(context, true);
    }

    /** A paid membership: it skips the launch checks that trial users go through. */
    public static boolean isSuperVip(Context context) {
        return isVip(context, false);
    }

    /** The customer-service entry is for members. */
    public static boolean isServiceEnabled(Context context, boolean withTrial) {
        return isVip(context, withTrial);
    }

    public static boolean canUseAppLock(Context context) {
        return isVip(context, true);
    }

    /** Whether a member's app-lock entry asks the server first (the "sundry_config" switch). */
    public static boolean isTrialCheckEnabled(Context context, boolean def) {
        return SpM.getBoolean(context, "sundry_config", "trial_check", def);
    }

    public static String getVipEndTime(Context context) {
        // "" when the user info holds no end time.
        return SpM.getString(context, USER_INFO, "vip_end_time", "");
    }

    public static String getNoAdVipEndTime(Context context) {
        return SpM.getString(context, USER_INFO, "no_ad_vip_end_time", "");
    }

    /** The member badge shows on the VIP card while the membership runs. */
    public static boolean shouldShowVipSuperscript(Context context) {
        // A null context counts as no membership instead of reaching the prefs.
        return context != null && isVip(context, false);
    }
}
