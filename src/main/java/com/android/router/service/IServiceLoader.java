package com.android.router.service;

import android.app.Application;

/** A service that the app start finds through java.util.ServiceLoader and loads. */
public interface IServiceLoader {
    /**
     * Called with the Application during the app start.
     */
    void load(Application application);
}
