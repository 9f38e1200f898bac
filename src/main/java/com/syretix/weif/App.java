package com.syretix.weif;

import android.app.Application;
import android.content.Context;

import com.syretix.weif.process.CP;

/**
 * The application: hands the process start to CP, the process initializer, with the name of the
 * process being started as its launch source.
 */
public class App extends Application {
    private final CP cp = new CP(this);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        cp.attachBaseContext(base, ProcessUtil.getProcessName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cp.onCreate(this);
    }
}
