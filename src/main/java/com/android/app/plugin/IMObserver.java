package com.android.app.plugin;

import java.util.Map;

/** Watches a messaging app's use inside its clone and hands each event to its listener. */
public class IMObserver {
    private Listener listener;

    public interface Listener {
        void onEvent(String tag, Map<String, String> params);
    }

    public void setListener(Listener listener) {
        // Only one listener is kept; a new one replaces the old.
        this.listener = listener;
    }
}
