package com.syretix.weif.ad;

import android.content.Context;

import com.syretix.weif.common.SpM;

/** The server's switch of the trial offers, kept in the "global_config" prefs; off until it is turned on. */
public class TrialConfig {
    private static final TrialConfig INSTANCE = new TrialConfig();

    public static TrialConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(Context context) {
        // A missing key reads false, so the offers stay off until the server's value is saved.
        return SpM.getBoolean(context, "global_config", "trial_enabled", false);
    }
}
