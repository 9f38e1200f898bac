/*
 * Reports a deeplink outcome after a clicked ad: the pause callback reports with false and the
 * stop callback with true. Both use the manager's current AdInfoBean, read at the time of the
 * event, and the extras map from the click. Every other lifecycle callback is empty.
 */
package com.syretix.weif.ads.interstitial;

import android.app.Activity;

import com.syretix.weif.ad.ChannelInitializer;

import java.util.Map;

class LeaveAppWatcher implements ChannelInitializer.ActivityListener {
    final InsertAdCallback callback;
    /**
     * The click's extras map, passed to each report as it is.
     */
    final Map adMap;

    LeaveAppWatcher(InsertAdCallback callback, Map adMap) {
        this.callback = callback;
        this.adMap = adMap;
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        InsertAdStatistic.reportDeeplink(callback.manager.adInfo, adMap, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        InsertAdStatistic.reportDeeplink(callback.manager.adInfo, adMap, true);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
