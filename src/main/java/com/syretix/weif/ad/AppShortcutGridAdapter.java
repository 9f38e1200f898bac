/*
 * Drives a grid of shortcut cells by merging several sources into one run of positions. The order
 * is an optional secret-space cell, the user's added apps, recommended games, activity icons,
 * interstitial ad entries and offline ad entries, then optional luck, add, VIP-trial and share
 * cells. getCount adds up the enabled sections, getItemViewType finds a position's section by
 * comparing it with running totals in that order, and getItemViewStartIndexByType gives each
 * section's first position so binders can turn a grid position into a list index. Listeners
 * attached while binding launch apps, start downloads, open pages, toggle the shared delete state
 * and record clicks in SharedPreferences. A main-thread Handler runs delayed launches and
 * animations, and onDestroy clears the lists and drops mContext, which binding and click code
 * dereference.
 */
package com.syretix.weif.ad;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.app.alone.AloneManager;
import com.android.app.cloud.AccountUnblockDialog;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.content.avds.ads.AdRouter;
import com.android.app.dialog.ItemListDialog;
import com.android.app.manager.AITD;
import com.android.app.mirror.MirrorManager;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.util.PackageInfoUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AsyncRunner;
import com.galtenor.kxqp.util.BannerUtil;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.IconUrlUtil;
import com.galtenor.kxqp.util.ImageUtil;
import com.galtenor.kxqp.util.PermissionChecker;
import com.galtenor.kxqp.util.ResIdUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.StartFlagUtil;
import com.galtenor.kxqp.yingyongbao.ui.util.PathUtil;
import com.syretix.weif.AppRepairHelper;
import com.syretix.weif.AppState;
import com.syretix.weif.DownloadLauncher;
import com.syretix.weif.DownloadNotifier;
import com.syretix.weif.DownloadStore;
import com.syretix.weif.DownloadTask;
import com.syretix.weif.GameInfo;
import com.syretix.weif.GameUtil;
import com.syretix.weif.PayDeviceInfo;
import com.syretix.weif.R;
import com.syretix.weif.ad.DialogManager;
import com.syretix.weif.ads.interstitial.ItemClickAnimator;
import com.syretix.weif.ad.interstitial.OfflineAdConfig;
import com.syretix.weif.ad.interstitial.VipPayActivity;
import com.syretix.weif.ads.interstitial.VipRightsDialogUtil;
import com.syretix.weif.ad.util.BitmapUtils;
import com.syretix.weif.app.platforms.AppStartupManager;
import com.syretix.weif.common.SharedPrefs;
import com.syretix.weif.free.FreeTrialImpl;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.ppp.ali.PaymentUtil;
import com.syretix.weif.statistic.StatisticUtil;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.ui.MainActivity;
import com.syretix.weif.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Display flags such as needAddPriv, needRecomm, needAdv, needTryLuck, needAddPlus, needVipTrial
 * and needActivityIcon are public fields that callers set directly. getCount, getItemViewType and
 * getItemViewStartIndexByType read them on every call, so a flag change needs notifyDataSetChanged
 * before the grid sees a consistent layout.
 */
public class AppShortcutGridAdapter extends BaseGridAdapter {
    public static final String TAG = "AppShortcutGridAdapter";
    public static final boolean ENABLE_DEFAULT_SHOW_APPS = false;

    public void onStart() {
    }

    /**
     * View holder for user-app cells. preToList copies the item's flag: getView paints the pressed
     * background from it, and getUseView uses it to decide whether a click first plays the
     * pre-list animation instead of launching.
     */
    private class AppItemHolder {
        RelativeLayout root;
        ImageView appIcon;
        ImageView deleteImg;
        ImageView editImg;
        ImageView installTypeImg;
        TextView appName;
        ImageView frontImg;
        ImageView hintPoint;
        ImageView countImg;
        boolean preToList;
    }

    /**
     * Shared by offline ad, interstitial ad and secret-space cells. type is set only when the
     * secret cell builds it. gifView is looked up in the offline ad and secret branches but not in
     * the interstitial branch, so it stays null for holders created there, and binders test it
     * before use.
     */
    private class AdvItemHolder {
        RelativeLayout root;
        ImageView appIcon;
        ImageView secretImg;
        ImageView advHintImg;
        ImageView hintPoint;
        CircleProgressView progressView;
        TextView appName;
        ImageView downloadImg;
        GifImageView gifView;
        int type;
    }

    /**
     * Holder for recommended-game cells; deleteImg carries the shaking delete badge shown while
     * isDeleState is true.
     */
    private class RecommItemHolder {
        LinearLayout root;
        ImageView deleteImg;
        ImageView appIcon;
        ImageView hintPoint;
        TextView appName;
        ImageView frontImg;
    }

    /**
     * Holder for the try-luck cell; hintPoint is made visible on every bind and hidden once the
     * cell is clicked.
     */
    private class LuckItemHolder {
        LinearLayout root;
        ImageView appIcon;
        ImageView hintPoint;
        TextView appName;
    }

    /**
     * Holder for the share cell; getView inflates it but binds no data or listener to it.
     */
    private class PlainItemHolder {
        LinearLayout root;
        ImageView appIcon;
        TextView appName;
    }

    /**
     * Holder for the add-game cell bound by getAddView.
     */
    private class AddItemHolder {
        LinearLayout root;
        ImageView appIcon;
        TextView appName;
    }

    /**
     * Holder for activity-icon cells. superscriptImg and frontImg are alternatives chosen by
     * BannerUtil.isSuperscriptEnabled, and progressView is shown while the icon's download status
     * is 2.
     */
    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView frontImg;
        ImageView superscriptImg;
        ImageView appIcon;
        ImageView hintPoint;
        ImageView deleteImg;
        TextView appName;
        CircleProgressView progressView;
        TextView superscriptText;
    }

    /**
     * Holder for the VIP-trial cell, whose click requests a free trial in getVipTrialIcon.
     */
    private class VipTrialHolder {
        RelativeLayout root;
        ImageView superscriptImg;
        ImageView appIcon;
        TextView appName;
    }

    /**
     * Message codes handled by mHandler. The *_TYPR and TYPE_* ints further down are view-type
     * codes returned by getItemViewType and are never sent to the Handler, so equal values such as
     * LUCK_TYPR and ANIM_CALLBACK (both 3) do not collide.
     */
    private static final int MSG_STOP_OFFLINE_ANIM = 66;
    private static final int MSG_DELAY_START = 7;
    /**
     * Suffix appended to the host package name to form the broadcast action that receiver listens
     * for; receiving it leaves delete state.
     */
    public static final String DELE_ACTION = ".action.dele";
    private static final int MSG_DELAY_START_ANIMATION = 9;
    private static final int MSG_DISMISS_AD = 16;
    private static final int MSG_DISMISS_AD_AND_LAUNCH_ANIM = 17;
    private static final int MSG_OFFLINE_AD_INSTALL = 20;
    private static final int REMOVE_OFFLINE_VIEW = 22;
    private static final int MSG_START_LAST_APP = 5;
    private static final int MSG_SHOW_IMPORT_DIALOG = 10;
    private static final int MSG_FINISH = 0;
    /**
     * View-type codes: getItemViewType returns one of the ten values USE_TYPR, RECOMM_TYPR,
     * ADV_TYPR, LUCK_TYPR, ADD_TYPR, SHARE_TYPR, TYPE_SECRET, ADVCC_TYPR, TYPE_ACTIVITY_ICON and
     * TYPE_VIP_TRIAL, and getView switches on them to pick the holder class and layout.
     */
    public static final int USE_TYPR = 0;
    private static final int RECOMM_TYPR = 1;
    /**
     * Handler codes for the add animation's end and the last-used item animation; they share the
     * integer space with the MSG_* codes, not with the view types.
     */
    private static final int ANIM_CALLBACK = 3;
    private static final int LAST_USE_ANIM = 4;
    private static final int ADV_TYPR = 2;//广告
    private static final int ADVCC_TYPR = 7;
    private static final int LUCK_TYPR = 3;
    private static final int ADD_TYPR = 4;
    private static final int SHARE_TYPR = 5;
    private static final int MSG_CANCEL_UPLOAD_DIALOG = 1;
    private static final int TYPE_SECRET = 6;
    private static final int TYPE_VIP_TRIAL = 9;
    private static final int TYPE_ACTIVITY_ICON = 8;
    public static final String[] ACTIVITY_ICONS = new String[]{"0", "1", "2", "3", "4", "5", "6", "11", "17"};
    //活动图标
    public static final String TYPE_ACTIVITY_ACTIVITY = "0";
    /**
     * The activity-type strings are matched against AppInfo.getType() in the activity-icon click
     * listener; a type matched by none of the click branches falls through to
     * accessToAliWebViewActivity.
     */
    public static final String TYPE_ACTIVITY_NOTIFICATION = "1";
    public static final String TYPE_ACTIVITY_RECOMMEND = "2";//推荐
    public static final String TYPE_ACTIVITY_NEW_YEAR = "3";
    public static final String TYPE_ACTIVITY_WA = "4";
    public static final String TYPE_DATA_MOVE_NEW = "5";
    public static final String TYPE_DATA_YINGYONGBAO = "6";//应用宝
    public static final String TYPE_DATA_ALI = "11";
    public static final String TYPE_TAOBAO = "9";
    public static final String TYPE_ZHI = "8";

    public static final String TYPE_AD_AWARD = "10";
    /**
     * Compared with the activity icon's game id rather than its type; a click on that icon only
     * marks it clicked and hides its hint dot and superscript text.
     */
    public static final String ICON_XIAOMAN = "10036";

    // 阅读激励
    public final static String TYPE_READ_ENCOURAGE = "7";
    /**
     * Activity type whose click shows IconRewardAdImpl's reward ad and hides the hint dot.
     */
    public static final String TYPE_REWARD = "17";

    /**
     * Static, so every adapter instance reads and mutates the same recommended list. setRecommNum
     * replaces it, getRecomView removes entries from it in delete state, and onDestroy clears it
     * for all instances.
     */
    public static List<GameInfo> recommNum;//游戏推荐数据
    public String mStartPath;
    /**
     * Static popup shared across instances; reInit resets it to null and dismissPopWindow
     * dismisses and clears it.
     */
    public static PopupWindow mPopupWindow = null;
    /**
     * When 1, deletabaleItemCount leaves out apps whose package name appears in the extractInfo
     * "components" preference string.
     */
    public static int mInApk = -1;
    /**
     * Static flag set to true by add, recommended and app-icon clicks; it is only written in this
     * class.
     */
    public static boolean isClicked = false;
    private Dialog mImportDialog;
    public boolean isloadShardJar = false;
    public final boolean DEBUG = true;
    /**
     * Name of the SharedPreferences file that holds clicked interstitial ad names, kept apart from
     * the offline ad file "offLineClick".
     */
    private final String OFFLINECLICKCC_FILE_NAME = "OFFLINECLICKCC_FILE_NAME";

    //插屏广告
    public int splashPostion = 2;

    private ProgressDialog mPd;
    private AppStartupManager mStartupManager;
    private static final HashSet<String> mDownloadingImageUrls = new HashSet<>();

    /**
     * Public state fields read and set by the hosting screen. isPrivate switches the adapter into
     * private-space behaviour, which changes delete handling, front badges and launch checks.
     */
    public String mUninstallPackageName;
    public boolean isPrivate = false;
    public boolean needAddPriv = false;
    public boolean needRecomm = true;
    public boolean needAddPlus = false;
    public boolean needAddShare = false;
    public boolean needTryLuck = false;
    public boolean needAdv = true;
    public boolean needActivityIcon = false;
    public boolean needVipTrial = false;
    public boolean needBdAd = false;
    /**
     * Shared delete (edit) state: long presses set it, and clicks on luck, add, secret, ad or
     * recommended cells clear it and refresh. In private mode it makes user-app clicks uninstall
     * instead of launch.
     */
    public boolean isDeleState = false;
    public boolean mInstallingLastUseItem = false;
    /**
     * Offline-ad click state: the "0" ad click fills offLineIntent, offLineAppInfo and
     * offLineDstatus, and the REMOVE_OFFLINE_VIEW message reads them later to launch the app.
     */
    private Intent offLineIntent;
    private List<AppInfo> offLineData;
    private List<AppInfo> offLineDataCc;
    private SharedPreferences spOffLineAd;
    private SharedPreferences spOffLineAdCc;
    private int offLineDstatus;
    public boolean onPause = false;
    private AppInfo offLineAppInfo;
    protected Context mContext;
    /**
     * Time of the last refresh from setDownloadProgress, used to throttle repeated progress
     * updates to about one per second.
     */
    private long updateTime;
    /**
     * Cells are square with side screenWidth / column; for example 1080 px width / 4 gives 270 px
     * cells.
     */
    private int column = 4;
    public boolean onAdLoaded = false;
    public boolean isVIP = false;
    /**
     * Progress view of the activity icon whose download was last started. downloadApk resets it to
     * 0 when a new download begins and hides and clears it after handing the file to the
     * installer.
     */
    public CircleProgressView cpView;
    /**
     * Reset to false on every offline-ad bind; iconClick sets it after the first swap so an icon
     * link replaces its picture at most once per bind.
     */
    boolean hasClicked;

    /**
     * Apps queued for installation; getUseView uses the first entry to pick the cell for the
     * last-use animation, and onAppIconClick lets clicks through while it is non-empty even when
     * the global status is busy.
     */
    public List<AppInfo> waitAppList = new ArrayList<>();
    private NativeListAvd nativeListAd;//系统广告
    private NativeListAvd nativeListAdCc;//插屏广告
    private List<NativeListAvd> nativeListAdCcList;//插屏广告列表
    private List<AppInfo> activityIconList = new ArrayList<>();

    /**
     * Created by reInit and nulled by onDestroy; Handler cases and getUseView call it without a
     * null check in several places.
     */
    private IconAnimator iconAnimation;
    private DataChangeListener mDataListener;
    private View mLastUserView;
    private String packageName;
    private int screenWidth;
    private int screenHeight;
    private boolean adTimeIsOk;
    /**
     * Two timestamps, previous and latest click. The luck, secret, add, ad, recommended and
     * activity-icon listeners all share this array, so a click on one of those cells within 300 ms
     * (1000 ms for activity icons) of a click on another is ignored.
     */
    private long[] antiDoubleClick = new long[2];
    /**
     * Separate timestamps for user-app cells, so their 400 ms fast-click guard is independent of
     * the other cell kinds.
     */
    private long[] useViewDoubleClick = new long[2];
    private HandlerThread mPreStartThread;
    /**
     * Raw list whose elements are AppInfo; every read casts them. It is rebuilt by addList and
     * reordered by refreshList.
     */
    private List mAppList = new ArrayList<>();
    /**
     * Package name to GameInfo for ranked and filtered games; addList keeps only installed apps
     * whose package is a key here, unless appType is -1.
     */
    private Map<String, GameInfo> mGameDetailMap = new HashMap<>();

    public static final int SHORTCUT_OP_ADD = 1;
    public static final int SHORTCUT_OP_REMOVE = 2;
    public static final int SHORTCUT_OP_UPDATE = 3;

    public static String sInstallPackageName;

    private boolean isShowDelete = false;
    /**
     * Which list this adapter shows, one of LIST_TYPE_DOWNLOADED or LIST_TYPE_RECOMMENDED; it is
     * only stored and returned here.
     */
    private int mListType = LIST_TYPE_DOWNLOADED;
    /**
     * Running counter for offline entries of adt "1" within one pass; binding position 0 resets it
     * to -1.
     */
    private int iconAdIndex = -1;
    private CustomPopupWindow mCustomPopupWindow;

    public static final int LIST_TYPE_DOWNLOADED = 0; //已下载游戏列表
    public static final int LIST_TYPE_RECOMMENDED = 1; //推荐列表

    /**
     * Creation time; getView caches views by position only while fewer than 800 ms have passed
     * since this moment.
     */
    private long mCreatedTime = 0;
    /**
     * Measured height of the add cell, taken once by getAddView and left unchanged after that (-1
     * means not measured yet).
     */
    private int viewHeight = -1;
    /**
     * Position-indexed caches of views and their types filled during the first 800 ms after
     * creation; getView clears both once that window has passed.
     */
    private List<View> mCacheViewList = new ArrayList<>();
    private List<Integer> mCacheTypeList = new ArrayList<>();
    private boolean mDestroyed = false;

    /**
     * Last getView arguments: a repeated request for position 0 with the same recycled view
     * returns that view without rebinding it.
     */
    int lastPosition = -1;
    View lastParamView = null;
    long lastParamTime = -1;

    /**
     * Ends delete state when the package-specific DELE_ACTION broadcast arrives; reInit registers
     * it with mContext.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is built from the host package name so only this app's broadcast matches.
            if ((mContext.getPackageName() + DELE_ACTION).equals(intent.getAction())) {
                isDeleState = false;
                if (mContext instanceof ActivityCallback) {
                    ((ActivityCallback) mContext).setDeleteState(false);
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Bound to the main looper, so every case below runs on the UI thread and may touch views
     * directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: msg.what=" + msg.what);
            switch (msg.what) {
                case MSG_FINISH: {
                    // The cast requires mContext to be an Activity whenever this message arrives.
                    Activity activity = (Activity) mContext;
                    if (mContext != null) {
                        activity.finish();
                    }
                    break;
                }
                case MSG_CANCEL_UPLOAD_DIALOG:
                    cancelUploadProgress();
                    break;
                // Ends the add animation. arg1 of 0 marks success, and arg2 of 1 also broadcasts a
                // list refresh asking for recommendations to reload. Half a second after the
                // animation resets, the package in obj is launched unless it is already starting.
                case ANIM_CALLBACK:
                    if (iconAnimation != null) {
                        iconAnimation.finishAdding();
                        int result = msg.arg1;
                        String targetPkg = (String) msg.obj;
                        if (result == 0) {
                            iconAnimation.setResult(1);
                            if (msg.arg2 == 1 && mContext != null) {
                                Intent intent = new Intent(mContext.getPackageName() + PayDeviceInfo.ACTION_REFRESH_LIST);
                                intent.putExtra("type", PayDeviceInfo.TYPE_REFRESH);
                                intent.putExtra("refreshRecomm", true);
                                mContext.sendBroadcast(intent);
                            }
                        } else {
                            iconAnimation.setResult(-1);
                        }
                        iconAnimation.reset();
                        // The 500 ms delay lets the animation reset before the launch begins.
                        AppShortcutGridAdapter.this.mHandler.postDelayed(() -> startIfNotRunning(targetPkg), 500L);
                    }
                    break;
                // Plays the last-use animation on the cell getUseView saved in mLastUserView,
                // hiding its front badge first; the view is cleared only when the animator exists.
                case LAST_USE_ANIM:
                    if (mLastUserView != null) {
                        AppItemHolder holder = (AppItemHolder) mLastUserView.getTag();
                        holder.frontImg.setVisibility(View.GONE);
                        if (iconAnimation != null) {
                            iconAnimation.startLastUseAnim(mLastUserView, null, holder.appName, holder.frontImg);
                            mLastUserView = null;
                        }
                    }
                    break;
                // Starts the newest entry, the last element of mAppList; setInstallingLastUseItem
                // sends this when installation of that item finishes.
                case MSG_START_LAST_APP: {
                    AppInfo appInfo = (AppInfo) mAppList.get(mAppList.size() - 1);
                    if (appInfo != null) {
                        startApp(appInfo);
                    }
                    break;
                }
                // Deletes the start-flag file in the app data directory before launching, then
                // starts the game with isFirst taken from GameUtil for its path. Failures while
                // deleting are ignored so the launch still happens.
                case MSG_DELAY_START: {
                    try {
                        File file = new File(mContext.getApplicationInfo().dataDir
                                + "/" + StartFlagUtil.getInstance().getFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                    AppInfo appInfo = (AppInfo) msg.obj;
                    if (appInfo != null) {
                        boolean isFirst = GameUtil.isFirstLaunch(appInfo.getPath());
                        startGame(appInfo, isFirst);
                    }
                    break;
                }
                // Stops the launch animation and finishes the ad dialog if it is still open.
                case MSG_DISMISS_AD_AND_LAUNCH_ANIM:
                    if (iconAnimation != null) {
                        iconAnimation.stop();
                    }
                    if (!DialogManager.getInstance().isFinished()) {
                        DialogManager.getInstance().finish();
                    }
                    break;
                // Starts every offline entry whose ad type is "0"; entries with other or empty
                // types are skipped.
                case MSG_OFFLINE_AD_INSTALL:
                    Log.e(TAG, "\u5f00\u59cb\u79bb\u7ebf\u5e7f\u544a");
                    if (offLineData != null && offLineData.size() > 0) {
                        for (int i = 0; i < offLineData.size(); i++) {
                            if (!EmptyStringChecker.isEmpty(offLineData.get(i).getAdt())
                                    && "0".equals(offLineData.get(i).getAdt())) {
                                startApp(offLineData.get(i));
                            }
                        }
                    }
                    break;
                // After the offline animation view is removed, the saved launch intent runs only
                // if the download status was 5 or the app does not force an update.
                case REMOVE_OFFLINE_VIEW:
                    iconAnimation.removeOfflineView();
                    mLastUserView = null;
                    if (offLineIntent != null && offLineAppInfo != null
                            && (offLineDstatus == 5 || !offLineAppInfo.getForceUpdate())) {
                        mContext.startActivity(offLineIntent);
                    }
                    break;
                case MSG_STOP_OFFLINE_ANIM:
                    iconAnimation.stopOfflineAnim(mContext);
                    break;
                // Sent 500 ms after a pre-list click so the item animation starts once the
                // list-refresh broadcast has gone out.
                case MSG_DELAY_START_ANIMATION:
                    ItemClickAnimator.getInstance().start(mContext);
                    break;
                // arg1 carries the name argument and obj the path for showImportDialog.
                case MSG_SHOW_IMPORT_DIALOG:
                    showImportDialog((String) msg.obj, msg.arg1);
                    break;
                default:
                    break;
            }
        }

        // Avoids a second launch when LaunchStateUtil reports the package as already starting for
        // user 0.
        private void startIfNotRunning(String pkg) {
            if (!LaunchStateUtil.isStarting(mContext, pkg, 0)) {
                toStart(pkg);
            }
        }
    };

    /**
     * reInit must run first because it assigns mContext, which the following lines use.
     */
    public AppShortcutGridAdapter(Context context) {
        reInit(context);

        packageName = mContext.getPackageName();
        Point point = ScreenSizeUtil.getScreenSize(mContext);
        screenWidth = point.x;
        screenHeight = point.y;

        Log.d(TAG, "screen:" + screenWidth + " X " + screenHeight);
        // Start of the 800 ms window in which getView caches views per position.
        mCreatedTime = System.currentTimeMillis();
    }

    /**
     * Scans the whole list without breaking, so with duplicates the index of the last entry
     * matching both package name and uid is returned; -1 means no match or an empty list.
     */
    public int getAppIndexFromList(String pkgname, int uid) {
        int appIndex = -1;
        if (mAppList != null && !mAppList.isEmpty()) {
            for (int i = 0; i < mAppList.size(); i++) {
                AppInfo appInfo = (AppInfo) mAppList.get(i);
                if (TextUtils.equals(appInfo.getAppPackageName(), pkgname)
                        && uid == appInfo.getUid()) {
                    appIndex = i;
                }
            }
        }
        Log.d(TAG, "getAppIndexFromList: appIndex=" + appIndex);
        return appIndex;
    }

    /**
     * Converts dp to pixels using densityDpi / 160; for example 480 dpi gives a factor of 3, so
     * 360 dp becomes 1080 px.
     */
    public void updateSize(Configuration config) {
        float density = config.densityDpi / 160f;
        screenHeight = (int) (config.screenHeightDp * density);
        screenWidth = (int) (config.screenWidthDp * density);
    }

    public void setNativeListAd(NativeListAvd ad) {
        this.nativeListAd = ad;
    }

    public void setNativeListAdCc(NativeListAvd ad) {
        this.nativeListAdCc = ad;
    }

    public void setNativeListAdCcList(List<NativeListAvd> list) {
        this.nativeListAdCcList = list;
    }

    public List<NativeListAvd> getNativeListAdCcList() {
        return nativeListAdCcList;
    }

    /**
     * Filters the incoming list before storing it. VIP users, private mode, or disabled offline
     * ads with no "new" entry get an empty list. Otherwise entries hidden within the last day are
     * dropped, and if offline ads are disabled but a "new" entry exists, only "new" entries are
     * kept.
     */
    public void setOffLineData(List<AppInfo> offLineData) {
        boolean tmNewExist = false;
        // tmNewExist becomes true if any entry's tm field equals "new".
        if (offLineData != null && offLineData.size() > 0) {
            for (int i = 0; i < offLineData.size(); i++) {
                if (TextUtils.equals("new", offLineData.get(i).getTm())) {
                    tmNewExist = true;
                }
            }
        }
        // The incoming list is replaced, not cleared, so the caller's list is left untouched in
        // this branch.
        if (PaymentUtil.isVipUser(mContext) || PrivateModeHelper.isEnabled(mContext) ||
                !(OfflineAdConfig.getInstance().isEnabled(mContext) || tmNewExist)) {
            offLineData = new ArrayList<>();
        } else {
            String[] pkgs = HiddenAppStore.getPackages(mContext);
            if (pkgs != null && pkgs.length > 0) {
                SharedPreferences spTimes = mContext.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
                // For a hidden package removed 2 hours ago the entry is dropped; for one removed
                // 30 hours ago the package is taken out of HiddenAppStore and the entry stays.
                for (Iterator<AppInfo> it = offLineData.iterator(); it.hasNext(); ) {
                    AppInfo appInfo = it.next();
                    boolean needDele = false;
                    for (int j = 0; j < pkgs.length; j++) {
                        // A missing "_time" value reads as 0, so the difference is huge and such a
                        // package counts as older than a day.
                        long deleTime = spTimes.getLong(appInfo.getAppPackageName() + "_time", 0);
                        // removed within the last 24 hours
                        if (pkgs[j].equals(appInfo.getAppPackageName()) &&
                                Math.abs(System.currentTimeMillis() - deleTime) < 24 * 3600 * 1000) {
                            needDele = true;
                            break;
                        }
                        if (pkgs[j].equals(appInfo.getAppPackageName())) {
                            HiddenAppStore.removePackage(appInfo.getAppPackageName(), mContext);
                        }
                    }
                    if (needDele) {
                        it.remove();
                    }
                }
            }
            // Reached only when tmNewExist rescued the list; everything not tagged "new" is
            // removed.
            if (!OfflineAdConfig.getInstance().isEnabled(mContext) && tmNewExist) {
                if (offLineData != null && offLineData.size() > 0) {
                    for (Iterator<AppInfo> it = offLineData.iterator(); it.hasNext(); ) {
                        AppInfo appInfo = it.next();
                        if (!TextUtils.equals("new", appInfo.getTm())) {
                            it.remove();
                        }
                    }
                }
            }
        }
        // Stores the filtered list itself (not a copy), so later changes to it are seen here.
        this.offLineData = offLineData;
    }

    public List<AppInfo> getOffLineData() {
        return this.offLineData;
    }

    public void setOffLineDataCc(List<AppInfo> offLineDataCc) {
        this.offLineDataCc = offLineDataCc;
    }

    public List<AppInfo> getOffLineDataCc() {
        return this.offLineDataCc;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * affect it; a null argument would throw.
     */
    public void setActivityIconList(List<AppInfo> icons) {
        activityIconList.clear();
        activityIconList.addAll(icons);
    }

    public List<AppInfo> getActivityIconList() {
        return activityIconList;
    }

    //更新游戏顺序
    public void refreshList(int from, int to) {
        // Moves the element found at index to so it ends up at index from. With [A,B,C,D], from=1
        // and to=3, D is inserted at 1 and the old copy at 4 is removed, giving [A,D,B,C]. With
        // from=3 and to=1, B is inserted at 4 and index 1 removed, giving [A,C,D,B]. Grid
        // positions are shifted down by one first when the secret cell is shown.
        int moveFrom = from;
        int moveTo = to;
        if (mAppList != null) {
            if (needAddPriv) {
                moveFrom = from - 1;
                moveTo = to - 1;
            }
            AppInfo appInfo = (AppInfo) mAppList.get(moveTo);
            // Inserting before removing shifts indexes, so each branch adjusts the index it
            // removes (moveTo or moveTo+1) to hit the original copy.
            if (moveTo < moveFrom) {
                mAppList.add(moveFrom + 1, appInfo);
                mAppList.remove(moveTo);
            } else {
                mAppList.add(moveFrom, appInfo);
                mAppList.remove(moveTo + 1);
            }
        }
    }

    public IconAnimator getIconAnimation() {
        return iconAnimation;
    }

    /**
     * Rebinds the adapter to a new Context: it creates a new animator, opens both click-history
     * preference files and registers receiver on this context. It also resets the static popup and
     * creates new popup and startup helpers, so fields tied to the old context are replaced.
     */
    public void reInit(Context context) {
        mContext = context;
        iconAnimation = new IconAnimator(mContext, this);
        spOffLineAd = mContext.getSharedPreferences("offLineClick", Context.MODE_PRIVATE);
        spOffLineAdCc = mContext.getSharedPreferences(OFFLINECLICKCC_FILE_NAME, Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mContext.getPackageName() + DELE_ACTION);
        mContext.registerReceiver(receiver, intentFilter);
        mPopupWindow = null;
        mCustomPopupWindow = new CustomPopupWindow();
        mStartupManager = new AppStartupManager(mContext);
    }

    /**
     * Stops any icon animation left running; the result is always false.
     */
    public boolean onResume() {
        iconAnimation.stop();
        return false;
    }

    /**
     * A pending AppState.ignoreNextPause consumes this pause without setting onPause. The result
     * is always false.
     */
    public boolean onPause() {
        if (AppState.ignoreNextPause) {
            AppState.ignoreNextPause = false;
            return false;
        }
        onPause = true;
        return false;
    }

    /**
     * Order matters: mDestroyed is set and queued messages are dropped before the animator and
     * lists are released, and mContext is nulled last so the steps above can still use it.
     */
    public void onDestroy() {
        mDestroyed = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mPreStartThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely exists from API 18; on older versions the thread is only dropped from
                // the field.
                mPreStartThread.quitSafely();
            }
            mPreStartThread = null;
        }

        if (iconAnimation != null) {
            iconAnimation.stop();
            iconAnimation = null;
        }
        if (!DialogManager.getInstance().isFinished()) {
            DialogManager.getInstance().finish();
        }

        // recommNum is static, so this empties the recommended list for every instance.
        if (recommNum != null) {
            recommNum.clear();
        }
        if (mAppList != null) {
            mAppList.clear();
        }
        mContext = null;
    }

    /**
     * A null argument is ignored and the previous list kept; a non-null list is stored by
     * reference.
     */
    public void setRecommNum(List<GameInfo> games) {
        if (games != null) {
            recommNum = games;
        }
    }

    /**
     * Toggles the delete badge only when at least one item can be deleted, so with nothing
     * deletable the state stays as it was.
     */
    public void setIsShowDelete() {
        if (deletabaleItemCount() > 0) {
            isShowDelete = !isShowDelete;
            notifyDataSetChanged();
        }
    }

    public void setIsDelete(boolean v) {
        isDeleState = v;
        notifyDataSetChanged();
    }

    public boolean getIsShowDelete() {
        return isShowDelete;
    }

    public void setIsShowDelete(boolean v) {
        isShowDelete = v;
        notifyDataSetChanged();
    }

    public int getListType() {
        return mListType;
    }

    public void setListType(int listType) {
        mListType = listType;
    }

    /**
     * Empties only mAppList; recommended, ad and activity sections still count in getCount.
     */
    public void clear() {
        if (mAppList != null) {
            mAppList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * After refreshing, an empty grid broadcasts the switch-button action with behavior 2 and
     * View.GONE so the listening screen can hide its button.
     */
    @Override
    public void notifyData() {
        notifyDataSetChanged();
        if (getCount() == 0) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", View.GONE);
            if (mContext != null) {
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Rebuilds mAppList from otherList. Only games in the rank list or the filtered list with cid
     * 0 or 1 and installType other than 4 are eligible. An installed app is added when no earlier
     * entry has the same package, game type and uid, and it is either eligible or has appType -1.
     */
    @Override
    public void addList(List otherList) {
        boolean isInstalledListEmpty = otherList == null || otherList.isEmpty();

        // Both collections are cleared first, so the duplicate check below only compares entries
        // added in this call.
        mGameDetailMap.clear();
        mAppList.clear();
        PayDeviceInfo payDeviceInfo = PayDeviceInfo.getInstance();
        payDeviceInfo.init(mContext);
        List<GameInfo> gameInfos = payDeviceInfo.getRankList(false);

        List<GameInfo> filtedData = payDeviceInfo.getFilteredList(false, true);
        gameInfos.addAll(filtedData);

        for (GameInfo gi : gameInfos) {
            Log.d(TAG, "addList()" + gi.name + "  CID = " + gi.cid);
            if (gi.cid == 0 || gi.cid == 1) {
                if (gi.installType != 4) {
                    mGameDetailMap.put(gi.packageName, gi);
                }
            }
        }

        if (!isInstalledListEmpty) {
            for (AppInfo otherAppInfo : (List<AppInfo>) otherList) {
                boolean add = true;
                for (AppInfo oldAppInfo : (List<AppInfo>) mAppList) {
                    if (oldAppInfo.getAppPackageName().equals(otherAppInfo.getAppPackageName()) &&
                            oldAppInfo.getGameType().equals(otherAppInfo.getGameType())
                            && oldAppInfo.getUid() == otherAppInfo.getUid()) {
                        add = false;
                    }
                }
                boolean hasInfo = mGameDetailMap.containsKey(otherAppInfo.getAppPackageName());
                if (add && (hasInfo || otherAppInfo.appType == -1)) {
                    mAppList.add(otherAppInfo);
                }
            }
        }

        // While the last-use animation runs the refresh is postponed, so the animated cell is not
        // rebound mid-animation.
        if (!AppState.lastUseAnimRunning) {
            notifyDataSetChanged();
        }
    }

    @Override
    public DataChangeListener getDataChangeListener() {
        return mDataListener;
    }

    public void setDataChangeListener(DataChangeListener dataListener) {
        mDataListener = dataListener;
    }

    /**
     * Updates the offline entry with this game id. Status 0 becomes 2 with a progress that only
     * grows, unless the entry is already 4. Status 1 is stored with a progress that only grows.
     * Status 2 becomes 2 unless the entry is 4, and statuses 4 and 6 are stored as given. Other
     * statuses change nothing but still reach the refresh step.
     */
    public void setDownloadProgress(String gameId, int downloadStatus, int progress) {
        AppInfo appInfo = null;
        int index = 0;

        // No game id, or no offline data, means nothing can match.
        if (gameId == null || offLineData == null || offLineData.isEmpty()) {
            return;
        }

        boolean isFound = false;
        for (Iterator<AppInfo> iterator = offLineData.iterator(); iterator.hasNext(); ) {
            appInfo = iterator.next();
            if (gameId.equals(appInfo.getGameId())) {
                index = offLineData.indexOf(appInfo);
                isFound = true;
                break;
            }
        }

        if (!isFound) {
            return;
        }

        switch (downloadStatus) {
            case 0:
                if (appInfo.getDownloadStatus() != 4) {
                    appInfo.setDownloadStatus(2);
                    if (progress > appInfo.getDownloadProgress()) {
                        appInfo.setDownloadProgress(progress);
                    }
                }
                break;
            case 1:
                appInfo.setDownloadStatus(1);
                if (progress > appInfo.getDownloadProgress()) {
                    appInfo.setDownloadProgress(progress);
                }
                break;
            case 2:
                if (appInfo.getDownloadStatus() != 4) {
                    appInfo.setDownloadStatus(2);
                    PayDeviceInfo.getInstance();
                }
                break;
            case 4:
                appInfo.setDownloadStatus(4);
                PayDeviceInfo.getInstance();
                break;
            case 6:
                appInfo.setDownloadStatus(6);
                PayDeviceInfo.getInstance();
                break;
            default:
                break;
        }

        // The entry is written back at the index found by indexOf above.
        offLineData.set(index, appInfo);

        long curTime = System.currentTimeMillis();
        // throttle refreshes while the download is running
        if (downloadStatus != 4 && downloadStatus != 2 && downloadStatus != 6
                && curTime - updateTime < 1000 && progress <= 90) {
            return;
        }
        updateTime = curTime;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of package names in mAppList order, or null when mAppList is null.
     */
    public ArrayList getAppPackageNameList() {
        if (mAppList == null) {
            return null;
        }

        ArrayList list = new ArrayList();
        for (AppInfo appInfo : (List<AppInfo>) mAppList) {
            list.add(appInfo.getAppPackageName());
        }
        return list;
    }

    /**
     * Returns the live list, so callers that modify it change the adapter's data.
     */
    public List getAppInfoList() {
        return mAppList;
    }

    /**
     * 可删除的游戏个数
     */
    public int deletabaleItemCount() {
        // Counts entries whose download status is not 0, 2 or 3 and, when mInApk is 1, whose
        // package name does not occur in the "components" string. The check is a substring test,
        // so a name contained inside a longer listed name also counts as listed.
        int count = 0;
        if (mAppList == null) {
            return 0;
        }
        mContext.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getInt("mode", 0);
        String packageNames = "";
        if (mInApk == 1) {
            SharedPreferences sp = mContext.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            packageNames = sp.getString("components", "");
        }
        for (AppInfo appInfo : (List<AppInfo>) mAppList) {
            int status = appInfo.getDownloadStatus();
            if (status != 0 && status != 3 && status != 2
                    && (appInfo.getAppPackageName() == null || packageNames.length() == 0
                    || !packageNames.contains(appInfo.getAppPackageName()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the private-mode flag on the startup manager before every start so the launch follows
     * the current isPrivate; does nothing once mContext is null.
     */
    public void startApp(AppInfo appInfo) {
        LogUtil.debug(TAG, "startApp: mContext=" + mContext);
        if (mContext != null) {
            mStartupManager.setPrivateMode(isPrivate);
            mStartupManager.startApp(mContext, appInfo);
        }
    }

    /**
     * 启动游戏
     */
    public void startGame(final AppInfo info) {
        // Runs the launch through AsyncRunner's serial queue and always passes isFirst = true.
        AsyncRunner.runSerial(() -> startGame(info, true));
    }

    public void startGame(AppInfo info, boolean isFirst) {
        mStartupManager.startGame(info, isFirst);
    }

    /**
     * Broadcasts a cancel request for the game id to the download component and then marks the
     * entry as status 4, which refreshes the grid at once because status 4 skips the throttle.
     */
    public void stopDownload(AppInfo appInfo) {
        final Intent downloadcomp = new Intent(mContext.getPackageName() + ".action.downloadcomp");
        downloadcomp.putExtra("canceldownloading", true);
        downloadcomp.putExtra("gameid", appInfo.getGameId());
        downloadcomp.setPackage(mContext.getPackageName());
        DownloadLauncher.sendDownloadIntent(mContext, downloadcomp);
        setDownloadProgress(appInfo.getGameId(), 4, -1);
    }

    /**
     * Any import dialog already showing is dismissed first, so at most one is open. The right
     * button imports the file at path, shows success or failure depending on whether a GameInfo
     * came back, and broadcasts a list refresh.
     */
    public void showImportDialog(final String path, final int name) {
        if (mImportDialog != null && mImportDialog.isShowing()) {
            mImportDialog.dismiss();
        }

        String importText = ResUtil.getString(mContext, R.string.import_now);
        String dialogCancel = ResUtil.getString(mContext, R.string.dialog_cancel);
        String tip = ResUtil.getString(mContext, R.string.import_line_camera);

        mImportDialog = DialogUtil.create(mContext, tip, false, dialogCancel, importText,
                new DialogUtil.DialogClickListener() {

                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                mImportDialog = null;
                            }
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                mImportDialog = null;
                            }
                        }
                        GameInfo gi = PayDeviceInfo.getInstance().importGame(path, name);
                        int resId = gi != null ? R.string.add_success : R.string.add_fail;
                        PayToastUtil.show(mContext, resId);

                        Intent intent = new Intent(mContext.getPackageName() + PayDeviceInfo.ACTION_REFRESH_LIST);
                        intent.putExtra("type", PayDeviceInfo.TYPE_REFRESH);
                        mContext.sendBroadcast(intent);
                    }
                });
        // The dialog cannot be cancelled by back or outside touches, so only its two buttons close
        // it.
        if (mImportDialog != null) {
            mImportDialog.setCancelable(false);
        }
        if (mImportDialog != null && !mImportDialog.isShowing()) {
            mImportDialog.show();
        }
    }

    /**
     * 获得提示
     */
    public int getNeverRemindSetting(String packageName) {
        // Reads two flags stored after the package name in the "never remind" string: one digit at
        // offset length+1 and one at length+3. For "com.a:1:0" the digits are 1 and 0, giving 1 |
        // (0 << 1) = 1. Unknown packages, a null name or a missing preference give 0.
        int ret = 0;
        if (packageName == null) return 0;
        SharedPreferences spSetting = mContext.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);

        String neverRemindSettings = spSetting.getString("pref_key_shortcut_games_never_remind", null);
        if (neverRemindSettings != null && neverRemindSettings != null) {
            int startIndex = neverRemindSettings.indexOf(packageName);
            int length = packageName.length();
            if (startIndex >= 0) {
                // The first match of the package name anywhere in the string is used, so a name
                // that is a prefix of another stored name can match the longer entry.
                String r1Setting = neverRemindSettings.substring(startIndex + length + 1, startIndex + length + 2);
                String r2Setting = neverRemindSettings.substring(startIndex + length + 3, startIndex + length + 4);
                ret = Integer.parseInt(r1Setting) | (Integer.parseInt(r2Setting) << 1);
            }
        }
        Log.d(TAG, "getNeverRemindSetting neverRemindSettings = " + ret);

        return ret;
    }

    private void cancelUploadProgress() {
        if (mPd != null)
            mPd.cancel();
    }

    /**
     * 停止正在添加的动画
     */
    public void stopRecAnim() {
        // Any pending callback is replaced by one reporting success; arg2 asks for a
        // recommendation refresh only after the adapter is destroyed and GameUtil says one is
        // needed.
        mHandler.removeMessages(ANIM_CALLBACK);
        Message msg = mHandler.obtainMessage(ANIM_CALLBACK);
        msg.arg1 = 0;
        msg.arg2 = mDestroyed && GameUtil.needRefreshRecomm() ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    @Override
    public void uninstallApp(AppInfo appInfo) {
        UninstallAppTask task = new UninstallAppTask();
        task.init(mContext, this, getAppInfoList(), offLineData);
        task.uninstall(appInfo);
    }

    /**
     * 卸载广告
     */
    public void uninstallAppCc(AppInfo appInfo) {
        // Same flow for interstitial entries, passing the interstitial list and its native ad.
        UninstallCcTask task = new UninstallCcTask();
        task.init(mContext, this, getAppInfoList(), offLineDataCc, nativeListAdCc);
        task.uninstall(appInfo);
    }

    //图标链接的长按卸载
    public void uninstallIconLink(AppInfo appInfo) {
        // Icon links live in the offline list, so this uses the interstitial task with offLineData
        // and no native ad.
        UninstallCcTask task = new UninstallCcTask();
        task.init(mContext, this, getAppInfoList(), offLineData, null);
        task.uninstall(appInfo);
    }

    /**
     * Adds the section sizes: apps, the optional secret, add and share cells, recommended games
     * when needRecomm is set, the luck and VIP cells, both ad lists when needAdv is set, and
     * activity icons when needActivityIcon is set. For example 3 apps, the secret cell, 2
     * recommended games and 2 offline ads give 8.
     */
    @Override
    public int getCount() {
        int size = mAppList.size();
        if (needAddPriv)
            size++;
        if (needAddPlus) {
            size++;
        }
        if (needAddShare) {
            size++;
        }
        List quickList = recommNum;

        if (quickList != null && needRecomm)
            size = size + quickList.size();
        if (needTryLuck) {
            size++;
        }

        if (needVipTrial) {
            size++;
        }

        if (needAdv) {
            if (offLineData != null && offLineData.size() > 0) {
                size = size + offLineData.size();
            }
            if (offLineDataCc != null && offLineDataCc.size() > 0) {
                size = size + offLineDataCc.size();
            }
        }

        size += checkList(activityIconList);
        return size;
    }

    /**
     * Returns an AppInfo only for the user-app section; the secret cell and every later section
     * return null. With the secret cell shown and 3 apps, positions 1 to 3 map to list indexes 0
     * to 2.
     */
    @Override
    public Object getItem(int position) {
        if (needAddPriv && position == 0) {
            return null;
        }
        int appCount = mAppList.size();
        int privNum = needAddPriv ? 1 : 0;
        Object retObj = null;
        if (position < (appCount + privNum)) {
            int appPosition = needAddPriv ? position - 1 : position;
            retObj = mAppList.get(appPosition);
        }
        return retObj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Size of a list, with 0 for null. recommNum counts 0 when needRecomm is false and
     * activityIconList counts 0 when needActivityIcon is false; these tests compare references, so
     * they apply only to those exact list objects.
     */
    private int checkList(List list) {
        int count = 0;
        count = (list == null ? 0 : list.size());
        if (list == recommNum && needRecomm == false) {
            count = 0;
        }

        if (list == activityIconList && needActivityIcon == false) {
            count = 0;
        }
        return count;
    }

    /**
     * Compares the position against cumulative section totals in a fixed order: secret, apps,
     * recommended, activity icons, interstitial ads, offline ads, luck, add, VIP trial, and share
     * for anything left. With the secret cell, 3 apps, 2 recommended, 1 activity icon, no
     * interstitial and 2 offline ads, position 0 is secret, 1 to 3 are apps, 4 and 5 recommended,
     * 6 an activity icon, and 7 and 8 offline ads.
     */
    @Override
    public int getItemViewType(int position) {
        int privNum = needAddPriv ? 1 : 0;
        //秘密空间
        if (needAddPriv && position == 0) {
            return TYPE_SECRET;
        }
        //用户空间
        if ((position) < (mAppList.size() + privNum)) {
            return USE_TYPR;
        }

        //推荐游戏
        if (position < checkList(recommNum) + checkList(mAppList) + privNum) {
            return RECOMM_TYPR;
        }

        //活动图标
        if (position < checkList(recommNum) + checkList(mAppList) + privNum + checkList(activityIconList)) {
            return TYPE_ACTIVITY_ICON;
        }

        //广告
        if (needAdv) {
            if (position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineDataCc) + privNum) {
                return ADVCC_TYPR;
            }
        }

        //广告
        if (needAdv) {
            if (position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineData) + privNum + checkList(offLineDataCc)) {
                return ADV_TYPR;
            }
        }

        if (needTryLuck) {
            if (position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + 1 + checkList(offLineData) + privNum + checkList(offLineDataCc)) {
                return LUCK_TYPR;
            }
        }
        if (needAddPlus) {
            if (position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineData) + (needTryLuck ? 1 : 0) + 1 + privNum + checkList(offLineDataCc)) {
                return ADD_TYPR;
            }
        }

        if (needVipTrial) {
            if (position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineData) + (needTryLuck ? 1 : 0) + 1 +
                    privNum + checkList(offLineDataCc) + (needVipTrial ? 1 : 0)) {
                return TYPE_VIP_TRIAL;
            }
        }
        return SHARE_TYPR;
    }

    /**
     * 根据类型的id找到mAppList的下标
     */
    public int getItemViewStartIndexByType(int type) {
        // First grid position of each section, following the same order as getItemViewType; -1 is
        // returned for an unknown type. With the secret cell, 3 apps, 2 recommended and 1 activity
        // icon, the interstitial section starts at 1+3+2+1 = 7.
        int index = needAddPriv ? 1 : 0;
        switch (type) {
            case TYPE_SECRET:
                return 0;

            case USE_TYPR:
                return index;

            case RECOMM_TYPR:
                index += checkList(mAppList);
                return index;

            case TYPE_ACTIVITY_ICON: {
                index += checkList(mAppList) + checkList(recommNum);
                return index;
            }

            case ADVCC_TYPR: {
                index += checkList(mAppList) + checkList(recommNum) + checkList(activityIconList);
                return index;
            }

            case ADV_TYPR:
                index += checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc);
                return index;

            case LUCK_TYPR:
                index += checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc) + checkList(offLineData);
                return index;

            case TYPE_VIP_TRIAL:
                index += checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc)
                        + checkList(offLineData) + (needTryLuck ? 1 : 0) + (needVipTrial ? 1 : 0) + 1;
                return index;

            case ADD_TYPR:
                index += checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc) + checkList(offLineData) + (needTryLuck ? 1 : 0);
                return index;

            case SHARE_TYPR:
                index += checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc) + checkList(offLineData) + (needTryLuck ? 1 : 0) + 1;
                return index;

            default:
                break;
        }
        index = -1;
        return index;
    }

    /**
     * Resolves the view type, reuses convertView when its tag holds the matching holder class and
     * otherwise inflates a new cell, then calls that section's binder with the list index derived
     * from the position. During the first 800 ms each position's view and type are also cached.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (lastPosition == 0 && position == lastPosition) {
            if (lastParamView != null && lastParamView == convertView) {
                return convertView;
            }
        }
        lastPosition = position;
        lastParamView = convertView;
        lastParamTime = System.currentTimeMillis();

        long curTime = System.currentTimeMillis();
        // views created right after the adapter are cached and reused for the first 800ms
        boolean justCreated = (mCreatedTime != 0 && Math.abs(curTime - mCreatedTime) < 800);
        View ret = convertView;
        int retType = getItemViewType(position);
        packageName = mContext.getPackageName();
        List<View> fixedViewList = mCacheViewList;
        List<Integer> fixedTypeList = mCacheTypeList;
        int fixedPositionType = -1;
        View fixedView = null;
        if (justCreated) {
            if (position < fixedViewList.size()) {
                fixedView = fixedViewList.get(position);
            }
            if (position < fixedTypeList.size()) {
                fixedPositionType = fixedTypeList.get(position);
            }
            // Inside the window a position asked again with the same view and an unchanged type is
            // returned without rebinding; offline ad cells are always rebound.
            if ((fixedPositionType != -1 && fixedPositionType == retType) && fixedPositionType != ADV_TYPR) {
                if (fixedView != null) {
                    if (fixedView == convertView) {
                        return convertView;
                    }
                }
            }
        } else {
            fixedViewList.clear();
            fixedTypeList.clear();
        }
        switch (retType) {
            case USE_TYPR: {
                // A reused app cell refreshes its preToList from the item before binding, since
                // the holder is only created once.
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof AppItemHolder) {
                    ((AppItemHolder) convertView.getTag()).preToList = ((AppInfo) getItem(position)).isPreToList();
                }
                AppItemHolder holder;
                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof AppItemHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);

                    AppInfo appInfo = (AppInfo) getItem(position);

                    convertView = inflater.inflate(R.layout.pc4, null);
                    Versioning.setBackgroundDrawable(R.drawable.kz9, convertView, convertView.getContext());
                    holder = new AppItemHolder();
                    holder.root = convertView.findViewById(R.id.root_relative);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            screenWidth / column, screenWidth / column);
                    holder.root.setLayoutParams(params);
                    holder.frontImg = convertView.findViewById(R.id.item_front);

                    // The unblock package and private mode get no front badge; other apps get the
                    // badge bitmap with uid+1 drawn on it, so uid 0 shows "1".
                    if (isPrivate || TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
                        holder.frontImg.setVisibility(View.GONE);
                    } else {
                        int resId = GameUtil.getFrontDrawableId(mContext);
                        if (resId != 0) {
                            Drawable drawable = mContext.getResources().getDrawable(resId);
                            Bitmap front = ((BitmapDrawable) drawable).getBitmap();
                            Bitmap bitmap = GameUtil.drawTextOnBitmap(mContext, front, "" + (appInfo.getUid() + 1), Color.parseColor("#ffffff"));
                            holder.frontImg.setImageDrawable(new BitmapDrawable(bitmap));
                        }
                    }

                    holder.hintPoint = convertView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.appName = convertView.findViewById(R.id.item_app_name);
                    holder.appIcon = convertView.findViewById(R.id.item_app_icon);
                    holder.countImg = convertView.findViewById(R.id.item_count);
                    holder.preToList = appInfo.isPreToList();
                    holder.editImg = convertView.findViewById(R.id.edit_item);
                    holder.installTypeImg = convertView.findViewById(R.id.icon_install_type);
                    holder.deleteImg = convertView.findViewById(R.id.delete_item);
                    convertView.setTag(holder);
                } else {
                    holder = (AppItemHolder) convertView.getTag();
                }
                getUseView(holder, position, convertView);
                ret = convertView;
                break;
            }
            case RECOMM_TYPR: {
                RecommItemHolder holder = null;
                int recommIndex = -1;
                // Walks the recommended section to find the list index matching this position:
                // with a start of 4, position 5 gives recommIndex 1. It stays -1 when nothing
                // matches.
                if (checkList(recommNum) > 0) {//是否需要推荐游戏
                    int startIndex = checkList(mAppList) + (needAddPriv ? 1 : 0);
                    int sum = -1;
                    for (int i = 0; i < recommNum.size(); i++) {
                        if (sum < 0) {
                            sum = startIndex;
                        } else {
                            sum++;
                        }
                        if (sum == position) {
                            recommIndex = i;
                            break;
                        }
                    }
                }
                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof RecommItemHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.pc4, null);
                    holder = new RecommItemHolder();
                    holder.root = convertView.findViewById(R.id.root);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            screenWidth / column, screenWidth / column);
                    holder.root.setLayoutParams(params);
                    holder.frontImg = convertView.findViewById(R.id.item_front);
                    int drawableId = GameUtil.getFrontDrawableId(mContext);
                    if (drawableId != 0) {
                        holder.frontImg.setImageDrawable(mContext.getResources().getDrawable(drawableId));
                    }
                    holder.frontImg.setVisibility(View.GONE);
                    holder.appName = convertView.findViewById(R.id.item_app_name);
                    holder.appIcon = convertView.findViewById(R.id.item_app_icon);
                    holder.hintPoint = convertView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.deleteImg = convertView.findViewById(R.id.delete_item);//删除
                    convertView.setTag(holder);
                } else {
                    holder = (RecommItemHolder) convertView.getTag();
                }

                getRecomView(holder, recommIndex, convertView);
                ret = convertView;
                break;
            }
            case ADV_TYPR: {
                int index = -1;
                if (needAdv) {
                    // The offline index is rotated by the stored "move" value: with 3 ads, move 1
                    // and local index 2, the cell shows entry (2+1) % 3 = 0.
                    SharedPreferences sp = mContext.getSharedPreferences("spAdinfosList", Context.MODE_PRIVATE);
                    int move = sp.getInt("move", 0);
                    int startIndex = 0;
                    startIndex += checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineDataCc)
                            + (needAddPriv ? 1 : 0);
                    if (offLineData != null && offLineData.size() > 0) {
                        int sum = -1;
                        for (int i = 0; i < checkList(offLineData); i++) {
                            if (sum < 0) {
                                sum = startIndex;
                            } else {
                                sum++;
                            }
                            if (sum == position) {
                                index = i;
                                break;
                            }
                        }
                        index = (index + move) % offLineData.size();
                    }
                }

                AdvItemHolder holder;
                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof AdvItemHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.rw8, null);
                    Versioning.setBackgroundDrawable(R.drawable.kz9, convertView, convertView.getContext());
                    holder = new AdvItemHolder();
                    holder.root = convertView.findViewById(R.id.root_relative);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            screenWidth / column, screenWidth / column);
                    holder.root.setLayoutParams(params);
                    holder.appName = convertView.findViewById(R.id.item_app_name);
                    holder.appIcon = convertView.findViewById(R.id.item_app_icon);
                    holder.progressView = convertView.findViewById(R.id.circle_progress_view);
                    holder.hintPoint = convertView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.secretImg = convertView.findViewById(R.id.secret_item);
                    holder.secretImg.setVisibility(View.GONE);
                    holder.advHintImg = convertView.findViewById(R.id.adv_hint_img);
                    holder.downloadImg = convertView.findViewById(R.id.adv_download_img);
                    holder.gifView = convertView.findViewById(R.id.item_gif_view);
                    convertView.setTag(holder);
                } else {
                    holder = (AdvItemHolder) convertView.getTag();
                }
                getAdvView(holder, index, convertView);
                ret = convertView;
                break;
            }
            case LUCK_TYPR: {
                LuckItemHolder holder;

                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof LuckItemHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.rw8, null);
                    Versioning.setBackgroundDrawable(R.drawable.kz9, convertView, convertView.getContext());
                    holder = new LuckItemHolder();
                    holder.root = convertView.findViewById(R.id.root);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            screenWidth / column, screenWidth / column);
                    holder.root.setLayoutParams(params);
                    holder.appName = convertView.findViewById(R.id.item_app_name);
                    holder.appIcon = convertView.findViewById(R.id.item_app_icon);
                    holder.hintPoint = convertView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    convertView.setTag(holder);
                } else {
                    holder = (LuckItemHolder) convertView.getTag();
                }
                getLuckView(holder, convertView);
                ret = convertView;
                break;
            }
            case ADD_TYPR: {
                AddItemHolder holder;

                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof AddItemHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.rw8, null);
                    Versioning.setBackgroundDrawable(R.drawable.kz9, convertView, convertView.getContext());
                    holder = new AddItemHolder();
                    holder.root = convertView.findViewById(R.id.root);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            screenWidth / column, screenWidth / column);
                    holder.root.setLayoutParams(params);
                    holder.appName = convertView.findViewById(R.id.item_app_name);
                    holder.appIcon = convertView.findViewById(R.id.item_app_icon);
                    convertView.setTag(holder);
                } else {
                    holder = (AddItemHolder) convertView.getTag();
                }
                getAddView(holder, convertView);
                ret = convertView;
                break;
            }
            // The share cell is inflated with its holder but not bound, so a reused share view is
            // returned as is.
            case SHARE_TYPR: {
                PlainItemHolder holder = null;
                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof PlainItemHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.rw8, null);
                    Versioning.setBackgroundDrawable(R.drawable.kz9, convertView, convertView.getContext());
                    holder = new PlainItemHolder();
                    holder.root = convertView.findViewById(R.id.root);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            screenWidth / column, screenWidth / column);
                    holder.root.setLayoutParams(params);
                    holder.appName = convertView.findViewById(R.id.item_app_name);
                    holder.appIcon = convertView.findViewById(R.id.item_app_icon);
                    convertView.setTag(holder);
                }
                ret = convertView;
                break;
            }
            case TYPE_SECRET: {
                //秘密空间
                AdvItemHolder holder;
                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof AdvItemHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.rw8, null);
                    Versioning.setBackgroundDrawable(R.drawable.kz9, convertView, convertView.getContext());
                    holder = new AdvItemHolder();
                    holder.type = TYPE_SECRET;
                    holder.root = convertView.findViewById(R.id.root_relative);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            screenWidth / column, screenWidth / column);
                    holder.root.setLayoutParams(params);
                    holder.hintPoint = convertView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.progressView = convertView.findViewById(R.id.circle_progress_view);
                    holder.progressView.setVisibility(View.GONE);
                    holder.appName = convertView.findViewById(R.id.item_app_name);
                    holder.appIcon = convertView.findViewById(R.id.item_app_icon);
                    holder.secretImg = convertView.findViewById(R.id.secret_item);
                    holder.advHintImg = convertView.findViewById(R.id.adv_hint_img);
                    holder.downloadImg = convertView.findViewById(R.id.adv_download_img);
                    holder.gifView = convertView.findViewById(R.id.item_gif_view);
                    convertView.setTag(holder);
                } else {
                    holder = (AdvItemHolder) convertView.getTag();
                }
                getSecretView(holder, position, convertView);
                ret = convertView;
                break;
            }
            case ADVCC_TYPR: {//插屏广告
                int index = -1;
                AdvItemHolder holder;
                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof AdvItemHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.rw8, null);
                    Versioning.setBackgroundDrawable(R.drawable.kz9, convertView, convertView.getContext());
                    holder = new AdvItemHolder();
                    holder.root = convertView.findViewById(R.id.root_relative);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            screenWidth / column, screenWidth / column);
                    holder.root.setLayoutParams(params);
                    holder.appName = convertView.findViewById(R.id.item_app_name);
                    holder.appIcon = convertView.findViewById(R.id.item_app_icon);
                    holder.progressView = convertView.findViewById(R.id.circle_progress_view);
                    holder.hintPoint = convertView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.hintPoint = convertView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.secretImg = convertView.findViewById(R.id.secret_item);
                    holder.secretImg.setVisibility(View.GONE);
                    holder.advHintImg = convertView.findViewById(R.id.adv_hint_img);//角标
                    holder.downloadImg = convertView.findViewById(R.id.adv_download_img);
                    convertView.setTag(holder);
                } else {
                    holder = (AdvItemHolder) convertView.getTag();
                }
                // Interstitial index is the distance from the start of that section.
                index = position - getItemViewStartIndexByType(ADVCC_TYPR);
                getAdvCcView(holder, index, convertView);
                ret = convertView;
                break;
            }
            case TYPE_ACTIVITY_ICON: {
                ActivityIconHolder holder;
                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof ActivityIconHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.vr1, null);
                    Versioning.setBackgroundDrawable(R.drawable.kz9, convertView, convertView.getContext());
                    holder = new ActivityIconHolder();
                    holder.root = convertView.findViewById(R.id.root_relative);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            screenWidth / column, screenWidth / column);
                    holder.root.setLayoutParams(params);
                    holder.frontImg = convertView.findViewById(R.id.item_front);
                    holder.frontImg.setVisibility(View.GONE);
                    holder.superscriptImg = convertView.findViewById(R.id.iv_superscript);
                    holder.appName = convertView.findViewById(R.id.item_app_name);
                    holder.appIcon = convertView.findViewById(R.id.item_app_icon);
                    holder.progressView = convertView.findViewById(R.id.circle_progress_view);
                    holder.hintPoint = convertView.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.superscriptText = convertView.findViewById(R.id.tv_superscript);
                    holder.superscriptText.setVisibility(View.GONE);
                    holder.deleteImg = convertView.findViewById(R.id.delete_item);//活动图标的删除按钮
                    convertView.setTag(holder);
                } else {
                    holder = (ActivityIconHolder) convertView.getTag();
                }
                // Activity-icon index is the distance from the start of that section.
                int index = position - getItemViewStartIndexByType(TYPE_ACTIVITY_ICON);

                getActivityIconView(holder, index, convertView);
                ret = convertView;
                break;
            }
            case TYPE_VIP_TRIAL: {
                Log.d(TAG, "type needNewUser = " + needVipTrial);
                // Without needVipTrial this position returns no view at all.
                if (!needVipTrial) {
                    return null;
                }
                VipTrialHolder holder;
                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof VipTrialHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.vl0, null);
                    holder = new VipTrialHolder();
                    holder.root = convertView.findViewById(R.id.root_relative);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            screenWidth / column, screenWidth / column);
                    holder.root.setLayoutParams(params);
                    holder.superscriptImg = convertView.findViewById(R.id.iv_superscript);//角标
                    holder.appName = convertView.findViewById(R.id.item_app_name);
                    holder.appIcon = convertView.findViewById(R.id.item_app_icon);
                    convertView.setTag(holder);
                } else {
                    holder = (VipTrialHolder) convertView.getTag();
                }
                getVipTrialIcon(holder, convertView);
                ret = convertView;
                break;
            }
            default:
                break;
        }

        // Every cell gets the common background again, and app cells with preToList then switch to
        // the pressed color.
        if (ret != null) {
            Versioning.setBackgroundDrawable(R.drawable.kz9, ret, ret.getContext());
            if (ret.getTag() instanceof AppItemHolder) {
                if (((AppItemHolder) ret.getTag()).preToList) {
                    ret.setBackgroundColor
                            (mContext.getResources().getColor(R.color.app_main_press_multiple));
                }
            }
        }

        // The caches are filled by position during the window: an existing slot is overwritten,
        // otherwise the view and type are appended.
        if (justCreated) {
            if (fixedView != null) {
                fixedViewList.set(position, ret);
            } else {
                fixedViewList.add(ret);
            }
            if (fixedPositionType != -1) {
                fixedTypeList.set(position, retType);
            } else {
                fixedTypeList.add(retType);
            }
        }
        return ret;
    }

    /**
     * Binds the VIP-trial cell; a click asks FreeTrialImpl for a trial. On success the trial is
     * marked received and used, a rights dialog or a toast is shown depending on the second flag,
     * and the fragment is told. A failure shows a network error toast.
     */
    private void getVipTrialIcon(VipTrialHolder holder, View convertView) {
        Versioning.setBackgroundDrawable(R.drawable.mq6, holder.superscriptImg, convertView.getContext());
        Versioning.setBackgroundDrawable(R.drawable.ia5, holder.appIcon, convertView.getContext());
        holder.appName.setText(R.string.get_no_ad);
        holder.appName.setTextColor(mContext.getResources().getColor(R.color.color_tab_text));
        convertView.setOnClickListener((v) -> FreeTrialImpl.getInstance().requestTrial(mContext, new FreeTrialCallbacks.FreeTrialListener() {
            @Override
            public void onFailed() {
                PayToastUtil.show(mContext, R.string.network_error);
            }

            @Override
            public void onSuccess(boolean bk, boolean b) {
                OfflineAdConfig.getInstance().setTrialReceived(mContext, true);
                SecureSpHelper.getInstance().setTrialUsed(mContext, true);
                if (b) {
                    VipRightsDialogUtil.show(mContext, null, "icon_show_vip_trial_dialog");
                } else {
                    PayToastUtil.show(mContext, R.string.free_trial_toast_2);
                }
                if (mFragment != null) {
                    mFragment.onVipTrialObtained();
                }
            }
        }));
    }

    /**
     * 获取活动图标
     */
    private void getActivityIconView(final ActivityIconHolder holder, final int position, View convertView) {
        // Binds one activity icon from activityIconList at position. The icon's tag picks the
        // superscript and badge drawables, its id controls the hint dot, and a remote icon path is
        // loaded through Glide. Click, delete and long-press listeners are set here. An empty list
        // binds nothing.
        Log.d(TAG, "getActivityIconView ");
        if (activityIconList == null || activityIconList.size() <= 0) return;
        ImageView iconImg = holder.appIcon;
        Log.d(TAG, "activity tag = " + iconImg.getTag());
        iconImg.setTag(null);
        final AppInfo appInfo = activityIconList.get(position);
        final String type = appInfo.getType();
        int tag = appInfo.getTag();
        Log.d(TAG, "getActivityIconView: tag:" + tag + " type:" + appInfo.getType());
        int resIcon = 0;
        int imgBg = 0;
        // Tags 0 and 3 share one pair, tag 5 depends on isVIP, tags 7 and 8 have their own, and
        // any other tag leaves both ids 0, which shows no superscript.
        switch (tag) {
            case 0:
            case 3:
                resIcon = R.drawable.dx5;
                imgBg = R.drawable.zd2;
                break;
            case 5:
                if (isVIP) {
                    resIcon = ResIdUtil.getIdOfDrawable(mContext, "icon_freedom_superscript");
                    imgBg = R.drawable.kt3;
                } else {
                    resIcon = ResIdUtil.getIdOfDrawable(mContext, "icon_activity_foot");
                    imgBg = R.drawable.gr3;
                }
                break;
            case 7:
                resIcon = R.drawable.yi3;
                imgBg = R.drawable.kt7;
                break;
            case 8:
                resIcon = ResIdUtil.getIdOfDrawable(mContext, "icon_foot_recommend");
                imgBg = R.drawable.hb7;
                break;
            default:
                break;
        }
        // Either the superscript image or the front background is shown, never both.
        if (BannerUtil.isSuperscriptEnabled()) {
            Drawable drawable = resIcon != 0 ? mContext.getResources().getDrawable(resIcon) : null;
            holder.superscriptImg.setImageDrawable(drawable);
        } else {
            holder.superscriptImg.setVisibility(View.GONE);
            holder.frontImg.setVisibility(View.VISIBLE);
            Drawable drawable = ResUtil.getDrawable(mContext, imgBg);
            ImageUtil.setBgDrawable(holder.frontImg, drawable, "item_front");
        }
        holder.hintPoint.setImageResource(R.drawable.oe3);
        // An icon shows its hint dot until its game id is stored in the clicked list.
        final boolean clickedActivityIcon = isClickedActivityIcon(appInfo.getGameId());
        Log.d(TAG, "clickedActivityIcon = " + clickedActivityIcon);
        holder.hintPoint.setVisibility(clickedActivityIcon ? View.GONE : View.VISIBLE);
        holder.appName.setText(appInfo.getAppName());
        holder.appName.setTextColor(ResUtil.getColor(mContext, R.color.color_tab_text));

        holder.progressView.setVisibility(View.GONE);//进度条

        if (position >= 0 && position < activityIconList.size()) {
            final String iconPath = appInfo.getIconPath();
            if (iconPath != null) {
                if (iconPath.toLowerCase().startsWith("http")) {
                    GlideUtil.setUseAppIcon(mContext, iconPath, iconImg);
                }
            }
        }
        // Status 2 marks a running download: its progress view becomes the shared cpView so
        // downloadApk can update it.
        if (appInfo.getDownloadStatus() == 2) {
            cpView = holder.progressView;
            holder.progressView.setVisibility(View.VISIBLE);
        }
        holder.root.setOnClickListener((v) -> {
            if (GlobalStatusChecker.isBusy(mContext)) {
                return;
            }
            // Clicks within 1000 ms of the previous guarded click are dropped.
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if ((antiDoubleClick[1] - antiDoubleClick[0]) < 1000) {
                return;
            }
            LogUtil.debug(TAG, "onClick: type=" + type);
            // Type-specific stats need a numeric game id; a parse failure only skips these
            // reports.
            try {
                if (TYPE_ACTIVITY_ACTIVITY.equals(type)) {//活动
                    EntranceIdManager.getInstance().setEntrance(mContext, 3);
                    PayStatsTracker.getInstance().builder().setPriKey1(107).
                            setPriKey2(Integer.parseInt(appInfo.getGameId())).
                            setIntKey0().send(mContext);
                } else if (TYPE_ACTIVITY_NOTIFICATION.equals(type)) {//通知
                    PayStatsTracker.getInstance().builder().setPriKey1(107).
                            setPriKey2(Integer.parseInt(appInfo.getGameId())).
                            setIntKey1().send(mContext);
                } else if (TYPE_ACTIVITY_RECOMMEND.equals(type)) {//推荐
                    PayStatsTracker.getInstance().builder().setPriKey1(107).
                            setPriKey2(Integer.parseInt(appInfo.getGameId())).
                            setIntKey2().send(mContext);
                } else if (TYPE_ACTIVITY_NEW_YEAR.equals(type)) {
                    PayStatsTracker.getInstance().builder().setPriKey1(107).
                            setPriKey2(Integer.parseInt(appInfo.getGameId())).
                            setIntKey3().send(mContext);
                } else if (TYPE_ACTIVITY_WA.equals(type)) {
                    PayStatsTracker.getInstance().builder().setPriKey1(107).
                            setPriKey2(Integer.parseInt(appInfo.getGameId())).
                            setIntKey4().send(mContext);
                } else if (TYPE_DATA_YINGYONGBAO.equals(type)) {
                    PayStatsTracker.getInstance().builder().setPriKey1(107).
                            setPriKey2(Integer.parseInt(appInfo.getGameId())).
                            setIntKey4().send(mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This report parses the game id outside the try block above.
            PayStatsTracker.getInstance().builder().setDescription("icon\u4f4d\u70b9\u51fb").setPriKey2(63000).setPriKey3(4).
                    setGameId(Integer.parseInt(appInfo.getGameId())).
                    setTag(appInfo.getTag()).setIntKey0().send(mContext);
            if (TYPE_ACTIVITY_NEW_YEAR.equals(type)) {
                addClickActivityIconName(appInfo.getGameId());
            } else if (TYPE_ACTIVITY_WA.equals(type)) {
            } else if (TYPE_DATA_YINGYONGBAO.equals(type)) {
                // Subtype "2" downloads: a running download (status 2) goes straight to
                // downloadApk, otherwise the confirm flow starts with this cell's progress view as
                // cpView.
                String subType = appInfo.getSubType();
                if ("2".equals(subType)) {
                    if (appInfo.getDownloadStatus() == 2) {
                        downloadApk(appInfo, false);
                        return;
                    }
                    cpView = holder.progressView;
                    showDownLoadSureDialog(appInfo);
                }
                addClickActivityIconName(appInfo.getGameId());
            } else if (TYPE_DATA_ALI.equals(type)) {
                // These types always take the download path, with the same running-download
                // shortcut.
                if (appInfo.getDownloadStatus() == 2) {
                    downloadApk(appInfo, false);
                    return;
                } else {
                    cpView = holder.progressView;
                    showDownLoadSureDialog(appInfo);
                }

                PayStatsTracker.getInstance().builder().setPriKey1(172).setPriKey2(1).setIntKey1().send(mContext);
                addClickActivityIconName(appInfo.getGameId());
            } else if (TYPE_REWARD.equals(type)) {
                IconRewardAdImpl.getInstance().show(mContext);
                holder.hintPoint.setVisibility(View.GONE);
                addClickActivityIconName(appInfo.getGameId());
            } else if (TextUtils.equals(appInfo.getGameId(), ICON_XIAOMAN)) {

                addClickActivityIconName(appInfo.getGameId());

                holder.hintPoint.setVisibility(View.GONE);
                holder.superscriptText.setVisibility(View.GONE);
            } else {
                accessToAliWebViewActivity(appInfo);
            }
        });

        // The delete badge shows only for icons that allow long-click removal. Removing an icon
        // also clears DownloadStore's current app if it is the same game, and for the type-"4"
        // icon it stores a flag that stops it showing again.
        holder.deleteImg.setVisibility(appInfo.canLongClickRemove() ? View.VISIBLE : View.GONE);
        holder.deleteImg.setOnClickListener((v) -> {
            if (TYPE_ACTIVITY_WA.equals(type)) {
                SharedPrefs.putBoolean(mContext, "activity_icon_sp_file", "show_wa_icon_boolean_" + appInfo.getGameId(), false);
            }

            activityIconList.remove(appInfo);
            AppInfo info = DownloadStore.getCurrentApp();
            if (info != null && TextUtils.equals(info.getGameId(), appInfo.getGameId())) {
                DownloadStore.setCurrentApp(null);
            }
            notifyDataSetChanged();
        });
        // Long press opens a confirm dialog whose left button deletes and right button cancels;
        // returning false leaves the press unconsumed.
        holder.root.setOnLongClickListener((v) -> {
            if (GlobalStatusChecker.isBusy(mContext)) {
                return false;
            }
            final String des = ResUtil.getString(mContext, R.string.custom_dialog_message_del);
            final String certain = ResUtil.getString(mContext, R.string.dele);
            final String dialogCancel = ResUtil.getString(mContext, R.string.dialog_cancel);
            final Dialog dialog = DialogUtil.create(mContext, des, false, certain, dialogCancel,
                    new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (TYPE_ACTIVITY_WA.equals(type)) {
                                SharedPrefs.putBoolean(mContext, "activity_icon_sp_file", "show_wa_icon_boolean_" + appInfo.getGameId(), false);
                            }
                            activityIconList.remove(appInfo);
                            AppInfo info = DownloadStore.getCurrentApp();
                            if (info != null && TextUtils.equals(info.getGameId(), appInfo.getGameId())) {
                                DownloadStore.setCurrentApp(null);
                            }
                            notifyDataSetChanged();
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            return false;
        });
    }

    /**
     * Opens MiniProgramPayActivity with the icon URL; URLs ending in ".apk" are marked for the
     * system browser. An empty URL only logs, and the icon is not marked clicked.
     */
    private void accessToAliWebViewActivity(AppInfo appInfo) {
        Intent intent = new Intent(mContext, MiniProgramPayActivity.class);

        String url = appInfo.getUrl();
        Log.d(TAG, "accessToAliWebViewActivity url=" + url);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("click_url", appInfo.getUrl());

            if (url.endsWith(".apk")) {
                intent.putExtra("type", "apk");
                intent.putExtra("browserType", "system");
            }

            mContext.startActivity(intent);
            addClickActivityIconName(appInfo.getGameId());
        } else {
            Log.d(TAG, "activity icon url is empty");
        }
    }

    /**
     * 下载弹框
     */
    private void showDownLoadSureDialog(final AppInfo appInfo) {
        // A stored switch_dialog of 1 asks for confirmation before downloading; any other value
        // goes to the network checks in clickToDownload.
        int switchDialog = SharedPrefs.getInt(mContext, "activity_icon_sp_file", "switch_dialog", 0);
        if (switchDialog == 1) {
            String message = String.format(mContext.getString(R.string.dialog_download), appInfo.getAppName());
            String dialogCancel = mContext.getString(R.string.dialog_cancel);
            String sure = mContext.getString(R.string.dialog_sure);
            DialogUtil.create(mContext, message, false, dialogCancel, sure,
                    new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            dialog.dismiss();
                            downloadApk(appInfo, true);
                        }
                    }).show();
        } else {
            clickToDownload(appInfo);
        }
    }

    /**
     * 点击下载APK链接
     */
    private void clickToDownload(final AppInfo appInfo) {

        // No network shows a toast. Mobile data asks for confirmation and reports the prompt and
        // the confirm. Any other connection downloads at once.
        if (!PhoneInfoUser.isNetworkAvailable(mContext)) {
            PayToastUtil.show(mContext, R.string.check_network);
        } else {
            if (PhoneInfoUser.isMobileData(mContext)) {
                String message = mContext.getString(R.string.new_no_wifi_ad_download);
                String dialogCancel = mContext.getString(R.string.custom_dialog_btn_cancel);
                String confirm = mContext.getString(R.string.go_on);
                Dialog dialog = DialogUtil.create(mContext, message, false, dialogCancel, confirm,
                        new DialogUtil.DialogClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                dialog.dismiss();
                                downloadApk(appInfo, true);
                                if (TYPE_DATA_YINGYONGBAO.equals(appInfo.getType())) {
                                    PayStatsTracker.getInstance().builder().setPriKey1(143).setPriKey2(2).setIntKey1().send(mContext);
                                } else if (TYPE_DATA_ALI.equals(appInfo.getType())) {
                                    PayStatsTracker.getInstance().builder().setPriKey1(172).setPriKey2(1).setIntKey6().send(mContext);
                                }

                                PayStatsTracker.getInstance().builder().setDescription("\u65e0wifi\u63d0\u793a\u5f39\u7a97\u70b9\u51fb\u786e\u8ba4").setPriKey2(63000).setPriKey3(6).
                                        setGameId(Integer.parseInt(appInfo.getGameId())).
                                        setTag(appInfo.getTag()).setIntKey0().send(mContext);
                            }
                        });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                if (TYPE_DATA_YINGYONGBAO.equals(appInfo.getType())) {
                    PayStatsTracker.getInstance().builder().setPriKey1(143).setPriKey2(2).setIntKey0().send(mContext);
                } else if (TYPE_DATA_ALI.equals(appInfo.getType())) {
                    PayStatsTracker.getInstance().builder().setPriKey1(172).setPriKey2(1).setIntKey5().send(mContext);
                }

                PayStatsTracker.getInstance().builder().setDescription("\u65e0wifi\u63d0\u793a\u5f39\u7a97\u5c55\u793a").setPriKey2(63000).setPriKey3(5).
                        setGameId(Integer.parseInt(appInfo.getGameId())).
                        setTag(appInfo.getTag()).setIntKey0().send(mContext);

            } else {
                downloadApk(appInfo, true);
            }
        }
    }

    /**
     * 下载APK链接
     */
    private void downloadApk(final AppInfo appInfo, final boolean showUpdatePrompt) {
        // If storage permission is missing, the call returns and the permission callback calls it
        // again on grant. The APK is saved as package name + appType + ".apk" in the download
        // directory. A missing or short file starts a download; a complete one is installed.
        boolean hasPermission = PermissionUtil.checkStorage(mContext, new PermissionChecker.Callback() {
            @Override
            public void onGranted() {
                downloadApk(appInfo, showUpdatePrompt);
            }

            @Override
            public void onDenied() {
            }
        });
        if (!hasPermission) {
            return;
        }

        String fileName = appInfo.getAppPackageName() + appInfo.appType + ".apk";
        String savePath = PathUtil.getDownloadDir(packageName) + "apk";
        File file = new File(savePath, fileName);
        boolean isFileExist = file.isFile();
        Log.d(TAG, file.getPath() + " is exist:" + isFileExist);

        long appSize = appInfo.fileSize;
        // Completeness is checked only when the size is known: with fileSize 1000 and 600 bytes on
        // disk the download restarts, while fileSize 0 treats any existing file as complete.
        boolean isFileNotComplete = appSize != 0 && file.length() < appSize;
        LogUtil.debug(TAG, "downloadApk: isFileNotComplete=" + isFileNotComplete + ", " + file.length());
        if (!isFileExist || isFileNotComplete) {//apk不存在或者未下载完成
            Intent download = new Intent(mContext.getPackageName() + ".action.download");
            download.putExtra("filename", fileName);
            download.putExtra("gameid", appInfo.getAppPackageName());
            download.putExtra("isShowUpatePrompt", false);
            mContext.getPackageName();
            download.setPackage(mContext.getPackageName());
            download.putExtra("filepath", savePath);
            download.putExtra("urlpath", appInfo.getUrl());
            download.putExtra("type", "apk");
            DownloadLauncher.sendDownloadIntent(mContext, download);

            // Setup is done only when the entry is not already downloading, so a repeated tap
            // while running does not delete the partial file.
            if (appInfo.getDownloadStatus() != 2) {
                if (cpView != null) {
                    cpView.setProgress(0);
                    cpView.setVisibility(View.VISIBLE);
                }

                if (isFileExist) {
                    boolean delete = file.delete();
                    LogUtil.debug(TAG, "downloadApk: delete=" + delete);
                }
                PayToastUtil.show(mContext, R.string.downloading);
                DownloadTask task = DownloadStore.findTask(appInfo.getUrl());
                if (task != null) {
                    task.downloadStatus = 2;
                    ReportReceiver.getInstance().report(mContext, task);
                    DownloadNotifier.notify(mContext, 2, task);
                    appInfo.setDownloadStatus(2);
                    DownloadStore.setCurrentApp(appInfo);
                }
            }
        } else {//安装
            // Installing removes the download task and clears the current app so the icon stops
            // showing progress.
            DownloadTask task = DownloadStore.findTask(appInfo.getUrl());
            if (task != null) {
                DownloadStore.removeTask(task);
            }

            UpdateInstaller.install(mContext, file);
            DownloadStore.setCurrentApp(null);

            if (cpView != null) {
                cpView.setVisibility(View.GONE);
                cpView = null;
            }
            ((MainActivity) mContext).getMainFragment().onActivityApkInstalled(appInfo.getType(), appInfo.getGameId());
        }
    }

    /**
     * 下载特殊应用图标
     */
    public void downImg(final String imageUrl, final String saveAs) {
        // The static set makes concurrent calls for the same URL no-ops until the first finishes.
        // The finally block removes the URL even on failure, so a later bind can retry.
        synchronized (mDownloadingImageUrls) {
            if (mDownloadingImageUrls.contains(imageUrl)) {
                return;
            }
            mDownloadingImageUrls.add(imageUrl);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                int length = 0;
                BufferedInputStream is = null;
                RandomAccessFile raf = null;
                byte[] buf = new byte[1024];
                String proicDirStr = Environment.getExternalStorageDirectory().getPath() + "/proic";

                // Data goes to saveAs + ".dload" and is renamed to saveAs only after the stream
                // ends, so a present final file means a finished download.
                String tempName = saveAs + ".dload";

                try {
                    File proicDir = new File(proicDirStr);
                    proicDir.mkdirs();

                    File tempFile = new File(tempName);
                    File savedFile = new File(saveAs);
                    URL url = new URL(imageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    int downloaded = 0;
                    connection.setRequestProperty("Accept-Encoding", "identity");

                    // resume a partial download if possible
                    if (tempFile.exists()) {
                        downloaded = (int) tempFile.length();
                        connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                        // Anything other than 206 means the server ignored the range. The length
                        // is then compared with a fresh full response: equal means the temp file
                        // is complete and only needs renaming; otherwise it is deleted and the
                        // download restarts.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            connection.disconnect();
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestProperty("Accept-Encoding", "identity");
                            int fullLength = connection.getContentLength();

                            if (downloaded == fullLength) {
                                String targetName = tempName.substring(0, tempName.lastIndexOf(".dload"));
                                new File(targetName).delete();
                                new File(tempName).renameTo(new File(targetName));
                                connection.disconnect();
                                return;
                            } else {
                                tempFile.delete();
                                downloaded = 0;
                            }
                        }
                    } else if (savedFile.exists()) {
                        downloaded = (int) savedFile.length();
                        connection.setRequestProperty("Range", "bytes=" + downloaded + "-");

                        if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            connection.disconnect();
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestProperty("Accept-Encoding", "identity");

                            if (downloaded == connection.getContentLength()) {
                                connection.disconnect();
                                return;
                            } else {
                                savedFile.delete();
                                downloaded = 0;
                            }
                        }
                    }

                    // Total size is the remaining content length plus bytes already present.
                    int total = connection.getContentLength() + downloaded;
                    is = new BufferedInputStream(connection.getInputStream());
                    raf = new RandomAccessFile(tempFile, "rw");
                    // Writing continues at the byte offset already downloaded, so a resumed
                    // transfer appends.
                    raf.seek(downloaded);

                    int lastPercent = 0;
                    while ((length = is.read(buf)) != -1) {
                        downloaded += length;
                        raf.write(buf, 0, length);
                        int percent = (int) ((float) downloaded / total * 100);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                        }
                    }
                    connection.disconnect();
                    is.close();
                    raf.close();
                    String targetName = tempName.substring(0, tempName.lastIndexOf(".dload"));
                    new File(targetName).delete();
                    new File(tempName).renameTo(new File(targetName));

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (raf != null) {
                            raf.close();
                        }

                    } catch (Exception e) {
                    }
                    synchronized (mDownloadingImageUrls) {
                        mDownloadingImageUrls.remove(imageUrl);
                    }
                }

            }
        }).start();
    }

    /**
     * 显示启动过的离线广告应用
     */
    private void addClickOfflineName(String appName) {
        // Click history is a single ";"-joined string of app names; callers check
        // isClickedOffLineAd first so a name is normally stored once.
        String adNames = spOffLineAd.getString("offLineAdNames", null);
        StringBuilder sb = null;
        if (adNames == null || "".equals(adNames)) {
            sb = new StringBuilder();
            sb.append(appName);
        } else {
            sb = new StringBuilder(adNames);
            sb.append(";" + appName);
        }
        spOffLineAd.edit().putString("offLineAdNames", sb.toString()).commit();
    }

    /**
     * 当前应用是否已被点击过
     */
    private boolean isClickedOffLineAd(String appName) {
        // Exact name match against each ";"-separated entry; no stored string means nothing was
        // clicked.
        String adNames = spOffLineAd.getString("offLineAdNames", null);
        if (adNames != null) {
            String[] array = adNames.split(";");
            if (array != null) {
                for (String clickedName : array) {
                    if (appName.equals(clickedName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 添加活动图标入栈
     */
    private void addClickActivityIconName(String gameId) {
        // Same ";"-joined format for activity icons, keyed by game id in the activity_icon_sp_file
        // preferences.
        String clickedIds = SharedPrefs.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        StringBuilder sb = null;
        if (TextUtils.isEmpty(clickedIds)) {
            sb = new StringBuilder();
            sb.append(gameId);
        } else {
            sb = new StringBuilder(clickedIds);
            sb.append(";");
            sb.append(gameId);
        }
        SharedPrefs.putString(mContext, "activity_icon_sp_file", "activity_icon_string_", sb.toString());
    }

    /**
     * 判断当前活动图标是否已被点击过
     */
    private boolean isClickedActivityIcon(String gameId) {
        // Exact game-id match; an empty stored string means no icon has been clicked.
        String clickedIds = SharedPrefs.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        Log.d(TAG, "clickedIds = " + clickedIds);
        if (!TextUtils.isEmpty(clickedIds)) {
            String[] array = clickedIds.split(";");
            if (array != null) {
                for (String clickedId : array) {
                    if (gameId.equals(clickedId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 显示启动过的插屏广告应用
     */
    private void addClickOfflineCcName(String appName) {
        // Interstitial ad clicks are stored in their own preference file, separate from offline
        // ads.
        String adNames = spOffLineAdCc.getString("offLineAdNames", null);
        Log.v(TAG, "name:" + appName + " adNames:" + adNames);
        StringBuilder sb = null;
        if (adNames == null || "".equals(adNames)) {
            sb = new StringBuilder();
            sb.append(appName);
        } else {
            sb = new StringBuilder(adNames);
            sb.append(";" + appName);
        }
        spOffLineAdCc.edit().putString("offLineAdNames", sb.toString()).commit();
    }

    /**
     * 当前应用是否已被点击过
     */
    private boolean isClickedOffLineAdCc(String appName) {
        // A null app name counts as not clicked.
        String adNames = spOffLineAdCc.getString("offLineAdNames", null);
        Log.v(TAG, "5445 name:" + appName + " adNames:" + adNames);
        if (adNames != null) {
            if (appName == null) {
                return false;
            }
            String[] array = adNames.split(";");
            if (array != null) {
                for (String clickedName : array) {
                    if (appName.equals(clickedName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Binds the luck cell: long presses are consumed with no action, and a click leaves delete
     * state if set, otherwise hides the hint dot and starts the luck activity by class name.
     */
    private void getLuckView(final LuckItemHolder holder, View convertView) {
        final ImageView hintPoint = holder.hintPoint;
        final ImageView appIcon = holder.appIcon;
        int resId = ResIdUtil.getIdOfDrawable(mContext, "icn_gift");
        appIcon.setBackgroundDrawable(mContext.getResources().getDrawable(resId));
        holder.root.setLongClickable(true);
        holder.root.setOnLongClickListener((v) -> true);
        holder.appName.setText(ResIdUtil.getIdOfString(mContext, "try_lucky"));

        holder.hintPoint.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ti7));
        holder.hintPoint.setVisibility(View.VISIBLE);
        convertView.setOnClickListener((v) -> {
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                Log.d(TAG, "onClick: ------getLuckView-----");
                return;
            }
            if (isDeleState) {
                isDeleState = false;
                if (mContext instanceof ActivityCallback) {
                    ((ActivityCallback) mContext).setDeleteState(false);
                }
                notifyDataSetChanged();
                return;
            }
            hintPoint.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClassName(mContext, "com.galtenor.kxqp.sdk.Try_luckyActivity");
            intent.setPackage(mContext.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });
    }

    /**
     * Binds the secret-space cell with a badge depending on VIP status and a rounded icon. A click
     * leaves delete state if set, otherwise opens the pay screen for users who are neither VIP nor
     * lock-enabled, or the lock screen through the "show_lock_app" action.
     */
    private void getSecretView(final AdvItemHolder holder, final int position, View convertView) {
        TextView viewName = holder.appName;
        ImageView img = holder.appIcon;
        holder.progressView.setVisibility(View.GONE);
        holder.hintPoint.setVisibility(View.GONE);
        if (holder.advHintImg != null) {
            holder.advHintImg.setVisibility(View.GONE);
        }
        ImageView secretImg = holder.secretImg;
        GifImageView advGif = holder.gifView;

        if (advGif != null) {
            advGif.setPaused(true);//停止播放
            advGif.setVisibility(View.GONE);
        }

        int id = R.drawable.je1;
        if (!PaymentUtil.isVipUser(mContext)) {
            id = R.drawable.we3;
        }
        if (id != 0) {
            Versioning.setBackgroundDrawable(id,
                    secretImg, mContext);
        }

        secretImg.setVisibility(View.VISIBLE);
        convertView.setClickable(true);
        convertView.setLongClickable(true);
        img.setVisibility(View.VISIBLE);
        viewName.setText(R.string.priv_sz);
        BitmapDrawable drawable = (BitmapDrawable) mContext.getResources().
                getDrawable(R.drawable.ql3);
        Bitmap ret = GameUtil.getRoundIcon(drawable, "icn_sz", 0);
        BitmapDrawable bg = new BitmapDrawable(ret);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            img.setBackground(bg);
        } else {
            img.setBackgroundDrawable(bg);
        }
        img.setImageDrawable(null);

        // Long press is switched off on both icon and cell, overriding the setLongClickable(true)
        // earlier in this method.
        img.setLongClickable(false);
        convertView.setLongClickable(false);

        convertView.setOnClickListener((v) -> {
            if (isDeleState) {
                isDeleState = false;
                if (mContext instanceof ActivityCallback) {
                    ((ActivityCallback) mContext).setDeleteState(false);
                }
                notifyDataSetChanged();
                return;
            }
            if (GlobalStatusChecker.isBusy(mContext)) {
                return;
            }
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                return;
            }

            Intent intent;
            if (!PaymentUtil.isVipUser(mContext) && !PaymentUtil.isLockEnabled(mContext)) {
                intent = new Intent(mContext, VipPayActivity.class);
            } else {
                intent = new Intent("show_lock_app");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    intent.setPackage(mContext.getPackageName());
                }
                Bundle bundle = new Bundle();
                bundle.putString("targetActivity", LockActivity.class.getName());
                intent.putExtras(bundle);
                intent.putExtra("from", 1);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });
    }

    //设置使用应用
    private void getUseView(final AppItemHolder holder, final int position, View convertView) {
        // Binds one user-app cell: it picks the cell for the pending last-use animation, sets
        // name, icon and count badge, and attaches the launch and long-press listeners.
        final AppInfo appInfo = (AppInfo) getItem(position);
        if (iconAnimation.isLastUseAnimPending()) {
            // Without the secret cell the last app is at position size-1; with it, position equals
            // size because of the shift.
            int addUserCount = (needAddPriv || needAddPriv) ? 0 : 1;

            if (((waitAppList == null || waitAppList.size() == 0))
                    && (position == mAppList.size() - addUserCount && appInfo.getWaitInstall() == 0)) {  //最新安装动画
                mLastUserView = convertView;
            } else if (waitAppList != null && waitAppList.size() > 0 &&
                    appInfo.getAppPackageName().equals(waitAppList.get(0).getAppPackageName())) {
                mLastUserView = convertView;
            }
        }
        TextView appInstallText = holder.appName;
        if (TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
            if (holder.frontImg.getVisibility() != View.GONE) {
                holder.frontImg.setVisibility(View.GONE);
            }
        }
        RelativeLayout rootRelative = holder.root;
        ImageView appIcon = holder.appIcon;
        ImageView frontImg = holder.frontImg;
        ImageView hintPoint = holder.hintPoint;
        ImageView countImg = holder.countImg;

        boolean needHintNumber = AppStartupManager.needHintPoint(mContext, appInfo);
        hintPoint.setImageResource(R.drawable.ey0);
        hintPoint.setVisibility(needHintNumber ? View.VISIBLE : View.GONE);

        appIcon.setVisibility(View.VISIBLE);
        if (appInfo.getWaitInstall() == 1) {
            appInstallText.setText(R.string.waitting_install);
        } else {
            String appName = appInfo.getAppName();
            // Outside multi-app mode, with mirroring on, install type 1 gets the independent-app
            // suffix after its name.
            if (!DualaidApkInfoUser.isMultiApp() && GlobalConfig.isMirrorEnabled(mContext) && appInfo.getAppInstallType() == 1) {
                appName += mContext.getString(R.string.app_independent);
            }
            appInstallText.setText(appName);
        }

        if (TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
            appIcon.setBackgroundResource(GlobalConfig.isUnblockRunning(mContext) ? R.drawable.hy : R.drawable.hx);
        } else {
            BitmapDrawable result = null;
            Bitmap iconFormAppinfo = appInfo.getAppIcon();
            String appIconPath = appInfo.getAppIconPath();
            // Icon lookup order: the bitmap held by AppInfo, then IconCache keyed by package name
            // + uid, then BitmapUtils for a bare path with no separator, then a remote icon
            // through Glide.
            if (iconFormAppinfo != null) {//1.先从appInfo找icon
                result = getRoundImage(appInfo, iconFormAppinfo);
            } else {//2.从缓存中找icon
                Bitmap bitmap = IconCache.getInstance(mContext).get(appInfo.getAppPackageName() + appInfo.getUid());
                if (bitmap != null) {
                    result = getRoundImage(appInfo, bitmap);
                }
            }

            if (result == null && !appIconPath.contains(File.separator)) {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtils.getBitmap(mContext, appIconPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    result = getRoundImage(appInfo, bitmap);
                }
            }

            // A local icon is written back into AppInfo so the next bind takes the first branch.
            if (result != null) {
                appInfo.setIcon(result.getBitmap());
                ImageUtil.setBgDrawable(appIcon, result, "localImageView1");
            } else {//显示在线图片
                final String iconUrl = IconUrlUtil.getIconUrl(appInfo.getAppPackageName());
                GlideUtil.setUseAppIconAsRoundBackground(mContext, appInfo, appIcon, iconUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap icon) {
                        BitmapDrawable bd = new BitmapDrawable(icon);
                        appInfo.setIcon(icon);

                        refreshItemCounts(bd, appInfo, countImg);//处理角标
                    }

                    @Override
                    public void onLoadingFailed() {
                        // Remote icon failed: the installed APK's icon is tried next, then special
                        // icons for two hard-coded packages; other packages keep whatever Glide
                        // left.
                        Bitmap bmp = GameUtil.getApkIcon(mContext, appInfo.getAppPackageName());
                        LogUtil.debug(TAG, "onLoadingFailed: bitmapFromApk = " + bmp);
                        if (bmp != null) {
                            AsyncRunner.runOnMainThread(() -> setBitmapAndRefresh(appInfo, bmp, appIcon, countImg));
                        } else if (DualaidApkInfoUser.isMultiApp() && TextUtils.equals("com.tencent.mm", appInfo.getAppPackageName())) {
                            Drawable drawable = GameUtil.getInstalledIcon(mContext, appInfo.getAppPackageName());
                            if (drawable != null) {
                                appIcon.setBackground(drawable);
                            } else {
                                appIcon.setBackgroundResource(R.drawable.icon_wechat);
                            }
                        } else if (TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
                            appIcon.setBackgroundResource(R.drawable.hx);
                        }
                    }

                    private void setBitmapAndRefresh(AppInfo appInfo, Bitmap bmp, ImageView appIcon, ImageView countImg) {
                        appInfo.setIcon(bmp);
                        IconCache.getInstance(mContext).put(appInfo.getIconPath(), bmp);
                        BitmapDrawable bd = new BitmapDrawable(bmp);
                        appIcon.setBackground(bd);
                        refreshItemCounts(bd, appInfo, countImg);//处理角标
                    }
                });
            }

            if (countImg != null) {
                if (appInfo.count > 0) {
                    Bitmap badge = GameUtil.drawCountBadge(GameUtil.getRoundIcon(result, appInfo.getAppPackageName(), appInfo.getUid()),
                            appInfo.count, mContext);
                    ImageUtil.setBgDrawable(countImg, new BitmapDrawable(badge), "countView");
                    countImg.setVisibility(View.VISIBLE);
                } else {
                    countImg.setVisibility(View.GONE);
                }
            }
        }
        final boolean preToList = holder.preToList;

        //设置根布局点击事件，启动游戏
        convertView.setOnClickListener((v) -> {
            // In multi-app mode the click skips the checks below: after checkAndRun it starts the
            // package's launch intent on a background thread and reports the result. Without a
            // launch intent it opens the mirror package instead.
            if (DualaidApkInfoUser.isMultiApp()) {
                BiReport.create()
                        .putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "\u70b9\u51fb\u542f\u52a8")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                        .putKey("da_launch_from", "\u88ab\u53cc\u5f00\u7684\u4e3b\u5305")
                        .apply("da_launch_app");

                mStartupManager.checkAndRun(mContext, appInfo, () -> {
                    Intent launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
                    Log.d(TAG, "getUseView: launchIntentForPackage=" + launchIntentForPackage);
                    if (launchIntentForPackage != null) {
                        if (!AppRepairHelper.getInstance().needsRepair(mContext, appInfo.getAppPackageName())) {
                            mStartupManager.prepareLaunch(appInfo, true);
                        }

                        AsyncRunner.runAsync(() -> {
                            boolean success = false;
                            try {
                                mContext.startActivity(launchIntentForPackage);
                                success = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                BiReport.create()
                                        .putKey("da_pkg", appInfo.getAppPackageName())
                                        .putKey("da_uid", appInfo.getUid())
                                        .putKey("da_launch_status", success ?
                                                "\u542f\u52a8\u5206\u8eab\u6210\u529f" : "\u542f\u52a8\u5206\u8eab\u5931\u8d25")
                                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                                        .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                                        .putKey("da_launch_from", "\u88ab\u53cc\u5f00\u7684\u4e3b\u5305")
                                        .apply("da_launch_app");
                            }
                        });
                    } else {
                        Intent mirrorLaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(DualaidApkInfoUser.getMirrorPackageName());
                        Log.d(TAG, "getUseView: mirrorLauncher=" + mirrorLaunchIntent);
                        if (mirrorLaunchIntent != null) {
                            mContext.startActivity(mirrorLaunchIntent);
                        }
                    }
                });

                return;
            }

            // A second tap within 400 ms of the previous one on any user-app cell is reported and
            // dropped.
            useViewDoubleClick[0] = useViewDoubleClick[1];
            useViewDoubleClick[1] = System.currentTimeMillis();
            if ((useViewDoubleClick[1] - useViewDoubleClick[0]) < 400) {
                Log.d(TAG, "onClick: use app fast click in 400ms");
                BiReport.create()
                        .putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "error_\u65e0\u6548\u70b9\u51fb")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .apply("da_launch_app");
                return;
            }

            ItemClickAnimator itemClickAnimator = ItemClickAnimator.getInstance();
            // A pre-list item is cleared and a refresh broadcast sent, and the click animation
            // starts 500 ms later instead of launching the app.
            if (preToList) {
                itemClickAnimator.running = false;
                appInfo.setPreToList(false);
                Intent intent = new Intent(mContext.getPackageName() + PayDeviceInfo.ACTION_REFRESH_LIST);
                intent.putExtra("type", PayDeviceInfo.TYPE_PRE_TO_LIST);
                intent.putExtra("user", appInfo.getUid());
                intent.putExtra("pkg", appInfo.getAppPackageName());
                mContext.sendBroadcast(intent);

                itemClickAnimator.prepare(mContext, rootRelative, frontImg);
                itemClickAnimator.setAppInfo(appInfo);
                mHandler.removeMessages(MSG_DELAY_START_ANIMATION);
                Message msg = mHandler.obtainMessage(MSG_DELAY_START_ANIMATION);
                mHandler.sendMessageDelayed(msg, 500);
                return;
            }

            Log.d(TAG, "\u6211\u88ab\u70b9\u51fb\u4e86:isPrivate = " + isPrivate);
            // waitInstall 1 means queued and 2 means installing; both only show a toast and
            // report.
            if (appInfo.getWaitInstall() == 1) {
                PayToastUtil.show(mContext, R.string.waiting_app);
                BiReport.create()
                        .putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "error_waitting_install")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .apply("da_launch_app");
                return;
            }
            if (appInfo.getWaitInstall() == 2) {
                PayToastUtil.show(mContext, R.string.toast_adv_animation);
                BiReport.create()
                        .putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "error_installing_status")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .apply("da_launch_app");
                return;
            }
            AppStartupManager.recordClick(mContext, appInfo);

            final int type = appInfo.getAppInstallType();

            String installType = AloneManager.Companion.getTypeName(type);
            BiReport.create()
                    .putKey("da_pkg", appInfo.getAppPackageName())
                    .putKey("da_uid", appInfo.getUid())
                    .putKey("da_launch_status", "\u70b9\u51fb\u542f\u52a8")
                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                    .putKey("da_app_type", installType)
                    .apply("da_launch_app");

            if (TextUtils.equals("com.mm.tencent.unblock", appInfo.getAppPackageName())) {
                showAccountUnblockDialog(mContext);
                return;
            }
            // Mirroring applies to every app when isMirrorAll is set, otherwise only to one
            // hard-coded package.
            if (GlobalConfig.isMirrorEnabled(mContext) && (GlobalConfig.isMirrorAll(mContext) || TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm"))) {
                Log.d(TAG, "getUseView: getAppInstallType=" + appInfo.getAppInstallType());
                // Install type -1 asks MirrorManager to add the app. Result 1 opens the mirror
                // producer, result 0 continues to the normal launch, and other nonzero results
                // only refresh the app list.
                if (appInfo.getAppInstallType() == -1) {
                    final PackageInfo packageInfo = PackageInfoUtil.getPackageInfo(mContext, appInfo.getAppPackageName(), true);
                    MirrorManager.Companion.addApp(mContext, appInfo, result -> {
                        mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".action.refresh.app"));

                        if (result != 0) {
                            if (result == 1) {
                                BiReport.create()
                                        .putKey("da_pkg", appInfo.getAppPackageName())
                                        .putKey("da_uid", appInfo.getUid())
                                        .putKey("da_install_status", packageInfo == null ? 0 : 1)
                                        .putKey("da_launch_status", "\u5f00\u59cb\u6dfb\u52a0")
                                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                                        .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                                        .apply("da_launch_app");

                                MirrorProducerActivity.Companion.startActivity(mContext, appInfo.getAppPackageName(), false, appInfo.getUid());
                            }
                        } else {
                            AppLaunchGate.check(mContext, appInfo, () -> onAppIconClick(v, appInfo));
                        }
                    });
                } else {
                    int appInstallType = appInfo.getAppInstallType();
                    if (appInstallType != -1 && appInstallType != 0) {
                        if (appInstallType == 1) {
                            BiReport.create()
                                    .putKey("da_pkg", appInfo.getAppPackageName())
                                    .putKey("da_uid", appInfo.getUid())
                                    .putKey("da_launch_status", "\u5f00\u59cb\u542f\u52a8\u5e94\u7528")
                                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                                    .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                                    .apply("da_launch_app");

                            // Type 1 starts independently when LaunchChecker allows it and the
                            // adapter is not private, otherwise through MirrorManager.
                            mStartupManager.checkAndRun(mContext, appInfo, () -> {
                                if (LaunchChecker.getInstance().canStartIndependent(mContext, appInfo) && !isPrivate) {
                                    AppStartupManager.startIndependent(mContext, appInfo, false);
                                } else {
                                    MirrorManager.Companion.launch(mContext, appInfo);
                                }
                            });
                        }
                    } else {
                        AppLaunchGate.check(mContext, appInfo, () -> onAppIconClick(v, appInfo));
                    }
                }
            } else {
                AppLaunchGate.check(mContext, appInfo, () -> onAppIconClick(v, appInfo));
            }
        });
        final ImageView deleImg = holder.editImg;
        // The edit icon shows only when AppState.sdStatus is 0 or -2.
        if (AppState.sdStatus != 0 && AppState.sdStatus != -2) {
            deleImg.setVisibility(View.GONE);
        } else {
            deleImg.setImageResource(R.drawable.gk7);
            deleImg.setVisibility(View.VISIBLE);
        }
        ImageView installTypeImg = holder.installTypeImg;
        if (appInfo.getAppInstallType() == 1) {
            installTypeImg.setVisibility(View.VISIBLE);
            installTypeImg.setImageResource(R.drawable.i5);
        } else {
            installTypeImg.setVisibility(View.GONE);
        }

        //删除按钮
        if (isPrivate) {
            if (isDeleState) {
                deleImg.setImageResource(R.drawable.uh6);
                deleImg.setVisibility(View.VISIBLE);
                holder.appIcon.startAnimation
                        (AnimationUtils.loadAnimation(mContext, R.anim.shake));
                deleImg.startAnimation
                        (AnimationUtils.loadAnimation(mContext, R.anim.shake));
            } else {
                deleImg.setImageResource(R.drawable.uh6);
                deleImg.setVisibility(View.GONE);
                deleImg.clearAnimation();
                holder.appIcon.clearAnimation();
            }
        }

        convertView.setLongClickable(true);
        // Multi-app mode consumes the press without action. The unblock entry returns false when
        // another listed entry has the hard-coded package it is compared with. Private mode enters
        // delete state, and otherwise the bottom popup opens.
        convertView.setOnLongClickListener((v) -> {
            if (DualaidApkInfoUser.isMultiApp()) {
                return true;
            }

            Log.d("sc", "\u957f\u6309");
            if (isDeleState) {
                HintUtil.show(mContext, R.string.delete_status_hint, HintUtil.LENGTH_SHORT);
                return true;
            }
            if (GlobalStatusChecker.isBusy(mContext)) {
                return true;
            }
            if (TextUtils.equals("com.mm.tencent.unblock", appInfo.getAppPackageName())) {
                boolean hasNormalWechat = false;
                if (mAppList != null && mAppList.size() > 0) {
                    for (int i = 0; i < mAppList.size(); i++) {
                        if (TextUtils.equals("com.tencent.mm", ((AppInfo) mAppList.get(i)).getAppPackageName())) {
                            hasNormalWechat = true;
                            break;
                        }
                    }
                }
                if (hasNormalWechat) {
                    return false;
                }
            }

            if (isPrivate) {
                isDeleState = true;
                if (mContext instanceof ActivityCallback) {
                    ((ActivityCallback) mContext).setDeleteState(true);
                }
                notifyDataSetChanged();
            } else {
                mCustomPopupWindow.showPopFormBottom(mContext, v, position, appInfo, AppShortcutGridAdapter.this);
            }
            return true;
        });
    }

    //角标处理
    private void refreshItemCounts(BitmapDrawable drawable, AppInfo appInfo, ImageView countImg) {
        // Greys the icon if flagged as updated, then draws the count badge on the rounded icon or
        // hides the badge when count is 0.
        handleUpdate(appInfo, drawable);

        if (countImg != null) {
            if (appInfo.count > 0) {
                Bitmap badge = GameUtil.drawCountBadge(GameUtil.getRoundIcon(drawable, appInfo.getAppPackageName(),
                        appInfo.getUid()), appInfo.count, mContext);
                ImageUtil.setBgDrawable(countImg, new BitmapDrawable(badge), "countView");
                countImg.setVisibility(View.VISIBLE);
            } else {
                countImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Configures the shared DialogManager with the app, click source, wrong-user flag and private
     * state, then shows it.
     */
    private void launchAnimationForApp(final AppInfo appInfo, View clickView, boolean wrongUser) {
        DialogManager.getInstance().
                setAppInfo(appInfo).
                setFromIcon(true).
                setWrongUser(wrongUser).
                setPrivate(isPrivate).
                setClickView(clickView).
                show(mContext);
    }

    /**
     * With background residency on and a fragment present, the clicked view is saved on the
     * fragment, and the click stops here when the global config is on and that fragment's activity
     * is in front.
     */
    private void onAppIconClick(final View clickView, final AppInfo appInfo) {

        if (BackgroundResident.isEnabled(mContext) && mFragment != null) {
            mFragment.clickView = clickView;
            if (GlobalConfig.isEnabled(mContext) && FragmentStateChecker.isForeground(mFragment.getActivity())) {
                return;
            }
        }
        Log.d(TAG, "onAppIconClick: checkGlobalStatus=" + GlobalStatusChecker.isBusy(mContext));
        // Clicks pass when the install queue is non-empty or the global status is not busy.
        if ((waitAppList != null && waitAppList.size() != 0) || !GlobalStatusChecker.isBusy(mContext)) {
            AppClickRecorder.record(mContext.getApplicationContext(), appInfo, false);
            isClicked = true;
            if (mContext != null) {
                SharedPreferences isClickTime = mContext.getSharedPreferences("isClickTime",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = isClickTime.edit();
                editor.putLong("clickTime", System.currentTimeMillis());
                editor.apply();
            }
            // Delete state turns the click into an uninstall in private mode and does nothing
            // otherwise.
            if (isDeleState) {
                if (isPrivate) {
                    UninstallAppTask task = new UninstallAppTask();
                    task.init(mContext, this, getAppInfoList(), offLineData);
                    task.uninstall(appInfo);
                }
                return;
            }
            // Private mode starts directly. Otherwise LaunchPermissionGuard decides: a true result
            // starts now, and its callback later removes the app from the list if it reports
            // success.
            if (isPrivate || LaunchPermissionGuard.getInstance().check(mContext, appInfo, success -> {
                if (success) {
                    mAppList.remove(appInfo);
                    notifyData();
                }
            })) {
                DialogManager.getInstance().setClickView(clickView);
                startApp(appInfo);
            }
        }
    }

    /**
     * Greys the drawable when the package is flagged in pkgUpdateInfo and the shared updateTime is
     * under 60 s old; for example, an update flagged 30 s ago tints it, and one flagged 2 minutes
     * ago does not.
     */
    private void handleUpdate(AppInfo appInfo, BitmapDrawable drawable) {
        if (mContext == null) {
            return;
        }
        SharedPreferences pkgUpdate = mContext.getSharedPreferences
                ("pkgUpdateInfo", Context.MODE_PRIVATE);
        String pkg = appInfo.getAppPackageName();
        boolean needUpdate = pkgUpdate.getBoolean(pkg, false);
        long updateTime = pkgUpdate.getLong("updateTime", 0);

        // grey out icons updated within the last minute
        if (needUpdate && Math.abs(System.currentTimeMillis() - updateTime) < 60 * 1000) {
            drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Binds the add cell: it is hidden when AddGameActivity cannot be resolved, long presses are
     * consumed, and a click records the click time, leaves delete state if set, or opens the add
     * screen with a zoom transition from the main or lock activity.
     */
    private void getAddView(final AddItemHolder holder, View convertView) {
        ImageView img = holder.appIcon;
        img.setBackgroundResource(R.drawable.xd7);
        holder.appName.setText(R.string.gamebox_add_text);
        final Intent addGameIntent = new Intent(mContext, AddGameActivity.class);
        if (mContext.getPackageManager().resolveActivity(addGameIntent, PackageManager.GET_RESOLVED_FILTER) == null) {
            Log.d(TAG, "getView AddGameActivity is not exist");
            convertView.setVisibility(View.GONE);
        }
        holder.root.setLongClickable(true);
        holder.root.setOnLongClickListener((v) -> {
            return true;
        });
        convertView.setOnClickListener((v) -> {
            isClicked = true;

            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                return;
            }
            if (mContext != null) {

                SharedPreferences isClickTime = mContext.getSharedPreferences("isClickTime",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = isClickTime.edit();
                editor.putLong("clickTime", System.currentTimeMillis());
                editor.apply();
            }
            if (GlobalStatusChecker.isBusy(mContext)) {
                return;
            }
            if (isDeleState) {
                isDeleState = false;
                if (mContext instanceof ActivityCallback) {
                    ((ActivityCallback) mContext).setDeleteState(false);
                }
                notifyDataSetChanged();
                return;
            }
            Intent intent = new Intent(mContext, AddGameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            if (mContext instanceof MainActivity || mContext instanceof LockActivity) {
                ((Activity) mContext).overridePendingTransition(R.anim.zoom_in, 0);
            }
        });

        // Measures once with unspecified specs so viewHeight keeps the cell's natural height.
        if (viewHeight == -1) {
            convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec
                    .UNSPECIFIED);
            viewHeight = convertView.getMeasuredHeight();
        }
    }

    /**
     * Binds the offline entry at index position (already rotated by getView). Ad type "0" marks
     * installable games, "1" native ads, "2" the luck entry, and "3" icon links that open a page.
     * The badge, hint dot and progress ring depend on this type and on download status.
     */
    private void getAdvView(final AdvItemHolder holder, final int position, View convertView) {

        if (position == 0) {
            iconAdIndex = -1;
        }
        if (offLineData != null && offLineData.size() > 0) {
            if (!offLineData.get(position).isAnima()) {
                flip(convertView);
                offLineData.get(position).setIsAnima(true);
            }
            ImageView img = holder.appIcon;
            GifImageView advGif = holder.gifView;
            Log.d(TAG, "advView tag = " + img.getTag());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                img.setBackground(null);
            } else {
                img.setBackgroundDrawable(null);
            }
            img.setTag(null);
            holder.secretImg.setVisibility(View.GONE);
            AppInfo appInfo = offLineData.get(position);
            String advType = appInfo.getAdt();
            if ("1".equals(advType)) {
                return;
            }
            // Badge choice: an installed playable game (type "0", status 1, playTime >= 0, game
            // type "1") gets one drawable, "new" entries another, and the rest the default.
            int resId = "0".equals(advType) && appInfo.getDownloadStatus() == 1 &&
                    appInfo.getPlayTime() >= 0 && String.valueOf(1).equals(appInfo.getGameType()) ? R.drawable.pi9
                    : TextUtils.equals("new", appInfo.getTm()) ? R.drawable.yi3 : R.drawable.dx5;
            boolean hasIcon = false;
            if (holder.advHintImg != null) {//角标
                holder.advHintImg.setVisibility(View.VISIBLE);
                Versioning.setBackgroundDrawable(resId, holder.advHintImg, mContext);
                if (!GlobalConfig.isEnabled(mContext)) {
                    holder.advHintImg.setVisibility(View.GONE);
                }
            }
            if ("0".equals(advType) && holder.downloadImg != null) {
                holder.downloadImg.setVisibility(View.VISIBLE);
                Versioning.setBackgroundDrawable(R.drawable.sv4, holder.downloadImg, mContext);
            }

            holder.hintPoint.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ti7));
            holder.hintPoint.setVisibility(View.VISIBLE);
            // The hint dot stays until the entry's name is in the click history.
            if (isClickedOffLineAd(offLineData.get(position).getAppName())) {
                holder.hintPoint.setVisibility(View.GONE);
            } else {
                holder.hintPoint.setVisibility(View.VISIBLE);
            }
            CircleProgressView progressView = holder.progressView;
            if (progressView != null && mFragment != null
                    && ("1".equals(offLineData.get(position).getAdt())
                    || "2".equals(offLineData.get(position).getAdt()))) {
                progressView.setVisibility(View.GONE);
            }
            final ImageView hintPoint = holder.hintPoint;
            if (mFragment != null && "2".equals(offLineData.get(position).getAdt())) {
                if (!mFragment.isLuckClicked()) {
                    hintPoint.setVisibility(View.VISIBLE);
                } else {
                    hintPoint.setVisibility(View.GONE);
                }
            }
            if (mFragment != null && "1".equals(offLineData.get(position).getAdt())) {
                if (!mFragment.isAdClicked(Integer.valueOf(position))) {
                    hintPoint.setVisibility(View.VISIBLE);
                } else {
                    hintPoint.setVisibility(View.GONE);
                }
            } else if (mFragment != null && "0".equals(offLineData.get(position).getAdt()) && progressView != null) {
                int downloadStatus = offLineData.get(position).getDownloadStatus();
                // The ring shows only for statuses 2, 4 and 6 and displays the stored progress.
                if (downloadStatus != 2 && downloadStatus != 4 && downloadStatus != 6) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ke0));
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(offLineData.get(position).getDownloadProgress());
                }
            }
            hasClicked = false;
            String iconPath1;
            Bitmap appIcon1;
            if ((position >= 0 && position < offLineData.size())) {
                String iconPath = offLineData.get(position).getIconPath();
                Bitmap appIcon = offLineData.get(position).getAppIcon();
                iconPath1 = offLineData.get(position).iconPath1;
                appIcon1 = offLineData.get(position).appIcon1;

                //检测是否有广告切换，如果有广告切换的话->使用新广告的icon
                if (!TextUtils.isEmpty(iconPath1) && checkNeedReplaceIcon()) {
                    showIconView(img, iconPath1, appIcon1);
                } else {
                    // A local GIF path plays in the GIF view instead of the image view.
                    if (iconPath.endsWith("gif") && !iconPath.startsWith("http") && advGif != null) {//显示gif图标的情况
                        advGif.setVisibility(View.VISIBLE);
                        img.setVisibility(View.GONE);
                        advGif.setMovieResource(iconPath);
                    } else {
                        showIconView(img, iconPath, appIcon);
                    }
                    hasIcon = true;
                }

                holder.appName.setText(offLineData.get(position).getAppName());
                if ("2".equals(offLineData.get(position).getAdt())) {
                    holder.appName.setText(ResIdUtil.getIdOfString(mContext, "try_lucky"));
                }
                if (!EmptyStringChecker.isEmpty(advType)) {
                    if (advType.equals("2")) {
                        int rewardDrawable = ResIdUtil.getIdOfDrawable(mContext, "icn_gift");
                        if (rewardDrawable > 0) {
                            img.setBackgroundDrawable(mContext.getResources().getDrawable(rewardDrawable));
                        }
                    } else if (advType.equals("0")) {
                        img.setBackgroundDrawable(null);
                    }
                    // iconAdIndex is incremented as a side effect of this condition; after the
                    // reset to -1 at position 0 the increment makes it at least 0.
                    if (advType.equals("1") && ++iconAdIndex > -1) {
                        if (nativeListAd != null) {
                            nativeListAd.registerForViewInteraction(convertView, null, offLineData.get(position).advIconIndex);
                        }
                    }
                }
            } else {
                iconPath1 = "";
                appIcon1 = null;
                hasIcon = false;
            }
            final TextView nameView = holder.appName;
            convertView.setLongClickable(true);
            // Long press uninstalls type "0" entries and removes type "3" icon links; the press is
            // always consumed.
            convertView.setOnLongClickListener((v) -> {
                if (position >= offLineData.size()) {
                    return true;
                }
                AppInfo clickedInfo = offLineData.get(position);
                if (clickedInfo != null && clickedInfo.getAdt() != null && clickedInfo.getAdt().equals("0")) {
                    uninstallApp(offLineData.get(position));
                }
                if (clickedInfo != null && clickedInfo.getAdt() != null && clickedInfo.getAdt().equals("3")) {
                    uninstallIconLink(offLineData.get(position));
                }
                return true;
            });
            final boolean finalHasIcon = hasIcon;
            final String replaceIconPath = iconPath1;
            final Bitmap replaceIcon = appIcon1;
            convertView.setOnClickListener((v) -> {
                if (GlobalStatusChecker.isBusy(mContext)) {
                    return;
                }
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                    return;
                }
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof ActivityCallback) {
                        ((ActivityCallback) mContext).setDeleteState(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                // The list may have shrunk since binding; a stale position only refreshes the
                // grid.
                if (position >= offLineData.size()) {
                    notifyDataSetChanged();
                    return;
                }
                String clickedAdvType = offLineData.get(position).getAdt();
                if (EmptyStringChecker.isEmpty(clickedAdvType)) {
                    return;
                }
                if ("2".equals(clickedAdvType)) {
                    if (mFragment != null) {
                        mFragment.setLuckClicked(true);
                    }
                    hintPoint.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setClassName(mContext, "com.galtenor.kxqp.ui.TryLuckyActivity");
                    intent.setPackage(mContext.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if ("1".equals(clickedAdvType)) {

                } else if ("0".equals(clickedAdvType)) {

                    hintPoint.setVisibility(View.GONE);
                    if (!isClickedOffLineAd(offLineData.get(position).getAppName())) {
                        addClickOfflineName(offLineData.get(position).getAppName());
                    }
                    offLineAppInfo = offLineData.get(position);
                    final String url = offLineAppInfo.getProic();
                    boolean isFileExist = false;
                    // The promo picture goes to external storage under /proic named by the URL's
                    // last segment: "dir/pic.png" becomes /proic/pic.png, and a URL without "/"
                    // uses the whole string.
                    if (url != null && url.length() > 0) {
                        String proicDirStr = Environment.getExternalStorageDirectory().getPath() + "/proic";
                        String proicFileName = null;
                        if (url.lastIndexOf("/") >= 0) {
                            proicFileName = proicDirStr + url.substring(url.lastIndexOf("/"));
                        } else {
                            proicFileName = proicDirStr + "/" + url;
                        }
                        boolean exist = new File(proicFileName).exists();
                        if (exist) {
                            isFileExist = true;
                        } else {
                            downImg(url, proicFileName);
                        }
                    }
                    offLineDstatus = offLineAppInfo.getDownloadStatus();
                    offLineIntent = mContext.getPackageManager().getLaunchIntentForPackage
                            (offLineData.get(position).getAppPackageName());
                    String fullName = offLineAppInfo.getPath();
                    int flag = 0;
                    if (offLineAppInfo.getFlag() != null && offLineAppInfo.getFlag().length() > 0) {
                        flag = Integer.parseInt(offLineAppInfo.getFlag());
                    }
                    boolean exist = new File(fullName).exists();
                    int iconLibFlag = flag & 4;
                    // An existing, playable local game shows the ad dialog or the offline
                    // animation. If the promo picture is already on disk the launch is delayed 800
                    // ms via MSG_DELAY_START; otherwise it starts at once.
                    if (exist && offLineDstatus == 1
                            && offLineAppInfo.getPlayTime() >= 0 &&
                            String.valueOf(1).equals(offLineAppInfo.getGameType())) {

                        if (DialogManager.getInstance().canShowAd(mContext)) {
                            DialogManager.getInstance().setFromIcon(true).setClickView(v);
                        } else {
                            iconAnimation.startOfflineAnim(offLineAppInfo, mContext, v);
                        }

                        if (isFileExist) {
                            mHandler.removeMessages(MSG_DELAY_START);
                            Message msg = mHandler.obtainMessage(MSG_DELAY_START);
                            msg.obj = offLineAppInfo;
                            mHandler.sendMessageDelayed(msg, 800);
                        } else {
                            startApp(offLineAppInfo);
                        }
                    } else {
                        startApp(offLineAppInfo);
                        final String downLoadLockFile = PayDeviceInfo.getInstance().getDownloadPath
                                (offLineAppInfo.getAppPackageName());
                        if (!new File(downLoadLockFile).exists() || offLineDstatus != 1) {
                            new File(downLoadLockFile + ".dload").exists();
                        }
                    }

                } else if ("3".equals(clickedAdvType)) {
                    // Any playing GIF is stopped and replaced by the static image before the link
                    // opens.
                    if (advGif != null && advGif.getVisibility() == View.VISIBLE) {
                        img.setVisibility(View.VISIBLE);
                        advGif.setPaused(true);
                        advGif.setVisibility(View.GONE);
                    }
                    iconClick(hintPoint, position, finalHasIcon, replaceIconPath, img, replaceIcon);
                }
            });

            // Every bind of an offline entry also fetches its promo picture when it is not on disk
            // yet.
            if (offLineData != null && position >= 0 && position < offLineData.size()) {
                String picPath = offLineData.get(position).getProic();
                if (picPath != null && picPath.length() > 0) {
                    String proicDirStr = Environment.getExternalStorageDirectory().getPath() + "/proic";
                    String picFileName = null;
                    if (picPath.lastIndexOf("/") >= 0) {
                        picFileName = proicDirStr + picPath.substring(picPath.lastIndexOf("/"));
                    } else {
                        picFileName = proicDirStr + "/" + picPath;
                    }
                    boolean isFileExist = new File(picFileName).exists();
                    if (!isFileExist) {
                        downImg(picPath, picFileName);
                    }
                }
            }
        }
    }

    /**
     * Records the click, opens the entry's URL in MiniProgramPayActivity with "&amp;" turned into
     * "&", and the first time per bind swaps in the alternative icon and stores the click time
     * that checkNeedReplaceIcon reads.
     */
    private void iconClick(ImageView hintPoint, final int position, boolean hasIcon, String
            iconPath, ImageView img, Bitmap icon) {
        hintPoint.setVisibility(View.GONE);
        if (!isClickedOffLineAd(offLineData.get(position).getAppName())) {
            addClickOfflineName(offLineData.get(position).getAppName());
        }
        offLineAppInfo = offLineData.get(position);
        String clickUrl = offLineAppInfo.getUrl();
        Intent intent = new Intent(mContext, MiniProgramPayActivity.class);
        if (clickUrl != null) {
            clickUrl = clickUrl.replaceAll("&amp;", "&");
        }
        intent.putExtra("click_url", clickUrl);
        intent.putExtra("isRedPocketPage", true);
        mContext.startActivity(intent);

        //icon链接只响应一次点击
        if (hasIcon && !hasClicked && !TextUtils.isEmpty(iconPath)) {
            showIconView(img, iconPath, icon);
            mContext.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit()
                    .putLong("last_icon_click_time", System.currentTimeMillis()).commit();
            hasClicked = true;
        }
    }

    /**
     * Icon source order: IconAnimator's cache for the path, then the given bitmap, then the
     * default icon with a Glide load for http paths. A null path leaves the view unchanged.
     */
    private void showIconView(ImageView img, String iconPath, Bitmap icon) {
        if (iconPath != null) {
            Bitmap cache = IconAnimator.getCachedIcon(iconPath);
            if (cache != null) {
                img.setImageBitmap(cache);
            } else if (icon != null) {
                img.setImageBitmap(icon);
            } else {
                setDefaultIcon(img);
                img.setImageDrawable(null);
                if (iconPath != null && iconPath.toLowerCase().startsWith("http")) {
                    GlideUtil.setUseAppIcon(mContext, iconPath, img);
                }
            }
        }
    }

    /**
     * True when an icon-link click was stored less than 24 hours ago; false without a context or
     * without a stored time.
     */
    private boolean checkNeedReplaceIcon() {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
            long lastClickTime = sp.getLong("last_icon_click_time", 0);
            //最近24小时内有点击过
            if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 24 * 3600 * 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds interstitial entry position, pairing it with the native ad at the same index in
     * nativeListAdCcList when that list is non-empty. appType -2 entries get their own badge, no
     * download badge and no hint dot.
     */
    private void getAdvCcView(final AdvItemHolder holder, final int position, View convertView) {
        if (offLineDataCc != null && offLineDataCc.size() > 0 && position != -1) {
            final AppInfo appInfo = offLineDataCc.get(position);
            NativeListAvd ccAd;
            if (nativeListAdCcList != null && nativeListAdCcList.size() > 0) {
                ccAd = nativeListAdCcList.get(position);
            } else {
                ccAd = null;
            }
            boolean canUninstall = true;
            if (!appInfo.isAnima()) {
                flip(convertView);
                appInfo.setIsAnima(true);
            }
            holder.secretImg.setVisibility(View.GONE);
            if (holder.downloadImg != null) {
                if (appInfo.appType != -2) {
                    holder.downloadImg.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadImg.setVisibility(View.GONE);
                }
                Versioning.setBackgroundDrawable(R.drawable.sv4, holder.downloadImg, mContext);
            }
            int resId = R.drawable.dx5;
            if (appInfo.appType == -2) {
                resId = R.drawable.dy8;
            }
            if (holder.advHintImg != null) {
                if (resId == 0) {
                    holder.advHintImg.setVisibility(View.GONE);
                } else {
                    holder.advHintImg.setVisibility(View.VISIBLE);
                }
                Versioning.setBackgroundDrawable(resId, holder.advHintImg, mContext);
            }
            ImageView img = holder.appIcon;
            img.setTag(null);
            GifImageView advGif = holder.gifView;
            if (advGif != null) {
                img.setVisibility(View.VISIBLE);
                advGif.setPaused(true);
                advGif.setVisibility(View.GONE);
            }
            Log.d(TAG, "advCC tag = " + img.getTag());
            int pointResId = R.drawable.ti7;
            if (appInfo.appType == -2) {
                pointResId = R.drawable.oe3;
            }
            if (pointResId != 0) {
                holder.hintPoint.setImageDrawable(mContext.getResources().getDrawable(pointResId));
            }
            String appName = appInfo.getAppName();
            if (appInfo.appType != -2) {
                if (isClickedOffLineAdCc(appName)) {
                    holder.hintPoint.setVisibility(View.GONE);
                } else {
                    holder.hintPoint.setVisibility(View.VISIBLE);
                }
            } else {
                holder.hintPoint.setVisibility(View.GONE);
            }
            if (holder.progressView != null) {
                holder.progressView.setVisibility(View.GONE);
            }
            // Icon sources tried in order: IconAnimator's cache, Glide for http paths, an
            // android.resource URI, or a drawable resource named by the path.
            if (position >= 0 && position < offLineDataCc.size()) {
                String iconPath = appInfo.getIconPath();
                if (iconPath != null) {
                    Bitmap cache = IconAnimator.getCachedIcon(iconPath);
                    if (cache != null) {
                        img.setImageBitmap(cache);
                    } else {
                        setDefaultIcon(img);
                        img.setImageDrawable(null);
                        if (iconPath != null && iconPath.toLowerCase().startsWith("http")) {
                            GlideUtil.setUseAppIcon(mContext, iconPath, img);
                        } else if (iconPath != null && iconPath.startsWith("android.resource")) {
                            img.setImageURI(Uri.parse(iconPath));
                            img.setBackgroundColor(0);
                        } else if (iconPath != null) {
                            int identifier = mContext.getResources()
                                    .getIdentifier(iconPath, "drawable", mContext.getPackageName());
                            if (identifier != 0) {
                                img.setImageDrawable(mContext.getResources().getDrawable(identifier));
                                img.setBackgroundColor(0);
                            }
                        }
                    }
                }
                holder.appName.setText(appName);
                if (ccAd != null) {
                    ccAd.registerForViewInteraction(convertView, null, appInfo.advIconIndex);
                }
            }
            convertView.setLongClickable(true);
            // Only VIP users or private mode may uninstall; an appType -2 entry without that right
            // gets no long-press handler.
            if (!PaymentUtil.isVipUser(mContext) && !PrivateModeHelper.isEnabled(mContext)) {
                canUninstall = false;
            }
            if (appInfo.appType == -2 && !canUninstall) {
                convertView.setOnLongClickListener(null);
            } else {
                final boolean finalCanUninstall = canUninstall;
                convertView.setOnLongClickListener((v) -> {
                    if (position >= offLineDataCc.size() && !finalCanUninstall) {
                        return true;
                    }
                    uninstallAppCc(appInfo);
                    return true;
                });
            }
        }
    }

    /**
     * Binds recommended game position; the display clamps the index to the last entry, but the
     * listeners and the AppInfo built below use the raw position.
     */
    private void getRecomView(final RecommItemHolder holder, int position,
                              View convertView) {

        int tmpPos = position;
        if (position >= recommNum.size()) {
            tmpPos = recommNum.size() - 1;
        }
        String gameName = recommNum.get(tmpPos).name;
        Drawable gameIcon = recommNum.get(tmpPos).icon;

        ImageView hintPoint = holder.hintPoint;
        ImageView appIcon = holder.appIcon;
        ImageView frontImg = holder.frontImg;
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ti7);
        hintPoint.setImageDrawable(drawable);
        hintPoint.setVisibility(View.VISIBLE);
        frontImg.setVisibility(View.GONE);
        appIcon.setBackgroundDrawable(gameIcon);

        if (gameName != null) {
            holder.appName.setText(gameName);
        } else {
            holder.appName.setText("");
        }
        if (isDeleState) {
            ImageView deleteImg = holder.deleteImg;
            deleteImg.setImageDrawable(mContext.getResources().
                    getDrawable(R.drawable.uh6));
            deleteImg.setVisibility(View.VISIBLE);
            appIcon.startAnimation
                    (AnimationUtils.loadAnimation(mContext, R.anim.shake));
            deleteImg.startAnimation
                    (AnimationUtils.loadAnimation(mContext, R.anim.shake));
        } else {
            ImageView deleteImg = holder.deleteImg;
            deleteImg.setImageDrawable(mContext.getResources().
                    getDrawable(R.drawable.uh6));
            deleteImg.setVisibility(View.GONE);
            deleteImg.clearAnimation();
            appIcon.clearAnimation();
        }

        // Long press enters delete state; a stale position only refreshes.
        holder.root.setOnLongClickListener((v) -> {
            if (GlobalStatusChecker.isBusy(mContext)) {
                return true;
            }
            if (position >= recommNum.size()) {
                notifyDataSetChanged();
                return true;
            }
            isDeleState = true;
            if (mContext instanceof ActivityCallback) {
                ((ActivityCallback) mContext).setDeleteState(true);
            }
            notifyData();
            return true;
        });

        // The temporary AppInfo uses the hash of name + package name as its id, with download
        // status 1 and cid 0.
        AppInfo recommAppInfo = new AppInfo(mContext,
                recommNum.get(position).packageName,
                gameName, null, "",
                "", "0", String.valueOf(5),
                "" + (gameName + recommNum.get(position).packageName).hashCode(), 0L);
        recommAppInfo.setDownloadStatus(1);
        recommAppInfo.cid = 0;
        convertView.setOnClickListener((v) -> {
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                return;
            }
            boolean recommendClicked = GameUtil.isRecommendClicked(mContext,
                    recommAppInfo.getAppPackageName());
            StatisticUtil.reportRecommendClick(mContext, recommAppInfo.getAppPackageName(), 0);

            if (GlobalStatusChecker.isBusy(mContext)) {
                return;
            }
            isClicked = true;
            if (mContext != null) {
                SharedPreferences isClickTime = mContext.getSharedPreferences("isClickTime",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = isClickTime.edit();
                editor.putLong("clickTime", System.currentTimeMillis());
                editor.apply();
            }

            if (position >= recommNum.size()) {
                notifyDataSetChanged();
                return;
            }
            // In delete state a click removes the game from the shared static list and stores a
            // flag so it is not recommended again.
            if (isDeleState) {
                SharedPrefs.putBoolean(mContext, "has_delete_recomm_mm", "has_delete_recomm_mm_" +
                        recommAppInfo.getAppPackageName(), true);
                recommNum.remove(position);
                notifyData();
                StatisticUtil.reportRecommendEvent(mContext, recommAppInfo.getAppPackageName(), 0,
                        "\u6fc0\u6d3b\u8def\u5f84\u7edf\u8ba1-\u63a8\u8350\u4f4d\u5220\u9664", 12, recommendClicked);
                return;
            }
            if (GlobalStatusChecker.isBusy(mContext)) {
                return;
            }
            PackageInfo info = null;
            String pkgName = recommNum.get(position).packageName;
            try {
                // The package cache is checked before PackageManager; NameNotFoundException leaves
                // info null, meaning not installed. One hard-coded package always counts as
                // installed.
                info = PackageCache.getPackageInfo(pkgName);
                if (info == null) {
                    info = mContext.getPackageManager().getPackageInfo(pkgName, 0);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            boolean installed = (info != null);
            if (!installed && TextUtils.equals(pkgName, "com.tencent.mm")) {
                installed = true;
            }

            if (installed) {
                if (mFragment != null) {
                    ArrayList<String> appPackageNames = new ArrayList<>();
                    appPackageNames.add(pkgName);
                    mFragment.launchApps(appPackageNames, 2, 0);
                }

                // Old downloads for the package are cleaned before it is launched, on a background
                // thread.
                AsyncRunner.runAsync(() -> {
                    ArrayList<String> appIds = new ArrayList<>();
                    appIds.add(recommAppInfo.getAppPackageName());
                    DownloadCleaner.getInstance(mContext).clean(appIds);

                    DownloadLauncher.launchApp(mContext, recommAppInfo.getAppPackageName());
                });
            } else {
                PayToastUtil.show(mContext, R.string.uninstall);
            }
        });
    }

    /**
     * Drops pending ad-dismiss messages and finishes the dialog unless AdRouter is currently
     * showing an ad.
     */
    public void onStop() {
        Log.d(TAG, "onStop");
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DISMISS_AD);
            mHandler.removeMessages(MSG_DISMISS_AD_AND_LAUNCH_ANIM);
        }
        if (!AdRouter.getInstance().isShowing()) {
            DialogManager.getInstance().finish();
        }
    }

    /**
     * Updates the progress ring of interstitial entry position if its cell is on screen: with the
     * section starting at 6, position 2 and first visible position 4, the child is at index 4. An
     * off-screen cell returns null and is skipped.
     */
    public void onProgress(final NativeListAvd nativeListAd, final int position, final
    GridView gridView, int progress) {//根据广告相应位置的实际进度更新进度条
        if (offLineDataCc != null && offLineDataCc.size() > position) {
            // The grid's children are its visible cells, counted from the first visible position.
            int index = getItemViewStartIndexByType(ADVCC_TYPR) + position - gridView.getFirstVisiblePosition();
            View child = gridView.getChildAt(index);
            if (child == null) {
                return;
            }
            AdvItemHolder holder = (AdvItemHolder) child.getTag();
            holder.progressView.setBackgroundDrawable
                    (mContext.getResources().getDrawable(R.drawable.ke0));
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(progress);
        }
    }

    /**
     * Sets the global running flag before posting, so addList stops refreshing until the animation
     * ends.
     */
    public void lastUseItemAnimation() {
        if (iconAnimation.isLastUseAnimPending()) {
            AppState.lastUseAnimRunning = true;
            mHandler.removeMessages(LAST_USE_ANIM);
            Message msg = mHandler.obtainMessage(LAST_USE_ANIM);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Turning the flag off after an install either launches the last app (while the animator is
     * still marked installing) or stops the animation; the new value is stored last so these
     * checks see the previous state.
     */
    public void setInstallingLastUseItem(boolean v) {
        if (mInstallingLastUseItem && iconAnimation.isInstalling() && !v) {
            mHandler.removeMessages(MSG_START_LAST_APP);
            mHandler.sendEmptyMessage(MSG_START_LAST_APP);
        } else if (mInstallingLastUseItem && !v) {
            iconAnimation.setInstalling(false);
            iconAnimation.stop();
        }

        mInstallingLastUseItem = v;
    }

    /**
     * Returns true only when a showing popup was dismissed.
     */
    public boolean dismissPopWindow() {
        boolean ret = false;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            ret = true;
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        return ret;
    }

    /**
     * Builds the fallback icon by scaling default_icon to the w_app dimension and rounding its
     * corners; the unrounded drawable is used if rounding returns null.
     */
    private void setDefaultIcon(ImageView appIcon) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.default_icon);
        if (appIcon != null) {
            Bitmap original = GameUtil.drawableToBitmap(drawable);

            float size = ResUtil.getDimen(mContext, R.dimen.w_app);
            Bitmap zoomBmp = BitmapUtils.scalBitmap(mContext, original, size, size);
            int radius = ResUtil.getDimen(mContext, R.dimen.round_radius);
            Bitmap round = BitmapUtils.drawableToRoundBitmap(zoomBmp, radius, radius);
            Versioning.setBackground(appIcon, round != null ? new BitmapDrawable(mContext.getResources(), round) : drawable);
        }
    }

    //百度广告 单点击
    public void onClikenativeListAdItem(final NativeListAvd nativeListAd, final int position, final ViewGroup gridView) {
        // Locates a native ad cell from the end of the list: add is 1 when the last offline entry
        // is the luck entry. With 20 cells, a luck entry, 3 native ads and position 0 the index is
        // 19 - 1 - 3 + 0 = 16. The fragment records the matching offline index and the cell's hint
        // dot is hidden.
        int add = 0;
        AppInfo appInfo;
        if (offLineData != null && (appInfo = offLineData.get(offLineData.size() - 1)) != null
                && appInfo.getAdt() != null && appInfo.getAdt().equals("2")) {
            add = 1;
        }
        int index = (getCount() - 1 - add) - nativeListAd.getCount() + position;
        mFragment.addClickedAd(Integer.valueOf(offLineData.size() - add - nativeListAd.getCount() + position));
        ((AdvItemHolder) gridView.getChildAt(index).getTag()).hintPoint.setVisibility(View.GONE);
    }

    //插屏广告 点击
    public void onClikenativeListAdCcItem(
            final NativeListAvd nativeListAd, final int position, final ViewGroup
            gridView) {
        // Stores the clicked ad's name and hides the hint dot of its cell, found one past the
        // section start plus position; a missing child or a non-ad tag stops quietly.
        if (offLineDataCc != null && position < offLineDataCc.size()) {
            addClickOfflineCcName(offLineDataCc.get(position).getAppName());//添加广告点击

            int index = getItemViewStartIndexByType(ADVCC_TYPR) + position + 1;
            Log.v(TAG, "index :" + index + "  appname:" + offLineDataCc.get(position).getAppName());
            AdvItemHolder holder = null;
            View child = gridView.getChildAt(index);
            if (child == null) {
                return;
            }
            Object tag = child.getTag();
            if (tag instanceof AdvItemHolder) {
                holder = (AdvItemHolder) tag;
            }
            if (holder == null) {
                return;
            }
            holder.hintPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the bitmap, rounds it per package and uid via GameUtil, and returns the rounded result
     * as a new drawable.
     */
    private BitmapDrawable getRoundImage(AppInfo appInfo, Bitmap icon) {
        BitmapDrawable result = new BitmapDrawable(icon);
        Bitmap rounded = GameUtil.toRoundBitmap(mContext, result, appInfo.getAppPackageName(), appInfo.getUid());
        return new BitmapDrawable(rounded);
    }

    /**
     * Looks up the app for the package with InitialData's findApp(-1, 0, ...); if found, it runs
     * the launch animation check and then starts the game.
     */
    private void toStart(String pkg) {
        Log.d(TAG, "toStart: packageName = " + pkg);
        AppInfo appInfo = InitialData.getInstance(mContext).findApp(-1, 0, pkg);
        if (appInfo != null) {
            checkAnimation(appInfo, null);
            startGame(appInfo);
        }
    }

    /**
     * Repair is considered only when GameUtil supports it. If repair is supported and needed and
     * adTimeIsOk is false, nothing is shown. Otherwise an unsafe app that may show an ad gets the
     * wrong-user animation, and any other case gets the normal one.
     */
    private void checkAnimation(AppInfo appInfo, View clickView) {
        boolean repairSupported = GameUtil.isRepairSupported();
        boolean needRepair;
        if (repairSupported) {
            needRepair = AppRepairHelper.getInstance().needsRepair(mContext, appInfo.getAppPackageName());
        } else {
            needRepair = false;
        }
        if (!repairSupported || !needRepair || adTimeIsOk) {
            boolean canShowAd = DialogManager.getInstance().canShowAd(mContext);
            if ((appInfo.getSafe() ? false : canShowAd) && !adTimeIsOk) {
                launchAnimationForApp(appInfo, clickView, true);
            } else if (!needRepair || adTimeIsOk) {
                launchAnimationForApp(appInfo, clickView, false);
            }
        }
    }

    /**
     * When a stored unblock start is recent, a list offers continuing it or starting a new one;
     * otherwise a new unblock starts at once. Both paths cast the context to MainActivity, and
     * showing the dialog needs a FragmentActivity.
     */
    private void showAccountUnblockDialog(Context context) {
        AccountUnblockDialog dialog = new AccountUnblockDialog();
        dialog.setOnUnblockListener(() -> {
            long unblockTime = SharedPrefs.getLong(context, "cloud_phone", "unblock_account_time", 0L);
            // an unblock started within the last 29 minutes can be continued
            if (unblockTime > 0L && Math.abs(System.currentTimeMillis() - unblockTime) < 1740000L) {
                ArrayList<AITD.Item> list = new ArrayList<>();
                list.add(new AITD.Item(context.getResources().getString(R.string.continue_unblock), null, 1, true));
                list.add(new AITD.Item(context.getResources().getString(R.string.new_acount_unblock), null, 2, false));
                new ItemListDialog(context, list).setListener(new ItemListDialog.Listener() {
                    @Override
                    public void onItemClicked(AITD.Item item) {
                        Log.d(TAG, "onItemClicked: " + item.getId() + ", " + item.getTitle());
                        if (item.getId() == 1) {
                            ((MainActivity) context).getMainFragment().continueUnblock();
                        } else {
                            ((MainActivity) context).getMainFragment().startNewUnblock(true);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCloseClicked() {
                        Log.d(TAG, "onCloseClicked: ");
                    }

                    @Override
                    public void onKeyBack() {
                        Log.d(TAG, "onKeyBack: ");
                    }
                }).show();
            } else {
                ((MainActivity) context).getMainFragment().startNewUnblock(true);
                dialog.dismiss();
            }
        });
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "accountUnblockDialog");
    }

    /**
     * Logs each refresh after the base class notifies observers.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.d(TAG, "notifyDataSetChanged: ");
    }

    private void flip(View convertView) {
    }
}
