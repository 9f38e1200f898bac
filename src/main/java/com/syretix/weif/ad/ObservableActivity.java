/*
 * Activity base that forwards its create, start, stop and destroy callbacks to registered
 * listeners, each after the framework's own handling. Listeners are kept and called in
 * registration order.
 */
package com.syretix.weif.ad;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 向监听者分发生命周期回调的 Activity
 */
abstract class ObservableActivity extends Activity {
    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    public void addListener(LifecycleListener listener) {
        // A listener equal to one already held is ignored, so each listener is told of each event
        // once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only listeners added before this runs get onCreated. A listener must not add or remove
        // listeners inside a callback, because the for-each iterator would throw
        // ConcurrentModificationException.
        for (LifecycleListener listener : listeners) {
            listener.onCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners) {
            listener.onDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : listeners) {
            listener.onStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : listeners) {
            listener.onStopped(this);
        }
    }

    @SuppressWarnings("unused")
    public static class EmptyLifecycleListener implements LifecycleListener {
        @Override
        public void onCreated(ObservableActivity activity) {
        }

        @Override
        public void onStarted(ObservableActivity activity) {
        }

        @Override
        public void onStopped(ObservableActivity activity) {
        }

        @Override
        public void onDestroyed(ObservableActivity activity) {
        }
    }

    public interface LifecycleListener {
        void onCreated(ObservableActivity activity);

        void onStarted(ObservableActivity activity);

        void onStopped(ObservableActivity activity);

        void onDestroyed(ObservableActivity activity);
    }
}
