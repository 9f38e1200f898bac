/*
 * Keeps the app's main settings in the private "app_prefs" preferences through one shared instance
 * built on first use. Getters return the caller's default when the key is absent. Every write goes
 * through apply, so it shows in memory at once and reaches disk in the background.
 */
package com.syretix.weif.ad;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's main preferences ("app_prefs"). */
public class PrefsHelper {
    private static PrefsHelper instance;
    private final SharedPreferences sp;

    private PrefsHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first callers cannot build two instances; the context passed on any
     * later call is ignored.
     */
    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    /** Stores the time of the first activation; later starts keep it. */
    public static void initActivationTime(Context context) {
        PrefsHelper prefs = getInstance(context);
        // This checks for the key, not its value, so only the first start stamps it.
        if (!prefs.sp.contains("activation_time")) {
            prefs.sp.edit().putLong("activation_time", System.currentTimeMillis()).apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
