package com.galtenor.kxqp.ui;

import android.content.Context;

import com.syretix.weif.ad.AppInfo;
import com.syretix.weif.ad.AppListStore;

import java.util.ArrayList;

/**
 * The apps on the home by kind and clone user. Type -1 is every kind of app; type 1 the plugin
 * apps, of which the home keeps none.
 */
public class InitialData {
    private static InitialData instance;
    private final Context context;

    private InitialData(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized InitialData getInstance(Context context) {
        // Replaced only when called with a different application context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new InitialData(context);
        }
        return instance;
    }

    /** The apps of the clone user (0 is the primary copy). */
    public ArrayList<AppInfo> getAppList(int type, int userIndex) {
        ArrayList<AppInfo> list = new ArrayList<>();
        // Plugin apps are never kept, so type 1 is always an empty list.
        if (type == 1) {
            return list;
        }
        // The store is loaded again on every call.
        for (AppInfo app : AppListStore.load(context)) {
            if (app.getUid() == userIndex) {
                list.add(app);
            }
        }
        return list;
    }

    /** The apps of every clone user. */
    public ArrayList<AppInfo> getAppList(int type) {
        // A fresh copy, so callers may change it without touching the store.
        return type == 1 ? new ArrayList<>() : new ArrayList<>(AppListStore.load(context));
    }
}
