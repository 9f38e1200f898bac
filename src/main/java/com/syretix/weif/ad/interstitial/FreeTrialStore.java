package com.syretix.weif.ad.interstitial;

import android.content.Context;

import com.syretix.weif.common.SpM;

/** Whether the user was granted the free trial, kept beside the trial state ("alipay" prefs). */
public class FreeTrialStore {
    private static final FreeTrialStore INSTANCE = new FreeTrialStore();

    public static FreeTrialStore getInstance() {
        return INSTANCE;
    }

    public void setTrialGranted(Context context, boolean granted) {
        // Only this flag; TrialStatusManager keeps the end time and status in the same prefs.
        SpM.putBoolean(context, "alipay", "trial_granted", granted);
    }
}
