package com.syretix.weif.vip;

/** VIP channel gates. This build has no VIP sub-channel. */
public class VipStatusHelper {
    public static boolean isVipChannel(int subChId) {
        return false;
    }
}
