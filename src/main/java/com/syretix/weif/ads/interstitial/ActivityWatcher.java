/*
 * Tracks the lifecycle of the activity that shows an interstitial ad and acts on it for the
 * InsertAdCallback that created it. On resume it may attach the floating no-ad button to that
 * activity. For positions 1, 5 and 6 it closes the ad when a click left a pending close and the
 * activity was paused (or stopped, on platform 31), or when private mode or VIP status is on.
 * Position 1 forwards no events to the manager's AdListener, and positions 5 and 6 forward every
 * event except resume. The paused and stopped flags are set by their callbacks and cleared at the
 * end of each resume, so each resume sees only the transitions since the previous one.
 */
package com.syretix.weif.ads.interstitial;

import android.app.Activity;

import com.syretix.weif.ad.ChannelInitializer;
import com.syretix.weif.ad.ForegroundTracker;
import com.syretix.weif.ad.HomeAdChecker;
import com.syretix.weif.ad.PrivateModeHelper;
import com.syretix.weif.pay.ali.PaymentUtil;
import com.syretix.weif.util.LogUtil;

class ActivityWatcher implements ChannelInitializer.ActivityListener {
    final InsertAdCallback callback;
    /**
     * True when the ad view was inflated locally rather than supplied in the ad's extras; only
     * then does resume attach the floating button.
     */
    final boolean newView;
    /**
     * Platform id of the shown ad; 31 makes the close check use the stop flag instead of the pause
     * flag.
     */
    final int adPlat;
    boolean stopped;
    boolean paused;
    /**
     * Activity the floating button was attached to; destroy compares against it by identity.
     */
    Activity resumedActivity;

    ActivityWatcher(InsertAdCallback callback, boolean newView, int adPlat) {
        this.callback = callback;
        this.newView = newView;
        this.adPlat = adPlat;
        this.stopped = false;
        this.paused = false;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        LogUtil.debug(callback.manager.tag, "onActivityCreated: " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.debug(callback.manager.tag, "onActivityStarted: " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (newView) {
            // createFloatAdBtn sets windowManager, so once a button has been attached, later
            // resumes do not add it again.
            if (callback.manager.windowManager == null) {
                callback.manager.createFloatAdBtn(activity, callback.manager.floatAdView);
                resumedActivity = activity;
            }
        }
        LogUtil.debug(callback.manager.tag, "onActivityResumed: checkHomeAd = " + ForegroundTracker.checkHomeAd + ", " +
                activity.getComponentName().getClassName() + ", onStoped=" + stopped + ", " +
                "onPause=" + paused);
        boolean is18Pos = callback.position == 1
                || callback.position == 5 || callback.position == 6;
        if (is18Pos) {
            // The home-ad flag is consumed: it is reset just below whether or not the check ran,
            // so a later resume does not repeat it.
            if (ForegroundTracker.checkHomeAd) {
                HomeAdChecker.check(callback.activity, 4, () -> {
                    callback.manager.closeAdView();
                });
            }
            ForegroundTracker.resetHomeAd();
            boolean pendingClose = callback.manager.pendingCloseOnResume;
            // Example on a platform other than 31: a click sets pendingCloseOnResume, the user
            // leaves and comes back, and pause followed by resume closes the ad. Private mode or
            // VIP closes it even without a click.
            boolean stateOk = adPlat == 31 ? stopped : paused;
            boolean toClose = pendingClose && stateOk;
            if (toClose || PrivateModeHelper.isPrivateMode(callback.activity) || PaymentUtil.isVip(callback.activity) ||
                    PrivateModeHelper.isPrivateVip(callback.activity)) {
                callback.manager.closeAdView();
                callback.manager.pendingCloseOnResume = false;
            }
        } else if (callback.manager.adListener != null) {
            callback.manager.adListener.onAdResumed(activity);
        }
        // Cleared last so the checks above saw the transitions since the previous resume.
        paused = false;
        stopped = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.debug(callback.manager.tag, "onActivityPaused: " + activity + ", " +
                "insertPosition = " + callback.position);
        this.paused = true;
        // Position 1 never reaches the listener from pause, stop or destroy.
        if (callback.position != 1) {
            if (callback.manager.adListener != null) {
                callback.manager.adListener.onAdPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.debug(callback.manager.tag, "onActivityStopped: " + activity);
        this.stopped = true;
        if (callback.position != 1) {
            if (callback.manager.adListener != null) {
                callback.manager.adListener.onAdStopped(activity, adPlat);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.debug(callback.manager.tag, "onActivityDestroyed: " + activity + ", " +
                resumedActivity);
        if (callback.position != 1) {
            if (callback.manager.adListener != null) {
                callback.manager.adListener.onAdDestroyed(activity);
            }
        }
        // Only the activity that received the button removes it, using the ad captured when it was
        // shown.
        if (resumedActivity == activity) {
            callback.manager.resetFloatAdBtn(callback.lastAd);
        }
    }
}
