package com.android.app.content.avds;

import java.util.Map;

/** What one ad load reports back: each action with its data, the dismissal, and the show time. */
public interface CallBackForAdAction {
    void onAdDismiss(int reward);

    void onHandle(int action, Map<String, Object> avdInfoMap);

    /**
     * Reports that the ad was shown, so its show time is kept.
     */
    void onRemember();
}
