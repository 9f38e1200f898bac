package com.syretix.weif.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The window effect shown while a clone starts. This build has no launch-window art, so the
 * effect ends as soon as it starts: the listener hears the end on the main thread.
 */
public class LaunchWindowAnimation {
    public abstract static class Listener {
        /** flag 1: the start waits for Google Play services, 0: it does not. */
        public abstract void onAnimationEnd(int flag);
    }

    /** Puts the effect over the screen of context; without art there is nothing to put. */
    public void attach(Context context) {
    }

    public void start(String pkg, int uid, Listener listener) {
        // Posted, not called directly: the listener hears the end after start returns, on the main
        // thread, always with 0.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAnimationEnd(0));
    }
}
