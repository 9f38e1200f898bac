/*
 * Holds the application context and the FSU obtained from FSU.a. tryFreeTrialAsync and
 * checkFreeTimeout each post a lambda to AsyncRunner that calls a static native worker with this
 * instance and the arguments, so both return before any work is done. Server answers pass through
 * FTU$1, which reaches this class's native handlers through the static access methods.
 * ParamsBuilder gathers request parameters in insertion order.
 */
package com.syretix.weif.free;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.AsyncRunner;
import com.syretix.weif.ad.FreeTrialCallbacks;
import com.syretix.weif.ad.Ticket;
import com.syretix.weif.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FTU {
    /**
     * Three days, which is 259200 seconds.
     */
    public static final long freeTrialDurationSeconds = TimeUnit.DAYS.toSeconds(3L);
    private static FTU instance;
    /**
     * A mutable static flag: while true, FTU$1 replaces every server body with canned JSON.
     */
    public static boolean mockResponses = false;
    private final Context context;
    private FSU freeState;

    private FTU(Context context) {
        // A null context throws NullPointerException here; FSU.a receives the original context,
        // not the application one.
        this.context = context.getApplicationContext();
        freeState = FSU.a(context);
    }

    private void tryFreeTrialAsync(Map<String, Object> params, FreeTrialCallbacks.TrialCallback callback) {
        LogUtil.log("FreeTrialUtil", "tryFreeTrialAsyn: ");
        // The call returns at once; the callback fires later from the posted work, never from this
        // method itself.
        AsyncRunner.execute(() -> _lambda$IEfsZENSYchs4g_aUeWC10M8hSU(this, params, callback));
    }

    public void checkFreeTimeout(String type, FreeTrialCallbacks.TrialCallback callback, boolean force) {
        LogUtil.log("FreeTrialUtil", "checkFreeTimeout: " + type);
        // force and type are captured unchanged and passed to the posted work.
        AsyncRunner.execute(() -> _lambda$k2rBlpGA6iykhsOHCZ7knUD9TP4(this, force, type, callback));
    }

    static native Context access$3500(FTU util);

    public native static FTU a(Context context);

    static native void access$5700(FTU util, FreeTrialCallbacks.TrialCallback callback, String info);

    static native void access$5800(FTU util, JSONObject data, FreeTrialCallbacks.TrialCallback callback);

    static native void access$6000(FTU util, JSONObject data, String key,
                                   FreeTrialCallbacks.TrialCallback callback)
            throws JSONException;

    private native void a(FreeTrialCallbacks.TrialCallback callback, String info);

    private native void a(JSONObject data, FreeTrialCallbacks.TrialCallback callback);

    private native void a(JSONObject data, String key,
                          FreeTrialCallbacks.TrialCallback callback)
            throws JSONException;

    private native void a(boolean force, String type, FreeTrialCallbacks.TrialCallback callback);

    static native void access$6100(FTU util, JSONObject data, FreeTrialCallbacks.TrialCallback callback);

    private native void b(Map<String, Object> params,
                          FreeTrialCallbacks.TrialCallback callback);

    private native void b(JSONObject data, FreeTrialCallbacks.TrialCallback callback);

    private native void c(Map params, FreeTrialCallbacks.TrialCallback callback);

    private static native void _lambda$IEfsZENSYchs4g_aUeWC10M8hSU(FTU util, Map params,
                                                                   FreeTrialCallbacks.TrialCallback callback);

    private static native void _lambda$k2rBlpGA6iykhsOHCZ7knUD9TP4(FTU util, boolean force, String type,
                                                                   FreeTrialCallbacks.TrialCallback callback);

    public native <T> T a(Object key, T defaultValue);

    public native void a(Ticket ticket, FreeTrialCallbacks.TrialCallback callback);

    public native void a(FreeTrialCallbacks.TrialCallback callback);

    public native void a(String key, FreeTrialCallbacks.TrialCallback callback);

    public native void b(FreeTrialCallbacks.TrialCallback callback);

    public native void c(FreeTrialCallbacks.TrialCallback callback);

    public native void d(FreeTrialCallbacks.TrialCallback callback);

    public native void e(FreeTrialCallbacks.TrialCallback callback);

    class ParamsBuilder {
        private Map<String, Object> params;

        public ParamsBuilder() {
            params = new LinkedHashMap<>();
        }

        /**
         * Empty keys are skipped, and so are values whose String.valueOf is empty, such as ""; a
         * null value becomes "null" through String.valueOf, so it passes and a null is stored.
         */
        public ParamsBuilder put(String key, Object value) {
            if (!TextUtils.isEmpty(key)) {
                if (!TextUtils.isEmpty(String.valueOf(value))) {
                    params.put(key, value);
                }
            }
            return this;
        }

        /**
         * putAll skips the filters in put, so empty and null values are copied too; an existing
         * key is overwritten but keeps its first position in the LinkedHashMap.
         */
        public ParamsBuilder putAll(Map<String, Object> from) {
            for (String key : from.keySet()) {
                params.put(key, from.get(key));
            }
            return this;
        }

        /**
         * The live map is returned, so any later put on this builder also changes the map the
         * caller holds.
         */
        public Map<String, Object> build() {
            return params;
        }
    }
}
