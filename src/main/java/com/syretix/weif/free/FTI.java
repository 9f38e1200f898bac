/*
 * Holds a private static instance behind a private constructor, with all behaviour in native
 * methods. Each method takes a Context plus a DialogHelper callback, a Ticket or one of the
 * FreeTrialCallbacks types. Overloads are picked by parameter type, so a call resolves by the
 * callback class passed. The two methods that take a StateCallback alone are told apart only by
 * name.
 */
package com.syretix.weif.free;

import android.content.Context;

import com.galtenor.kxqp.util.DialogHelper;
import com.syretix.weif.ad.FreeTrialCallbacks;
import com.syretix.weif.ad.Ticket;

/**
 * 免费体验功能实现
 */
public class FTI {
    private static FTI instance;

    private FTI() {

    }

    public native static FTI a();

    public native void a(final Context context);

    /**
     * 激励视频相关调用
     */
    public native void a(final Context context, final DialogHelper.Callback callback);

    public native void a(final Context context, Ticket ticket, final FreeTrialCallbacks.StateCallback callback);

    public native void a(final Context context, FreeTrialCallbacks.TrialCallback callback);

    public native void a(final Context context, final FreeTrialCallbacks.ResultListener listener);

    public native void a(final Context context, final FreeTrialCallbacks.StateCallback callback);

    public native void a(final Context context, final FreeTrialCallbacks.TimeoutCallback callback);

    public native void b(final Context context, final FreeTrialCallbacks.StateCallback callback);
}
