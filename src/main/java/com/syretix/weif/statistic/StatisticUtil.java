/*
 * Gathers the app's statistic reporting. A usage report is sent only for one fixed package and is
 * handed to AsyncRunner so it runs off the caller's thread. A click event is built with BiReport,
 * a show decision is read from the locally stored app-defend config, and a bridge forwards
 * IMObserver callbacks into a native handler. Both the background report and the observer callback
 * end in native methods, as do the many overloads below. Only the four non-native methods carry
 * logic in Java.
 */
package com.syretix.weif.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.plugin.IMObserver;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.CntConfigBean;
import com.galtenor.kxqp.model.LocalAppDefendBean;
import com.galtenor.kxqp.network.AppDefendApi;
import com.galtenor.kxqp.util.AsyncRunner;
import com.syretix.weif.ad.AppInfo;
import com.syretix.weif.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class StatisticUtil {
    private static Map<Integer, Map<String, String>> valuesByCode = new HashMap<Integer, Map<String, String>>();
    private static boolean initialized = false;
    private static Map<String, Boolean> flagsByName = new HashMap<String, Boolean>();
    private static int lastState = -1;
    private static String defaultTag = "default";
    private static int lastCode = -1;

    /**
     * Each time the observer reports, the listener passes the tag and params it receives to the
     * native _lambda$HVUkTCB6yxyE3mVoEJkY3PYpF20. It also passes the context, pkg and code
     * captured here at registration. Those captured values stay fixed for this registration, so a
     * different pkg or code needs a new call.
     */
    private static void registerObserver(final Context context, final String pkg, final int code, final IMObserver observer) {
        observer.setListener((tag, params) -> _lambda$HVUkTCB6yxyE3mVoEJkY3PYpF20(context, pkg, code, tag, params));
    }

    /**
     * Does nothing unless pkg equals the fixed package string exactly. TextUtils.equals treats a
     * null pkg as unequal to that non-null string, so null also returns early and nothing is
     * queued.
     */
    public static void reportWeChatUsage(final Context context, String pkg, int code) {
        if (!TextUtils.equals(pkg, "com.tencent.mm")) {
            return;
        }

        // The report itself runs off the calling thread
        AsyncRunner.execute(() -> {
            // Arguments go in (context, code, pkg) order, unlike this method's own parameters, to
            // match the native handler's signature. The int and String types keep an accidental
            // swap from compiling.
            _lambda$jVdQx7fZfL04l8C_5dEaGzUW95c(context, code, pkg);
        });
    }

    /** Reports a tap on a suggested app to BI; position tells where the app was shown. */
    public static void reportClick(Context context, String pkg, int position) {
        // The event is named "da_click", with pkg under "da_pkg" and position under "da_position".
        // Neither value is checked before it is put.
        BiReport.create().putKey("da_pkg", pkg).putKey("da_position", position).apply("da_click");
    }

    /**
     * True only when four things hold: the local app-defend bean exists, its cnt_3 config exists,
     * its switch is 1 and its show time is 2. A missing bean or config leaves the answer false
     * rather than throwing.
     */
    private static boolean isUnblockShown(Context context) {
        boolean isShow = false;
        LocalAppDefendBean appDefendBean = AppDefendApi.getLocalAppDefendBean(context);
        if (appDefendBean != null) {
            CntConfigBean cntBean = appDefendBean.getCnt_3();
            if (cntBean != null) {
                int switchStatus = cntBean.getSwitch();
                // Both conditions must hold. Switch 1 with show time 2 gives true, while switch 1
                // with show time 1, or switch 0 with show time 2, gives false.
                isShow = switchStatus == 1 && cntBean.getShowTime() == 2;
            }
        }

        LogUtil.debug("StatisticUtil", "isShowUnblock: " + isShow);
        return isShow;
    }

    private static native Class<?> a(Context context, Class<?> clazz);

    public static native JSONArray a(Context context, int version);

    public static native void a(Context context);

    public static native void a(Context context, int code, String key);

    public static native void a(Context context, int code, String key, String value, int extra, boolean flag);

    public static native void a(Context context, String pkg);

    public static native void a(Context context, String pkg, int code);

    public static native void a(Context context, String pkg, int code, String tag);

    public static native void a(Context context, String pkg, int flag, String tag,
                                int count, boolean update);

    private static native void a(Context context, String pkg, int code, String tag, Map<String, String> params);

    public static native void a(Context context, String pkg, int code, String tag, boolean flag);

    public static native void a(Context context, String pkg, int code, boolean flag, String tag);

    public static native void a(Context context, String pkg, int code,
                                boolean flag, String tag, int value);

    public static native void a(Boolean enabled, Context context, String pkg, int code);

    public static native void a(String pkg, int first, int second, int third, Boolean enabled, int extra,
                                Context context, boolean flag);

    public static native void a(String pkg, Context context, int code);

    public static native void a(String pkg, Context context, AppInfo info, boolean flag);

    public static native void b(Context context);

    private static native void b(Context context, int code, String key);

    public static native void b(Context context, String pkg, int code);

    public static native void b(Context context, String pkg, int code, String tag,
                                int update, boolean flag);

    private static native void b(Context context, String pkg, int code, String tag, Map params);

    public static native void b(Context context, String pkg, int code, String tag, boolean flag);

    public static native void c(Context context);

    public static native void c(Context context, String pkg, int code);

    public static native void c(Context context, String pkg, int code, String tag, boolean flag);

    public static native void d(Context context);

    public static native void d(Context context, String pkg, int code);

    public static native void e(Context context);

    public static native void e(Context context, String pkg, int code);

    public static native void f(Context context);

    public static native void g(Context context);

    public static native void g(Context context, String pkg, int code);

    public static native void h(Context context);

    public static native void h(Context context, String pkg, int code);

    public static native void i(Context context);

    public static native void i(Context context, String pkg, int code);

    public static native void j(Context context);

    public static native void j(Context context, String pkg, int code);

    public static native void k(Context context, String pkg, int code);

    private static native Class<?> l(Context context);

    public static native void l(Context context, String pkg, int code);

    private static native void _lambda$HVUkTCB6yxyE3mVoEJkY3PYpF20(Context context, String pkg, int code, String tag, Map params);

    private static native void _lambda$jVdQx7fZfL04l8C_5dEaGzUW95c(Context context, int code, String pkg);

    public static native void m(Context context, String pkg, int code);

    public static native void n(Context context, String pkg, int code);

    public static native void o(Context context, String pkg, int code);

    public static native void p(Context context, String pkg, int code);
}
