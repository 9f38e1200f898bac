package com.android.app.alone.producer.util;

/**
 * Stand-in for the clone engine's launch report: the engine runs the callback when an independent
 * clone tells it that it has started. No clone on this host reports its start, so the callback is
 * never run.
 */
public class MirrorHelper {
    public static void setMirrorLaunchCallBack(Runnable callBack) {
    }
}
