/*
 * Decides how and when a cloned app is started, and what runs before it. startGameWithCheck defers
 * the start through the main-thread handler while the plugin layer or the APK is not ready. Once
 * both are ready it calls startApp or takes the failure path, then records play-time data in the
 * "playTime" preferences. startApp either starts the real package (startAppDirect) or starts the
 * clone under its uid through showGmsDialog, which may play a launch window animation and wait a
 * configured delay. checkAppSplash runs before a start: it can stop old independent APKs with a
 * version prompt, or show a rewarded ad before going on. The instance flags timeIsOk, directLaunch
 * and forceLaunch carry decisions between these steps.
 */
package com.syretix.weif.app.platforms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.app.alone.StubActivity;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.avds.config.SplashAdConfig;
import com.android.app.content.avds.launch.AppStartMode;
import com.android.app.nosourcedir.NoSourceDirLauncher;
import com.android.packages.PackageInfoUtil;
import com.galtenor.kxqp.model.CntConfigBean;
import com.galtenor.kxqp.model.LocalAppDefendBean;
import com.galtenor.kxqp.network.AppDefendApi;
import com.galtenor.kxqp.util.AsyncRunner;
import com.galtenor.kxqp.util.FeatureSwitch;
import com.galtenor.kxqp.util.StartFlagFile;
import com.syretix.weif.GameUtil;
import com.syretix.weif.R;
import com.syretix.weif.AppRepairHelper;
import com.syretix.weif.CommonParams;
import com.syretix.weif.ShortcutActivity;
import com.syretix.weif.common.SpM;
import com.syretix.weif.reward.RewardAdRequest;
import com.syretix.weif.kxqp.util.DataInstallHelper;
import com.syretix.weif.process.ActivityRunner;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.ad.LaunchChecker;
import com.syretix.weif.ad.AppLoader;
import com.syretix.weif.ad.LaunchGuide;
import com.syretix.weif.ad.RunningChecker;
import com.syretix.weif.ad.PrivateModeHelper;
import com.syretix.weif.ad.ToastUtil;
import com.syretix.weif.ad.MasterAssistantLauncher;
import com.syretix.weif.ad.DownloadCleaner;
import com.syretix.weif.ad.PendingUpdate;
import com.syretix.weif.ad.LaunchWindowAnimation;
import com.syretix.weif.ad.AppInfo;
import com.syretix.weif.ads.interstitial.HomeAdSupportChecker;
import com.syretix.weif.ads.interstitial.AdController;
import com.syretix.weif.ads.interstitial.AdLoader;
import com.syretix.weif.ads.interstitial.ItemClickAnimator;

import java.io.File;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 开启前需要检查广告、工作区、app
 */
public class ASM {

    private static final Log LOG = LogFactory.getLog(ASM.class);

    /**
     * Context given at construction and used by most checks; when it is null, startGameWithCheck,
     * handleStartAppSwitch5 and runAnimationCheck stop early instead of launching.
     */
    private final Context context;
    /**
     * Becomes true only in checkAppSplash, once the rewarded ad is loaded and due;
     * runAnimationCheck reads it to choose between returning early and each of its main-thread
     * branches.
     */
    private boolean timeIsOk;
    /**
     * Result of the latest AdLoader.preload call in checkAppSplash; it is overwritten on every
     * splash check.
     */
    private boolean adLoaded;
    /**
     * Set through setLaunchFlag; startGameWithCheck passes it to startApp, and
     * handleStartAppSwitch5 uses it to skip the install-path lookup.
     */
    private boolean directLaunch;
    /**
     * When true, startGameWithCheck takes the start-failure branch even if LaunchChecker allows
     * the launch, and showGmsDialog sets silentLaunch on AppRepairHelper.
     */
    private boolean forceLaunch;

    /**
     * Runs on the main looper, so queued retries and dialog changes happen on the UI thread.
     * Message 7 is a deferred start and carries its AppInfo in obj. Message 2 hides the ad
     * controller and resets the item click animation. Every other code is ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 2) {
                if (what == 7) {
                    LogUtil.debug("AppStartupManager", "handleMessage: MSG_DELAY_START");
                    try {
                        // The start flag file in the app's data directory is removed before the
                        // retry; any exception is only printed, so the retry below still runs.
                        File file = new File(context.getApplicationInfo().dataDir + "/" + StartFlagFile.getInstance().getFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppInfo appInfo = (AppInfo) message.obj;
                    if (appInfo != null) {
                        // Both conditions are checked again when the delay expires; while one still
                        // fails, startGameWithCheck queues another 2500 ms delay, so this repeats
                        // until the check lets the launch through.
                        startGameWithCheck(appInfo, true);
                    }
                }
            } else {
                // Message 2 closes the ad dialog and undoes the icon click effect together, so the
                // home screen goes back to its idle state.
                AdController.getInstance().setVisible(false).dismiss();
                ItemClickAnimator.getInstance().reset();
            }
        }
    };

    public ASM(Context context) {
        this.context = context;
    }

    /** Records the tap on a clone's icon: its red point goes away. */
    public static void startGame(Context context, AppInfo appInfo) {
        // The key joins package and uid, for example package com.example.game with uid 0 gives
        // "com.example.game_0", so each clone of one package has its own flag.
        SpM.putBoolean(context, "app_click", appInfo.getAppPackageName() + "_" + appInfo.getUid(), true);
    }

    /** A clone shows a red point on its icon until it is tapped for the first time. */
    public static boolean needShowRedPoint(Context context, AppInfo appInfo) {
        // With the default false, a clone that was never tapped returns true here.
        return !SpM.getBoolean(context, "app_click", appInfo.getAppPackageName() + "_" + appInfo.getUid(), false);
    }

    /** Sets whether the next launch starts the app directly, skipping the install-path check. */
    public void setLaunchFlag(boolean directLaunch) {
        this.directLaunch = directLaunch;
    }

    /** Launches a tapped clone: the checks of startGameWithCheck, then startApp. */
    public void launch(Context context, AppInfo appInfo) {
        // The context argument is not used; the checks and the launch use the context given to the
        // constructor.
        startGameWithCheck(appInfo, true);
    }

    /**
     * Starts an app. A direct launch starts the package itself through startAppDirect; otherwise
     * the clone engine starts it under its uid, after the launch effect of showGmsDialog.
     */
    public static void startApp(Context context, AppInfo appInfo, boolean directLaunch) {
        // A fresh instance is made for each call, so forceLaunch, timeIsOk and directLaunch of the
        // calling instance do not carry over; only the directLaunch argument picks the route.
        ASM manager = new ASM(context);
        if (directLaunch) {
            manager.startAppDirect(appInfo);
        } else {
            manager.showGmsDialog(context, appInfo);
        }
    }

    /** Starts an independent clone: the checks of checkAppSplash, then next goes on. */
    public void launchMirror(Context context, AppInfo appInfo, AppStartMode.Callback next) {
        // isFromAppSwitch is false here, so the version prompt for older independent APKs in
        // checkAppSplash is never shown on this route.
        checkAppSplash(context, appInfo, next, false);
    }

    /**
     * A direct launch starts the game at once. Otherwise a missing path is looked up again through
     * GameUtil. A super VIP starts the game even without a path. Any other user reaches the call
     * to a, with a follow-up lambda, only when a path was found; with no path, nothing is started.
     */
    private void handleStartAppSwitch5(final AppInfo appInfo) {
        LogUtil.debug("AppStartupManager", "handleStartAppSwitch5: " + Thread.currentThread().getName() + ", appInfo is null = " + (appInfo == null));

        if (context == null || appInfo == null) {
            return;
        }

        final Context ctx = context.getApplicationContext();

        if (directLaunch) {
            // 直接启动的。
            startGame(appInfo);
            return;
        }

        // An empty path is taken to mean the app is not installed; the flag is computed again
        // after the lookup, because getApkPath can also return empty.
        boolean appNotInstall = TextUtils.isEmpty(appInfo.getPath());
        LogUtil.debug("AppStartupManager", "handleStartAppSwitch5: empty = " + appNotInstall);
        if (appNotInstall) {
            String path = GameUtil.getInstance().getApkPath(appInfo.getAppPackageName());
            appInfo.setPath(path);
            appNotInstall = TextUtils.isEmpty(appInfo.getPath());
        }

        boolean isSuperVip = PrivateModeHelper.isSuperVip(ctx);
        LogUtil.debug("AppStartupManager", "handleStartAppSwitch5: isSuperVip = " + isSuperVip + ", empty = " + appNotInstall);
        if (isSuperVip) {
            startGame(appInfo);
        } else {
            LogUtil.debug("AppStartupManager", "handleStartAppSwitch5: 11111111");
            if (!appNotInstall) {
                a(context, appInfo, () -> _lambda$G6eMw8RcdCPjf8fg8ans5wfhjFw(this, appInfo));
            }
        }
    }

    private void startAppDirect(AppInfo appInfo) {
        // The existence of the temporary package file decides the route: if it exists, the clone
        // engine starts the game; if not, the system launch intent of the real package is used.
        String gamePkgTemp = CommonParams.getInstance().getGamePkgTempPath(appInfo.getAppPackageName());
        File gameInstallFile = new File(gamePkgTemp);
        if (gameInstallFile.exists()) {
            //应用存在，启动游戏
            startGame(appInfo);
        } else {
            //直接启动应用
            String packageName = appInfo.getAppPackageName();
            // This background task is queued before the system launch, so it runs whether or not
            // the launch intent resolves.
            AsyncRunner.execute(() -> _lambda$UFcviuVK2ApgkDo5yErw5V5jYKY(packageName));
            try {
                // A null intent starts nothing; a launch that throws takes the start-failure path.
                Intent intentLaunch = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
                if (intentLaunch != null) {
                    context.startActivity(intentLaunch);
                    // When the start came from the shortcut screen, that activity is finished so
                    // it does not stay behind the launched app.
                    if (context instanceof ShortcutActivity) {
                        android.util.Log.d("AppStartupManager", "handleStartAppSwitch2: ShortCutActivity finish");
                        ((ShortcutActivity) context).finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AsyncRunner.runOnMainThread(() -> _lambda$EBJvuWODkAeVCJXwmlC1doUvyP0(this, appInfo));
            }
        }
    }

    /**
     * The start itself runs on an AsyncRunner background thread, so this returns at once; a null
     * appInfo is only logged.
     */
    private void startGame(final AppInfo appInfo) {
        LogUtil.debug("AppStartupManager", "startGameNew: " + Thread.currentThread().getName());
        if (appInfo == null) {
            LogUtil.debug("AppStartupManager", "appInfo is null");
            return;
        }
        LogUtil.debug("AppStartupManager", "startGame: " + Thread.currentThread().getName() + ", " + appInfo);
        AsyncRunner.execute(() -> _lambda$h8fyW2cnKNMwADLW6rnLyeHACkY(this, appInfo));
    }

    /**
     * The main entry point for a tap. With checkRal true it first waits for readiness. Then it
     * either starts the app or posts the failure lambda to the main thread. In both cases it goes
     * on to the play-time bookkeeping below. A null context posts a lambda to the main thread and
     * does nothing else.
     */
    public void startGameWithCheck(AppInfo appInfo, boolean checkRal) {
        LogUtil.debug("AppStartupManager", "startGame " + appInfo + ", mCtx = " + context + ", " + Thread.currentThread().getName());
        if (context == null) {
            AsyncRunner.runOnMainThread(() -> _lambda$zfhYvOCvMSz_rXNQ5GiFANvwjgc(this));
            return;
        }

        // With checkRal false the plugin and APK readiness test is skipped, and the launch
        // decision runs at once.
        if (checkRal) {
            boolean isReady = GameUtil.isApkReady(appInfo.getPath());
            // The launch is deferred while the plugin layer is not loaded yet or the APK is not
            // ready. removeMessages(7) keeps only one pending retry, so repeated taps collapse
            // into the latest app info.
            if (!GameUtil.isPtLoaded() || !isReady) {
                handler.removeMessages(7);
                Message msg = handler.obtainMessage(7);
                msg.obj = appInfo;
                handler.sendMessageDelayed(msg, 2500);
                return;
            }
        }

        // 启动应用
        if (LaunchChecker.getInstance().canLaunch(context, appInfo) && !forceLaunch) {
            //正常启动
            startApp(context, appInfo, directLaunch);
        } else {
            // 启动失败
            AsyncRunner.runOnMainThread(() -> _lambda$EBJvuWODkAeVCJXwmlC1doUvyP0(this, appInfo));
        }


        // This bookkeeping runs after both the success and the failure branch. An app whose Adt is
        // "0" has any stored "<package>_dtime" entry removed.
        if ("0".equals(appInfo.getAdt())) {
            //广告时间为0的应用
            SharedPreferences sp_dtime = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            long lastTime = sp_dtime.getLong(appInfo.getAppPackageName() + "_dtime", 0L);
            if (lastTime != 0L) {
                sp_dtime.edit().remove(appInfo.getAppPackageName() + "_dtime").apply();
            }
        }
        // 首次启动，记录下时间
        if (appInfo.getPlayTime() > 0) {
            // "pkgs" holds every package with a play time, joined by ';'. For example, "" plus
            // com.a gives "com.a", then adding com.b gives "com.a;com.b".
            SharedPreferences sp_dtime = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            String pkgs = sp_dtime.getString("pkgs", "");
            // An empty string is turned into null, so the first package is written without a
            // leading ';'.
            String[] pks = pkgs.length() <= 0 ? null : pkgs.split(";");
            boolean contains = false;
            if (pks != null) {
                for (int i = 0; i < pks.length; i++) {
                    // Empty pieces, such as those from a doubled ';', are skipped so they never
                    // count as a match.
                    if (pks[i].length() > 0 && pks[i].equals(appInfo.getAppPackageName())) {
                        contains = true;
                        break;
                    }
                }
            }
            if (!contains) {
                if (pks != null) {
                    pkgs += ";";
                }
                sp_dtime.edit().putString("pkgs", pkgs + appInfo.getAppPackageName()).apply();
            }
            // The first-start time is written only while no value is stored, so later starts keep
            // the earliest timestamp.
            if (sp_dtime.getLong(appInfo.getAppPackageName(), 0L) == 0L) {
                sp_dtime.edit().putLong(appInfo.getAppPackageName(), System.currentTimeMillis()).apply();
            }
        }

    }

    /**
     * Starts the clone under its uid through AppRepairHelper.startApp. When checkGms is true, the
     * launch waits for the end of the launch window animation. Otherwise checkAnimation is queued
     * and the start follows at once. Both routes wait first when needDelayLaunch holds.
     */
    private void showGmsDialog(Context context, final AppInfo appInfo) {
        if (context == null) {
            return;
        }
        LogUtil.debug("AppStartupManager", "showGmsDialog: " + appInfo);
        if (forceLaunch) {
            //强制启动无提示
            AppRepairHelper.getInstance().silentLaunch = true;
        }
        // The result picks the branch below: the animation-driven start or the checkAnimation
        // start.
        boolean checkGms = GameUtil.checkGms(context, appInfo);
        LogUtil.debug("AppStartupManager", "showGmsDialog: " + Thread.currentThread().getName());

        //只允许微信使用。
        LocalAppDefendBean defendBean = AppDefendApi.getLocalAppDefendBean(context);
        // The delay comes only from the cnt_3 block of the local defend config, and only when its
        // switch equals 1. Otherwise it stays 0, which means no delay.
        int launchDelayTime = 0; //微信启动后延迟启动apk的设置毫秒数，0为无延迟
        String switchKey = "touTiaoApi";
        String tkey = "launch_wechat_success";
        if (defendBean != null) {
            CntConfigBean cntConfigBean = defendBean.getCnt_3();
            if (cntConfigBean != null && cntConfigBean.getSwitch() == 1) {
                launchDelayTime = cntConfigBean.getGear_time();
            }
        }
        final int delayTime = launchDelayTime;
        // All four conditions must hold: a positive delay; SDK above Q (API 29); that one package
        // name; and the launch_wechat_success flag under touTiaoApi still unset. For example, a
        // delay of 3000 on API 30 for that package with the flag unset waits 3000 ms.
        boolean needDelayLaunch = launchDelayTime > 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm") &&
                !SpM.getBoolean(context, switchKey, tkey, false);

        LogUtil.debug("AppStartupManager", "showGmsDialog: checkGms = " + checkGms + ", needDelayLaunch = " + needDelayLaunch);

        if (checkGms) {
            LogUtil.debug("AppStartupManager", "showGmsDialog: LaunchWindowAnimation disMissDialog: ");
            //启动特效
            AdController.getInstance().setVisible(false).dismiss();

            LaunchWindowAnimation win = new LaunchWindowAnimation();
            win.attach(this.context);
            // When the animation ends, c is called with the app info, and then the start follows,
            // either at once or after delayTime on the main handler.
            win.start(appInfo.getAppPackageName(), appInfo.getUid(), new LaunchWindowAnimation.Listener() {
                @Override
                public void onAnimationEnd(int flag) {
                    ASM.this.c(appInfo, true);
                    if (needDelayLaunch) {
                        handler.postDelayed(() -> launchNow(appInfo), delayTime);
                    } else {
                        launchNow(appInfo);
                    }
                }

                private void launchNow(AppInfo info) {
                    // Uses the outer instance's context rather than the showGmsDialog parameter,
                    // so the start works with the context given at construction.
                    AppRepairHelper.getInstance().startApp(ASM.this.context, info.getPath(), info.getAppPackageName(), info.getUid(), info.withPlugin);
                }
            });
        } else {
            // ignoreAdTime is true here and forceAnim follows needDelayLaunch; the check runs on a
            // background thread while the start below goes ahead without waiting for it.
            checkAnimation(appInfo, true, needDelayLaunch);
            LogUtil.debug("AppStartupManager", "showGmsDialog: startAppNew " + appInfo.getAppPackageName() + ", " + Thread.currentThread().getName());
            if (needDelayLaunch) {
                handler.postDelayed(() -> _lambda$DkN9AZ5DvSWdSVHm6r_OkX4sk_s(this, appInfo), launchDelayTime);
            } else {
                AppRepairHelper.getInstance().startApp(ASM.this.context, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
            }
        }
    }

    public void checkAnimation(AppInfo appInfo, boolean ignoreAdTime, boolean forceAnim) {
        // The lambda gets forceAnim before ignoreAdTime; the values are still matched by name, so
        // the order of the parameters here is not the order passed on.
        Runnable run = () -> _lambda$Kx2gOaqANTkycOnxFVf3tZ8pelA(this, appInfo, forceAnim, ignoreAdTime);

        LogUtil.debug("AppStartupManager", "checkAnimation: ignoreAdTime = " + ignoreAdTime + ", forceAnim = " + forceAnim + ", " + Thread.currentThread().getName());
        LogUtil.debug("AppStartupManager", "checkAnimation: " + Thread.currentThread().getName());
        AsyncRunner.execute(run);
    }

    /**
     * Decides which main-thread step follows the launch. "running" is true when the clone exists
     * but is not running right now. With the plugin layer loaded, ignoreAdTime false, running true
     * and timeIsOk false, it returns without doing anything. Otherwise, an unsafe app with the ad
     * dialog showing and timeIsOk false gets the Bt lambda. Any other case gets the 9E lambda when
     * ignoreAdTime is true, running is false, or timeIsOk holds without forceAnim.
     */
    private void runAnimationCheck(AppInfo appInfo, boolean ignoreAdTime, boolean forceAnim) {
        if (context == null) {
            return;
        }

        // While the plugin layer is not loaded, running stays false, so the 9E lambda condition
        // below always holds.
        boolean ptLoaded = GameUtil.isPtLoaded();
        boolean running = false;
        if (ptLoaded) {
            boolean isRunning = RunningChecker.getInstance().isRunning(context, appInfo);
            boolean isAppExist = AppRepairHelper.getInstance().isAppExist(context, appInfo.getAppPackageName(), appInfo.getUid());
            LogUtil.debug("AppStartupManager", "checkAnimation: " + isRunning + ", " + isAppExist);
            running = !isRunning && isAppExist;
        }
        LogUtil.debug("AppStartupManager", "checkAnimation: ptLoaded = " + ptLoaded + ", isRalArm64 = " + appInfo.isRalArm64() + ", running = " + running + ", timeIsOk = " + timeIsOk);
        if (!ignoreAdTime && ptLoaded && running && !timeIsOk) {
            return;
        }

        boolean dialogShowing = AdController.getInstance().isDialogShowing(context);
        if (!appInfo.getSafe() && dialogShowing && !timeIsOk) {
            AsyncRunner.runOnMainThread(() -> _lambda$BtDilt73cyLcoa9eMRM5XICnvXM(this, appInfo));
        } else if (ignoreAdTime || !running || (!forceAnim && timeIsOk)) {
            AsyncRunner.runOnMainThread(() -> _lambda$9EV92YEBlQeUXMEvNvD6sWI9lDs(this, appInfo));
        }
    }

    public void launchApp(final Context context, final AppInfo appInfo, final boolean isInstallSuccess) {
        LogUtil.debug("AppStartupManager", "launchApp: " + appInfo);

        // With no install path and the no-source-dir feature on, NoSourceDirLauncher takes over
        // the start. Otherwise context must be an Activity, or the cast throws ClassCastException.
        if (TextUtils.isEmpty(appInfo.getPath()) && FeatureSwitch.isNoSourceDirLaunchEnabled()) {
            //使用新的启动方式
            NoSourceDirLauncher.getInstance().launch(context, appInfo);
        } else {
            ActivityRunner.runOnActivity((Activity) context, () -> _lambda$Jbi5qfW5uEVe2_9uMzWtgESc9Lo(this, context, appInfo));
        }
    }

    /**
     * The launch through MasterAssistantLauncher waits only while a pending update exists, has an
     * install pending, points to a valid APK and its package is not installed yet. In that case
     * the launch is handed to the cleaner's callback (onProceed) and a loading toast is offered
     * through onShowLoading.
     */
    private void launchWithAssistant(Context context, final AppInfo appInfo) {
        Runnable run = () -> _lambda$wk5TExWphoDfYkck6eWpuUGvqdg(this, context, appInfo);
        DownloadCleaner cleaner = DownloadCleaner.getInstance(context);

        PendingUpdate update = cleaner.getPendingUpdate();
        LogUtil.debug("AppStartupManager", "queueIdle: update = " + update);

        boolean needLaunch = update != null && cleaner.hasPendingInstall(context) &&
                !TextUtils.isEmpty(update.getApkPath()) && cleaner.isValidApk(update.getApkPath()) &&
                !cleaner.isInstalled(context, update.getPackageName());
        if (needLaunch) {
            //补充包正在安装，显示loading
            cleaner.setCallback(new DownloadCleaner.LaunchCallback() {
                @Override
                public void onProceed() {
                    MasterAssistantLauncher.launchAppWithMasterAssitant(context, appInfo, run);
                }

                @Override
                public void onShowLoading() {
                    ToastUtil.show(context, R.string.dialog_loading);
                }
            });

            // Loading is marked as shown and the pending update is set to null after the callback
            // is registered.
            cleaner.setLoadingShown(context, true);
            cleaner.setPendingUpdate(null);
        } else {
            MasterAssistantLauncher.launchAppWithMasterAssitant(context, appInfo, run);
        }
    }

    private void launchAfterLoad(Context context, AppInfo appInfo) {
        // AppLoader hands its int result to the lambda, which receives this instance, the context
        // and the app info along with it.
        AppLoader.load(context, appInfo, result -> _lambda$8sYMuiXiM8n6p1qVe_jlMGEd_4Y(this, context, appInfo, result));
    }

    private void dataInstallLaunch(Context context, AppInfo appInfo, int mode) {
        android.util.Log.d("AppStartupManager", "dataInstallLaunch onResult: " + mode);
        DataInstallHelper.InstallCallback callback = new DataInstallHelper.InstallCallback() {
            @Override
            public void onPkgResult(int requestId, String resultPkg) {
                android.util.Log.d("AppStartupManager", "dataInstallLaunch handleUIWithPkg: " + requestId + ", " + resultPkg);
                // Only request id 1001 triggers the plugin update prompt for the returned package;
                // every other id is just logged, and onUiFlag only logs its flag.
                if (requestId == 1001) {
                    DataInstallHelper.showPluginUpdate(context, 0, resultPkg);
                }
            }

            @Override
            public void onUiFlag(int flag) {
                android.util.Log.d("AppStartupManager", "dataInstallLaunch handleUI: flag = " + flag);
            }
        };
        // The last lambda is what DataInstallHelper receives as its follow-up for this package and
        // uid.
        DataInstallHelper.startDataInstall(context, appInfo.getAppPackageName(), appInfo.getUid(), callback,
                () -> _lambda$22_hAAEPd_DdjGkV721dPiWutGs(this, context, appInfo));
    }

    private void handleLaunch(Context context, AppInfo appInfo) {
        android.util.Log.d("AppStartupManager", "dataInstallLaunch handleLaunch: ");
        //帮助提示启动
        boolean handleSuccess = LaunchGuide.showIfNeeded(context, appInfo,
                () -> _lambda$lNyOirpZbryON1HknOVqrUPB2Hc(this, context, appInfo));

        // When LaunchGuide does not handle the start, it returns false and the start goes through
        // fallbackLaunch instead.
        if (!handleSuccess) {
            fallbackLaunch(context, appInfo);
        }
    }

    private void fallbackLaunch(Context context, AppInfo appInfo) {
        boolean checkGms = GameUtil.checkGms(context, appInfo);
        // The GMS route posts its lambda to the main thread; the other route runs its lambda on a
        // background thread.
        if (checkGms) {
            AsyncRunner.runOnMainThread(() -> _lambda$RtWSaUjO0CYKKFD5z7syDrPnOkw(this, context, appInfo));
        } else {
            AsyncRunner.execute(() -> _lambda$zCGvt48WFlS6bQMuiaY0TdeZMKk(this, appInfo));
        }
    }

    //开屏配置
    public void checkAppSplash(final Context context, final AppInfo appInfo, AppStartMode.Callback callback, boolean isFromAppSwitch) {
        // An install type of 1 marks an independent APK; those get a package-info check and a
        // version check before any ad logic.
        if (appInfo.getAppInstallType() == 1) {
            //独立apk
            HomeAdSupportChecker helper = new HomeAdSupportChecker();
            String apkPath = helper.getApkPath(appInfo.getAppPackageName(), appInfo.getUid());
            if (!TextUtils.isEmpty(apkPath)) {
                //独立应用安装或者启动
                if (PackageInfoUtil.getPackageInfo(this.context, apkPath, true) == null) {
                    LogUtil.debug("AppStartupManager", "checkAppSplash: localPackageInfo is null");
                    if (callback != null)
                        callback.handleNex();
                    return;
                }

                int apkVersionCode = GameUtil.getApkVersionCode(context, apkPath);
                android.util.Log.d("AppStartupManager", "startOrInstallIndependentApp: apkVersion=$apkVersion, ${BuildConfig.mirrorVersionCode}, $checkVersion");
                // The prompt appears only when coming from the app switch and the version is below
                // 39. The third argument is true below 32. For example, version 35 prompts with
                // false, version 30 with true, and version 40 gets no prompt. After the prompt,
                // control returns and the prompt's two lambdas decide what happens next.
                if (isFromAppSwitch && apkVersionCode < 39) {
                    StubActivity.showVersionPrompt((Activity) context, GameUtil.getApkName(context, apkPath), apkVersionCode < 32, null,
                            () -> _lambda$KkY6yqVfTaFO_M3xLR5K0jduHeM(this, context, appInfo, callback),
                            () -> _lambda$EXGSglA2lCb5ToAjIE9wMl_1ypA(context, appInfo));
                    return;
                }
            }
        }

        // Both the local splash setting and the server switch (value 1) must be on before any ad
        // work starts.
        boolean serverSwitch = SplashAdConfig.getSplashSwitch(context) == 1;
        LogUtil.debug("AppStartupManager", "checkAppSplash: serverSwitch = " + serverSwitch);
        if (GlobalConfig.isSplashAdEnabled(context) && serverSwitch) {
            long currentTime = System.currentTimeMillis();
            long tomorrow = SpM.getLong(context, "adConfig", "reward_tomorrow_show_time", 0L);
            adLoaded = AdLoader.preload(2, InitFactory.getPref("sl", 2), context, true, appInfo.getAppPackageName());
            // The ad is due only while the current time is past the stored
            // reward_tomorrow_show_time; with the default 0, any time counts as due.
            boolean isFirstLaunch = currentTime > tomorrow;
            android.util.Log.d("AppStartupManager", "checkAppSplash: firstStart = " + isFirstLaunch + ", " + tomorrow + ", " + adLoaded);
            // timeIsOk is set before the ad is requested, so later checks in runAnimationCheck see
            // it as soon as the ad path is chosen.
            if (adLoaded && isFirstLaunch) {
                timeIsOk = true;
                d(appInfo);
                RewardAdRequest rewardAdRequest = new RewardAdRequest("应用首次启动");
                rewardAdRequest.load((Activity) context, new RewardAdRequest.RewardCallback() {
                    @Override
                    public void call(RewardAvd ad) {
                        android.util.Log.d("AppStartupManager", "call: ad = " + ad);
                        if (ad == null) {
                            // When no ad comes back, the start continues through access$5800 with
                            // fromAd true; either way, access$5700 runs after this branch.
                            ASM.access$5800(ASM.this, context, appInfo, callback, true);
                        } else {
                            rewardAdRequest.show((Activity) context);
                        }
                        ASM.access$5700(context);
                    }
                }, new CallBackForAdAction() {
                    // Filled from the "adReward" entry in onHandle; in the shown code it is only
                    // read for the log line in onAdDismiss.
                    boolean rewardValid = false;

                    @Override
                    public void onAdDismiss(int reward) {
                        android.util.Log.d("AppStartupManager", "onAdDismiss: isRewardValid = " + rewardValid);
                        ASM.access$5800(ASM.this, context, appInfo, callback, true);
                    }

                    @Override
                    public void onHandle(int action, Map<String, Object> avdInfoMap) {
                        LogUtil.debug("AppStartupManager", "onHandle: action = " + action + ", map = " + avdInfoMap);
                        if (avdInfoMap.containsKey("adReward")) {
                            Object valid = avdInfoMap.get("adReward");
                            if (valid != null) {
                                // The value is cast to boolean, so a non-Boolean "adReward" entry
                                // would throw ClassCastException here.
                                rewardValid = (boolean) valid;
                            }
                        }
                        // Action 1002 continues the start in the same way as dismissing the ad.
                        if (action == 1002) {
                            ASM.access$5800(ASM.this, context, appInfo, callback, true);
                        }
                    }

                    @Override
                    public void onRemember() {
                    }
                });
                // The start now goes on only through the access$5800 calls in the ad callbacks, so
                // callback.handleNex below is skipped on this path.
                return;
            }

        }

        // Runs when splash ads are off or the day's ad is not due: the start goes on.
        if (callback != null)
            callback.handleNex();
    }

    static native Context access$3500(ASM manager);

    private native void a();

    static native void access$5700(Context context);

    public static native void a(Context context, AppInfo appInfo, boolean directLaunch);

    static native void access$5800(ASM manager, Context context, AppInfo appInfo, AppStartMode.Callback callback, boolean fromAd);

    static native void access$6000(ASM manager, AppInfo appInfo);

    private native void a(AppInfo appInfo, int value);

    private static native void a(String packageName);

    static native Handler access$6100(ASM manager);

    private static native void b(Context context);

    private native void b(Context context, AppInfo appInfo, AppStartMode.Callback callback);

    private native void b(Context context, AppInfo appInfo, AppStartMode.Callback callback, boolean fromAd);

    private native void b(AppInfo appInfo, int value);

    public static native boolean b(Context context, AppInfo appInfo);

    public static native void c(Context context, AppInfo appInfo);

    private native void d(AppInfo appInfo);

    private native void d(AppInfo appInfo, boolean flag);

    private native void e(AppInfo appInfo);

    private native void f(AppInfo appInfo);

    private static native void g(Context context, AppInfo appInfo);

    private native void g(AppInfo appInfo);

    private native void h(Context context, AppInfo appInfo);

    private native void h(AppInfo appInfo);

    private native void i(AppInfo appInfo);

    private native void j(Context context, AppInfo appInfo);

    private native void j(AppInfo appInfo);

    private native void k(AppInfo appInfo);

    private native void l(Context context, AppInfo appInfo);

    private native void l(AppInfo appInfo);

    /**
     * Each lambda target takes the values it captured as arguments, with the ASM instance first
     * wherever the lambda used this.
     */
    private static native void _lambda$22_hAAEPd_DdjGkV721dPiWutGs(ASM manager, Context context, AppInfo appInfo);

    private static native void _lambda$8sYMuiXiM8n6p1qVe_jlMGEd_4Y(ASM manager, Context context, AppInfo appInfo, int result);

    private static native void _lambda$9EV92YEBlQeUXMEvNvD6sWI9lDs(ASM manager, AppInfo appInfo);

    private static native void _lambda$BtDilt73cyLcoa9eMRM5XICnvXM(ASM manager, AppInfo appInfo);

    private static native void _lambda$DkN9AZ5DvSWdSVHm6r_OkX4sk_s(ASM manager, AppInfo appInfo);

    private static native void _lambda$EBJvuWODkAeVCJXwmlC1doUvyP0(ASM manager, AppInfo appInfo);

    private static native void _lambda$EXGSglA2lCb5ToAjIE9wMl_1ypA(Context context, AppInfo appInfo);

    private static native void _lambda$G6eMw8RcdCPjf8fg8ans5wfhjFw(ASM manager, AppInfo appInfo);

    private static native void _lambda$Jbi5qfW5uEVe2_9uMzWtgESc9Lo(ASM manager, Context context, AppInfo appInfo);

    private static native void _lambda$KkY6yqVfTaFO_M3xLR5K0jduHeM(ASM manager, Context context, AppInfo appInfo, AppStartMode.Callback callback);

    private static native void _lambda$Kx2gOaqANTkycOnxFVf3tZ8pelA(ASM manager, AppInfo appInfo, boolean forceAnim, boolean ignoreAdTime);

    private static native void _lambda$RtWSaUjO0CYKKFD5z7syDrPnOkw(ASM manager, Context context, AppInfo appInfo);

    private static native void _lambda$UFcviuVK2ApgkDo5yErw5V5jYKY(String packageName);

    private static native void _lambda$h8fyW2cnKNMwADLW6rnLyeHACkY(ASM manager, AppInfo appInfo);

    private static native void _lambda$lNyOirpZbryON1HknOVqrUPB2Hc(ASM manager, Context context, AppInfo appInfo);

    private static native void _lambda$wk5TExWphoDfYkck6eWpuUGvqdg(ASM manager, Context context, AppInfo appInfo);

    private static native void _lambda$zCGvt48WFlS6bQMuiaY0TdeZMKk(ASM manager, AppInfo appInfo);

    private static native void _lambda$zfhYvOCvMSz_rXNQ5GiFANvwjgc(ASM manager);

    public native void a(Context context, AppInfo appInfo);

    public native void a(Context context, AppInfo appInfo, AppStartMode.Callback callback);

    public native void a(AppInfo appInfo, boolean flag);

    public native void a(boolean flag);

    public native void c(AppInfo appInfo, boolean flag);
}
