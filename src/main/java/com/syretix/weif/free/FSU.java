package com.syretix.weif.free;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manage free trial state.
 */
public class FSU {

    /**
     * Holds the application context when one is available, so the singleton does not keep an
     * Activity alive. It stays null if the constructor got a null context.
     */
    private Context context;
    private static FSU instance;

    /**
     * A null context is accepted and leaves the field unset. If getApplicationContext() returns
     * null, the given context is kept as is.
     */
    private FSU(Context context) {
        if (context != null) {
            //避免内存泄漏，保存ApplicationContext
            if (context.getApplicationContext() != null) {
                this.context = context.getApplicationContext();
            } else {
                this.context = context;
            }
        }
    }

    /**
     * Entry point for the shared instance. The instance field is assigned through this native
     * method and through getInstance.
     */
    public native static FSU a(Context context);

    /** The instance of the running application (a new application gets a new one). */
    public static synchronized FSU getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FSU(context);
        }
        return instance;
    }

    /**
     * The trial state the app stores in the "alipay" prefs: the end (seconds) of a granted trial
     * and the status of the server's last answer (1 granted, 2 refused, 3 not reached). A free
     * trial is still to be had while none was granted and the server has not refused one.
     */
    public boolean isFreeAvailable() {
        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        return sp.getLong("trial_endTime", 0L) == 0L && getTrialStatus() != 2;
    }

    public int getTrialStatus() {
        return context.getSharedPreferences("alipay", Context.MODE_PRIVATE).getInt("trial_status", 0);
    }

    /**
     * The state accessors are all native. Setters take an int and return nothing or a boolean, and
     * getters return a boolean or an int.
     */
    public native boolean a();

    public native boolean a(int value);

    public native int b();

    public native void b(int value);

    public native boolean c();

    public native boolean c(int value);

    public native int d();

    public native void d(int value);

    public native boolean e();

    public native boolean e(int value);

    public native int f();

    public native void f(int value);

    public native boolean g();

    public native boolean g(int value);

    public native int h();

    public native void h(int value);

    public native boolean i();

    public native boolean i(int value);

    public native int j();

    public native void j(int value);

    public native boolean k();

    public native boolean k(int value);

    public native void l(int value);

    public native boolean l();

    public native int m();

    public native boolean m(int value);

    public native void n(int value);

    public native boolean n();

    public native void o(int value);

    public native boolean o();

    public native int p();
}
