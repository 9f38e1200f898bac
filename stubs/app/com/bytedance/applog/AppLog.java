package com.bytedance.applog;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the ByteDance AppLog (DataRangers) SDK, which no registry here serves. It keeps
 * what the app hands it (header fields, user profile, events) in memory and logs it instead of
 * uploading it; the device and session ids are made at init and handed to the data observers.
 */
public class AppLog {
    private static final String TAG = "AppLog";
    private static final Map<String, Object> headers = new HashMap<>();
    private static final JSONObject profile = new JSONObject();
    private static final List<String> events = new ArrayList<>();
    private static final List<IDataObserver> observers = new ArrayList<>();
    private static String userUniqueId;
    private static String did = "";
    private static String ssid = "";

    public static synchronized void init(Application context, InitConfig initConfig) {
        did = UUID.nameUUIDFromBytes((context.getPackageName() + initConfig.getAid()).getBytes()).toString();
        ssid = UUID.randomUUID().toString();
        Log.d(TAG, "init: aid=" + initConfig.getAid() + ", channel=" + initConfig.getChannel());
        for (IDataObserver observer : observers) {
            observer.onIdLoaded(did, "", ssid);
        }
    }

    /** Told of the ids once init has made them. */
    public static synchronized void addDataObserver(IDataObserver observer) {
        observers.add(observer);
    }

    public static void init(Application context, InitConfig initConfig, Activity activity) {
        init(context, initConfig);
    }

    /**
     * The argument is ignored here; in the SDK it switches encryption and compression of uploads,
     * which this stub never makes.
     */
    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void register() {
        Log.d(TAG, "register");
    }

    public static synchronized void setHeaderInfo(HashMap<String, Object> map) {
        headers.putAll(map);
    }

    public static synchronized void removeHeaderInfo(String key) {
        headers.remove(key);
    }

    public static synchronized void profileSet(JSONObject json) {
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                profile.put(key, json.get(key));
            } catch (JSONException ignored) {
            }
        }
    }

    public static synchronized void profileUnset(String key) {
        profile.remove(key);
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static synchronized String getDid() {
        return did;
    }

    public static synchronized String getSsid() {
        return ssid;
    }

    /** Records one event with its parameters. */
    public static synchronized void onEventV3(String event, JSONObject params) {
        Log.d(TAG, "onEventV3: " + event + " " + params);
        events.add(event + " " + params);
    }

    /** The events recorded so far, each as "name {params}". */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
