package com.syretix.weif.ad;

import android.content.Context;

/**
 * The VIP state and the unlock by watching an ad. No ad network is bundled, so there is never an
 * ad to watch: the ad trial is off and a check is denied.
 */
public class VipTrialChecker {
    private static final VipTrialChecker INSTANCE = new VipTrialChecker();

    public interface TrialCallback {
        void onAllowed();

        void onDenied();
    }

    public static VipTrialChecker getInstance() {
        return INSTANCE;
    }

    /** A paid membership, or with withTrial also a running free trial. */
    public static boolean isVip(Context context, boolean withTrial) {
        // Same rules as PrivateModeHelper.isVip: none and type 4 are no membership.
        return PrivateModeHelper.isVip(context, withTrial);
    }

    public static boolean isAdTrialEnabled(Context context, boolean def) {
        // def is ignored; the answer is false whatever the caller's default.
        return false;
    }

    /** Unlocks the feature at the position (type) once an ad was watched. */
    public void check(Context context, int type, TrialCallback callback) {
        // Denied at once on the caller's thread, before check returns.
        callback.onDenied();
    }
}
