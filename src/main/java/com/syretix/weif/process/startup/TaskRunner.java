package com.syretix.weif.process.startup;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/** Brackets the start-up work of the main process and logs how long each phase took. */
public class TaskRunner {
    private static final String TAG = "TaskRunner";
    private static final TaskRunner INSTANCE = new TaskRunner();
    private long attachTime;
    private long createTime;

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void attach(Application application, boolean userAgree) {
        attachTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "attach: " + application.getPackageName() + ", userAgree = " + userAgree);
    }

    public void create(Context context) {
        createTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "create: " + (createTime - attachTime) + " ms after attach");
    }

    public void finish() {
        Log.d(TAG, "finish: create took " + (SystemClock.elapsedRealtime() - createTime) + " ms");
    }
}
