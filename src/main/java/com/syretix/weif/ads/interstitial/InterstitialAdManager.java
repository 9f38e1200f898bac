/*
 * Runs one interstitial ad cycle per initInsertParallel call. It opens an AdSocketClient on a new
 * thread, loads the SDK ads it returns through InsertParallelManager (pull type max) or an old
 * strategy, and loads the best API ad when API results or a timeout arrive. checkAdResult compares
 * the two winners by price, reports the result, tells the AdListener and shows the ad if a show
 * was already requested. InsertAdCallback and ActivityWatcher use the package-private fields for
 * the floating no-ad button, the auto-close timer and closing on resume. Static methods keep
 * frequency control in SharedPreferences.
 */
package com.syretix.weif.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.bean.AdInfoBean;
import com.android.app.content.avds.bean.AdLoadStatusBean;
import com.android.app.content.avds.launch.AppStartMode;
import com.android.app.content.avds.socket.AdResultReporter;
import com.android.app.content.avds.socket.AdSocketClient;
import com.android.app.content.avds.socket.CompeteReporter;
import com.android.app.content.avds.socket.PositionUtil;
import com.android.app.content.avds.stat.load.AdLoadTracker;
import com.android.app.content.avds.strategy.ParallelStrategy;
import com.android.app.content.avds.test.TestAdHelper;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.AgreementUtil;
import com.galtenor.kxqp.util.AsyncRunner;
import com.galtenor.kxqp.util.ParamBuilder;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.ad.ChannelInitializer;
import com.syretix.weif.ad.DensityUtil;
import com.syretix.weif.ad.ForegroundTracker;
import com.syretix.weif.ad.PrivateModeHelper;
import com.syretix.weif.pay.ali.PaymentUtil;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 插屏广告管理类 */
public class InterstitialAdManager {
    /**
     * onGetSessionId appends the session, request, ad tag and strategy type to this tag.
     */
    String tag = "InterstitialAdManager";
    private static String timeTag = "InterstitialAdManager-time";
    /**
     * SDK插屏广告的策略
     */
    ParallelStrategy<InterstitialAvd> insertStrategy;
    /**
     * Always false and never read.
     */
    private final boolean initDone = false;
    /**
     * 0 while loading after initInsertParallel, 1 once checkAdResult has picked, and 2 when no ad
     * will come or the ad has reached action 1004.
     */
    int insertStrategyStatus = 0;
    /**
     * 并行策略管理者
     */
    private InsertParallelManager insertParallelManager;
    /**
     * The three inputs checkAdResult waits on. apiDoneFinish and timeOutFinish exclude each other,
     * because each socket callback returns early once the other is set.
     */
    private boolean apiDoneFinish = false;
    private boolean sdkLoadFinish = false;
    private boolean timeOutFinish = false;
    /**
     * 直接请求API走展示stat
     */
    private boolean showApiAd = false;
    /**
     * Show request: if it is true when checkAdResult finishes with an ad, the ad is shown at once.
     * showInterstitialAd sets it back to true whenever nothing could be shown yet.
     */
    private boolean showInterstitialAd = false;
    /**
     * Stops a second show within one cycle; cleared by destroy.
     */
    private boolean hasShowAd = false;
    /**
     * Set when the pull type is max; selects InsertParallelManager over the old strategies in both
     * loading and showing.
     */
    private boolean isNewPolicy = false;
    /**
     * Passed to CompeteReporter as the timeout flag of this cycle.
     */
    private boolean timedOut;
    /**
     * The WindowManager each ad's floating button was added with, so resetFloatAdBtn can remove it
     * after bestInsertAd has changed or been nulled.
     */
    private final Map<InterstitialAvd, WindowManager> adWindowMap = new HashMap<>();
    InterstitialAdManager.AdListener adListener;
    /**
     * Last WindowManager used for the button; ActivityWatcher treats non-null as a button already
     * attached.
     */
    WindowManager windowManager;
    /**
     * Message 1 is the auto-close timer armed on show; timeoutFired is set before closing so
     * onAdDismiss can report a timed close.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                timeoutFired = true;
                closeAdView();
            }
        }
    };
    boolean timeoutFired;
    /**
     * The ad view holding the no-ad button, set on action 1004; this same view is added to and
     * removed from the window.
     */
    ViewGroup floatAdView;
    ToNoAdBtnBean noAdBtnBean;
    private InterstitialAvd bestSdkAd;
    private ParallelAdBean bestSdkParallelBean;
    private InterstitialAvd bestApiAd;
    /**
     * 记录策略类型
     */
    private String strategyType;
    private AdSocketClient adSocketClient;
    /**
     * Bean of the winner picked in checkAdResult; destroy clears bestInsertAd but not this bean.
     */
    ParallelAdBean bestParallelAdBean;
    /**
     * Inserted advertisement
     */
    InterstitialAvd bestInsertAd;
    AdInfoBean adInfo;
    /**
     * Set on every click; a later resume at positions 1, 5 or 6 closes the ad and clears it.
     */
    boolean pendingCloseOnResume;
    String adTag;
    /**
     * Lets the body of checkAdResult run once per cycle. Only destroy clears it, so a new cycle
     * needs destroy first or its check is skipped.
     */
    boolean hasCheckAdResult = false;
    /**
     * Pause flag for the host's own onPause and onResume, separate from ActivityWatcher's flags.
     */
    private boolean paused = false;

    public int getInsertStrategyStatus() {
        return insertStrategyStatus;
    }

    public InterstitialAvd getBestInsertAd() {
        return bestInsertAd;
    }

    public ParallelAdBean getBestParallelAdBean() {
        return bestParallelAdBean;
    }

    public boolean isAdShown() {
        // When private mode or VIP is on, this closes any ad first, so it returns false if that
        // close succeeded and destroy ran.
        Log.d(tag, "hasSHowAd: "+hasShowAd);
        Context context = GlobalConfig.getApplication();
        if (PrivateModeHelper.isPrivateMode(context)||
                PaymentUtil.isVip(context)||
                PrivateModeHelper.isPrivateVip(context)){
            closeAdView();
        }
        return hasShowAd;
    }

    public boolean isShowInterstitialAd() {
        Log.d(tag, "isShowInterstitialAd: " + showInterstitialAd);
        return showInterstitialAd;
    }

    /**
     * Setting this before results arrive makes checkAdResult show the winner as soon as it is
     * picked.
     */
    public void setShowInterstitialAd(boolean showInterstitialAd) {
        Log.d(tag, "setShowInterstitialAd: " + showInterstitialAd);
        this.showInterstitialAd = showInterstitialAd;
    }

    public void setTimeoutFired(boolean timeoutFired) {
        this.timeoutFired = timeoutFired;
    }

    public void closeAdView() {
        // Removes the floating button and closes the ad. State is reset through destroy only when
        // the close reports success, so a failed close leaves the cycle as it was.
        Log.d(tag, "closeAdView: "+bestInsertAd);
        if (handleInterstitialJump(bestInsertAd)) {
            destroy();
        }
    }

    /**
     * Adds floatBtn to the given context's window as an overlay that takes no focus and lets
     * outside touches pass. Style 1: type 3 sits bottom-end, raised by the navigation bar height
     * plus 50 dip; type 4 top center; type 5 top-end, 50 dip in. Style 2, type 3: top center,
     * screen width minus 150 dip. On a 1080 px screen at density 3, that is 1080 - 225 * 2 = 630
     * px. Other cases keep default gravity at 0,0.
     */
    void createFloatAdBtn(Context context, View floatBtn) {
        Log.d(tag, "createFloatAdBtn: " + floatBtn);
        if (floatBtn == null) {
            return;
        }
        // windowManager is set before addView, so it stays non-null even if adding fails below.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (bestInsertAd != null) {
            adWindowMap.put(bestInsertAd, windowManager);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
        Log.d(tag, "initView: noAdBtnInsertPosType=" + noAdBtnInsertPosType);
        int x = 0;
        int y = 0;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int noAdStyle = ObtainData.getNoAdStyle();
        if (noAdStyle == 1) {
            switch (noAdBtnInsertPosType) {
                case 3:
                    params.gravity = Gravity.BOTTOM | Gravity.END;
                    y += DensityUtil.getNavigationBarHeight(context);
                    y += DensityUtil.dip2px(context, 50);
                    break;
                case 4:
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    break;
                case 5:
                    params.gravity = Gravity.TOP | Gravity.END;
                    x += DensityUtil.dip2px(context, 50);
                    break;
                default:
                    break;
            }
        } else if (noAdStyle == 2) {
            switch (noAdBtnInsertPosType) {
                case 3:
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    width = DensityUtil.getScreenWidth(context);
                    width -= DensityUtil.dip2px(context, 75) * 2;
                    break;
                default:
                    break;
            }
        }
        Log.d(tag, "createFloatAdBtn: getNavigationBarHeight=" + DensityUtil.getNavigationBarHeight(context) + ", " + DensityUtil.dip2px(context, 10));
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // An addView failure is printed and swallowed, so callers do not learn whether the button
        // appeared.
        try {
            windowManager.addView(floatBtn, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the shared floatAdView through the window manager recorded for that ad and drops the
     * entry. A null ad, an unknown ad or no view does nothing, and removal errors are swallowed.
     */
    void resetFloatAdBtn(InterstitialAvd lastInsertAd) {
        LogUtil.debug(tag, "resetFloatAdBtn: " + lastInsertAd);
        if (lastInsertAd != null) {
            try {
                WindowManager windowManager = adWindowMap.get(lastInsertAd);
                LogUtil.debug(tag, "resetFloatAdBtn: windowManager=" + windowManager);
                if (windowManager != null & floatAdView != null) {
                    windowManager.removeViewImmediate(floatAdView);
                    adWindowMap.remove(lastInsertAd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean initInsertParallel(Activity activity, int position) {
        // Returns false and reports an empty load at once when offline. Otherwise it resets the
        // cycle, applies the position's no-ad style, and connects the socket on a new thread,
        // returning true before any result exists.
        boolean networkAvailable = PhoneInfoUser.isNetworkConnected(activity);
        Log.d(tag, "initInsertParallel: loadSdkFinish = " + sdkLoadFinish
                + ", networkConnected = " + networkAvailable + ", = " + position);
        if (!networkAvailable) {
            Log.e(tag, "initInsertParallel: no network");
            if (adListener != null) {
                insertStrategyStatus = 2;
                adListener.onAdLoaded(null, null);
            }
            return false;
        }
        // These must be cleared before the socket callbacks can fire, or flags and ads left over
        // from the previous cycle would satisfy checkAdResult early or be chosen in it.
        sdkLoadFinish = false;
        showApiAd = false;
        bestSdkAd = null;
        bestSdkParallelBean = null;
        timeOutFinish = false;
        apiDoneFinish = false;
        timedOut = false;
        timeoutFired = false;
        pendingCloseOnResume = false;
        // insertPosition must be set before reportAdConfigStart, which puts the position name into
        // the BI event.
        int serverInsertPosition = AdConfigUtil.getServerInsertPosition(position);
        insertPosition = position;
        insertStrategyStatus = 0;
        noAdBtnBean = AdConfigUtil.getNoAdBtnBean(serverInsertPosition);
        if (noAdBtnBean != null) {
            ObtainData.setNoAdBtnInsertPosType(noAdBtnBean.getInsertPos());
            ObtainData.setNoAdStyle(noAdBtnBean.getBtnStyle());
        }
        // One callback per cycle, shared by the SDK strategies and the API ad.
        CallBackForAdAction callback = new InsertAdCallback(this,activity, position);
        AdLoadTracker.reset("insert_" + position);
        reportAdConfigStart();
        AdLoadTracker.markConfigStart("insert_" + position);
        // The connect runs off the main thread; the listener hands loading and checkAdResult to
        // the main thread through AsyncRunner.
        new Thread(() -> {
            adSocketClient = new AdSocketClient();
            adSocketClient.setAdTypeName("insert");
            adSocketClient.setAdType(2);
            adSocketClient.setPosition(PositionUtil.convert(position));
            adSocketClient.setOnSocketClientListener(new AdSocketClient.OnSocketClientListener() {
                @Override
                public void onConnectServerSuccess() {
                    LogUtil.debug(tag, "OnSocketClientListener onConnectServerSuccess: ");
                }

                @Override
                public void onGetSessionId() {
                    LogUtil.debug(tag, "OnSocketClientListener onGetSessionId: ");
                    adTag = adSocketClient.getTag();
                    strategyType = adSocketClient.strategyType;
                    AdLoadTracker.setTag("insert_" + position, adTag, strategyType);
                    tag += "-" + adSocketClient.getSessionId() + "-" + adSocketClient.getRequestId() + "-" + adTag
                            + "-" + strategyType;
                }

                @Override
                public void onAdSdkDone(List<ParallelAdBean> adList) {
                    String pullType = adSocketClient.getPullType();
                    LogUtil.debug(tag, "OnSocketClientListener onAdSdkDone: pull_type = " + pullType);
                    // Only pull type max switches isNewPolicy on; destroy clears it again.
                    if (TextUtils.equals("max", pullType)) {
                        isNewPolicy = true;
                    }
                    // An empty SDK list marks SDK loading done at once, so checkAdResult can
                    // decide on the API result alone.
                    if (adList == null || adList.isEmpty()) {
                        AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(position),
                                adTag);
                        AsyncRunner.runOnMainThread(() -> {
                            sdkLoadFinish = true;
                            checkAdResult(activity, callback);
                        });
                        return;
                    }
                    reportAdConfigFinish();
                    AsyncRunner.runOnMainThread(() -> loadSdkAd(activity, position, adList, callback));
                }

                @Override
                public void onAdApiDone(List<ParallelAdBean> adList) {
                    LogUtil.debug(tag, "OnSocketClientListener onAdApiDone: "
                            +(adList==null?null:adList.size())+", onTimeOutFinish = " + timeOutFinish);
                    // Results after a timeout are dropped, because onTimeOut already loaded the
                    // best API ad and ran the check.
                    if (timeOutFinish) {
                        return;
                    }
                    // Read on the socket thread, then loaded on the main thread; a null API winner
                    // still lets the check run.
                    ParallelAdBean parallelAdBean = adSocketClient.getBestApiAd(activity);
                    AsyncRunner.runOnMainThread(() -> {
                        apiDoneFinish = true;
                        if (parallelAdBean != null) {
                            loadApiAd(activity, parallelAdBean, callback);
                        }
                        checkAdResult(activity, callback);
                    });
                }

                @Override
                public void onTimeOut() {
                    LogUtil.debug(tag, "OnSocketClientListener onTimeOut: ");
                    // A timeout that arrives after the API results is ignored.
                    if (apiDoneFinish) {
                        return;
                    }
                    timeOutFinish = true;
                    timedOut = true;
                    ParallelAdBean parallelAdBean = adSocketClient.getBestApiAd(activity);
                    AsyncRunner.runOnMainThread(() -> {
                        if (parallelAdBean != null) {
                            loadApiAd(activity, parallelAdBean, callback);
                        }
                        checkAdResult(activity, callback);
                    });
                }

                @Override
                public void onDisconnect() {
                    LogUtil.debug(tag, "OnSocketClientListener onDisconnect: ");
                }
            });
            boolean connect = adSocketClient.connect(activity);
            Log.d(tag, "initInsertParallel: connect=" + connect);
            // A failed connect goes through onAdDismiss: the cycle is destroyed and, except at
            // position 1, the listener hears that no ad is available.
            if (!connect) {
                callback.onAdDismiss(0);
            }
        }).start();
        return true;
    }

    /**
     * SDK加载
     */
    private void loadSdkAd(Activity activity, int position, List<ParallelAdBean> adList, CallBackForAdAction callBack) {
        LogUtil.debug(tag, "loadSdkAd: isNewPolicy = "+isNewPolicy);
        AdLoadTracker.markSdkLoadStart("insert_" + insertPosition);
        // The new policy passes the whole list as a single thread group; InsertParallelManager
        // calls loadNewSdkAd when it is done.
        if (isNewPolicy) {
            LogUtil.debug(tag, "loadSdkAd: ad 新并行");
            insertParallelManager = new InsertParallelManager(activity);
            AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(position), adTag);
            AdStatisticUtil.uploadInsertAction(activity, AdStatisticUtil.INSTANCE.getAdPosition(position), adTag, 1);
            List<List<ParallelAdBean>> threadList = new ArrayList<>();
            threadList.add(adList);
            insertParallelManager.load(activity, insertPosition,
                    () -> loadNewSdkAd(callBack, activity),
                    threadList,
                    adSocketClient);
        } else {
            LogUtil.debug(tag, "loadSdkAd: ad 老并行");
            // A previous strategy that is still alive is destroyed before it is replaced.
            if (insertStrategy != null) {
                if (!insertStrategy.isDestroyed()) {
                    insertStrategy.destroy();
                }
            }

            // strategyType comes from onGetSessionId; a value starting with v0 selects
            // V4InsertStrategy.
            if (strategyType.startsWith("v0")) {
                insertStrategy = new V4InsertStrategy();
            } else {
                insertStrategy = new OldInsertStrategy();
            }
            AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(position), adTag);
            // On the old path, the socket client splits the list into per-thread groups.
            List<List<ParallelAdBean>> threadAdList = adSocketClient.splitThreadList(adList);
            boolean initSuccess = insertStrategy.init(activity, insertPosition, threadAdList, adSocketClient, new Runnable() {
                @Override
                public void run() {
                    if (insertStrategy == null) {
                        Log.e(tag, "loadSdkAd: insertParallelStrategy is null");
                        return;
                    }
                    bestSdkAd = insertStrategy.getBestAd();
                    bestSdkParallelBean = insertStrategy.getBestParallelAdBean();
                    LogUtil.debug(tag, "old loadSdkAd:结束 bestSDKSplashAd = " + bestSdkAd + ", bestSDKParallelAdBean = " + bestSdkParallelBean);
                    // A finishing activity, or private mode or VIP, returns before sdkLoadFinish
                    // is set, so no later check in this cycle can pass.
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (PrivateModeHelper.isPrivateMode(activity) ||
                            PaymentUtil.isVip(activity) ||
                            PrivateModeHelper.isPrivateVip(activity)){
                        showInterstitialAd = false;
                        return;
                    }
                    LogUtil.debug(tag, "loadSdkAd: insertParallelStrategy = " + insertStrategy + ", showInterstitialAd = " + showInterstitialAd);
                    sdkLoadFinish = true;
                    checkAdResult(activity, callBack);
                }
            });
            LogUtil.debug(tag, "loadSdkAd: init = " + initSuccess);
            // Callback and load are applied only when init succeeds; otherwise nothing loads and
            // sdkLoadFinish stays false.
            if (initSuccess) {
                insertStrategy.setCallBack(callBack);
                AdStatisticUtil.uploadInsertAction(activity, AdStatisticUtil.INSTANCE.getAdPosition(position), adTag, 1);
                insertStrategy.load(activity, null);
            }
        }
    }

    /**
     * Completion hook of InsertParallelManager. It takes the manager's winner, hands it the shared
     * callback before the finishing and private or VIP checks, and then marks SDK loading done.
     */
    private void loadNewSdkAd(CallBackForAdAction callBack, Activity activity) {
        bestSdkAd = (InterstitialAvd) insertParallelManager.getBestAd();
        bestSdkParallelBean = insertParallelManager.getBestParallelAdBean();
        Log.d(tag, "new loadSdkAd:结束 bestSDKSplashAd = " + bestSdkAd + ", bestSDKParallelAdBean = " + bestSdkParallelBean);
        insertParallelManager.setCallBack(callBack);
        if (activity.isFinishing()) {
            return;
        }
        if (PrivateModeHelper.isPrivateMode(activity) ||
                PaymentUtil.isVip(activity) ||
                PrivateModeHelper.isPrivateVip(activity)){
            showInterstitialAd = false;
            return;
        }
        LogUtil.debug(tag, "loadSdkAd: insertAdParallelManager = " + insertParallelManager + ", showInterstitialAd = " + showInterstitialAd);
        sdkLoadFinish = true;
        checkAdResult(activity, callBack);
    }

    /**
     * 插屏比价
     */
    private synchronized void checkAdResult(Activity activity, CallBackForAdAction callBack) {
        // The SDK, API and timeout paths all call this method. synchronized plus this flag lets
        // the body run once per cycle.
        if (hasCheckAdResult) {
            Log.e(tag, "checkAdResult: hasCheckAdResult");
            return;
        }
        LogUtil.debug(tag, "checkAdResult: loadSdkFinish = " + sdkLoadFinish + ", onAdApiDoneFinish = " + apiDoneFinish + ", onTimeOutFinish = " + timeOutFinish);
        // If InitFactory returns no factory for 1030, the check waits for neither API results nor
        // a timeout.
        AvdsFactory adFactory = InitFactory.initAdFactory(activity, 1030);
        LogUtil.debug(tag, "checkAdResult: zmAdFactory = " + adFactory);
        if (sdkLoadFinish && (adFactory == null || apiDoneFinish || timeOutFinish)) {
            hasCheckAdResult = true;
            boolean sdkBest = false;
            // SDK wins ties. Example: SDK 120 against API 100 picks the SDK ad; SDK 80 against API
            // 100 picks the API ad, records lastShowTime and copies the SDK thread index onto the
            // API bean for the BI event. bestApiAd may be null if loadApiAd found no factory,
            // which leads to the no-ad branch.
            ParallelAdBean bestApiBean = adSocketClient.getBestApiAd(activity);
            if (bestApiBean != null) {
                if (bestSdkParallelBean != null) {
                    if (bestSdkParallelBean.getPrice() >= bestApiBean.getPrice()) {
                        bestInsertAd = bestSdkAd;
                        bestParallelAdBean = bestSdkParallelBean;
                        sdkBest = true;
                    } else {
                        bestInsertAd = bestApiAd;
                        bestParallelAdBean = bestApiBean;
                        showApiAd = true;
                        lastShowTime = System.currentTimeMillis();
                        bestApiBean.setThreadLoadIndex(bestSdkParallelBean.getThreadLoadIndex());
                    }
                } else {
                    bestInsertAd = bestApiAd;
                    bestParallelAdBean = bestApiBean;
                    showApiAd = true;
                    lastShowTime = System.currentTimeMillis();
                }
            } else {
                bestInsertAd = bestSdkAd;
                bestParallelAdBean = bestSdkParallelBean;
                sdkBest = true;
            }
            // SDK胜出时，缓存落选的API广告
            if (sdkBest && null != bestApiBean) {
                adSocketClient.getCachedApiAds().add(bestApiBean);
            }

            // Win and loss are reported only when an old strategy exists.
            if (bestInsertAd != null && bestParallelAdBean != null) {
                if (null !=insertStrategy)
                {
                    if(!sdkBest && null !=bestSdkParallelBean )
                    {
                        insertStrategy.notifyLoss(bestSdkParallelBean);
                    }
                    insertStrategy.notifyWin(bestParallelAdBean);
                }
            }

            // Status 1 is set before the listener is called, whether or not a winner exists.
            insertStrategyStatus = 1;
            reportAdLoadStatus2BI(AdLoadTracker.getLoadStatus("insert_" + insertPosition));

            if (bestInsertAd != null && bestParallelAdBean != null) {
                LogUtil.debug(tag, "checkAdResult: 产生最优广告: " + bestParallelAdBean);
                adSocketClient.reportBestAd(activity, bestParallelAdBean);
                BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                        .putKey("da_ad_type_new", "插屏广告")
                        .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告拉取成功")
                        .putKey("da_ad_app_is_foreground", ForegroundTracker.hasResumedActivity())
                        .putKey("da_ad_plat", bestParallelAdBean.getAdPlat())
                        .putKey("da_ad_id", bestParallelAdBean.getAdId())
                        .putKey("da_ad_thread_load_index", bestParallelAdBean.getThreadLoadIndex())
                        .putKey("da_ad_is_complete", bestParallelAdBean.isCompeteAd() ? 1 : 0)
                        .putKey("da_ad_v4_x_val", bestParallelAdBean.getV4_x_val())
                        .putKey("da_ad_v4_x_diff", bestParallelAdBean.getV4_x_diff())
                        .putKey("da_ad_price", bestParallelAdBean.getPrice())
                        .putKey("da_tag", adTag)
                        .putKey("da_strategy_type", strategyType)
                        .putKey("da_ad_diff_load_time", AdLoadTracker.getDiffLoadTime("insert_" + insertPosition))
                        .apply("da_ad_event_show");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adPlat", bestParallelAdBean.getAdPlat())
                            .put("adId", bestParallelAdBean.getAdId())
                            .put("price", bestParallelAdBean.getPrice())
                            .put("time", System.currentTimeMillis() / 1000)
                            .put("adTag", adTag)
                            .put("ty", strategyType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(tag, "checkAdResult: has exception = " + e.getMessage());
                }

                AdResultReporter resultReporter = new AdResultReporter(activity);
                resultReporter.report("insert", PositionUtil.convert(insertPosition), jsonObject);
            } else {
                LogUtil.warn(tag, "checkAdResult:结果 无最优广告");
                BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                        .putKey("da_ad_type_new", "插屏广告")
                        .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告拉取失败")
                        .putKey("da_tag", adTag)
                        .putKey("da_strategy_type", strategyType)
                        .apply("da_ad_event_show");
                if (insertStrategy != null) {

                    insertStrategy.notifyResult((ParallelAdBean) null);

                }
            }
            // The compete report goes out with or without a winner, whenever the server supplied a
            // URL.
            if (!TextUtils.isEmpty(adSocketClient.getCompeteUrl())) {
                CompeteReporter.getInstance().report(activity,
                        adSocketClient.getCompeteUrl(),
                        bestParallelAdBean,
                        adSocketClient.getSdkAds(),
                        adSocketClient.getApiAds(),
                        timedOut);
            }

            LogUtil.debug(tag, "checkAdResult: bestInsertAd = " + bestInsertAd + ", bestParallelAdBean = " + bestParallelAdBean + ",  mInsertStrategyStatus = " + insertStrategyStatus);

            // The listener hears the result before any show; both arguments are null when no ad
            // was picked.
            if (adListener != null) {

                adListener.onAdLoaded(bestParallelAdBean, bestInsertAd);
            }
            if (bestInsertAd != null) {

                AdStatisticUtil.uploadInsertAction(activity, AdStatisticUtil.INSTANCE.getAdPosition(insertPosition), adTag, 2);
                Log.d(tag, "checkAdResult: showInterstitialAd = " + showInterstitialAd);
                // A show that was requested earlier through showInterstitialAd is carried out now.
                if (showInterstitialAd) {

                    showInterstitialAd(activity);

                }
            } else if (adListener != null) {

                adListener.onAdShowResult(bestParallelAdBean, null);
            }
        }
    }

    /**
     * 上报广告拉取状态数据到BI
     *
     * @param adLoadStatusBean
     */
    private void reportAdLoadStatus2BI(AdLoadStatusBean adLoadStatusBean) {
        LogUtil.debug(tag, "reportAdLoadStatus2BI: adLoadStatusBean = " + adLoadStatusBean);
        // Skips when no request time was recorded; the second event is sent only when a timeout
        // time was recorded.
        if (adLoadStatusBean == null || adLoadStatusBean.getRequestTime() <= 0) {
            return;
        }
        BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                .putKey("da_ad_type_new", "插屏广告")
                .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "广告请求汇总")
                .putKey("da_ad_request_time", adLoadStatusBean.getRequestTime())
                .putKey("da_tag", adTag)
                .putKey("da_strategy_type", strategyType)
                .apply("da_ad_event_show");

        if (adLoadStatusBean.getTimeoutRequestTime() > 0) {
            BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                    .putKey("da_ad_type_new", "插屏广告")
                    .putKey("da_ad_start_mode", !AppStartMode.isColdStart() ? "热启动" : "冷启动")
                    .putKey("da_ad_pull_status", "广告请求超时汇总")
                    .putKey("da_ad_request_time", adLoadStatusBean.getTimeoutRequestTime())
                    .putKey("da_tag", adTag)
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show");
        }
    }

    /**
     * API接入加载
     *
     * @param activity
     * @param parallelAdBean
     * @param callBack
     */
    private void loadApiAd(Activity activity, ParallelAdBean parallelAdBean, CallBackForAdAction callBack) {
        // Nothing is loaded when InitFactory has no factory for the platform.
        int adPlat = parallelAdBean.getAdPlat();
        String adId = parallelAdBean.getAdId();
        AvdsFactory avdsFactory = InitFactory.initAdFactory(activity, adPlat);
        if (avdsFactory != null) {
            avdsFactory.setAd_source(adPlat);
            bestApiAd = (InterstitialAvd) avdsFactory.getAD(2);
            Map<String, Object> shakeBeanMap = new HashMap<>();
            shakeBeanMap.put("adId", adId);
            shakeBeanMap.put("adPlat", adPlat);
            // 获取oaid用于上报
            shakeBeanMap.put("oaid", DualaidApkInfoUser.getOAID(activity));
            shakeBeanMap.put("win_ratio", adSocketClient.winRatio);
            // Both calls fill shakeBeanMap from config; the second uses the
            // insert_close_click_area config.
            AdConfigUtil.scheduleInsertAdMapWithShakeBean(parallelAdBean, insertPosition, AdConfigUtil.getShakeBeanMap(activity), shakeBeanMap);
            AdConfigUtil.scheduleInsertAdMapWithBtnSize(parallelAdBean, insertPosition, AdConfigUtil.getShakeBeanMap(activity, "insert_close_click_area"), shakeBeanMap);
            bestApiAd.onApiLoadSuccess(activity, parallelAdBean.getAdData(), new AvdParallelCallBack() {
                // Limits the click media upload to the first click; every show uploads.
                boolean clickedOnce = false;

                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    LogUtil.debug(tag, "onApiLoadSuccess onAdDismissed: ");
                    // The no-argument dismiss forwards as action 0.
                    onAdDismissed(0);
                }

                @Override
                public void onAdDismissed(int action) {
                    super.onAdDismissed(action);
                    if (null != callBack) {
                        callBack.onAdDismiss(action);
                    }
                }

                @Override
                public void onAdHandle(int action, Map<String, Object> extra) {
                    super.onAdHandle(action, extra);
                    LogUtil.debug(tag, "onApiLoadSuccess onAdHandle: action = " + action + ", bestParallelAdBean = " + parallelAdBean + ", " + clickedOnce);
                    // On show, win_price is added only for compete ads whose price is not -1, and
                    // getPriceText prefers it; price_param is always added as the fallback.
                    if (1004 == action && parallelAdBean.isCompeteAd() && parallelAdBean.getPrice() != -1) {
                        extra.put("win_price", parallelAdBean.getPrice());
                    }
                    extra.put("price_param", parallelAdBean.getPrice());
                    extra.put("tag", adTag);
                    // The condition reduces to every show and the first click only; show uploads
                    // media action 1, click action 2.
                    if ((1004 == action || 1005 == action)
                            && (1004 == action || !clickedOnce)) {
                        int mediaAction = 1004 == action ? 1 : 2;
                        if (1005 == action) {
                            clickedOnce = true;
                        }
                        String mediaInfoId = AdStatisticUtil.scheduleSaveSplashAdMedia(AdConfigUtil.getServerInsertPosition(insertPosition), extra, parallelAdBean.getAdData());
                        AdStatisticUtil.uploadSplashMediaInfo(ParamBuilder.create().putJson(mediaInfoId).put("action", mediaAction).put("ad_ty", "insert").build());
                    }
                    if (null != callBack) {
                        callBack.onHandle(action, extra);
                    }
                }
            }, null, shakeBeanMap);
        }
    }

    /**
     * 展示插屏
     *
     * @param context 传入插屏的activity
     */
    public void showInterstitialAd(Activity context) {
        // Shows the winner by the path that loaded it: the API ad directly, the new policy through
        // InsertParallelManager, the old one through the strategy. When no ad is ready yet,
        // showInterstitialAd stays true so checkAdResult shows the ad when it arrives. Private
        // mode, VIP or an ad already shown cancel the request.
        LogUtil.info(tag, "showInterstitialAd: ");
        Log.d(tag, "showInterstitialAd: context = " + context + ", showInterstitialAd = " + showInterstitialAd + ", hasShowAd = " + hasShowAd);
        if (PrivateModeHelper.isPrivateMode(context) ||
            PaymentUtil.isVip(context) ||
            PrivateModeHelper.isPrivateVip(context) || hasShowAd) {
            showInterstitialAd = false;
        }else{
            Log.d(tag, "showInterstitialAd: showApiAd = " + showApiAd
                    + ", " + Thread.currentThread().getName()
                    + ", isNewPolicy = " + isNewPolicy);

            // A missing bean is only logged; the show still goes ahead.
            if (bestParallelAdBean == null){
                Log.e(tag, "showInterstitialAd: bestParallelAdBean is null, please check code!!!" );
            }
            // The device type is set as a common BI parameter before any show event.
            BiManager.setCommonParam("da_device_type", DensityUtil.isTablet(context) ? "tablet" : "phone");
            if (showApiAd) {
                if (bestInsertAd != null) {
                    AdStatisticUtil.INSTANCE.uploadInsertShow(context);
                    if(bestParallelAdBean!=null) {
                        BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                                .putKey("da_ad_type_new", AdLoadTracker.getAdTypeName(2))
                                .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_pull_status", "广告即将展示")
                                .putKey("da_ad_app_is_foreground", ForegroundTracker.hasResumedActivity())

                                .putKey("da_ad_plat", bestParallelAdBean.getAdPlat())
                                .putKey("da_ad_id", bestParallelAdBean.getAdId())
                                .putKey("da_ad_price", bestParallelAdBean.getPrice())
                                .putKey("da_tag", adTag)
                                .putKey("da_strategy_type", strategyType)
                                .putKey("da_ad_diff_load_time", AdLoadTracker.getDiffLoadTime("insert_" + insertPosition))
                                .putKey("da_ad_diff_success_time", getElapsedSinceShow())
                                .apply("da_ad_event_show");
                    }
                    // An API ad counts as shown without checking a result.
                    bestInsertAd.showAd(null);
                    showInterstitialAd = false;
                    hasShowAd = true;
                    LogUtil.debug(tag, "showInterstitialAd: showAd=" + hasShowAd);
                } else {
                    showInterstitialAd = true;
                }
            } else if (isNewPolicy && null != insertParallelManager) {
                LogUtil.debug(tag, "showInterstitialAd: bestInsertAd = " + bestInsertAd);
                if (bestInsertAd != null) {
                    boolean adSuccess = insertParallelManager.show(context, (ViewGroup) null);
                    showInterstitialAd = false;
                    // hasShowAd follows the return value of the manager's show.
                    hasShowAd = adSuccess;
                    LogUtil.debug(tag, "initInsertParallel: showAd=" + hasShowAd);
                } else {
                    showInterstitialAd = true;
                }
            } else if (insertStrategy != null) {
                LogUtil.debug(tag, "showInterstitialAd: bestInsertAd = " + bestInsertAd);
                if (bestInsertAd != null) {
                    hasShowAd = insertStrategy.show((ViewGroup) null);
                    showInterstitialAd = false;
                } else {
                    showInterstitialAd = true;
                }
            } else {
                showInterstitialAd = true;
            }
            // Test state is cleared 5 s after each attempt, whether or not anything showed.
            AsyncRunner.postDelayed(() -> {
                clearTestState();
            }, 5000);
            LogUtil.debug(tag, "showInterstitialAd: showInterstitialAd = " + showInterstitialAd);
            // The listener hears onAdShowResult only on success.
            if (hasShowAd) {
                if (bestInsertAd!=null) {
                    Log.d(tag, "showInterstitialAd: ad展示插屏");
                }
                if (adListener != null) {

                    adListener.onAdShowResult(bestParallelAdBean, bestInsertAd);
                }
            }
            LogUtil.debug(tag, "showInterstitialAd: showInterstitialAd = " + showInterstitialAd + ", hasShowAd = " + hasShowAd);

        }
    }

    private static void clearTestState() {
        TestAdHelper.getInstance().clear();
    }

    /**
     * 获取广告跳转时间
     */
    public long getInterstitialJumpTime() {
        // Reads seconds from the adSwitcher prefs under the position's prefix. A missing value
        // (-1) becomes 5, giving 5000 ms; a stored 0 gives 0, which arms no timer.
        String pref = InitFactory.getPref("interstitial", insertPosition);
        SharedPreferences switchPortal = GlobalConfig.getContext()
                .getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        int jumpTime = switchPortal.getInt(pref + "interstitial_jump_time", -1);
        LogUtil.debug(tag, "getInterstitialAdJumpTime=" + jumpTime);
        if (jumpTime == -1) {
            jumpTime = 5;
        }
        return jumpTime * 1000L;
    }

    /**
     * 销毁所有广告相关的话
     */
    public void destroy() {
        // Resets the show and check flags so the next cycle can check and show again, and releases
        // both strategies and the socket. Load flags and partial winners are reset by
        // initInsertParallel instead.
        Log.d(tag, "destroy: ");
        hasShowAd = false;
        timedOut = false;
        showInterstitialAd = false;
        isNewPolicy = false;
        hasCheckAdResult = false;
        bestInsertAd = null;
        if (insertStrategy != null) {
            insertStrategy.destroy();
            insertStrategy = null;
        }
        if (insertParallelManager != null) {
            insertParallelManager.destroy();
            insertParallelManager = null;
        }
        if (adSocketClient != null) {
            adSocketClient.disconnect();
        }
    }

    /**
     * 判断插屏时间是否OK
     */
    public static boolean isInsertTimeOk(Context mAppContext) {
        // Defaults to position 1 with no package.
        return isInsertTimeOk(mAppContext, 1);
    }

    public static boolean isInsertTimeOk(Context mAppContext, int insertPosition) {
        return isInsertTimeOk(mAppContext, insertPosition, null);
    }

    /**
     * 判断插屏时间是否OK
     */
    public static boolean isInsertTimeOk(Context mAppContext, int insertPosition, String pkg) {
        // Returns false for private mode, VIP or no agreement, for users OldUserChecker rejects,
        // for a blacklisted package, for position 5 before a launch succeeded, or when the
        // interval or minimum-gap check fails. Each outcome is sent to BI.
        boolean isTimeOk = true;
        LogUtil.debug(timeTag, "getInsertTimeIsOk: start = " + insertPosition);
        // A null context falls back to the application.
        if(mAppContext==null){
            mAppContext = GlobalConfig.getApplication();
        }
        BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                .putKey("da_ad_type_new", "插屏广告")
                .putKey("da_ad_pull_status", "频控判断开始")
                .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                .apply("da_ad_event_show");

        if (PrivateModeHelper.isPrivateMode(mAppContext) ||
            PaymentUtil.isVip(mAppContext) ||
            PrivateModeHelper.isPrivateVip(mAppContext) || !AgreementUtil.isAgreed(mAppContext)) {
            isTimeOk = false;
            BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                    .putKey("da_ad_type_new", "插屏广告")
                    .putKey("da_ad_pull_status", "频控不满足")
                    .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_time_not_ok_reason", "VIP用户")
                    .apply("da_ad_event_show");
        } else {
            int businessId = 0;
            // Positions outside 1 to 6 keep business id 0 and use OldUserChecker's check without
            // an id.
            switch (insertPosition) {
                case 1:
                    businessId = 4;
                    break;
                case 2:
                    businessId = 5;
                    break;
                case 3:
                    businessId = 6;
                    break;
                case 4:
                    businessId = 9;
                    break;
                case 5:
                    businessId = 12;
                    break;
                case 6:
                    businessId = 12;
                    break;
                default:
                    break;
            }
            boolean checkOldMan = false;
            if (businessId == 0) {
                checkOldMan = OldUserChecker.getInstance().isOldUser(mAppContext);
            } else {
                checkOldMan = OldUserChecker.getInstance().isOldUser(mAppContext, businessId);
            }

            Log.d(timeTag, "getInsertTimeIsOk: checkOldMan = " + checkOldMan);

            if (!checkOldMan) {
                isTimeOk = false;
                BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                        .putKey("da_ad_type_new", "插屏广告")
                        .putKey("da_ad_pull_status", "频控不满足")
                        .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_time_not_ok_reason", "新用户")
                        .apply("da_ad_event_show");
            } else {

                if (!TextUtils.isEmpty(pkg)) {
                    boolean inBlackList = AdConfigUtil.inBlackList(mAppContext, pkg, insertPosition, 1002);
                    Log.d(timeTag, "getInsertTimeIsOk: inBlackListInsert = " + inBlackList);
                    if (inBlackList) {
                        BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                                .putKey("da_ad_type_new", "插屏广告")
                                .putKey("da_ad_pull_status", "频控不满足")
                                .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_time_not_ok_reason", "广告黑名单应用")
                                .putKey("da_pkg", pkg)
                                .apply("da_ad_event_show");
                        // A blacklisted package returns at once, after its own BI event.
                        return false;
                    }
                }

                if (insertPosition == 5 && !DualaidApkInfoUser.isLaunchAppSuccess(mAppContext)) {
                    isTimeOk = false;
                    BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                            .putKey("da_ad_type_new", "插屏广告")
                            .putKey("da_ad_pull_status", "频控不满足")
                            .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_time_not_ok_reason", "未启动过双开应用")
                            .apply("da_ad_event_show");
                } else {
                    SharedPreferences preferences = mAppContext.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
                    SharedPreferences spLastInterTime = mAppContext.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
                    String pref = InitFactory.getPref("interstitial", insertPosition);
                    // time is the interval in minutes, and -1 (missing) means never. minInterTime
                    // is a minimum gap in minutes; the default 0 sets no minimum.
                    int time = preferences.getInt(pref + "time", -1);
                    Log.d(timeTag, "getInsertTimeIsOk: pref=" + pref + ", ti = " + time);
                    int minTime = preferences.getInt(pref + "minInterTime", 0);
                    long lastTime;
                    long nowTime = System.currentTimeMillis();
                    long appInterstitialLastTime = 0;
                    // Position 1 uses the unsuffixed key and other positions add _<position>,
                    // matching rememberInterstitialTime.
                    if (insertPosition == 1) {
                        lastTime = spLastInterTime.getLong("last_interstitial_time", 0);
                    } else {
                        String key = "last_interstitial_time" + "_" + insertPosition;
                        lastTime = spLastInterTime.getLong(key, 0);
                    }
                    long diffTime = Math.abs(nowTime - lastTime);
                    LogUtil.debug(timeTag, "getInsertTimeIsOk: time:" + time + "  2 difftime:" + diffTime + "  2 lasttime:" + lastTime);
                    boolean isReady;
                    if (time == -1) {
                        LogUtil.debug(timeTag, "getInsertTimeIsOk: isReady: every time no ad");
                        isReady = false;
                    } else {
                        isReady = isIntervalReady(mAppContext, time, lastTime, minTime, insertPosition);
                    }
                    isTimeOk = isReady;
                    Log.d(timeTag, "getInsertTimeIsOk: timeIsOk = " + isTimeOk);
                    //判断距上次展示插屏的时间是否超过最小间隔
                    appInterstitialLastTime = spLastInterTime.getLong("last_interstitial_time" + "_" + 4, 0);
                    long interstitialLastTime = spLastInterTime.getLong("last_interstitial_time", 0);
                    long diffTime2 = 0;
                    if (insertPosition == 1) {
                        long shortcutInterstitialLastTime = getShortcutLastInterstitialTime(spLastInterTime);
                        long miniInsertCanShowTime = Math.abs(nowTime - appInterstitialLastTime);
                        diffTime2 = Math.min(shortcutInterstitialLastTime, miniInsertCanShowTime);
                    } else if (insertPosition == 2 || insertPosition == 3) {
                        Log.d(timeTag, "getInsertTimeIsOk: interstitialLastTime=" + interstitialLastTime);
                        diffTime2 = Math.min(Math.abs(nowTime - interstitialLastTime), Math.abs(nowTime - appInterstitialLastTime));
                    } else if (insertPosition == 4 || insertPosition == 5) {
                        long shortcutInterstitialLastTime = getShortcutLastInterstitialTime(spLastInterTime);
                        long diffInterstitialTime = Math.abs(nowTime - interstitialLastTime);
                        diffTime2 = Math.min(shortcutInterstitialLastTime, diffInterstitialTime);
                    }

                    if (diffTime2 < minTime * 60 * 1000L) {
                        isTimeOk = false;
                    }
                    LogUtil.debug(timeTag, "getInsertTimeIsOk: end getInsertTimeIsOk = " + isTimeOk +
                            ", miniTime = " + minTime + ", " + diffTime2 + ", " + nowTime);

                    if (isTimeOk) {
                        BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                                .putKey("da_ad_type_new", "插屏广告")
                                .putKey("da_ad_pull_status", "频控满足")
                                .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                                .apply("da_ad_event_show");
                    } else {
                        BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                                .putKey("da_ad_type_new", "插屏广告")
                                .putKey("da_ad_pull_status", "频控不满足")
                                .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_time_not_ok_reason", "频控时间未到")
                                .apply("da_ad_event_show");
                    }
                }
            }
        }
        return isTimeOk;
    }

    /**
     * Returns elapsed time, not a timestamp: the smaller of the gaps since the last shows at
     * positions 2 and 3.
     */
    private static long getShortcutLastInterstitialTime(SharedPreferences spLastInterTime) {
        String appInsertTimeRemember = "last_interstitial_time" + "_" + 2;
        String shortcutInsertTimeRemember = "last_interstitial_time" + "_" + 3;
        long shortcutInterstitialLastTime = spLastInterTime.getLong(shortcutInsertTimeRemember, 0);
        long appInterstitialLastTime = spLastInterTime.getLong(appInsertTimeRemember, 0);
        long nowTime = System.currentTimeMillis();
        Log.d(timeTag, "shortcutInterstitialLastTime = " + shortcutInterstitialLastTime
                + ", appInterstitialLastTime = " + appInterstitialLastTime);
        return Math.min(Math.abs(nowTime - shortcutInterstitialLastTime), Math.abs(nowTime - appInterstitialLastTime));
    }

    /**
     * 记录广告展示的时间
     */
    public static void rememberInterstitialTime(int insertPosition) {
        // Position 1 uses the unsuffixed key and other positions add _<position>.
        LogUtil.debug(timeTag, "rememberInterstitialTime: " + insertPosition);
        long nowTime = System.currentTimeMillis();
        Context context = GlobalConfig.getApplication();
        SharedPreferences spLastInterTime = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        if (insertPosition == 1) {
            spLastInterTime.edit()
                    .putLong("last_interstitial_time", nowTime)
                    .apply();
        } else {
            String key = "last_interstitial_time" + "_" + insertPosition;
            spLastInterTime.edit()
                    .putLong(key, nowTime)
                    .apply();
        }
    }

    public static boolean isIntervalReady(Context context, int interTime,
                                          long lastInterstitialTime, int miniInterTime,int position) {
        LogUtil.debug(timeTag, "isReady: " + interTime + ", " + lastInterstitialTime + ", " + miniInterTime);
        // 0 means show every time and -1 means never, before any stored state is touched.
        if (interTime == 0) {
            Log.d(timeTag, "isReady: every time show interstitial");
            return true;
        }
        if (interTime == -1) {
            Log.d(timeTag, "isReady: every time no ad");
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        String startTimeKey = "interstitial_start_time";
        String lastPeriodKey = "interstitial_last_period";
        String usedKey = "is_interstitial_used";
        // Position 1 uses the base keys and other positions add _<position>.
        if (position!=1){
            startTimeKey+="_"+position;
            lastPeriodKey+="_"+position;
            usedKey+="_"+position;
        }
        boolean used = preferences
                .getBoolean(usedKey, false);
        // The first call for a position starts the period clock at now.
        if (!used) {
            preferences.edit()
                    .putBoolean(usedKey, true)
                    .putLong(startTimeKey, System.currentTimeMillis())
                    .apply();
        }
        long startTime = preferences.getLong(startTimeKey, 0);
        int lastPeriod = preferences.getInt(lastPeriodKey, 0);
        // A changed interval is stored now but only applies from the next call; this call still
        // uses the previous one.
        if (lastPeriod != interTime) {
            preferences.edit()
                    .putInt(lastPeriodKey, interTime)
                    .apply();
        }

        long period = lastPeriod == 0 ? interTime : lastPeriod;
        long curDate = System.currentTimeMillis();
        Log.v(timeTag, "cur minus start>>>>" + (curDate - startTime) / (60 * 1000));
        Log.d(timeTag, "isReady: " + curDate + ", " + lastInterstitialTime
                + ", " + startTime + ", 60000");


        if (startTime > 0) {

            // The last show predates the period start: ready once the period has begun and
            // minInterTime has passed since that show.
            if (lastInterstitialTime < startTime) {
                boolean after = curDate >= startTime && ((curDate - lastInterstitialTime) >= (miniInterTime * 60000L));
                if (curDate >= lastInterstitialTime || (lastInterstitialTime - curDate) < miniInterTime * 60000L) {
                    return after;
                }
            }

            // The clock is at least minInterTime before the last show. A start time still in the
            // future is moved back by whole periods: start 100 min, now 35 min, period 30 gives
            // 100 - 30 * (1 + 65 / 30) = 10 min.
            if (curDate < lastInterstitialTime && (lastInterstitialTime - curDate) >= miniInterTime * 60000L) {
                if (curDate < startTime) {
                    startTime = startTime - period * 60000L
                            * (1 + (startTime - curDate) / (period * 60000L));
                    preferences.edit().putLong(startTimeKey, startTime)
                            .apply();
                }
            } else {
                // nearestTime is the first period boundary after the last show, and it becomes the
                // new start. Example: start 0, period 30 min, last show at 40 min gives 0 + 30 *
                // (1 + 40 / 30) = 60 min. At 50 min this returns false; at 65 min with a 5 minute
                // minimum it returns true.
                long nearestTime = startTime
                        + (period * 60000L)
                        * (1 + (lastInterstitialTime - startTime)
                        / (period * 60000L));

                Log.v(timeTag, "nearest minus last>>>>" + (nearestTime - lastInterstitialTime) / (60 * 1000));
                preferences.edit()
                        .putLong(startTimeKey, nearestTime)
                        .apply();

                if (curDate <= nearestTime || (curDate - lastInterstitialTime) < miniInterTime * 60000L) {
                    return false;
                }
            }


            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the floating button, then closes the ad. Platforms 31 and 81 finish every open
     * activity whose class matches one of two fixed names; other platforms call closeAd. Returns
     * whether anything closed; exceptions are swallowed, and the result stays true if an activity
     * was already finished before the exception.
     */
    public boolean handleInterstitialJump(InterstitialAvd bestInsertAd) {
        Log.d(tag, "handleInterstitialJumpAd: "+bestInsertAd);
        resetFloatAdBtn(bestInsertAd);
        if (bestInsertAd == null) {
            return false;
        }
        boolean adClosed = false;
        if (bestInsertAd != null) {
            try {
                int adSource = bestInsertAd.rootFactory.getAdPlatId();
                Log.d(tag, "handleInterstitialJumpAd: adSource = " + adSource);
                if (adSource == 31 || adSource == 81) {
                    for (Activity activity : ChannelInitializer.getActivities()) {
                        String activityName = activity.getComponentName().getClassName();
                        Log.d(tag, "handleInterstitialJumpAd: activity=" + activityName + ", " + activity);
                        boolean isAdActivityShown = false;
                        if (TextUtils.equals("com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity",
                                activityName)) {
                            isAdActivityShown = true;
                        }
                        if (TextUtils.equals("com.alimm.tanx.core.ad.ad.template.rendering.table.screen.TableScreenPortraitActivity",
                                activityName)) {
                            isAdActivityShown = true;
                        }
                        if (isAdActivityShown) {
                            activity.finish();
                            adClosed = true;
                        }
                    }
                } else {
                    adClosed = bestInsertAd.closeAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return adClosed;
    }

    /**
     * Host callbacks; onAdLoaded with two nulls means no ad will show in this cycle.
     */
    public interface AdListener {
        void onAdFlowStart();

        void onAdStopped(Activity activity, int adPlat);

        void onAdResumed(Activity activity);

        void onAdLoaded(ParallelAdBean action, InterstitialAvd finalInsertAd);

        void onAdClick(int adPlat, String adId);

        void onAdFlowFinish();

        void onAdPaused(Activity activity);

        void onAdShowResult(ParallelAdBean bestParallelAdBean, InterstitialAvd bestInsertAd);

        void onAdDestroyed(Activity activity);
    }

    public void onResume() {
        // Forwards the resume to the ad and closes a clicked ad at positions 1, 5 and 6, but only
        // if the host was paused since the last resume.
        Log.d(tag, "onResume: " + pendingCloseOnResume + ", " + insertPosition + ", " + paused);
        if (bestInsertAd != null) {
            bestInsertAd.onResume();
        }
        boolean closesOnResume = insertPosition == 1 || insertPosition == 5 || insertPosition == 6;
        if (pendingCloseOnResume && closesOnResume && paused) {
            closeAdView();
            pendingCloseOnResume = false;
        }
        paused = false;
    }

    public void onPause() {
        Log.d(tag, "onPause: ");
        if (bestInsertAd != null) {
            bestInsertAd.onPause();
        }
        paused = true;
    }

    public void onStop() {
        Log.d(tag, "onStop: ");
    }

    public void setAdListener(AdListener adListener) {
        this.adListener =adListener;
    }


    /**
     * Position of the current cycle, set in initInsertParallel; the static frequency methods take
     * a position as a parameter instead.
     */
    int insertPosition;
    /**
     * Set when the API ad wins; getElapsedSinceShow measures from it.
     */
    private long lastShowTime;
    public long getElapsedSinceShow() {
        return Math.abs(System.currentTimeMillis() - lastShowTime);
    }

    /**
     * Set by reportAdConfigStart; reportAdConfigFinish reports the time since it.
     */
    private long startLoadTime;

    private void reportAdConfigStart() {
        startLoadTime = System.currentTimeMillis();
        BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                .putKey("da_ad_type_new", AdLoadTracker.getAdTypeName(2))
                .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "广告配置开始拉取")
                .apply("da_ad_event_show");
    }

    private void reportAdConfigFinish() {
        BiReport.create().putKey("da_ad_position_new", AdLoadTracker.getPositionName(insertPosition))
                .putKey("da_ad_type_new", AdLoadTracker.getAdTypeName(2))
                .putKey("da_ad_start_mode", AppStartMode.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_diff_load_time", (System.currentTimeMillis() - startLoadTime))
                .putKey("da_ad_pull_status", "广告配置拉取结束")
                .apply("da_ad_event_show");
    }

}
