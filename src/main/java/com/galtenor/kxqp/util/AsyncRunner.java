package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Thread helpers: a pool for background work, one serial worker, and the main thread. */
public class AsyncRunner {
    /**
     * The cached pool adds threads for bursts and ends threads idle for 60 seconds.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so posting works from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable r) {
        pool.execute(r);
    }

    /** Runs on the pool once the main thread has finished what it is doing now. */
    public static void runDeferredTask(Runnable r) {
        // The task is queued behind messages already posted to the main thread and runs on the
        // pool after them.
        mainHandler.post(() -> execute(r));
    }

    /** Runs after every task queued before it through this method has run. */
    public static void runSerialTask(Runnable r) {
        // One worker thread, so these tasks never overlap and run in the order they were queued.
        serial.execute(r);
    }

    /** Runs on the main thread after the delay. */
    public static void runDelayed(Runnable r, long delayMs) {
        mainHandler.postDelayed(r, delayMs);
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously, so a main-thread caller sees the work done when this returns.
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
