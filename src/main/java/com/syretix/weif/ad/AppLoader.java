package com.syretix.weif.ad;

import android.content.Context;

/** Loads a clone into the engine before it starts; the engine here starts packages as they are. */
public class AppLoader {
    public interface Callback {
        /** 0: loaded. */
        void onResult(int result);
    }

    /**
     * Always reports 0 (loaded), synchronously, before this returns.
     */
    public static void load(Context context, AppInfo appInfo, Callback callback) {
        callback.onResult(0);
    }
}
