package com.syretix.weif.vip;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

/** VIP channel gates. This build has no VIP sub-channel. */
public class VipStatusHelper {
    public static boolean isVipChannel(int subChId) {
        // The sub-channel is ignored: always false, so customer service is never enabled.
        return false;
    }

    /** Customer service is open to everyone on a VIP channel. */
    public static boolean isCustomerServiceEnabled(Context context) {
        return isVipChannel(DualaidApkInfoUser.getApkSubCh(context));
    }
}
