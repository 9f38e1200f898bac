/*
 * Runs application startup in two phases, attachBaseContext then onCreate, as BP requires. Each
 * phase first checks whether it is in the main process: the main process gets the task runner, ad
 * support, BI, device ids, push and SPI services, while other processes do far less. Much of the
 * main-process work also needs the user's agreement, read from AgreementUtil. launchSource is
 * stored in the first phase and read in the second, and heavier steps are pushed to AsyncRunner
 * delays, deferred or serial tasks, or an idle handler.
 */
package com.syretix.weif.process;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.gkweif.WeifGanker;
import com.android.app.push.AppPushCallback;
import com.android.app.sign.SVS;
import com.android.app.util.ContextHolder;
import com.android.push.PushManager;
import com.android.push.core.PushRequest;
import com.android.router.service.IServiceLoader;
import com.bytedance.applog.AppLog;
import com.example.bytedancebi.BiConfig;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.network.interceptor.HeaderInterceptor;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.AsyncRunner;
import com.galtenor.kxqp.util.AgreementUtil;
import com.github.nativehandler.NativeHandler;
import com.syretix.weif.GUB;
import com.syretix.weif.common.helper.CrashGuard;
import com.syretix.weif.vip.VipStatusHelper;
import com.syretix.weif.process.startup.tasks.DeviceStatusChecker;
import com.syretix.weif.process.startup.tasks.StatisticsTask;
import com.syretix.weif.process.startup.TaskRunner;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.ui.MJBManager;
import com.syretix.weif.util.VMFU;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.uuu.ATFU;
import com.syretix.weif.ad.ChannelInitializer;
import com.syretix.weif.ad.ChannelUpdateUtil;
import com.syretix.weif.ad.ProcessTracker;
import com.syretix.weif.ad.PrefsHelper;
import com.syretix.weif.ad.ReceiverRegistrar;
import com.syretix.weif.ads.interstitial.HomeAdSupportChecker;
import com.syretix.weif.ProcessUtil;
import com.syretix.weif.wra.PMW;

import java.util.ServiceLoader;

import org.json.JSONObject;

/**
 * 应用初始化管理类，负责协调应用启动时的各项初始化工作。
 */
public class CP extends BP {

    private static final String TAG = "CP";
    private static boolean initialized = false;
    private final Application application;
    /**
     * Set in attachBaseContext and read in onCreate, so it stays null if onCreate runs without the
     * earlier call.
     */
    private String launchSource;

    public CP(Application application) {
        this.application = application;
    }

    public native static void c(Context context);

    public native static void d(Context context);

    /**
     * 预初始化方法，在进程初始化的早期阶段调用
     */
    @Override
    public void attachBaseContext(Context context, String launchSource) {
        Log.d(TAG, "attachBaseContext : " + launchSource);
        LogUtil.debug = false;
        this.launchSource = launchSource;
        h();
        // Both provider methods query their source each time they are called, so PMW sees the
        // current values, not copies taken at init.
        PMW.init(context, new PMW.VersionProvider() {
            @Override
            public int getFirstApkVersion() {
                return DualaidApkInfoUser.getFirstApkVersion(context);
            }

            @Override
            public int getVersionCode() {
                return CP.b();
            }
        });

        // 区分主进程和子进程
        boolean isMainProcess = ProcessUtil.isMainProcess(context);
        if (isMainProcess) {
            b(application);
        }

        // Only a true result changes BiReport here; with no agreement the privacy flag is left as
        // it was.
        boolean userAgree = AgreementUtil.hasUserAgreed(context);
        if (userAgree) {
            BiReport.setAgreePrivcy(true);
        }

        if (isMainProcess) {
            GlobalConfig.enabled = true;
        }
        // attachContext runs in every process, while attachApplication just below runs only in the
        // main one.
        new HomeAdSupportChecker().attachContext(context);
        boolean scUseEnabled = MJBManager.isScUseEnabled();
        if (isMainProcess) {
            new HomeAdSupportChecker().attachApplication(application);
            TaskRunner.getInstance().attach(application, userAgree);
            // Needs both the scUse switch and agreement; the step then waits 200 units on
            // AsyncRunner's timer.
            if (scUseEnabled && userAgree) {
                AsyncRunner.runDelayed(() -> _lambda$WJxPnEBtCBpY6ZDnhgprG4jfxjg(this, context), 200);
            }
            CrashGuard.install(context);

            // OaidHelper starts only with scUse enabled and either a VIP sub-channel or a main
            // channel id of exactly 10019.
            if (scUseEnabled && (VipStatusHelper.isVipChannel(GUB.getSubChId(context)) || GUB.getMainChId(context) == 10019)) {
                com.syretix.weif.oaid.OaidHelper.init(context);
            }
            AdConfigUtil.initSupportAdPlat(context);
        }
    }

    @Override
    public void onCreate(Context context) {
        ContextHolder.init(context);

        e(context);

        // checkSignature returns only the valid flag of SVS.verify, and checkPermission passes its
        // three arguments straight to VMFU.check.
        PMW.setVerifier(new PMW.Verifier() {
            @Override
            public boolean checkSignature(PackageInfo packageInfo, String expected) {
                return SVS.verify(packageInfo, expected).valid;
            }

            @Override
            public boolean checkPermission(Context context, String permission, int requestCode) {
                return VMFU.check(context, permission, requestCode);
            }
        });
        // Agreement is read again instead of reusing the attachBaseContext value, so consent given
        // between the two phases is seen here.
        boolean userAgree = AgreementUtil.hasUserAgreed(context);
        Log.d(TAG, "onCreate: " + launchSource + ", userAgree = " + userAgree);
        // The lambda gets this userAgree snapshot, not a later read.
        AsyncRunner.runDelayed(() -> _lambda$cDU7_bXeQx87HSKGKPiZfz0Dshk(this, userAgree), 550);
        // Runs on the thread of NUserManager.handler after this method has returned, not inline.
        com.android.nuser.NUserManager.handler.post(() -> _lambda$VYObbRLW7AeU9oCqZQaSLOZB4GM(context));
        if (userAgree) {
            NativeHandler.getInstance().init(context);
        }
        if (DualaidApkInfoUser.isMultiApp()) {
            GUB.initNewUserTime(context);
        }
        g(context);

        GUB.checkDebugSever();
        // 注册全局网络请求拦截器
        RetrofitUtil.INSTANCE.setDomainInterceptor(new com.galtenor.kxqp.network.interceptor.DomainInterceptor());

        new HomeAdSupportChecker().addInterceptor(new HeaderInterceptor(context));

        // 初始化网络请求库
        RetrofitUtil.INSTANCE.init(new HeaderInterceptor(context));
        // 提供请求附加参数
        com.galtenor.kxqp.util.network.NetworkHelper.setExtraJsonProvider(() -> _lambda$Ca96sx4NroafbJKX2UaWP86duoo(context));

        // Computed again because the attachBaseContext local is not kept in a field.
        boolean isMainProcess = ProcessUtil.isMainProcess(context);
        if (isMainProcess) {
            // Completes the main-process TaskRunner sequence attach, create, then finish at the
            // end of onCreate.
            TaskRunner.getInstance().create(context);
            // 记录渠道信息
            ChannelUpdateUtil.logChannel(context);
            new HomeAdSupportChecker().initApplication(application);
            AsyncRunner.execute(() -> {
                _lambda$3a7R_B7KgxbmhRe431qwR6NpL0Y(context);
            });
            f();

            PrefsHelper.initActivationTime(context);
            // Before the receivers: the home-key handler takes the application when it is loaded.
            GlobalConfig.loadConfig(context);
            if (userAgree) {
                GUB.initPkgList(context);
                GUB.checkNeddPreLoadImg(context);
                ReceiverRegistrar.registerReceiver(context.getApplicationContext());

                ProcessTracker.onProcessInit(launchSource);
                ChannelInitializer.init(application, launchSource);
                // Deferred only when VL.isEnabled() is true and the app is not multi-app.
                if (VL.isEnabled() && !DualaidApkInfoUser.isMultiApp()) {
                    AsyncRunner.runDeferredTask(() -> _lambda$FTMbP9VNQ_xMDQkE2EUhLmD8_0I(this));
                }
            }

            // Both branches call h(context) before any BI config is built with b(context).
            h(context);
            // 初始化 BI 统计
            BiConfig config = b(context);
            // BI starts in the main process whether or not the user agreed; only the device-id and
            // push steps below need agreement.
            BiManager.init(application, config);

            if (userAgree) {
                // 初始化设备标识
                DualaidApkInfoUser.setOAID(context);
                DualaidApkInfoUser.pullUUIdFromServer(context);
                // NUserManager and WeifGanker get GlobalConfig.getContext(), not the context
                // passed to onCreate.
                com.android.nuser.NUserManager.init(GlobalConfig.getContext());
                WeifGanker.init(GlobalConfig.getContext());
                AppLog.register();
                AsyncRunner.execute(() -> {
                    _lambda$kLI_i8HUvh6nkE5P4_Ek48UebQg(context);
                });
                AsyncRunner.runDeferredTask(() -> {
                    _lambda$r3nD_gqv4w94ZgfKWT8Otn_85us(context);
                });

                runStartupTask();

                // Per MessageQueue.IdleHandler, the lambda's boolean decides whether the handler
                // stays registered after it runs on the calling thread's idle queue.
                Looper.myQueue().addIdleHandler(() -> _lambda$V0cfQcMAGo4RHXQ_9pgBc0r73_Y(context));
                AsyncRunner.runDeferredTask(() -> {
                    _lambda$flfykzwdxYSAts80GjjxFAWB3p4(context);
                });
                AsyncRunner.runDeferredTask(() -> {
                    _lambda$jktHIj_ivkQAtJWygLFR8D_tQvU(context);
                });
                ATFU.start(context);
                // The callback is installed before registering for notification pushes.
                PushManager.init(new AppPushCallback());
                PushManager.register(context, PushRequest.Notification);
            }

            // SPI services load in the main process whether or not the user agreed.
            loadServices();
        } else {
            h(context);
            String processName = ProcessUtil.getProcessName();
            Log.d(TAG, "onCreate: processName=" + processName);
            // Only a process whose name ends in ":cloudPhone" gets NUser, BI and AppLog; other
            // secondary processes run just h(context) and the shared steps.
            if (processName.endsWith(":cloudPhone")) {
                com.android.nuser.NUserManager.init(GlobalConfig.getContext());
                BiConfig config = b(context);
                BiManager.init(application, config);
                AppLog.register();
            }
        }
        // Runs in every process, after the branch.
        new HomeAdSupportChecker().initContext(context);
        if (isMainProcess) {
            TaskRunner.getInstance().finish();
        }
    }

    private void runStartupTask() {
        // The 0 is passed to StatisticsTask unchanged, with the application as its context.
        StatisticsTask statisticsTask = new StatisticsTask(application, 0);
        statisticsTask.start();
    }

    /**
     * Calls d(context) first; the serial task is queued only when DeviceStatusChecker.check
     * returns true, and the method returns false on every path.
     */
    private static boolean checkAndPreload(Context context) {
        d(context);
        if (DeviceStatusChecker.check(context)) {
            AsyncRunner.runSerialTask(() -> _lambda$34KGNB8vblkloFPLon6SmzbanX8(context));
        }
        return false;
    }

    /**
     * 已登录用户清空 drmId
     */
    public static void clearDrmId() {
        // Logged-out users keep da_drmId; for logged-in ones it is removed from both the AppLog
        // profile and the header info.
        if (MJBManager.isLoggedIn()) {
            AppLog.profileUnset("da_drmId");
            AppLog.removeHeaderInfo("da_drmId");
        }
    }

    /**
     * 加载Service服务
     * <p>
     * 使用ServiceLoader加载所有通过SPI注册的服务组件
     */
    private void loadServices() {
        // An Exception from lookup or from any provider's load ends the loop, so providers after
        // it are not loaded.
        try {
            ServiceLoader<IServiceLoader> loader =
                    ServiceLoader.load(IServiceLoader.class);

            for (IServiceLoader service : loader) {
                service.load(application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postInitTask(Context context) {
        // Queues the work as a deferred task instead of running it now.
        AsyncRunner.runDeferredTask(() -> _lambda$lEhsNrQJ6m3xYIM9dnZxAcFHpSc(context));
    }

    private native static void a(String processName);

    private native void a(String eventName, String category);

    private native void a(boolean agreed);

    public static native int b();

    public static native BiConfig b(Context context);

    private native void b(Application application);

    /**
     * Its result is the log tag used by CP$3.
     */
    static native String access$3500();

    private static native void e(Context context);

    private static native void f();

    private native void g(Context context);

    private native void h();

    private native void h(Context context);

    private native void i();

    private static native void i(Context context);

    private static native void j(Context context);

    private static native void k(Context context);

    private static native void _lambda$34KGNB8vblkloFPLon6SmzbanX8(Context context);

    private static native void _lambda$3a7R_B7KgxbmhRe431qwR6NpL0Y(Context context);

    /**
     * Its return value is the per-request extra JSON given to NetworkHelper.
     */
    private static native JSONObject _lambda$Ca96sx4NroafbJKX2UaWP86duoo(Context context);

    private static native void _lambda$FTMbP9VNQ_xMDQkE2EUhLmD8_0I(CP cp);

    /**
     * The boolean is the idle-handler result from onCreate, deciding whether the handler is kept.
     */
    private static native boolean _lambda$V0cfQcMAGo4RHXQ_9pgBc0r73_Y(Context context);

    private static native void _lambda$VYObbRLW7AeU9oCqZQaSLOZB4GM(Context context);

    private static native void _lambda$WJxPnEBtCBpY6ZDnhgprG4jfxjg(CP cp, Context context);

    private static native void _lambda$cDU7_bXeQx87HSKGKPiZfz0Dshk(CP cp, boolean userAgree);

    private static native void _lambda$flfykzwdxYSAts80GjjxFAWB3p4(Context context);

    private static native void _lambda$jktHIj_ivkQAtJWygLFR8D_tQvU(Context context);

    private static native void _lambda$kLI_i8HUvh6nkE5P4_Ek48UebQg(Context context);

    private static native void _lambda$lEhsNrQJ6m3xYIM9dnZxAcFHpSc(Context context);

    private static native void _lambda$r3nD_gqv4w94ZgfKWT8Otn_85us(Context context);

    private static native void m(Context context);

    private static native void n(Context context);

    private static native void o(Context context);

    private static native void p(Context context);

    private static native JSONObject q(Context context);

    private static native void r(Context context);

    private native void s(Context context);
}
