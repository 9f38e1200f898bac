/*
 * Runs rewarded-video ads and free-trial or VIP offers for several UI entry points, and reports
 * counters for each step. checkToFreeTrial either grants a trial directly through tryFree or first
 * plays a rewarded ad through checkToReward. checkToReward calls getRewardAd, which picks an ad
 * platform number, builds a factory through InitFactory and wraps the callback with
 * statisticRewardAvd, so each lifecycle action is reported before it is forwarded.
 * showBottomDialog offers purchase buttons and a watch-ad button that leads back into
 * checkToFreeTrial. One shared instance holds the application context plus the isShowToast and
 * mSureFlag state used by every caller.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.AvdRewardCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NonStandardAvdStrategy;
import com.android.app.content.avds.RewardAvd;
import com.android.app.resource.R;
import com.syretix.weif.GameUtil;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.vjr58vss.gbc10vy52bjwj;
import com.syretix.weif.vjr58vss.ghn74wd92cjvg;
import com.syretix.weif.vjr58vss.kvx26lc52moqc;
import com.syretix.weif.vjr58vss.lny50il89qqpv;
import com.syretix.weif.vjr58vss.m;
import com.syretix.weif.vjr58vss.r;
import com.syretix.weif.vjr58vss.sst05mc41gfko;
import com.syretix.weif.vjr58vss.y;
import com.syretix.weif.vjr58vss.zqi13t.dch04bn28oqug;
import com.syretix.weif.vjr58vss.zqi13t.elq86jm20owgc;
import com.syretix.weif.vjr58vss.zqi13t.uab18cr68muer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, so isShowToast and mSureFlag set by one caller stay in effect for the
 * next caller until changed.
 */
public class RewardAdUtil {
    /**
     * The UI_FLAG values are passed around as position and select branches in onProceed,
     * getDescription, getRewardAd and statisticPayPath; UI_FLAG_COIN_TASK (8) and
     * UI_FLAG_WATCH_VIDEO (9) match none of those switch cases.
     */
    public static final int UI_FLAG_PAY = 1;
    public static final int UI_FLAG_ADD = 2;
    public static final int UI_FLAG_ALI_WEB = 3;
    public static final int UI_FLAG_BANNER = 4;
    public final static int UI_FLAG_STREAM = 5;
    public static final int UI_FLAG_SETTING = 6;
    public static final int UI_FLAG_ICON = 7;
    public static final int UI_FLAG_COIN_TASK = 8;
    public static final int UI_FLAG_WATCH_VIDEO = 9;
    private static RewardAdUtil instance;
    private final Context mContext;
    private static final String TAG = "RewardAdUtil";

    private RewardAdUtil(Context context) {
        // Keeps the application context rather than the passed Activity, because the instance
        // lives as long as the process.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create exactly one instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized RewardAdUtil getInstance(Context context){
        if (instance == null) {
            instance = new RewardAdUtil(context);
        }
        return instance;
    }

    /**
     * Read only in tryFree to decide whether its toasts appear; it defaults to true.
     */
    private boolean isShowToast = true;

    /**
     * Returns the singleton so calls can be chained, as in
     * getInstance(ctx).setIsShowToast(false).tryFree(...).
     */
    public RewardAdUtil setIsShowToast(boolean is){
        isShowToast = is;
        return instance;
    }

    /**
     * 检查是否可以或者需要免费体验
     * @param position
     * @param listener
     */
    public void checkToFreeTrial(final Activity activity, final int position, final RewardListener listener){
        //不需要激励广告
        if (!dch04bn28oqug.a().g(mContext)){
            tryFree(activity, listener);
        }else {//需要激励广告
            // Wraps the caller's listener so the caller still receives onReward, onShow and
            // onFail, while the follow-up after a reward is decided here by position.
            checkToReward(activity, position, new RewardListener() {
                @Override
                public void onReward() {
                    if (listener != null){
                        listener.onReward();
                    }
                    // This calls the wrapper's own onProceed, not the caller's, so the caller's
                    // onProceed is never invoked on this path.
                    onProceed();
                }

                @Override
                public void onShow() {
                    if (listener != null){
                        listener.onShow();
                    }
                }

                @Override
                public void onFail() {
                    if (listener != null){
                        listener.onFail();
                    }
                }

                @Override
                public void onProceed() {
                    // Example: position UI_FLAG_PAY (1) leads into tryFree, UI_FLAG_ALI_WEB (3)
                    // only signals onFreeTrial, and UI_FLAG_BANNER (4) hands the listener to
                    // sst05mc41gfko. UI_FLAG_ICON (7) matches no case, so nothing follows the
                    // reward.
                    switch (position){
                        case UI_FLAG_PAY:
                        case UI_FLAG_ADD:
                            tryFree(activity, listener);
                            break;
                        case UI_FLAG_ALI_WEB:
                            if (listener != null){
                                listener.onFreeTrial();
                            }
                            break;
                        case UI_FLAG_STREAM:
                        case UI_FLAG_BANNER:
                        case UI_FLAG_SETTING:
                            sst05mc41gfko.a().a(activity, listener);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Plays a rewarded ad and turns its callbacks into RewardListener events: onReward fires only
     * if onComplete arrived before onAdClose, and every other ending becomes onFail.
     */
    public void checkToReward(final Activity activity, final int position, final RewardListener listener){
        Log.d(TAG, "checkToReward: ");
        getRewardAd(activity, position, new AvdRewardCallBack() {
            // Per-request flag. Each call creates a fresh anonymous callback, so a completion from
            // an earlier ad cannot carry over.
            boolean rewarded = false;

            @Override
            public void onComplete() {
                LogUtil.c(TAG,"onComplete: ");
                // Records action 9 on completion; onAdClose records action 9 as well.
                statistic(position, 9);
                rewarded = true;
            }

            @Override
            public void onAdclick(Avds_TongjiData avds_tongjiData) {

            }

            @Override
            public void onError(String s, int i) {
                // Both error overloads show the same failure toast and report onFail to the
                // caller.
                lny50il89qqpv.a(activity, R.string.request_reward_ad_fail);
                if (listener != null){
                    listener.onFail();
                }
            }

            @Override
            public void onError(Avds_TongjiData avds_tongjiData, String s, int i) {
                lny50il89qqpv.a(activity, R.string.request_reward_ad_fail);
                if (listener != null){
                    listener.onFail();
                }
            }

            @Override
            public void onAdClose() {
                LogUtil.c(TAG,"onAdClose: getReward=" + rewarded);
                statistic(position, 9);
                if (listener != null){
                    // A close without a prior onComplete counts as not rewarded.
                    if (rewarded){
                        listener.onReward();
                    }else {
                        listener.onFail();
                    }
                }
            }

            @Override
            public void onAdShow() {
                LogUtil.c(TAG,"onAdShow: ");
                statistic(position, 8);
            }

            @Override
            public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData avds_tongjiData) {
                LogUtil.c(TAG,"onAdLoaded: ");
                statistic(position, 7);
            }
        });

        // Runs after getRewardAd returns. If getRewardAd threw, its catch has already driven
        // onAdClose, so the caller gets onFail first and then onShow.
        statistic(position, 6);
        if (listener != null){
            listener.onShow();
        }
    }

    /**
     * Variant that forwards raw AvdRewardCallBack events, without toasts or a reward decision.
     * onAdShow and onAdLoaded only record statistics and are not forwarded, and clicks are
     * dropped.
     */
    public void checkToReward(final Activity activity, final int position, final AvdRewardCallBack callback){
        Log.d(TAG, "checkToReward: ");
        getRewardAd(activity, position, new AvdRewardCallBack() {

            @Override
            public void onComplete() {
                LogUtil.c(TAG,"onComplete: ");
                statistic(position, 9);
                if (callback != null){
                    callback.onComplete();
                }
            }

            @Override
            public void onAdclick(Avds_TongjiData avds_tongjiData) {

            }

            @Override
            public void onError(String s, int i) {
                if (callback != null){
                    callback.onError(s, i);
                }
            }

            @Override
            public void onError(Avds_TongjiData tongjiData, String s, int i) {
                if (callback != null){
                    callback.onError(tongjiData, s, i);
                }
            }

            @Override
            public void onAdClose() {
                LogUtil.c(TAG,"onAdClose: ");
                statistic(position, 9);
                if (callback != null){
                    callback.onAdClose();
                }
            }

            @Override
            public void onAdShow() {
                LogUtil.c(TAG,"onAdShow: ");
                statistic(position, 8);
            }

            @Override
            public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData avds_tongjiData) {
                LogUtil.c(TAG,"onAdLoaded: ");
                statistic(position, 7);
            }
        });

        // Records the request count (6) after the request starts, the same as the other overload,
        // but without calling onShow.
        statistic(position, 6);
    }

    public void getRewardAd(Activity activity, int position, AvdRewardCallBack listener) {
        Log.d(TAG, "getRewardAd: ");
        // Platform number 17 is the default. UI_FLAG_ICON reads a stored setting that falls back
        // to 17, and any other position switches to 31 when y.d() returns true.
        int rewardPlatform = 17;
        try {
            if(position == UI_FLAG_ICON){
                rewardPlatform = getRewardPlatform(position, rewardPlatform);
            }else {
                if (y.d()) {
                    rewardPlatform = 31;
                }
            }
            Log.d(TAG, "getRewardAd: rewardPlatform = " + rewardPlatform);
            AvdsFactory adsFactory = InitFactory.initAdFactory(activity,
                    rewardPlatform);
            Log.d(TAG, "getRewardAd: adsFactory = " + adsFactory);
            // When no factory is built, the callback receives no call on this path.
            if (adsFactory != null){
                // The object from getAD(8) is cast to RewardAvd; a failed cast, or a null result
                // used below, lands in the catch block.
                RewardAvd awardAd = (RewardAvd) adsFactory.getAD(8);
                Log.d(TAG, "getRewardAd: awardAd = " + awardAd);
                // positionId is 2 for UI_FLAG_ICON and 1 otherwise. It goes to statisticRewardAvd
                // as a string and is parsed back there as the reported position.
                int positionId = uiFlagToPosition(position);
                awardAd.applyReward(activity,
                        new RewardAvd.Prams().setPositionId(positionId), statisticRewardAvd(activity, String.valueOf(positionId), listener));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                // Any failure is reported as a close. In checkToReward that close has no prior
                // completion, so it becomes onFail.
                listener.onAdClose();
            }
        }
    }

    /**
     * @param type 平台类型 "1" 或 "2"，其他值直接返回
     * @param position 广告位id
     * @param adRewardCallBack
     */
    public static void getRewardAdForCampaign(Context context, String type, String position, AvdRewardCallBack adRewardCallBack) {
        // type "1" selects platform 31 and "2" selects 17. Any other value returns without calling
        // the callback.
        int adSource;
        switch (type){
            case "1":{
                adSource = 31;
                break;
            } case "2":{
                adSource = 17;
                break;
            } default:{
                return;
            }
        }

        //缓存激励广告id，方便后续使用
        try {
            // The cache is one JSON object stored under "id_reward", with one sub-object per
            // position string.
            SharedPreferences spfs = context.getSharedPreferences("baidu", Context.MODE_PRIVATE);
            String idReward = spfs.getString("id_reward", "");
            LogUtil.c( TAG,"getRewardAdForCampaign: idReward = " + idReward);
            JSONObject allIdObject = new JSONObject();
            // Nothing cached yet ("") leaves the map empty.
            if (!TextUtils.isEmpty(idReward)) {
                allIdObject = new JSONObject(idReward);
            }

            // Null when the cache has no entry for this position.
            JSONObject openAdId = allIdObject.optJSONObject(position);
            LogUtil.c(TAG,"positionJson = " + openAdId + ", " + position);

            // A mapping returned by NonStandardAvdStrategy replaces the cached entry for this
            // position and is written back to the cache.
            String json = NonStandardAvdStrategy.checkNonSRewardAdIdMap(position);
            if (json!=null&&!TextUtils.isEmpty(json)) {
                openAdId = new JSONObject(json);
                allIdObject.put(position,openAdId
                );
                spfs.edit().putString("id_reward", allIdObject.toString()).apply();
            }

            //confirm position id validity
            if (openAdId == null) {
                // Neither the cache nor the strategy gave an id, so the request stops with error
                // code -1.
                adRewardCallBack.onError("ad id error", -1);
                return;
            }
        } catch (JSONException e) {
            // Malformed JSON from either source is only logged. The request then continues without
            // the id check above.
            e.printStackTrace();
        }
        // The context must be an Activity: every applyReward call below casts it.
        AvdsFactory adsFactory = InitFactory.initAdFactory(context, adSource);

        LogUtil.c(TAG,"getRewardAd: adsFactory = " + adsFactory+ "rewardPlatform = " + adSource);
        if (adsFactory == null) {
            adRewardCallBack.onError("init error", -1);
            return;
        }

        RewardAvd rewardAvd = (RewardAvd) adsFactory.getAD(8);
        // Platform 31 first tries the map-based request with the statistics wrapper and then shows
        // it. If that throws, it retries with the Prams request and the raw callback, so the retry
        // reports no onAdHandle statistics.
        if(adSource == 31){
            try {
                Map<String, Object> um = new HashMap<>();
                um.put("pos",position);
                rewardAvd.applyReward(( Activity)context, statisticRewardAvd(context, position, adRewardCallBack), um);
                rewardAvd.showReward();
            } catch (Exception e) {
                Log.d(TAG, "getRewardAdForCampaign: e="+e.getMessage());
                rewardAvd.applyReward(( Activity)context, new RewardAvd.Prams().setPositionId(position), adRewardCallBack);
            }
        }else {
            // Platform 17 is given the raw callback, so its actions are not routed through
            // statisticRewardAvd.
            rewardAvd.applyReward(( Activity)context, new RewardAvd.Prams().setPositionId(position), adRewardCallBack);
        }

    }

    /**
     * 方便统计使用
     * @param context
     * @param positionId
     * @param callback
     * @return
     */
    private static AvdRewardCallBack statisticRewardAvd(Context context, String positionId, AvdRewardCallBack callback){
        // Builds a callback that converts numeric onAdHandle actions into AvdRewardCallBack calls
        // and reports every action except the two closing ones.
        return new AvdRewardCallBack() {
            @Override
            public void onAdHandle(int action, Map<String, Object> map) {
                int adPlat = 0;
                try {
                    // A missing or non-numeric "adPlat" makes the parse fail, so adPlat stays 0.
                    adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));//广告类型
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing "adId" becomes the text "null".
                String adId = String.valueOf(map.get("adId"));//广告id
                o extra = o.a().b().
                        a("apkVer",Integer.valueOf(com.galtenor.kxqp.util.a.a.getApkVersion(context))).
                        a("adId",adId).
                        a("action",Integer.valueOf(action));
                // Falls back to UI_FLAG_ICON (7) when positionId is not an integer. getRewardAd
                // passes "1" or "2", which parse to 1 or 2; a campaign position string that is not
                // numeric is reported as 7.
                int position = UI_FLAG_ICON;
                try {
                    position = Integer.parseInt(positionId);
                } catch (Exception e) {
                }
                // Built for every action, but sent only when end stays false.
                r tjData = r.a().b().a(180).b(adPlat).c(position);
                Log.d(TAG, "onAdHandle: action=" + action + ", adPlat=" + adPlat + ", adId=" + adId + ", " + positionId);
                String actionStr = null;
                boolean end = false;
                // Mapping: 1001 calls onAdLoaded(null, null), 1002 calls onError, 1005 calls
                // onAdclick(null), 1007 calls onAdClose and 1008 calls onComplete. Codes 1000,
                // 1004 and 1006 are only logged and reported, and an unknown code leaves actionStr
                // null.
                switch (action){
                    case 1000:
                        actionStr = "请求广告";
                        break;
                    case 1001:
                        actionStr = "请求成功";
                        if (callback != null){
                            //requestSuccess
                            callback.onAdLoaded(null, null);
                        }
                        break;
                    case 1002:
                        actionStr = "请求失败";
                        int code = -1;
                        Object codeObj = map.get("errorCode");
                        String errorMsg = String.valueOf(map.get("errorMsg"));
                        if (codeObj != null){
                            // A present "errorCode" must be an Integer. Any other type throws
                            // ClassCastException out of onAdHandle before onError is called.
                            code = ((Integer) codeObj).intValue();
                        }
                        if (callback != null){
                            callback.onError(errorMsg, code);
                        }
                        break;
                    case 1004:
                        actionStr = "展示";//展示
                        break;
                    case 1005:
                        actionStr = "点击";//点击
                        if (callback != null){
                            callback.onAdclick(null);
                        }
                        break;
                    //结束节点
                    case 1007://关闭广告
                        actionStr = "关闭广告";
                        end = true;
                        if (callback != null){
                            callback.onAdClose();
                        }
                        break;
                    case 1008://广告播放完成
                        actionStr = "广告播放完成";
                        end = true;
                        if (callback != null){
                            callback.onComplete();
                        }
                        break;
                    case 1006://获得奖励
                        actionStr = "获得奖励";
                        break;
                }

                Log.d(TAG, "onAdHandle: " + actionStr + "_" + "action=" + action + ", adPlat=" + adPlat + ", adId=" + adId);
                // Close (1007) and completion (1008) are not reported here. Every other code,
                // unknown ones included, is sent.
                if (!end){
                    if (tjData != null){
                        tjData.a(extra.c());
                        tjData.a(context.getApplicationContext());
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        };
    }

    public void tryFree(final Activity activity, final RewardListener listener) {
        // Same as the three-argument form with showTip false.
        tryFree(activity, false, listener);
    }

    public void tryFree(final Activity activity, final boolean showTip, final RewardListener listener) {
        sst05mc41gfko.a().a(activity,
            new ghn74wd92cjvg.b() {
                @Override
                public void onResult(int status) {
                    Log.d(TAG, "status = " + status);
                    //有网络才可以请求广告
                    if (status == 3){
                        if (listener != null){
                            listener.onFail();
                        }
                        if (isShowToast){
                            lny50il89qqpv.a(activity, activity.getString(R.string.network_error));
                        }
                    }else {
                        // This result decides between the reward branch and the second trial
                        // toast. When true, GameUtil.u runs first, and y.F(activity) then picks
                        // which success toast is shown.
                        boolean freePay = elq86jm20owgc.a(activity, true);
                        Log.d(TAG, "freePay = " + freePay);
                        if (freePay) {
                            GameUtil.u(activity);
                            if (isShowToast) {
                                if (y.F(activity)) {
                                    lny50il89qqpv.a(activity, activity.getString(R.string.get_vip_success));
                                } else {
                                    lny50il89qqpv.a(activity, activity.getString(R.string.free_trial_reward_toast), showTip);
                                }
                            }
                        } else {
                            if (isShowToast) {
                                lny50il89qqpv.a(activity, activity.getString(R.string.free_trial_toast_2), showTip);
                            }
                        }

                        if (listener != null) {
                            // On any status other than 3, onFreeTrial is called first and then
                            // onResult with the freePay value, whether it is true or false.
                            listener.onFreeTrial();
                            listener.onResult(freePay);
                        }
                    }
                }
            });
    }

    /**
     * Set by each of the three buttons before they dismiss the dialog, so onDismiss can tell a
     * choice from a cancel. It is one shared field, reset at each showBottomDialog call, so
     * opening a second dialog resets it for the first.
     */
    private boolean mSureFlag;
    public void showBottomDialog(final Activity activity, final int position, final RewardListener listener){
        // Records action 11 on entry and action 12 once the dialog is shown.
        statistic(position, 11);
        final Dialog dialog = new Dialog(activity, R.style.pop_custom_dialog_theme);
        View view = LayoutInflater.from(activity).inflate(com.px.R.style.Base_Widget_AppCompat_Light_ActionBar_Solid, null);
        dialog.setContentView(view);
        final TextView tvOpenVip = (TextView) view.findViewById(R.id.tv_open_vip);
        final TextView tvOpenNoAdVip = (TextView) view.findViewById(R.id.tv_open_no_ad_vip);
        View llOpenAd = view.findViewById(R.id.ll_open_ad);

        String titleMonth = activity.getString(R.string.pay_month_vip);
        String tipMonth = activity.getString(R.string.month_vip_notice);
        String titleNoAd = activity.getString(R.string.pay_no_ad_vip);
        String tipNoAd = activity.getString(R.string.no_ad_vip_notice);

        // The title keeps full size and the tip shrinks to 0.75. Example: with a title of 5
        // characters and a tip of 10, the span covers characters 5 to 15.
        SpannableString ssMonth = new SpannableString(titleMonth + tipMonth);
        RelativeSizeSpan span = new RelativeSizeSpan(0.75f);
        ssMonth.setSpan(span, titleMonth.length(), ssMonth.length()
                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvOpenVip.setText(ssMonth);

        SpannableString ssNoAd = new SpannableString(titleNoAd + tipNoAd);
        ssNoAd.setSpan(span, titleNoAd.length(), ssNoAd.length()
                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvOpenNoAdVip.setText(ssNoAd);

        final ImageView ivRedPkg = (ImageView) view.findViewById(R.id.iv_red_gift);
        // The image's drawable must be an AnimationDrawable, otherwise this cast throws.
        final AnimationDrawable animationDrawable = (AnimationDrawable) ivRedPkg.getDrawable();

        Intent intent = new Intent();
        // Both VIP buttons open this same intent; only the recorded action differs (13 or 14).
        if (y.F(activity)) {
            intent.setComponent(new ComponentName(activity, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        }else {
            intent.setClass(activity, uab18cr68muer.class);
        }
        final Intent finalIntent = intent;
        tvOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismissDialog because dismissing fires onDismiss, which must already
                // see the flag as true.
                mSureFlag = true;
                dismissDialog(dialog);
                statistic(position, 13);
                activity.startActivity(finalIntent);
                statisticPayPath(activity, position);
            }
        });
        tvOpenNoAdVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSureFlag = true;
                dismissDialog(dialog);
                statistic(position, 14);
                activity.startActivity(finalIntent);
                statisticPayPath(activity, position);
            }
        });
        llOpenAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSureFlag = true;
                dismissDialog(dialog);
                statistic(position, 15);
                // The watch-ad choice re-enters checkToFreeTrial with the same position and
                // listener.
                checkToFreeTrial(activity, position, listener);
            }
        });
        mSureFlag = false;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!mSureFlag) {
                    // Only a dismiss without any button press counts as a cancel (16).
                    statistic(position, 16);
                }
                if (animationDrawable != null && animationDrawable.isRunning()){
                    animationDrawable.stop();
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent background with full width, content height and bottom gravity, so the
            // dialog shows as a bottom sheet.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        showDialog(dialog);
        statistic(position, 12);
        // Started after the dialog is shown. After 1200 ms the animation stops and, if the dialog
        // is still open, a static image replaces it.
        animationDrawable.start();
        ivRedPkg.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animationDrawable != null && animationDrawable.isRunning()){
                    animationDrawable.stop();
                }
                if (dialog.isShowing()) {
                    ivRedPkg.setImageResource(R.drawable.red_pkg);
                }
            }
        }, 1200);
    }

    /**
     * Only UI_FLAG_STREAM, UI_FLAG_BANNER and UI_FLAG_SETTING report here, with codes 8, 7 and 17.
     * Every other position reports nothing.
     */
    private void statisticPayPath(Context context, int position){
        if (position == UI_FLAG_STREAM){
            gbc10vy52bjwj.a().a(context, 8);
            r.a().b()
                    .b(64000)
                    .c(8)
                    .d()
                    .a(context);
        }
        if (position == UI_FLAG_BANNER){
            gbc10vy52bjwj.a().a(context, 7);
            r.a().b()
                    .b(64000)
                    .c(7)
                    .d()
                    .a(context);
        }
        if (position == UI_FLAG_SETTING){
            gbc10vy52bjwj.a().a(context, 17);
            r.a().b()
                    .b(64000)
                    .c(17)
                    .d()
                    .a(context);
        }
    }

    public void showDialog(final Dialog dialog) {
        try {
            // Shows the dialog only if it is not already showing; any exception from show is
            // logged and swallowed.
            if (dialog != null && dialog.isShowing() == false) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog(final Dialog dialog) {
        try {
            // Dismisses only a showing dialog and swallows exceptions, the same way as showDialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkNeedShowRewardAd(){
        // True only when all three checks agree; checkNeedStatistic repeats this test.
        return dch04bn28oqug.a().g(mContext)
                && (!elq86jm20owgc.j(mContext))
                && (!kvx26lc52moqc.c(mContext, true));
    }

    public boolean checkNeedStatistic(int position){
        // && binds tighter than ||, so UI_FLAG_ICON is always counted whatever the three checks
        // return.
        return dch04bn28oqug.a().g(mContext)
                && (!elq86jm20owgc.j(mContext))
                && (!kvx26lc52moqc.c(mContext, true))
                || position == UI_FLAG_ICON;
    }

    public void statistic(int position, int action){
        // Sends through .b(mContext) and only when checkNeedStatistic allows. statisticForNewUser
        // instead sends through .a(mContext) when the first check is false.
        if (checkNeedStatistic(position)){
            r.a()
                    .b()
                    .c(getDescription(position, action))
                    .b(86000)
                    .c(position)
                    .d(action)
                    .c()
                    .b(mContext);
        }
    }

    public void statisticForNewUser(int position, int action){
        if (!dch04bn28oqug.a().g(mContext)){
            r.a()
                    .b()
                    .c(getDescription(position, action))
                    .b(86000)
                    .c(position)
                    .d(action)
                    .c()
                    .a(mContext);
        }
    }

    public String getDescription(int position, int action){
        // The label is the position part followed by the action part, and an unmatched value adds
        // nothing. Example: position 5 with action 8 gives "信息流关闭广告广告播放数".
        String description = "";
        switch (position){
            case UI_FLAG_PAY:
                description += "支付界面";
                break;
            case UI_FLAG_ADD:
                description += "添加界面";
                break;
            case UI_FLAG_ALI_WEB:
                description += "红包签到";
                break;
            case UI_FLAG_BANNER:
                description += "banner关闭广告";
                break;
            case UI_FLAG_STREAM:
                description += "信息流关闭广告";
                break;
            case UI_FLAG_SETTING:
                description += "设置关闭广告";
                break;
            case UI_FLAG_ICON:
                description += "icon位";
                break;
        }

        switch (action){
            case 1:
                description += "试用按钮展示数";
                break;
            case 2:
                description += "试用按钮点击次数";
                break;
            case 3:
                description += "试用弹框展示数";
                break;
            case 4:
                description += "试用弹框领取按钮点击数";
                break;
            case 5:
                description += "试用弹框取消数";
                break;
            case 6:
                description += "广告请求数";
                break;
            case 7:
                description += "广告请求成功数";
                break;
            case 8:
                description += "广告播放数";
                break;
            case 9:
                description += "广告播放完成数";
                break;
            case 10:
                description += "签到按钮点击数";
                break;
            case 11:
                description += "关闭广告按钮点击数";
                break;
            case 12:
                description += "ActionBar展示数";
                break;
            case 13:
                description += "ActionBar '开通11元会员'按钮的点击数";
                break;
            case 14:
                description += "ActionBar '开通8.8去广告'按钮的点击数";
                break;
            case 15:
                description += "ActionBar '观看视频领取权益'按钮点击数";
                break;
            case 16:
                description += "ActionBar 取消数";
                break;
            case 17:
                description += "签到按钮点击数(新用户)";
                break;
        }
        return description;
    }

    /**
     * 右按钮统计
     * @param flag
     */
    public void statisticRight(boolean flag){
        // Records action 11 by default, or 12 when flag is true, under code 82000.
        int action = 11;
        String description = "(限时购买 免费试用) 免费试用点击";
        if (flag){
            action = 12;
            description = "(限时购买 看视频,送会员) 看视频,送会员点击";
        }
        r.a().b()
                .c(description)
                .b(82000)
                .c(action)
                .c()
                .a(mContext);
    }

    public void statisticLeft(boolean flagRight, boolean flagStream){
        int action;
        String description;
        // flagRight takes precedence over flagStream, giving action 10, 9 or 8.
        if (flagRight){
            action = 10;
            description = "(限时购买) 限时购买点击";
        }else if (flagStream){
            action = 9;
            description = "(限时购买 看视频,送会员) 限时购买点击";
        }else {
            action = 8;
            description = "(限时购买 免费试用) 限时购买点击";
        }
        r.a().b()
                .c(description)
                .b(82000)
                .c(action)
                .c()
                .a(mContext);
    }

    public void statisticShow(boolean flagRight, boolean flagStream){
        int action;
        String description;
        // Same precedence as statisticLeft, giving action 7, 6 or 5.
        if (flagRight){
            action = 7;
            description = "(限时购买) 展示";
        }else if (flagStream){
            action = 6;
            description = "(限时购买 看视频,送会员) 展示";
        }else {
            action = 5;
            description = "(限时购买 免费试用) 展示";
        }
        r.a().b()
                .c(description)
                .b(82000)
                .c(action)
                .c()
                .a(mContext);
    }

    public void statisticPay(boolean privilegePay, boolean premiumPay){
        int adType;
        // privilegePay takes precedence over premiumPay, giving 25, 24 or 23. The type is stored
        // through gbc10vy52bjwj before its description is read back.
        if (privilegePay){
            adType = 25;
        }else if (premiumPay){
            adType = 24;
        }else {
            adType = 23;
        }
        gbc10vy52bjwj.a().a(mContext, adType);
        String description = gbc10vy52bjwj.a().f(mContext);
        r.a().b()
                .c(description)
                .b(64000)
                .c(adType)
                .d()
                .a(mContext);
    }

    public void statisticPayShow(boolean privilegePay, boolean premiumPay){
        int adType;
        if (privilegePay){
            adType = 25;
        }else if (premiumPay){
            adType = 24;
        }else {
            adType = 23;
        }
        // Same choice and order as statisticPay, but the chain ends with .c() instead of .d().
        gbc10vy52bjwj.a().a(mContext, adType);
        String description = gbc10vy52bjwj.a().f(mContext);
        r.a().b()
                .c(description)
                .b(64000)
                .c(adType)
                .c()
                .a(mContext);
    }

    public static class Extras{

    }

    /**
     * Every callback is a no-op by default, so callers override only what they need.
     */
    public static class RewardListener{

        /**
         * Called by tryFree with the trial result after onFreeTrial.
         */
        public void onResult(boolean free) {

        }

        /**
         * 开始试用前的提醒展示过程
         */
        public void onShow() {

        }

        /**
         * 获得奖励成功，正式试用前调用
         */
        public void onReward() {

        }

        /**
         * 奖励失败，无法进行试用
         */
        public void onFail() {

        }

        /**
         * 进入试用，开始试用前调用
         */
        public void onProceed(){

        }

        /**
         * Called by tryFree and by the UI_FLAG_ALI_WEB branch. The boolean overload below is not
         * called anywhere in this class.
         */
        public void onFreeTrial(){

        }

        public void onFreeTrial(boolean free){

        }

    }

    public int getRewardPlatform(int type, int defaultValue){
        // Reads "reward_setting" under the key "reward_" plus the mapped position; UI_FLAG_ICON
        // reads "reward_2".
        int platform = m.b(mContext, "reward_setting", "reward_"
                + uiFlagToPosition(type), defaultValue);
        return platform;
    }

    public int uiFlagToPosition(int uiFlag){
        // Maps UI_FLAG_ICON to 2 and every other flag to 1; for example, UI_FLAG_PAY gives 1.
        int position = 1;
        if (uiFlag == UI_FLAG_ICON){
            position = Integer.valueOf("2");
        }else {
            position = Integer.valueOf("1");
        }
        return position;
    }
}
