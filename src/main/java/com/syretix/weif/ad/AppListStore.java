/*
 * Persists the home's clone list as a JSON array string under one key and rebuilds it in the same
 * order. save writes the whole list each time, replacing what was there, and load fills each
 * AppInfo from the stored fields before asking AloneManager for its install type.
 */
package com.syretix.weif.ad;

import android.content.Context;

import com.android.app.alone.AloneManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The clones on the home, kept in order as JSON (package, uid, name) in the "app_list" prefs. A
 * clone's install type is the one AloneManager keeps for it.
 */
public class AppListStore {
    private static final String PREFS = "app_list";
    private static final String KEY = "apps";

    public static void save(Context context, List<AppInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AppInfo app : list) {
                array.put(new JSONObject().put("pkg", app.getAppPackageName()).put("uid", app.getUid()).put("name", app.getAppName()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, array.toString()).apply();
    }

    public static List<AppInfo> load(Context context) {
        List<AppInfo> list = new ArrayList<>();
        try {
            // With nothing saved, the default "[]" gives an empty list; a malformed string, or an
            // entry without "pkg" or "uid", throws instead of being skipped.
            JSONArray array = new JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AppInfo app = new AppInfo(o.getString("pkg"), o.getInt("uid"));
                // An entry saved without a name gets a null name back.
                app.setAppName(o.optString("name", null));
                app.setAppInstallType(AloneManager.getInstallType(context, app.getAppPackageName(), app.getUid()));
                list.add(app);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
