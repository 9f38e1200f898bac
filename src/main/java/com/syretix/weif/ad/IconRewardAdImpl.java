/*
 * Shows the home icon reward dialog to non-VIP users in one of two layouts, chosen by whether a
 * no-ad reward is already held, and handles the free-trial requests that follow. getInstance
 * returns one shared instance; showRewardDialog picks the type and showRewardDialogOfType builds
 * the dialog, wires reward, learn-more and close clicks, and reports show, dismiss and click
 * events. The dialog field and learnMoreClicked flag are shared state: dismissIfVip reads them
 * after the user returns from the learn-more screen, closing the dialog once VIP or no-ad VIP
 * status is present.
 */
package com.syretix.weif.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.util.DialogHelper;
import com.syretix.weif.R;
import com.syretix.weif.free.FTI;
import com.syretix.weif.ad.interstitial.VipLearnMoreActivity;
import com.syretix.weif.ui.MainActivity;
import com.syretix.weif.ui.MainFragment;
import com.syretix.weif.util.LogUtil;

/**
 * 首页图标奖励弹窗
 */
public class IconRewardAdImpl extends RewardAdBase {
    /**
     * Created lazily under the class lock in getInstance and kept for the process lifetime.
     */
    private static IconRewardAdImpl INSTANCE;

    public static synchronized IconRewardAdImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IconRewardAdImpl();
        }
        return INSTANCE;
    }

    protected IconRewardAdImpl() {
    }

    @Override
    protected void showRewardDialog(Activity activity) {
        // VIP users get no dialog at all.
        boolean isVip = PrivateModeHelper.isVip(activity);
        if (isVip) {
            return;
        }
        LogUtil.debug("IconRewardAdIml", "showRewardDialog: vip = " + isVip);
        boolean o = PrivateModeHelper.hasNoAdReward(activity);
        // Type 3 when a no-ad reward is held, otherwise type 1; rewardToNoAdFreeTrial also reopens
        // the dialog with type 3.
        int type = o ? 3 : 1;
        showRewardDialogOfType(activity, type);
    }

    protected void showRewardDialogOfType(final Activity activity, int type) {
        LogUtil.debug("IconRewardAdIml", "showRewardDialog: type = " + type);
        // The new dialog replaces the field's earlier reference; onDismiss sets the field back to
        // null.
        dialog = new Dialog(activity, R.style.pop_custom_dialog_theme);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.lx0, null);
        dialog.setContentView(contentView);

        // 免广的链条样式
        View topNotice = contentView.findViewById(R.id.tv_no_ad_top_notice);
        View noAdBottomNotice = contentView.findViewById(R.id.ll_no_ad_bottom_notice);
        View vipBottomNotice = contentView.findViewById(R.id.ll_vip_bottom_notice);
        TextView lockNoAd = contentView.findViewById(R.id.tv_no_ad_bottom_notice_lock);
        TextView lockVip = contentView.findViewById(R.id.tv_vip_bottom_notice_lock);
        ImageView boxNoAd = contentView.findViewById(R.id.iv_box_no_ad);
        ImageView boxVip = contentView.findViewById(R.id.iv_box_vip);

        // One-element array so the click listeners can set it and the dismiss listener can read
        // it; a reward click suppresses event 19 on dismissal.
        final boolean[] rewardClick = new boolean[]{false};
        // Type 1 offers the no-ad reward from its box and bottom notice; any other type hides
        // those entries, marks the no-ad reward as already opened and offers the VIP reward
        // instead.
        if (type == 1) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFastClick()) return;
                    rewardClick[0] = true;
                    dismissDialog(dialog);
                    // Event 20 is reported for the no-ad reward click and 24 for the VIP one.
                    reportEvent((Context) activity, 20);
                    startNoAdReward(activity);
                }
            };
            boxNoAd.setOnClickListener(onClickListener);
            noAdBottomNotice.setOnClickListener(onClickListener);
        } else {
            topNotice.setVisibility(View.GONE);
            noAdBottomNotice.setVisibility(View.GONE);
            lockNoAd.setVisibility(View.VISIBLE);
            lockNoAd.setText(R.string.reward_has_open);
            boxNoAd.setImageResource(R.drawable.ym0);

            lockVip.setVisibility(View.GONE);
            vipBottomNotice.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFastClick()) return;
                    rewardClick[0] = true;
                    dismissDialog(dialog);
                    reportEvent((Context) activity, 24);
                    startVipReward(activity);
                }
            };
            boxVip.setOnClickListener(onClickListener);
            vipBottomNotice.setOnClickListener(onClickListener);
        }
        final TextView tvLearnMore = contentView.findViewById(R.id.tv_learn_more);
        tvLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                reportDialogEvent(activity, type, 21);
                activity.startActivity(new Intent(activity, VipLearnMoreActivity.class));
                // Lets dismissIfVip, when called later, recheck VIP status once.
                learnMoreClicked = true;
            }
        });

        View close = contentView.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses; onDismiss then reports 19 because no reward was clicked.
                dismissDialog(dialog);
            }
        });

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent background with full width and wrapped height lets the layout's
                // own shape show, centered on screen.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!rewardClick[0]) {
                        reportDialogEvent(activity, type, 19);
                    }
                    IconRewardAdImpl.this.dialog = null;
                }
            });
            showDialog(dialog);
            // Event 18 is reported after the dialog is shown, with the dialog type.
            reportDialogEvent(activity, type, 18);
        }
    }

    @Override
    protected void rewardToNoAdFreeTrial(final Activity activity) {
        LogUtil.debug("IconRewardAdIml", "rewardToNoAdFreeTrial: ");
        // On success, refreshes the main fragment's VIP state when called from MainActivity, then
        // reopens the dialog as type 3 so it shows the VIP offer.
        FTI.getInstance().requestNoAdFreeTrial(activity, new DialogHelper.Callback() {
            @Override
            public void onResult(boolean result) {
                if (result && activity != null) {
                    Activity activityTest = activity;
                    if (activityTest instanceof MainActivity) {
                        MainFragment f = ((MainActivity) activityTest).getMainFragment();
                        LogUtil.debug("IconRewardAdIml", "fragment = " + f);
                        if (f != null && f instanceof MainFragment) {
                            ((MainFragment) f).refreshVipState();
                        }
                    }
                    showRewardDialogOfType(activity, 3);
                }
            }
        });
    }

    @Override
    protected void rewardToFreeTrial(final Activity activity) {
        LogUtil.debug("IconRewardAdIml", "rewardToNoAdFreeTrial: ");
        FTI.getInstance().requestFreeTrial(activity, new FreeTrialHelper.Callback() {
            @Override
            public void onNetworkError() {
                ToastUtil.showToast(activity, R.string.network_error);
            }

            @Override
            public void onResult(boolean outOfTime, boolean bindPhone) {
                if (bindPhone) {
                    ToastUtil.showText(activity, activity.getString(R.string.free_trial_reward_toast));
                    refreshMainFragment(activity);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void dismissIfVip(Context context) {
        // The flag is cleared first, so each learn-more click allows one check; the dialog closes
        // only if it is showing and the user is now VIP or real no-ad VIP.
        if (learnMoreClicked) {
            learnMoreClicked = false;
            if (dialog != null && dialog.isShowing()) {
                boolean o = PrivateModeHelper.isVip(context);
                boolean ts = PrivateModeHelper.isRealNoAdVip(context, false);
                LogUtil.debug("IconRewardAdIml", "checkVipToDismissDialog: vip = " + o + " ralNoAdVIP = " + ts);
                if (o || ts) {
                    dismissDialog(dialog);
                    refreshMainFragment(context);
                }
            }
        }
    }

    private void refreshMainFragment(Context context) {
        // Has no effect unless the context is a MainActivity that has a main fragment.
        if (context != null && context instanceof MainActivity) {
            MainFragment f = ((MainActivity) context).getMainFragment();
            LogUtil.debug("IconRewardAdIml", "fragment = " + f);
            if (f != null && f instanceof MainFragment) {
                f.refreshVipState();
            }
        }
    }

    /**
     * The dialog currently shown, or null after dismissal.
     */
    private Dialog dialog;
    /**
     * Set by a learn-more click and cleared by dismissIfVip.
     */
    private boolean learnMoreClicked;
}
