/*
 * Abstract base for per-process startup hooks: subclasses implement attachBaseContext and
 * onCreate, and className holds the runtime subclass's simple name rather than BP's.
 */
package com.syretix.weif.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 进程初始化基类。
 */
public abstract class BP {
    protected final String className = getClass().getSimpleName();

    public native void a(Application application);

    public abstract void attachBaseContext(Context context, String launchSource);

    public abstract void onCreate(Context context);

    public native void a();

    public native void a(Configuration newConfig);
}
