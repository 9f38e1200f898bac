package com.syretix.weif.ad;

import android.content.Context;
import android.widget.Toast;

import com.galtenor.kxqp.util.AsyncRunner;

/** Short toasts; callable from any thread, they are shown on the main thread. */
public class ToastUtil {
    public static void show(Context context, String msg) {
        Context app = context.getApplicationContext();
        AsyncRunner.runOnMainThread(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }
}
