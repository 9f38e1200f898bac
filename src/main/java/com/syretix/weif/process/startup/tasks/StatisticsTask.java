package com.syretix.weif.process.startup.tasks;

import android.app.Application;

import com.example.bytedancebi.BiReport;

/** Reports the app start to BI. */
public class StatisticsTask {
    private final Application application;
    private final int type;

    public StatisticsTask(Application application, int type) {
        this.application = application;
        this.type = type;
    }

    public void start() {
        BiReport.create().putKey("launch_type", type).putKey("pkg", application.getPackageName()).apply("da_app_start");
    }
}
