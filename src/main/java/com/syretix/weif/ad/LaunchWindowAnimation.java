package com.syretix.weif.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The window effect shown while a clone starts. This build has no launch-window art, so the
 * effect ends as soon as it starts: the listener hears the end on the main thread.
 */
public class LaunchWindowAnimation {
    private Context context;

    public abstract static class Listener {
        /** flag 1: the start waits for Google Play services, 0: it does not. */
        public abstract void onAnimationEnd(int flag);
    }

    public void attach(Context context) {
        this.context = context;
    }

    public void start(String pkg, int uid, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAnimationEnd(0));
    }
}
