/*
 * Builds and shows a VIP-rights upsell dialog, either after posting an encrypted request for its
 * texts or straight from a given response, and reports exposure, clicks and trial phases to
 * statistics. loadVipRightsDialog shows a loading indicator and calls requestVipRights. On success
 * or failure it passes the response, or an empty string, to bindVipRightsDialog, which picks a
 * button layout from free availability, login state and entry point, wires the click, key and
 * dismiss handlers, and shows the dialog. The static discountInfo is shared state:
 * requestVipRights clears it, a successful multi-open response may set it, getDiscountPrice and
 * the statistics branches read it, and a back press or clearDiscount clears it. One static
 * countDownTimer drives the multi-open deadline text and is cancelled when a dialog is dismissed.
 */
package com.syretix.weif.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ai.model.PangolinDiscountBean;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.model.DiscountInfo;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.network.url.UrlBuilder;
import com.galtenor.kxqp.pay.PayHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ParamBuilder;
import com.syretix.weif.CommonParams;
import com.syretix.weif.DownloadLauncher;
import com.syretix.weif.R;
import com.syretix.weif.ad.LoadingDialog;
import com.syretix.weif.ad.LoginActivity;
import com.syretix.weif.ad.AccountSpUtil;
import com.syretix.weif.ads.PayStatisticManager;
import com.syretix.weif.ad.TimeFormatter;
import com.syretix.weif.common.SpM;
import com.syretix.weif.free.FSU;
import com.syretix.weif.net.UrlHelper;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.util.enc.AES;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only loadVipRightsDialog needs an instance, because it uses the shared loading dialog; every
 * other member is static and works without the singleton.
 */
public class VipRightsDialogUtil {
    private static final String TAG = "VipRightsDialogUtil";
    private static VipRightsDialogUtil instance;
    /**
     * 加载dialog用的
     */
    private final LoadingDialog loadingHelper = LoadingDialog.getInstance();
    /**
     * 优惠信息
     */
    public static DiscountInfo discountInfo;
    /**
     * Shared by all dialogs: startCountDown overwrites it, and cancelCountDown on dismissal stops
     * whichever timer it holds at that moment.
     */
    private static CountDownTimer countDownTimer;

    /**
     * 获取单例
     *
     * @return {@link VipRightsDialogUtil}
     */
    public static VipRightsDialogUtil getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (null == instance) {
            synchronized (VipRightsDialogUtil.class) {
                if (null == instance) {
                    instance = new VipRightsDialogUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 加载VIP权益弹窗，获取数据后再显示弹窗
     */
    public Dialog loadVipRightsDialog(Context context, String content, String title, String from, VipRightsListener listener) {
        // The loading indicator stays up for the whole request and is dismissed first in both
        // callbacks, before the dialog is bound.
        loadingHelper.show(context);
        loadingHelper.setMessage(R.string.loading);
        // The dialog is returned at once but stays empty and unshown until a callback binds and
        // shows it, so callers get the instance before it has any content.
        final Dialog mDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        requestVipRights(context, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                loadingHelper.dismiss();
                Log.d(TAG, "onSuccess: response=" + response);
                // Phase 1 (shown) is reported only on a successful response; the failure path
                // reports no trial phase.
                reportVipTrialPhase(context, 1, from);
                // The discount is parsed only for the multi-open entry. It is kept only when the
                // response code is 1 and dialogStatus is 1; otherwise discountInfo stays null,
                // because requestVipRights cleared it before sending.
                if (TextUtils.equals(from, "add_multi_open_show_vip_trial_dialog") && !TextUtils.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        ResponseData<DiscountInfo> object = gson.fromJson(response,
                                new TypeToken<ResponseData<DiscountInfo>>() {
                                }.getType());
                        if (object != null && object.code == 1 && object.data != null) {
                            if (object.data.getDialogStatus() == 1) {
                                discountInfo = object.data;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The raw response is passed on unchanged; bindVipRightsDialog parses its own text
                // fields from it, separately from the discount parse above.
                bindVipRightsDialog(context, mDialog, content, title, response, from, listener);
            }

            @Override
            public void onFailed(String error) {
                loadingHelper.dismiss();
                // An empty response makes the dialog fall back to string resources and hide the
                // server description, so the user still gets a working dialog when the request
                // fails.
                bindVipRightsDialog(context, mDialog, content, title, "", from, listener);
                Log.d(TAG, "onFailed: " + error);
            }
        });
        return mDialog;
    }

    /**
     * Binds and shows a dialog from a response the caller already has, or an empty string, with no
     * request and no loading indicator; showFreeTrialSuccess uses it.
     */
    public static void showVipRightsDialog(Context context, String content,
                                           String title, String response, String from, VipRightsListener listener) {
        final Dialog mDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        bindVipRightsDialog(context, mDialog, content, title, response, from, listener);
    }


    /**
     * 显示VIP权益弹窗
     * 解析从接口获取的json数据
     *
     * @param content 弹窗内容
     * @param title   弹窗标题
     */
    private static void bindVipRightsDialog(Context context, Dialog mDialog,
                                            String content, String title, String response, String from, VipRightsListener listener) {
        LogUtil.log(TAG, "showVipRightsDialog: content = " + content + ", title = " + title + ", from = " + from + ", response = " + response);
        String payVipNow = "";
        String description = "";
        String superscriptStr = "";
        // One-element arrays let the lambdas below change these flags. Each bound dialog gets its
        // own set, and the dismiss handler reads them to decide whether a dismissal still needs to
        // report onCancel.
        final boolean[] isClickPayButton = {false};
        final boolean[] isClickFreeButton = {false};
        final boolean[] isClickBackButton = {false};
        mDialog.setContentView(R.layout.st8);
        Window window = mDialog.getWindow();
        if (window != null) {
            // Both dimensions use WRAP_CONTENT and the window is centred, so the layout's own size
            // decides how large the dialog is.
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
        // 解析接口返回的json数据
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject responseObj = new JSONObject(response);
                JSONObject objectData = responseObj.optJSONObject("data");
                if (objectData != null) {
                    payVipNow = objectData.optString("normalTop");
                    description = objectData.optString("normalBottom");
                    superscriptStr = objectData.optString("freeTop");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 初始化控件
        ImageView closeImageView = mDialog.findViewById(R.id.close_dialog);
        // With the close icon hidden, the dialog can close only through its buttons, the back key,
        // or an outside touch in the trial-status-3 case below.
        closeImageView.setVisibility(View.GONE);
        LinearLayout llButton = mDialog.findViewById(R.id.ll_button);
        TextView noFreeLeftButton = mDialog.findViewById(R.id.tv_vip_right_left);
        TextView noFreeRightButton = mDialog.findViewById(R.id.tv_vip_right_right);
        TextView multiOpenSuperscript = mDialog.findViewById(R.id.btn_superscript);
        TextView freeSuperscriptButton = mDialog.findViewById(R.id.btn_superscript_right);
        RelativeLayout onlyPayLayout = mDialog.findViewById(R.id.only_pay_vip_now);
        TextView payVipNowButton = mDialog.findViewById(R.id.pay_vip_now);
        TextView tvDescription = mDialog.findViewById(R.id.vip_order_description);
        TextView titleView = mDialog.findViewById(R.id.vip_rights_title);
        TextView contentView = mDialog.findViewById(R.id.vip_rights_content);
        titleView.setText(title);
        contentView.setText(content);

        // This flag chooses between the paying layouts and the free-trial layout that follow.
        boolean isNoFreeUser = !FSU.getInstance(context).isFreeAvailable();
        int trialStatus = FSU.getInstance(context).getTrialStatus();
        Log.d(TAG, "showVipRightsDialog: trialStatus = " + trialStatus + ", " + from);
        Log.d(TAG, "showVipRightsDialog: noFree = " + isNoFreeUser);

        mDialog.setCanceledOnTouchOutside(false);
        boolean isLogin = AccountSpUtil.getInstance().isLoggedIn(context);
        boolean isMultiOpenFrom = TextUtils.equals("add_multi_open_show_vip_trial_dialog", from);
        // With no free option, a logged-in user sees the single pay layout with its description. A
        // logged-out user sees the two-button row with login on the left and pay on the right. For
        // example, logged out with an empty normalTop, the right button reads time_limit_to_pay.
        if (isNoFreeUser) {
            if (TextUtils.isEmpty(description)) {
                tvDescription.setVisibility(View.GONE);
            } else {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(description);
            }
            // With no server text, the button keeps the visibility it has in the layout and only
            // gets the default string.
            if (TextUtils.isEmpty(payVipNow)) {
                payVipNowButton.setText(R.string.pay_vip_now);
            } else {
                payVipNowButton.setVisibility(View.VISIBLE);
                payVipNowButton.setText(payVipNow);
            }
            llButton.setVisibility(View.GONE);
            multiOpenSuperscript.setVisibility(View.GONE);
            // Login alone decides between the single pay layout and the two-button row; the block
            // below fills the row for logged-out users.
            onlyPayLayout.setVisibility(isLogin ? View.VISIBLE : View.GONE);
            if (!isLogin) {
                llButton.setVisibility(View.VISIBLE);
                freeSuperscriptButton.setVisibility(TextUtils.isEmpty(superscriptStr) ? View.GONE : View.VISIBLE);
                multiOpenSuperscript.setVisibility(View.GONE);
                freeSuperscriptButton.setText(superscriptStr);
                noFreeLeftButton.setText(R.string.user_login_vip);
                noFreeRightButton.setText(TextUtils.isEmpty(payVipNow) ? context.getString(R.string.time_limit_to_pay) : payVipNow);
            }

            // In this branch the left button leads to login, and the pay layout opens the VIP
            // center.
            onlyPayLayout.setOnClickListener(v -> onOnlyPayVipClick(context, mDialog, isClickPayButton, onlyPayLayout, payVipNowButton, tvDescription, llButton, noFreeRightButton, freeSuperscriptButton, title, content, listener, v));
            noFreeLeftButton.setOnClickListener(v -> onLoginButtonClick(onlyPayLayout, payVipNowButton, tvDescription, llButton, noFreeRightButton, freeSuperscriptButton, context, title, content, noFreeLeftButton, isClickFreeButton, mDialog, listener, v));
        } else {
            // With free use available, the two-button row is always shown, and its left button
            // starts the trial unless the case below hides it.
            if (TextUtils.isEmpty(superscriptStr)) {
                freeSuperscriptButton.setVisibility(View.GONE);
            } else {
                freeSuperscriptButton.setVisibility(View.VISIBLE);
                freeSuperscriptButton.setText(superscriptStr);
            }
            llButton.setVisibility(View.VISIBLE);
            onlyPayLayout.setVisibility(View.GONE);
            // Trial status 3 from the icon or pay-more entries hides the left button, turns the
            // right button into an acknowledgement, and lets an outside touch close the dialog. No
            // left-button listener is set in this case.
            if (trialStatus == 3 && (TextUtils.equals("icon_show_vip_trial_dialog", from) || TextUtils.equals("pay_more_show_vip_trial_dialog", from))) {
                noFreeLeftButton.setVisibility(View.GONE);
                noFreeRightButton.setText(R.string.i_got_it);
                mDialog.setCanceledOnTouchOutside(true);
            } else {
                noFreeLeftButton.setOnClickListener(view -> onVipTrialClick(mDialog, onlyPayLayout, payVipNowButton, tvDescription, llButton, noFreeRightButton, freeSuperscriptButton, context, title, content, noFreeLeftButton, listener, isClickFreeButton, view));
            }
        }

        mDialog.setOnDismissListener(dialog -> {
            onDialogDismissed(listener, isClickPayButton, isClickFreeButton, isClickBackButton, noFreeRightButton, dialog);
        });
        mDialog.setOnKeyListener((dialog, keyCode, event) -> onDialogKeyBack(isClickBackButton, dialog, keyCode, event));
        String discountText = "";
        boolean isDiscountAvailable = PayHelper.isDiscountAvailable(context);

        if (isMultiOpenFrom) {
            long dayMillis = DateUtils.DAY_IN_MILLIS;
            // Worked example: DAY_IN_MILLIS is 86,400,000. At 22:00 local time the remainder is
            // 79,200,000, so millisToMidnight is 7,200,000, which is two hours. The raw offset
            // leaves out daylight saving, so the midnight used is standard-time midnight.
            long curRawTime = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
            long millisToMidnight = dayMillis - curRawTime % dayMillis;

            // Logged-in users see the countdown on the multi-open superscript; logged-out users
            // see it on the free superscript, whose visibility was set earlier from freeTop.
            multiOpenSuperscript.setVisibility(isLogin ? View.VISIBLE : View.GONE);
            startCountDown(context, isLogin ? multiOpenSuperscript : freeSuperscriptButton, millisToMidnight);
            PangolinDiscountBean bean = PayHelper.getDiscountBean(context);
            // A locally available discount bean takes precedence. The server discountInfo is used
            // only when it exists and isUse is 0.
            if (isDiscountAvailable && bean != null) {
                discountText = bean.getDiscountText();
            } else if (discountInfo != null && discountInfo.isUse == 0) {
                discountText = discountInfo.getDialogRight();
            }
            // The discount text overrides the server description for logged-in users and the
            // right-button label for logged-out users; an empty text leaves both unchanged.
            if (!TextUtils.isEmpty(discountText)) {
                if (isLogin) {
                    tvDescription.setText(discountText);
                } else {
                    noFreeRightButton.setText(discountText);
                }
            }
        }
        // The right button opens the VIP center in every layout and reports through onCancel with
        // its own label.
        noFreeRightButton.setOnClickListener(v -> {
            onRightButtonClick(context, isClickFreeButton, mDialog, listener, onlyPayLayout, payVipNowButton, tvDescription, llButton, noFreeRightButton, freeSuperscriptButton, title, content, v);
        });
        try {
            // These replace the listeners set earlier, so each also does the earlier one's work:
            // a dismissal that no button or back press made reports onCancel.
            mDialog.setOnDismissListener(dialog -> {
                cancelCountDown(dialog);
                onDialogDismissed(listener, isClickPayButton, isClickFreeButton, isClickBackButton, noFreeRightButton, dialog);
            });
            mDialog.setOnKeyListener((dialog, keyCode, event) -> {
                onDialogKeyBack(isClickBackButton, dialog, keyCode, event);
                return onTrialKeyBack(from, context, listener, dialog, keyCode, event);
            });
            // rightText is computed after every label is set, so the exposure report carries the
            // texts actually shown.
            String rightText = getRightText(onlyPayLayout, payVipNowButton, tvDescription, llButton, noFreeRightButton, freeSuperscriptButton);
            LogUtil.log(TAG, "showVipRightsDialog: left = " + noFreeLeftButton.getText().toString() + ", right = " + noFreeRightButton.getText().toString() + ", rightText = " + rightText);
            // The exposure report and show happen only once per dialog instance, even if binding
            // runs on a dialog that is already showing.
            if (!mDialog.isShowing()) {
                // The context must implement PageNameProvider. Otherwise the cast throws, the
                // catch below absorbs the exception, and the dialog is never shown.
                BiReport.create()
                        .putKey("da_activity", ((PageNameProvider) context).getPageName())
                        .putKey("da_dialog", ((PageNameProvider) context).getPageName() + "-" + title + "[" + content + "]-" + rightText + "-" + "弹窗")
                        .apply("da_dialog_exposure");
                mDialog.show();
            }

            if (TextUtils.equals(from, "add_multi_open_show_vip_trial_dialog")) {
                // The group defaults to "default" when the preference is unset, and it is attached
                // to sub-events 28 and 8.
                String group = SpM.getString(context, "pangolin_intelligent", "pangolin_intelligent_group", "default");
                String groupPairs = ParamBuilder.getInstance().newBuilder().put("group", group).build();
                // Sub-event 28 is sent only to users who still have the free option.
                if (!isNoFreeUser) {
                    PayStatisticManager.getInstance().newEvent()
                            .setEventId(121000)
                            .setSubId(28)
                            .withParam(groupPairs).send(context);
                }
                // Sub-event 31 is sent when the server discount is the one offered, meaning no
                // local discount and an unused discountInfo; every other case sends 8. This
                // mirrors how the discount text was chosen above.
                if (!isDiscountAvailable && discountInfo != null && discountInfo.isUse == 0) {
                    PayStatisticManager.getInstance().newEvent().setEventId(121000)
                            .setSubId(31)
                            .build().send(context);
                } else {
                    PayStatisticManager.getInstance().newEvent().setEventId(121000)
                            .setSubId(8)
                            .withParam(groupPairs).send(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the single pay layout. The pay flag is set before dismissal so the dismiss handler
     * does not report a second onCancel.
     */
    private static void onOnlyPayVipClick(Context context, Dialog mDialog, boolean[] isClickPayButton, RelativeLayout onlyPayLayout, TextView payVipNowButton,
                                          TextView tvDescription, LinearLayout llButton, TextView noFreeRightButton, TextView freeSuperscriptButton,
                                          String title, String content, VipRightsListener listener, View view) {
        // openVipCenter casts the context to Activity, so this handler requires an Activity
        // context.
        openVipCenter(context);
        isClickPayButton[0] = true;
        dismissDialog(mDialog);
        String rightText = getRightText(onlyPayLayout, payVipNowButton, tvDescription, llButton, noFreeRightButton, freeSuperscriptButton);
        LogUtil.log(TAG, "showVipRightsDialog: rightText = " + rightText);
        BiReport.create()
                .clickView(((PageNameProvider) context).getPageName(), ((PageNameProvider) context).getPageName() + "-" + title + "[" + content + "]-" + rightText + "-按钮点击");
        if (listener != null) {
            listener.onCancel(noFreeRightButton.getText().toString());
        }
    }

    /**
     * Handles the left button in the no-free, logged-out layout: it reports the click with the
     * left label, opens the login screen with a slide transition, closes the dialog and calls
     * onConfirm.
     */
    private static void onLoginButtonClick(RelativeLayout onlyPayLayout, TextView payVipNowButton, TextView tvDescription,
                                         LinearLayout llButton, TextView noFreeRightButton, TextView freeSuperscriptButton,
                                         Context context, String title, String content, TextView noFreeLeftButton, boolean[] isClickFreeButton, Dialog mDialog, VipRightsListener listener, View view) {
        String rightText = getRightText(onlyPayLayout, payVipNowButton, tvDescription, llButton, noFreeRightButton, freeSuperscriptButton);
        BiReport.create()
                .clickView(((PageNameProvider) context).getPageName(), ((PageNameProvider) context).getPageName() + "-" + title + "[" + content + "]-" + rightText + "-" + noFreeLeftButton.getText().toString());
        context.startActivity(new Intent(context, LoginActivity.class));
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        // Setting the free flag keeps the dismiss handler from adding an onCancel after this
        // onConfirm.
        isClickFreeButton[0] = true;
        dismissDialog(mDialog);
        if (listener != null) {
            listener.onConfirm(noFreeLeftButton.getText().toString());
        }
    }

    /**
     * Handles the trial button in the free layout: it reports the click with the left label, then
     * calls onConfirm. It starts no activity and leaves the trial itself to the listener.
     */
    private static void onVipTrialClick(Dialog mDialog, RelativeLayout onlyPayLayout, TextView payVipNowButton,
                                        TextView tvDescription, LinearLayout llButton, TextView noFreeRightButton,
                                        TextView freeSuperscriptButton, Context context, String title, String content,
                                        TextView noFreeLeftButton, VipRightsListener listener, boolean[] isClickFreeButton, View view) {
        // 免费试用的点击事件
        dismissDialog(mDialog);
        String rightText = getRightText(onlyPayLayout, payVipNowButton, tvDescription, llButton, noFreeRightButton, freeSuperscriptButton);
        BiReport.create()
                .clickView(((PageNameProvider) context).getPageName(), ((PageNameProvider) context).getPageName() + "-" + title + "[" + content + "]-" + rightText + "-" + noFreeLeftButton.getText().toString());
        if (listener != null) {
            listener.onConfirm(noFreeLeftButton.getText().toString());
        }
        isClickFreeButton[0] = true;
    }

    /**
     * Reports onCancel with the right-button label only when no button or back press has been
     * recorded. It then sets the pay flag so a repeated dismiss callback stays silent.
     */
    private static void onDialogDismissed(VipRightsListener listener, boolean[] isClickPayButton, boolean[] isClickFreeButton, boolean[] isClickBackButton, TextView noFreeRightButton, DialogInterface dialog) {
        if (listener != null && !isClickPayButton[0] && !isClickFreeButton[0] && !isClickBackButton[0]) {
            listener.onCancel(noFreeRightButton.getText().toString());
            isClickPayButton[0] = true;
        }
    }

    /**
     * Returns false so the key still gets its default handling; the back key goes on to close the
     * dialog.
     */
    private static boolean onDialogKeyBack(boolean[] isClickBackButton, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackButton[0] = true;
        }
        return false;
    }

    /**
     * The click is reported and onCancel is called only when a listener is present. The VIP center
     * still opens, and the dialog still closes, without one.
     */
    private static void onRightButtonClick(Context context, boolean[] isClickFreeButton, Dialog mDialog, VipRightsListener listener, RelativeLayout onlyPayLayout, TextView payVipNowButton, TextView tvDescription, LinearLayout llButton, TextView noFreeRightButton, TextView freeSuperscriptButton, String title, String content, View view) {
        openVipCenter(context);
        isClickFreeButton[0] = true;
        dismissDialog(mDialog);
        if (listener != null) {
            String rightText = getRightText(onlyPayLayout, payVipNowButton, tvDescription, llButton, noFreeRightButton, freeSuperscriptButton);
            BiReport.create()
                    .clickView(((PageNameProvider) context).getPageName(), ((PageNameProvider) context).getPageName() + "-" + title + "[" + content + "]-" + rightText + "-按钮点击");
            listener.onCancel(noFreeRightButton.getText().toString());
        }
    }

    /**
     * Stops the shared timer so its ticks no longer write into the closed dialog's views.
     */
    private static void cancelCountDown(DialogInterface dialog) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Acts only on the back key's ACTION_DOWN, so the matching up event does not report or notify
     * twice.
     */
    private static boolean onTrialKeyBack(String from, Context context, VipRightsListener listener, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "onKey: KeyEvent.KEYCODE_BACK");
            // Sub-event 32 is sent only for the multi-open entry when an unused server discount
            // was on offer.
            if (TextUtils.equals(from, "add_multi_open_show_vip_trial_dialog")) {
                if (discountInfo != null && discountInfo.isUse == 0) {
                    PayStatisticManager.getInstance().newEvent().setEventId(121000)
                            .setSubId(32)
                            .build().send(context);
                }
            }
            if (listener != null) {
                listener.onDismiss();
            }
            // Clearing the discount here means getDiscountPrice returns undiscounted prices after
            // the user backs out.
            discountInfo = null;
        }
        // Returning false lets the dialog handle the back key itself and dismiss.
        return false;
    }

    /**
     * 拼接button
     */
    private static String getRightText(RelativeLayout onlyPayLayout, TextView payVipNowButton, TextView vipOrderDescriptionTv,
                                       LinearLayout llButton, TextView rightButton, TextView rightSuperscript) {
        String rightText;
        // With the pay layout visible, the result is the pay button text plus "-" and the
        // description when that is visible: "A" and a visible "B" give "A-B". Otherwise the result
        // is the right-button text when the row is visible, or an empty string.
        if (onlyPayLayout != null && onlyPayLayout.getVisibility() == View.VISIBLE) {
            rightText = payVipNowButton.getText().toString();
            if (vipOrderDescriptionTv != null) {
                if (vipOrderDescriptionTv.getVisibility() == View.VISIBLE) {
                    rightText += "-" + vipOrderDescriptionTv.getText().toString();
                }
            }
        } else {
            if (llButton != null && llButton.getVisibility() == View.VISIBLE) {
                rightText = rightButton.getText().toString();
            } else {
                rightText = "";
            }
        }
        LogUtil.log(TAG, "getRightText: " + rightText);
        return rightText;
    }

    private static void openVipCenter(Context context) {
        Intent intent = new Intent(context, VipPayActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Ticks every 1000 ms and writes at_end_time followed by the whole seconds left: 7,199,600 ms
     * left becomes TimeFormatter.format(7199). onFinish does nothing, so the last tick's text
     * stays.
     */
    private static void startCountDown(Context context, TextView vipOrderDescriptionTv, Long leftDeadline) {
        try {
            countDownTimer =
                    new CountDownTimer(leftDeadline, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            vipOrderDescriptionTv.setText(context.getString(R.string.at_end_time).concat(TimeFormatter.format(millisUntilFinished / 1000)));
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ticket type 1 subtracts the ticket value and type 2 multiplies by it; any other type, or no
     * unused discount, leaves the price as given. Examples: 30 with type 1 and value 5 gives
     * "25.00"; type 2 with value 0.8 gives "24.00"; type 1 with value 40 drops below zero and is
     * clamped to "0.00". Locale.ENGLISH keeps the decimal point a dot.
     */
    public static String getDiscountPrice(float originPrice) {
        Log.d(TAG, "getDiscountPrice: " + discountInfo + ", " + originPrice);
        if (null != discountInfo && discountInfo.isUse == 0) {
            switch (discountInfo.getTicketType()) {
                case 1:
                    originPrice -= discountInfo.getTicketVal();
                    break;
                case 2:
                    originPrice *= discountInfo.getTicketVal();
                    break;
                default:
                    break;
            }
        }
        if (originPrice < 0) {
            originPrice = 0;
        }
        return String.format(Locale.ENGLISH, "%.2f", originPrice);
    }

    public static void clearDiscount() {
        if (discountInfo != null) {
            discountInfo = null;
        }
    }



    /**
     * onCancel receives the right or pay button label, onConfirm receives the left button label,
     * and onDismiss is called on a back-key press.
     */
    public interface VipRightsListener {
        /**
         * 取消
         *
         * @param recommendButton
         */
        void onCancel(String recommendButton);

        /**
         * 确定
         *
         * @param recommendButton
         */
        void onConfirm(String recommendButton);

        /**
         * 关闭弹窗
         */
        void onDismiss();
    }

    /**
     * discountInfo is cleared before sending, so a discount from an earlier response never
     * survives into the new one. The common parameters, with showType 1, are turned into JSON,
     * AES-encrypted, and posted as the body.
     */
    public static void requestVipRights(Context context, OkNetUtil.Callback callback) {
        Map<String, Object> commonParams = CommonParams.getCommonParams(context);
        commonParams.put("showType", 1);
        discountInfo = null;
        String dialogUrl = UrlHelper.build(CommonData.VIP_RIGHTS_DIALOG_URL);
        JSONObject paramsObj = DownloadLauncher.toJsonObject(commonParams);
        String encrypted = AES.encrypt(paramsObj.toString());
        LogUtil.log(TAG, "showVipRightsDialog: " + paramsObj.toString());
        LogUtil.log(TAG, "showVipRightsDialog: " + encrypted + ", dialogUrl=" + dialogUrl);
        OkNetUtil.getInstance().post(dialogUrl, encrypted, callback);
    }

    /**
     * The isShowing check makes repeated calls harmless, and any exception from dismissing is
     * printed and swallowed.
     */
    private static void dismissDialog(Dialog mDialog) {
        try {
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // phase: 1 展示, 2 点击领取, 3 领取成功
    public static int[] getStatisticsKeys(int phase, String from) {
        int priKey1 = 107000;
        int priKey2 = -1;
        switch (from) {
            case "add_multi_open_show_vip_trial_dialog": {
                if (phase == 1) {
                    priKey2 = 7;
                } else if (phase == 2) {
                    priKey2 = 8;
                } else if (phase == 3) {
                    priKey2 = 9;
                }
                break;
            }
            case "icon_show_vip_trial_dialog": {
                if (phase == 1) {
                    priKey2 = 1;
                } else if (phase == 2) {
                    priKey2 = 2;
                } else if (phase == 3) {
                    priKey2 = 3;
                }
                break;
            }
            case "pop_lock_trial_dialog": {
                if (phase == 1) {
                    priKey2 = 13;
                } else if (phase == 2) {
                    priKey2 = 14;
                } else if (phase == 3) {
                    priKey2 = 15;
                }
                break;
            }
            case "pay_more_show_vip_trial_dialog": {
                if (phase == 1) {
                    priKey2 = 4;
                } else if (phase == 2) {
                    priKey2 = 5;
                } else if (phase == 3) {
                    priKey2 = 6;
                }
                break;
            }
            case "my_lock_trial_dialog": {
                if (phase == 1) {
                    priKey2 = 10;
                } else if (phase == 2) {
                    priKey2 = 11;
                } else if (phase == 3) {
                    priKey2 = 12;
                }
                break;
            }
        }

        return new int[]{priKey1, priKey2};
    }
    /**
     * Only three entries have descriptions, so the lock entries get an empty content string even
     * though getStatisticsKeys maps them.
     */
    public static String getTrialDescription(int phase, String from) {
        String description = "";
        switch (from) {
            case "add_multi_open_show_vip_trial_dialog": {
                if (phase == 1) {
                    description = "添加第二个双开应用,展示免费试用会员";
                } else if (phase == 2) {
                    description = "添加第二个双开应用,点击领取";
                } else if (phase == 3) {
                    description = "添加第二个双开应用,领取成功";
                }
                break;
            }
            case "icon_show_vip_trial_dialog": {
                if (phase == 1) {
                    description = "icon位置领取会员,展示icon";
                } else if (phase == 2) {
                    description = "icon位置领取会员,点击领取";
                } else if (phase == 3) {
                    description = "icon位置领取会员,领取成功";
                }
                break;
            }
            case "pay_more_show_vip_trial_dialog": {
                if (phase == 1) {
                    description = "支付页面领取会员,展示免费试用会员";
                } else if (phase == 2) {
                    description = "支付页面领取会员,点击领取";
                } else if (phase == 3) {
                    description = "支付页面领取会员,领取成功";
                }
                break;
            }
        }
        return description;
    }

    /**
     * Reports the click and success phases back to back, then shows the congratulation dialog with
     * an empty response, so its buttons use the fallback resource texts.
     */
    public static void showFreeTrialSuccess(Context context, VipRightsDialogUtil.VipRightsListener listener, String from) {
        VipRightsDialogUtil.reportVipTrialPhase(context, 2, from);
        VipRightsDialogUtil.reportVipTrialPhase(context, 3, from);
        String title = context.getString(R.string.vip_right_title);
        VipRightsDialogUtil.showVipRightsDialog(context, context.getString(R.string.congratulation_for_get_free), title, "", from,
                listener);
    }

    /**
     * The event type is 1 when no free option is left and 0 otherwise. The event is sent only when
     * the entry and phase mapped to a sub id.
     */
    public static void reportVipTrialPhase(Context context, int vipTrialPhase, String from) {
        boolean isNoFree = !FSU.getInstance(context).isFreeAvailable();
        int[] keys = getStatisticsKeys(vipTrialPhase, from);
        int priKey1 = -1;
        int priKey2 = -1;
        if (keys.length == 2) {
            priKey1 = keys[0];
            priKey2 = keys[1];
        }
        Log.d(TAG, "statisticsVipTrialByPhase: priKey1 " + priKey1 + ", priKey2 = " + priKey2 + ", from = " + from);
        if (priKey1 != -1 && priKey2 != -1) {
            PayStatisticManager.getInstance().newEvent()
                    .setContent(getTrialDescription(vipTrialPhase, from))
                    .setEventId(priKey1).setSubId(priKey2)
                    .setType(isNoFree ? 1 : 0)
                    .build().send(context);
        }
    }
    /**
     * Unlike requestVipRights, this sends a plain GET request, with getType 1 and the common
     * parameters in the query string, and no encryption.
     */
    public static void requestTrialConfig(Context context, OkNetUtil.Callback callback) {
        Log.d(TAG, "parseVipTrialFromConfig: ");
        Map<String, Object> commonParams = DownloadLauncher.buildParams(context);
        commonParams.put("getType", 1);
        String dialogUrl = UrlBuilder.build(CommonData.CONFIG_VIP_TRIAL_URL, commonParams);
        Log.d(TAG, "showVipRightsDialog: dialogUrl=" + dialogUrl);
        OkNetUtil.getInstance().get(dialogUrl, callback);
    }

    /**
     * Returns 0 for an empty response, a code other than 1, or invalid JSON. Otherwise it returns
     * data.trial_switch, which is also 0 when data or the key is missing.
     */
    public static int parseTrialSwitch(String response) {
        Log.d(TAG, "parseTrialSwitchFromJson: response = " + response);
        if (TextUtils.isEmpty(response)) {
            return 0;
        }
        JSONObject responseObj;
        int codeInt = 0;
        int trialSwitchInt = 0;
        try {
            responseObj = new JSONObject(response);
            codeInt = responseObj.optInt("code");
            if (codeInt != 1) {
                return 0;
            }
            JSONObject dataObj = responseObj.optJSONObject("data");
            if (dataObj != null) {
                trialSwitchInt = dataObj.optInt("trial_switch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return trialSwitchInt;
    }
}
