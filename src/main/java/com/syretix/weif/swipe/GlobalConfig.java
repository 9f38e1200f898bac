package com.syretix.weif.swipe;

import android.content.Context;

import com.android.alone.bean.BIConfigParser;
import com.galtenor.kxqp.model.ApiReqCheckBean;
import com.galtenor.kxqp.model.BackupAppConfigBean;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;

/**
 * Extends the base configuration with cached config beans. Each bean has a native setter a(...)
 * and a getter among the upper-case accessors.
 */
public class GlobalConfig extends BaseGlobalConfig {
    /**
     * Static caches shared by the whole process. They stay null until the matching setter or
     * loader runs.
     */
    private static StartAppConfigBean startAppConfig;
    private static UsedStartAppConfigBean usedStartAppConfig;
    private static BackupAppConfigBean backupAppConfig;
    private static BIConfigParser.Config biConfig;
    private static GlobalConfigBean globalConfig;
    private static ApiReqCheckBean apiReqCheck;

    public static native boolean A(Context context);

    public static native GlobalConfigBean B(Context context);

    public static native ApiReqCheckBean C(Context context);

    public static native StartAppConfigBean D(Context context);

    public static native UsedStartAppConfigBean E(Context context);

    public static native void F(Context context);

    public static native void G(Context context);

    public static native void H(Context context);

    public static native boolean I(Context context);

    public static native boolean J(Context context);

    public static native boolean K(Context context);

    public static native int L(Context context);

    public static native boolean M(Context context);

    public static native boolean N(Context context);

    public static native boolean O(Context context);

    public static native boolean P(Context context);

    public static native boolean Q(Context context);

    public static native boolean R(Context context);

    public static native boolean S(Context context);

    public static native boolean T(Context context);

    public static native boolean U(Context context);

    public static native int V(Context context);

    public static native boolean W(Context context);

    public static native boolean X(Context context);

    public static native boolean Y(Context context);

    public static native void a(Context context, BackupAppConfigBean config);

    public static native void a(Context context, UsedStartAppConfigBean config);

    public static native void a(BIConfigParser.Config config);

    public static native void a(ApiReqCheckBean check);

    public static native void a(GlobalConfigBean config);

    public static native void a(StartAppConfigBean config);

    public static native boolean a(Context context, boolean checkNetwork, boolean checkVersion);

    public static native boolean b(Context context, boolean checkChannel);

    private static native boolean c(Context context, boolean b);

    /**
     * The initial values are 7 and -1. lastVersion stays at -1 until the native code records a
     * version.
     */
    private static int defaultLevel = 7;
    private static int lastVersion = -1;
    /**
     * Takes the reference that codeTableC holds when this class is initialized. Assigning a new
     * array to codeTableC afterwards does not update this field.
     */
    private static String[][] channelTable = codeTableC;

    private static native int a(String value);

    public static native String d();

    public static native String e();

    public static native String f();

    public static native String g();

    public static native boolean h();

    public static native long i();

    public static native boolean j();

    /** The application context that {@link #loadConfig} stored; null before it runs. */
    public static Context getContext() {
        return appContext;
    }

    /** The application that {@link #loadConfig} stored; null before it runs. */
    public static android.app.Application getApplication() {
        return application;
    }

    /**
     * The server's switches for the clone-type choice, kept in the "global_config" prefs; each is
     * off until the server's config turns it on. WeChat mode names the two clone types as WeChat
     * accounts; preferAloneEngine makes the independent engine the default type; the direct
     * install guide sends the user straight to the install-permission screen.
     */
    public static boolean isWechatMode(Context context) {
        return com.syretix.weif.common.SpM.getBoolean(context, "global_config", "wechat_mode", false);
    }

    public static boolean preferAloneEngine(Context context) {
        return com.syretix.weif.common.SpM.getBoolean(context, "global_config", "prefer_alone_engine", false);
    }

    public static boolean isDirectInstallGuide(Context context) {
        return com.syretix.weif.common.SpM.getBoolean(context, "global_config", "direct_install_guide", false);
    }

    /** Mirror mode: a clone's launch follows its install type (built-in or independent). */
    public static boolean isMirrorEnabled(Context context) {
        return com.syretix.weif.common.SpM.getBoolean(context, "global_config", "mirror_enabled", false);
    }

    /** Whether the name of an independent clone carries the "independent" label. */
    public static boolean isIndependentLabelEnabled(Context context) {
        return com.syretix.weif.common.SpM.getBoolean(context, "global_config", "independent_label", false);
    }

    /** Takes the process's application context and application for the static accessors. */
    public static void loadConfig(Context context) {
        appContext = context.getApplicationContext();
        application = (android.app.Application) appContext;
    }

    /**
     * Whether an account unblock is running: the last one started less than 29 minutes ago. The
     * unblock entry then shows its alternate icon.
     */
    public static boolean useAltIcon(Context context) {
        long lastTime = com.syretix.weif.common.SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L);
        return lastTime > 0 && Math.abs(System.currentTimeMillis() - lastTime) < 29 * 60000L;
    }

    /** Whether clones show a splash ad before they start; no ad network is bundled, so they don't. */
    public static boolean isSplashAdEnabled(Context context) {
        return false;
    }

    /** Whether an ad is shown when the user comes back after Home; no ad network is bundled, so not. */
    public static boolean isHomeAdEnabled(Context context) {
        return false;
    }

    /** A paid member sees no ads. */
    public static boolean isNoAdUser(Context context) {
        return com.syretix.weif.ad.PrivateModeHelper.isVip(context, false);
    }

    /** The app's main channel. */
    public static int getMainChannel(Context context) {
        return com.galtenor.kxqp.info.DualaidApkInfoUser.getApkMainCh(context);
    }

    /** The app's sub channel. */
    public static int getSubChannel(Context context) {
        return com.galtenor.kxqp.info.DualaidApkInfoUser.getApkSubCh(context);
    }
}
