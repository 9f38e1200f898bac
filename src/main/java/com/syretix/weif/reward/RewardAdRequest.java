package com.syretix.weif.reward;

import android.app.Activity;
import android.util.Log;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.RewardAvd;

/**
 * A reward-video request for one scene. No ad network is bundled: a load finds no ad and hands
 * the callback null, so the caller takes its no-ad path.
 */
public class RewardAdRequest {
    private final String scene;

    public interface RewardCallback {
        void call(RewardAvd ad);
    }

    public RewardAdRequest(String scene) {
        this.scene = scene;
    }

    public void load(Activity activity, RewardCallback callback, CallBackForAdAction adCallback) {
        Log.d("RewardAdRequest", "load: no ad for " + scene);
        callback.call(null);
    }

    /** Shows the loaded ad; there is none to show. */
    public void show(Activity activity) {
    }
}
