/*
 * Runs the "my" page of the app: it shows the signed-in user's avatar, name, VIP state, coupon
 * hint, update badge and unread-message dot, and sends each tapped row to its screen or action.
 * The shared preferences read in onCreate drive every pass of refreshUserState, which runs on each
 * onResume and also starts a coupon request and, when due, a customer-service refresh. The update
 * check fetches version data on a worker thread and hands the result to a main-looper handler,
 * which may show an update dialog and then start a download. Most navigations cast the attached
 * Context to an Activity to apply slide transitions, so the fragment expects to sit in an
 * Activity.
 */
package com.syretix.weif.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.ai.model.PangolinDiscountBean;
import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.ui.MessageSettingActivity;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.pay.PayHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AsyncRunner;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.syretix.weif.AppRepairHelper;
import com.syretix.weif.CommonParams;
import com.syretix.weif.GameUtil;
import com.syretix.weif.MessageManager;
import com.syretix.weif.R;
import com.syretix.weif.ShareActivity;
import com.syretix.weif.ads.interstitial.AvatarUtil;
import com.syretix.weif.ad.interstitial.FreeTrialStore;
import com.syretix.weif.ads.interstitial.SharePrizeActivity;
import com.syretix.weif.ads.interstitial.VipRightsDialogUtil;
import com.syretix.weif.common.SpM;
import com.syretix.weif.free.FSU;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.message.MessageInfo;
import com.syretix.weif.ppp.ali.PU;
import com.syretix.weif.stat.StatTracker;
import com.syretix.weif.ui.MainActivity;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.util.enc.AES;
import com.syretix.weif.vip.VipStatusHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the single click listener for every row wired in initViews. It also supplies the page
 * name that prefixes each BiReport click label.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener, PageNameProvider {
    private static final String TAG = "UserCenterFragment";

    // UI组件
    private ImageView vipIcon;
    private ImageView avatar;
    private TextView userName;
    private TextView vipEntrance;
    private TextView expirationTime;
    private TextView contentDetail;
    private TextView editText;
    private ImageView editBackground;
    private ImageView backButton;
    private ImageView sexIcon;
    private ImageView accountSettingIcon;
    private ImageView updateBadge;
    private ImageView notificationDot;

    // 布局组件
    private View rootView;
    private LinearLayout userInfoLayout;
    private RelativeLayout myVipLayout;
    private RelativeLayout oneKeyRepairLayout;
    private RelativeLayout lockManagerLayout;
    private RelativeLayout myTicketLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout moreSettingsLayout;
    private RelativeLayout taskManagerLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout shareFriendLayout;
    private RelativeLayout sharePrizeLayout;
    private RelativeLayout helpFeedbackLayout;
    private RelativeLayout customerServiceLayout;
    private RelativeLayout notifyManageLayout;
    private RelativeLayout accelerateLayout;
    private FrameLayout notificationCenterLayout;

    // 工具类和管理器
    private Context context;
    private SharedPreferences userPrefs;
    private LoadingDialog loadingDialog;
    private DownloadReceiver downloadReceiver;
    private int enterAnim;
    private int exitAnim;
    private String versionName;
    private String apkUrl;

    // 点击防抖
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted clicks in onClick.
     */
    private static final long DEBOUNCE_INTERVAL = 300L; // 300ms内的点击视为重复点击

    /**
     * Receives update-check results from the worker thread in fetchVersionInfo. It overrides
     * dispatchMessage, so every message first closes the loading dialog and then is handled by
     * what: 0 is a failed request and 1 carries the version bundle.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                // Sent when the request fails, the body is missing or an exception is thrown while
                // fetching or parsing.
                case 0:
                    String content = (String) context.getResources().getText(R.string.network_error_retry);
                    Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                    break;
                // The bundle holds the server's version code under "serverVersionCode", plus the
                // optional "verName", "content" and "size" keys that the update dialog reads.
                case 1:
                    String currentShowText = context.getString(R.string.now_is_new_version);
                    Bundle bundle = msg.getData();
                    String verCode = (String) bundle.get("serverVersionCode");

                    if (!TextUtils.isEmpty(verCode)) {
                        int curVerCode = DownloadCleaner.getInstance(context).getVersionCode();
                        int vc = Integer.parseInt(verCode);

                        // The result is stored as "isNewVersion" so that later calls to
                        // refreshUserState can show the update badge without checking the server
                        // again.
                        boolean hasNewVersion = DownloadCleaner.getInstance(context).isNewerVersion(curVerCode, vc);
                        PrefsHelper.getInstance(context).putBoolean("isNewVersion", hasNewVersion);

                        if (hasNewVersion) {
                            showUpdateDialog(bundle);
                        } else {
                            Toast.makeText(context, currentShowText, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, currentShowText, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the fragment's whole life and used by every method here, including the
        // worker-thread code in repairApps and fetchVersionInfo.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "USERINFO" preferences are read here and also opened again in fetchTickets.
        userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // Debug output only; the value it reads is not used anywhere else in this class.
        Log.d(TAG, "user_vip_unlogin = " + SpAesHelper.getInstance().getBoolean(userPrefs, "USER_VIP_FIRST_CLICK"));

        // The unread-message callback is registered once per fragment instance, not once per view.
        MessageManager.getInstance().register(context, this::updateMessageDot);
        // The loading dialog is a shared instance set up with this context; update checks and
        // repairs only change its message, and it is closed in messageHandler, repairApps and
        // onDestroyView.
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
    }

    /**
     * Counts messages whose read status is 0 and shows the notification dot when at least one is
     * found. For example, statuses [0, 1, 0] give a count of 2, so the dot is shown. A null list
     * returns early and leaves the dot as it was. The dot check guards against callbacks that
     * arrive before the view exists.
     */
    private void updateMessageDot(List<MessageInfo> list) {
        if (list == null) {
            return;
        }
        int unReadCount = 0;
        for (int i = 0; i < list.size(); i++) {
            MessageInfo messageInfo = list.get(i);
            if (messageInfo.getReadStatus() == 0) {
                unReadCount++;
            }
        }
        if (notificationDot != null) {
            if (unReadCount > 0) {
                notificationDot.setVisibility(View.VISIBLE);
            } else {
                notificationDot.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the attached context's inflater and no parent, so the layout's root layout
        // params are not applied from the container.
        rootView = LayoutInflater.from(context).inflate(R.layout.ld3, null);
        if (rootView != null) {
            initViews();
        }
        // Reports one view event (module 121000, action 22) each time the view is created.
        ActionReporter.getInstance().begin()
                .setModule(121000)
                .setAction(22)
                .build()
                .send(context);
        Log.d(TAG, "onCreateView: ");
        return rootView;
    }

    /**
     * Asks the server for the user's coupons and updates the hint text. It does nothing when
     * offline. The request body is built from the USERINFO preferences, and an empty result shows
     * a server-error toast with no request sent.
     */
    private void fetchTickets() {
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);

        String requestParams = RequestParamsBuilder.getInstance().buildParams(sp, context);
        Log.d(TAG, "requestParams = " + requestParams);
        if (TextUtils.isEmpty(requestParams)) {
            ToastUtil.show(context, R.string.server_exception);
            return;
        }
        // The parameters are encrypted before posting, and the reply is decrypted with
        // CommonData.AESKey in onSuccess.
        String content = AES.encrypt(requestParams);
        Log.d(TAG, "content = " + content);
        OkNetUtil.getInstance().post(CommonData.MY_TICKET_URL, content, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    String content = null;
                    try {
                        // A decrypt or parse failure is only logged, so the coupon hint keeps its
                        // previous text.
                        content = PU.decrypt(response, CommonData.AESKey, "utf-8");
                        Log.d(TAG, "content = " + content);
                        TicketResult ticketResult = TicketParser.parse(content);
                        if (ticketResult != null) {
                            updateTicketTip(ticketResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String response) {
                // A transport failure shows the server-exception toast. An empty success response
                // is ignored without any toast.
                Log.d(TAG, "onfalied = " + response);
                String showText = ResourceUtil.getString(context, R.string.server_exception);
                Log.d(TAG, showText);
                ToastUtil.show(context, showText);
            }
        });
    }

    /**
     * Shows the coupon-expiry hint when at least one non-null ticket reports isValid(). The loop
     * stops at the first valid ticket. Otherwise the hint is cleared. The URL in the result is
     * only logged.
     */
    private void updateTicketTip(TicketResult ticketResult) {
        String url = ticketResult.getUrl();
        List<Ticket> ticketsList = ticketResult.getTickets();
        boolean hasValid = false;
        if (ticketsList != null) {
            Log.d(TAG, "ticketsList size = " + ticketsList.size());
            for (int i = 0; i < ticketsList.size(); i++) {
                Ticket ticket = ticketsList.get(i);
                if (ticket == null) {
                    continue;
                }
                if (ticket.isValid()) {
                    hasValid = true;
                    break;
                }
            }
        }
        Log.d(TAG, "url = " + url);
        if (hasValid) {
            if (contentDetail != null) {
                contentDetail.setText(R.string.ticket_will_lose);
            }
        } else {
            contentDetail.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Page id 3 must match the id passed to onPagePause so the two stat calls pair up.
        PageStatHelper.onPageResume(3);
        // Refreshing on every resume picks up changes made in login, profile or purchase screens
        // that were opened from this page.
        refreshUserState();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        PageStatHelper.onPagePause(getActivity(), 3);
    }

    /**
     * Public so other code can redraw the page. It reads views found in initViews without checks,
     * so it must be called only after onCreateView. The order matters: the login branch sets the
     * expiry text first, and the discount block below can replace it.
     */
    public void refreshUserState() {
        final boolean isLogin = SpAesHelper.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        String userId = SpAesHelper.getInstance().getUserId(context);

        // The coupon request is asynchronous, so its hint may arrive after the rest of this method
        // has run.
        fetchTickets();
        
        // 更新登录相关界面
        updateLoginViews(isLogin);

        // Hidden first so that only the branches below that have something to show make it visible
        // again.
        expirationTime.setVisibility(View.GONE);

        // The avatar is decoded and cropped at 400 by 400.
        int width = 400;
        int height = 400;
        Bitmap cropImage;

        if (isLogin) {
            // The avatar file is named per user, so switching accounts picks a different file. If
            // the file is missing or cannot be decoded, the default login avatar is used.
            String userIconPath = AvatarUtil.getAvatarDir(context) + File.separator + "usericon" + userId;
            Bitmap userBitmap = AvatarUtil.decodeBitmap(userIconPath, width, height);

            if (userBitmap != null) {
                Log.d(TAG, "头像已存在，直接设置");
                cropImage = AvatarUtil.cropCircle(userBitmap, width, height, 0, 0);
                avatar.setImageBitmap(cropImage);
            } else {
                avatar.setImageResource(R.drawable.qo0);
            }

            if (sexIcon != null) {
                // 1 and 2 each choose an icon; any other value, including a missing one, hides the
                // icon.
                int sex = SpAesHelper.getInstance().getInt(userPrefs, CommonData.USER_SEX);
                if (sex == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.ab8);
                } else if (sex == 2){
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.cp3);
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }

            // Display name order: nickname, then a masked phone number, then the generic "logged
            // in" text.
            if (!TextUtils.isEmpty(SpAesHelper.getInstance().getString(userPrefs, CommonData.USER_NICKNAME))) {
                userName.setText(SpAesHelper.getInstance().getString(userPrefs, CommonData.USER_NICKNAME));
            } else {
                String userNamePhone = SpAesHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(userNamePhone)) {
                    // Keeps the first three and the characters from index 7 on, so "12345678901"
                    // becomes "123****8901". It expects a number of at least seven characters.
                    String name = userNamePhone.substring(0, 3) + "****" + userNamePhone.substring(7);
                    userName.setText(name);
                } else {
                    String loginSuccessText = ResourceUtil.getString(context, R.string.has_login);
                    userName.setText(loginSuccessText);
                }
            }

            // Any VIP type above 0 labels the entrance as "my VIP"; 0 or less shows the join text.
            int iVipType = SpAesHelper.getInstance().getVipType(context);
            vipEntrance.setText(iVipType > 0 ? R.string.my_vip : R.string.no_login_vip_title_for_1002);

            // The account-setting icon is shown only when no phone number is stored.
            String phoneNumber = SpAesHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            if (accountSettingIcon != null) {
                if (TextUtils.isEmpty(phoneNumber)) {
                    accountSettingIcon.setVisibility(View.VISIBLE);
                } else {
                    accountSettingIcon.setVisibility(View.GONE);
                }
            }

            // These two keys are read with plain getInt, not through SpAesHelper, and both are
            // prefixed with the user id.
            int dueTime = userPrefs.getInt(userId + "DUE_321_TIME", 0);
            int expiration = userPrefs.getInt(userId + "HASEXPIRATION", 0);
            Log.d(TAG, "dueTime = " + dueTime + ", hasExpiration = " + expiration);
            // VIP type 4 always shows the fixed due-time text, whatever the day count.
            if (SpAesHelper.getInstance().getVipType(context) == 4) {
                expirationTime.setVisibility(View.VISIBLE);
                String hasDueTime = ResourceUtil.getString(context, R.string.has_due_time);
                expirationTime.setText(hasDueTime);
            } else if (dueTime == 0 || expiration == 0) {
                expirationTime.setVisibility(View.GONE);
                expirationTime.setText("");
            } else {

                // Reached only when both values are non-zero; a due time of 5 shows "5" followed
                // by the least-day suffix.
                expirationTime.setVisibility(View.VISIBLE);
                String leastDay = ResourceUtil.getString(context, R.string.least_day);
                expirationTime.setText(dueTime + leastDay);
            }
        } else {
            // 未登录状态下显示默认文案与头像
            avatar.setImageResource(R.drawable.fs2);

            // Logged out, the name shows the not-logged-in text, and the sex icon and account icon
            // are hidden.
            String showText = ResourceUtil.getString(context, R.string.user_unlogin);
            userName.setText(showText);

            sexIcon.setVisibility(View.GONE);

            vipEntrance.setText(R.string.no_login_vip_title_for_1002);
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }
        }
        // An active, unexpired discount takes over the expiry line with its description, whether
        // or not the user is logged in. A zero or past end time leaves the earlier text as it is.
        if (PayHelper.hasDiscount(context)) {
            long expiredAt = PayHelper.getDiscountEndTime(context);
            PangolinDiscountBean discountBean = PayHelper.getDiscountBean(context);
            if (discountBean != null && expiredAt > 0 && System.currentTimeMillis() < expiredAt) {
                expirationTime.setText(discountBean.getDescription());
                expirationTime.setVisibility(View.VISIBLE);
            }
        }

        // The VIP badge counts types above 0 except 4, so type 4 shows the due-time text above but
        // no badge.
        int vipType = SpAesHelper.getInstance().getInt(userPrefs, "USER_V001");
        boolean hasVip = vipType > 0 && vipType != 4;
        if (hasVip) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }

        // The badge is shown only when a newer version is known and the user has not chosen to
        // ignore it. If the update is ignored, the badge's current visibility is left unchanged.
        boolean hasNewVersion = PrefsHelper.getInstance(context).getBoolean("isNewVersion", false);
        if (updateBadge != null) {
            if (hasNewVersion) {
                boolean ignoreUpdate = PrefsHelper.getInstance(context).getBoolean("update_ignore", false);
                Log.d(TAG, "ignore = " + ignoreUpdate);
                if (!ignoreUpdate) {
                    updateBadge.setVisibility(View.VISIBLE);
                }
            } else {
                updateBadge.setVisibility(View.GONE);
            }
        }

        // The customer-service row is shown if either flag enables it.
        customerServiceLayout.setVisibility(VipStatusHelper.isCustomerServiceEnabled(context) || PrivateModeHelper.isServiceEnabled(context, false)? View.VISIBLE : View.GONE);
        // The stored time defaults to 0, so with the service enabled the first refresh always
        // runs. After that, it runs only once the current time passes the stored value.
        long updateTime = SpM.getLong(context, "customer_service_info", "customer_service_update_time", 0L);
        long now = System.currentTimeMillis();
        LogUtil.debug(TAG, "run: updateTime=" + updateTime + ", now=" + now);
        if (PrivateModeHelper.isServiceEnabled(context, false) && now > updateTime) {
            // The request runs through AsyncRunner so the network call does not block this UI
            // pass.
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    CommonParams commonParams = CommonParams.getInstance();
                    commonParams.init(context);
                    commonParams.requestUpdate();
                }
            });
        }
    }

    /**
     * Logged in, both edit views are shown with their edit text and image. Logged out, both are
     * hidden, though their content is still switched.
     */
    private void updateLoginViews(boolean isLogin) {
        if (editText != null) {
            String text = ResourceUtil.getString(context, isLogin ? R.string.user_edit : R.string.user_unlogin);
            editText.setText(text);
            editText.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }

        if (editBackground != null) {
            editBackground.setImageResource(isLogin ? R.drawable.yu2 : R.drawable.wt1);
            editBackground.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Finds every view and attaches this fragment as the click listener. Most rows are used
     * without null checks, so the layout must contain them. It also sets the slide animations used
     * by onClick.
     */
    private void initViews() {
        // The back button is hidden on this page.
        backButton = rootView.findViewById(R.id.iv_back);
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }

        avatar = rootView.findViewById(R.id.iv_icon);

        userInfoLayout = rootView.findViewById(R.id.ll_userinfo);
        if (userInfoLayout != null) {
            userInfoLayout.setOnClickListener(this);
        }

        userName = rootView.findViewById(R.id.tv_user_name);

        sharePrizeLayout = rootView.findViewById(R.id.rl_share_prize);
        sharePrizeLayout.setOnClickListener(this);

        taskManagerLayout = rootView.findViewById(R.id.rl_task_manager);
        taskManagerLayout.setOnClickListener(this);

        // The task-manager row is hidden for one sub-channel and package combination.
        if (DualaidApkInfoUser.getApkSubCh(context) == 9
                && TextUtils.equals(context.getPackageName(), "com.excean.masaid")) {
            taskManagerLayout.setVisibility(View.GONE);
        }

        aboutLayout = rootView.findViewById(R.id.rl_about_multi);
        aboutLayout.setOnClickListener(this);

        shareFriendLayout = rootView.findViewById(R.id.rl_share_friend);
        shareFriendLayout.setOnClickListener(this);

        sexIcon = rootView.findViewById(R.id.iv_sex);

        myVipLayout = rootView.findViewById(R.id.rl_my_vip);
        vipEntrance = rootView.findViewById(R.id.vip_entrance);
        myVipLayout.setOnClickListener(this);

        expirationTime = rootView.findViewById(R.id.tv_expiration_time);

        oneKeyRepairLayout = rootView.findViewById(R.id.rl_one_key_repair);
        oneKeyRepairLayout.setOnClickListener(this);

        updateBadge = rootView.findViewById(R.id.notification_img);

        notificationCenterLayout = rootView.findViewById(R.id.rl_notification_center);
        notificationCenterLayout.setOnClickListener(this);
        notificationDot = rootView.findViewById(R.id.iv_has_notification);

        lockManagerLayout = rootView.findViewById(R.id.rl_lock_manager);
        lockManagerLayout.setOnClickListener(this);

        accountSettingIcon = rootView.findViewById(R.id.iv_accout_setting);

        vipIcon = rootView.findViewById(R.id.iv_vip_icon);

        editText = rootView.findViewById(R.id.tv_icon_edit);
        editBackground = rootView.findViewById(R.id.iv_icon_edit_bg);

        myTicketLayout = rootView.findViewById(R.id.rl_my_ticket);
        myTicketLayout.setOnClickListener(this);

        contentDetail = rootView.findViewById(R.id.tv_content_detail);

        updateLayout = rootView.findViewById(R.id.rl_update);
        updateLayout.setOnClickListener(this);

        moreSettingsLayout = rootView.findViewById(R.id.rl_more_settings);
        moreSettingsLayout.setOnClickListener(this);

        notifyManageLayout = rootView.findViewById(R.id.rl_notify_manage);
        notifyManageLayout.setOnClickListener(this);

        accelerateLayout = rootView.findViewById(R.id.rl_accelerate);
        accelerateLayout.setOnClickListener(this);

        helpFeedbackLayout = rootView.findViewById(R.id.rl_help_feedback);
        helpFeedbackLayout.setOnClickListener(this);

        // Shared enter and exit animations for the screens opened from this page.
        enterAnim = R.anim.slide_left_in;
        exitAnim = R.anim.slide_left_out;

        customerServiceLayout = rootView.findViewById(R.id.rl_customer_service);
        customerServiceLayout.setOnClickListener(this);

        RelativeLayout privacySettingLayout = rootView.findViewById(R.id.rl_privacy_setting);
        privacySettingLayout.setOnClickListener(this);

        // The install-type row gets a listener but starts hidden, so its click branch runs only if
        // other code makes the row visible.
        View rlInstallType = rootView.findViewById(R.id.rl_install_type);
        rlInstallType.setOnClickListener(this);
        rlInstallType.setVisibility(View.GONE);

        View rlMessageSetting = rootView.findViewById(R.id.rl_message_setting);
        rlMessageSetting.setOnClickListener(this);
        // The message-setting row appears only on Android 8.0 (API 26) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rlMessageSetting.setVisibility(View.VISIBLE);
        } else {
            rlMessageSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Routes every row tap by view id after a debounce check. Most branches send analytics and
     * then open a screen with the slide transitions.
     */
    @Override
    public void onClick(View v) {
        // lastClickTime is updated even for ignored taps. Taps at 1000, 1200 and 1450 ms are
        // therefore all dropped after the first, because each gap is measured from the previous
        // tap. The first tap ever is accepted, since the start value is 0.
        long currentClickTime = System.currentTimeMillis();
        long timeInterval = currentClickTime - lastClickTime;
        lastClickTime = currentClickTime;
        if (timeInterval < DEBOUNCE_INTERVAL) {
            return;
        }
        // Ids that match no branch are ignored without any action.
        int id = v.getId();

        if (id == R.id.rl_my_vip) {
            ActionReporter.getInstance().begin()
                    .setModule(121000)
                    .setAction(7)
                    .build()
                    .send(context);
            BiReport.create().clickView(getPageName(), getPageName() + "-更多VIP专属功能");

            // The VIP row only records analytics here; it opens no screen.
            trackVipMember();
        } else if (id == R.id.rl_share_prize) {
            ActionReporter.getInstance().begin()
                    .setPage(105)
                    .setModule(1)
                    .setSource()
                    .send(context);
            // Records the invite entry with source 7 before opening the share-prize screen.
            InviteHelper.recordInvite(context, 7);

            BiReport.create().clickView(getPageName(), getPageName() + "-邀请与兑奖");

            Intent intent = new Intent(context, SharePrizeActivity.class);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else if (id == R.id.rl_task_manager) {
            ActionReporter.getInstance().begin()
                    .setPage(105)
                    .setModule(1)
                    .setTrack()
                    .send(context);
            BiReport.create().clickView(getPageName(), getPageName() + "-内存管理");

            Intent intent = new Intent(context, TaskManagerActivity.class);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else if (id == R.id.rl_about_multi) {
            ActionReporter.getInstance().begin()
                    .setPage(105)
                    .setModule(1)
                    .setPlace()
                    .send(context);
            BiReport.create().clickView(getPageName(), getPageName() + "-关于");

            // Opened by the implicit "show_about" action, limited to this app's package.
            Intent intent = new Intent("show_about");
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else if (id == R.id.ll_userinfo) {
            // The login state is read at click time, so a login finished elsewhere is picked up
            // without waiting for a refresh.
            boolean isLogin = SpAesHelper.getInstance().getBoolean(userPrefs,
                    CommonData.USER_STATUS);
            BiReport.create().clickView(getPageName(), getPageName() + "-用户头像ICON区域");
            if (isLogin) {
                ActionReporter.getInstance().begin()
                        .setPage(105)
                        .setModule(1)
                        .setDetail()
                        .send(context);

                openUserInfoPage();
            } else {
                openLoginPage(enterAnim, exitAnim);

                ActionReporter.getInstance().begin()
                        .setPage(105)
                        .setModule(1)
                        .setLabel()
                        .send(context);
            }
        } else if (id == R.id.rl_share_friend) {
            ActionReporter.getInstance().begin()
                    .setPage(105)
                    .setModule(2)
                    .build()
                    .send(context);
            BiReport.create().clickView(getPageName(), getPageName() + "-分享给好友");

            // The share screen is opened by explicit component name in this package, with the
            // new-task and read-URI flags and without a slide transition.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setComponent(new ComponentName(context.getPackageName(),
                    ShareActivity.class.getName()));
            startActivity(intent);
        } else if (id == R.id.rl_one_key_repair) {
            ActionReporter.getInstance().begin()
                    .setPage(105)
                    .setModule(2)
                    .setTarget()
                    .send(context);
            BiReport.create().clickView(getPageName(), getPageName() + "-一键修复");
            Log.d(TAG, "一键修复");
            // Only the message is set here; repairApps does the work off the main thread and
            // closes the dialog at the end.
            loadingDialog.setMessage(R.string.repairing);
            repairApps();
        } else if (id == R.id.rl_notification_center) {
            ActionReporter.getInstance().begin()
                    .setPage(105)
                    .setModule(2)
                    .setTrack()
                    .send(context);
            BiReport.create().clickView(getPageName(), getPageName() + "-顶部消息中心入口");

            // Opening the center only records a stat and hides the dot locally until the next
            // message callback.
            openNotificationCenter();
        } else if (id == R.id.rl_update) {
            BiReport.create().clickView(getPageName(), getPageName() + "-检查更新");
            checkUpdate();
        } else if (id == R.id.rl_lock_manager) {
            BiReport.create().clickView(getPageName(), getPageName() + "-应用加锁");

            ActionReporter.getInstance().begin()
                    .setPage(105)
                    .setModule(2)
                    .setKind()
                    .send(context);

            ActionReporter.getInstance().begin()
                    .setModule(121000)
                    .setAction(18)
                    .build()
                    .send(context);

            // Users allowed to use the lock open it at once. VIP users with trial checking enabled
            // ask VipTrialChecker for type 4. All others see the trial dialog.
            if (PrivateModeHelper.canUseAppLock(context)) {
                openAppLock();
            } else {
                boolean vip = SpAesHelper.getInstance().hasVip(context);

                Log.d(TAG, "onSingleClick: vip=" + PrivateModeHelper.isVip(context, true));

                if (vip && PrivateModeHelper.isTrialCheckEnabled(context, false)) {
                    VipTrialChecker.getInstance().check(context, 4, new VipTrialChecker.TrialCallback() {
                        @Override
                        public void onAllowed() {
                            openAppLock();
                        }

                        @Override
                        public void onDenied() {
                            showTrialDialog();
                        }
                    });
                } else {
                    showTrialDialog();
                }
            }
        } else if (id == R.id.rl_more_settings) {
            BiReport.create().clickView(getPageName(), getPageName() + "-更多高级设置");
            Intent intent = new Intent(context, MoreSettingsActivity.class);
            intent.setPackage(context.getPackageName());
            startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else if (id == R.id.rl_my_ticket) {
            BiReport.create().clickView(getPageName(), getPageName() + "-我的优惠劵");
            // The coupon row only records a stat; it opens no screen.
            StatTracker.getInstance(context).track("myTicket");
        } else if (id == R.id.rl_notify_manage) {
            Intent intent = new Intent(context, NotifySettingsActivity.class);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else if (id == R.id.rl_accelerate) {
            BiReport.create().clickView(getPageName(), getPageName() + "-一键加速");
            // Cleans with -1 and false, using a fresh reference from LoadingDialog.getInstance()
            // that is re-initialized with the current context.
            CleanManager cleanManager = CleanManager.getInstance(context);
            LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.init(context);
            loadingDialog.setMessage(R.string.cleaning);
            cleanManager.clean(loadingDialog, -1, false);
        } else if (id == R.id.rl_help_feedback) {
            BiReport.create().clickView(getPageName(), getPageName() + "-意见反馈");
            Intent intent = new Intent();
            intent.setClass(context, FeedbackActivity.class);
            intent.setPackage(context.getPackageName());
            startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else if (id == R.id.rl_customer_service) {
            BiReport.create().clickView(getPageName(), getPageName() + "-人工客服");

            Intent intent = new Intent(context, CustomerServiceActivity.class);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else if (id == R.id.rl_privacy_setting) {
            BiReport.create().clickView(getPageName(), getPageName() + "-隐私设置");

            Intent intent = new Intent(context, PrivacySettingActivity.class);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else if (id == R.id.rl_message_setting) {
            // Unlike the other rows, this label is a fixed string and does not use the
            // getPageName() prefix.
            BiReport.create().clickView(getPageName(), "我的-打开消息通知");
            Intent intent = new Intent(context, MessageSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.rl_install_type) {
            BiReport.create().clickView(getPageName(), getPageName() + "-分身类型设置");
            Intent intent = new Intent(context, InstallTypeSettingActivity.class);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Opens the app lock through the implicit "show_lock_app" action in this package. The target
     * activity's class name is passed in the "targetActivity" extra.
     */
    private void openAppLock() {
        Intent lockIntent = new Intent("show_lock_app");
        lockIntent.setPackage(context.getPackageName());
        Bundle extras = new Bundle();
        extras.putString("targetActivity", AppLockActivity.class.getName());
        lockIntent.putExtras(extras);
        startActivity(lockIntent);
    }

    /**
     * Shows the VIP-rights dialog for the app lock and reports action 19 after the request to show
     * it. Confirming asks the server for a trial only when a free trial is still available.
     * Cancelling reports action 20, and dismissing does nothing.
     */
    private void showTrialDialog() {
        String title = context.getResources().getString(R.string.vip_right_title);
        String buttonText = context.getResources().getString(R.string.multi_open_app_lock);
        VipRightsDialogUtil.VipRightsListener listener = new VipRightsDialogUtil.VipRightsListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onConfirm(String param) {
                // isNormalUser is true when no free trial is available; in that case confirming
                // does nothing.
                boolean isNormalUser = !FSU.getInstance(context).isFreeAvailable();

                Log.d(TAG, "onLeftClick: " + isNormalUser);
                if (!isNormalUser) {
                    VipRightsDialogUtil.reportVipTrialPhase(context, 2, "my_lock_trial_dialog");
                    // The trial status comes back through the callback and is handled by
                    // directGetVipTrialFromServer.
                    TrialStatusManager.getInstance().requestTrial(context, status -> directGetVipTrialFromServer(status));
                }
            }

            // Stores the returned status first. Status 3 ends with a network-error toast. Any
            // other status checks the free-pay grant, then either marks the trial as granted and
            // refreshes the main fragment's VIP state, or shows the no-trial toast.
            private void directGetVipTrialFromServer(int status) {
                Log.d(TAG, "directGetVipTrialFromServer: status = " + status);
                TrialStatusManager.getInstance().setStatus(status);
                if (status == 3) {
                    ToastUtil.show(context, R.string.network_error);
                    return;
                }

                boolean ret = PU.checkFreePay(context, true);
                Log.d(TAG, "directGetVipTrialFromServer: freePay = " + ret);
                if (ret) {
                    ToastUtil.show(context, R.string.congratulation_for_get_free);
                    FreeTrialStore.getInstance().setTrialGranted(context, true);

                    VipRightsDialogUtil.reportVipTrialPhase(context, 3, "my_lock_trial_dialog");

                    // The VIP refresh reaches only a MainActivity host; other hosts get the toast
                    // and the stored grant but no refresh.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).getMainFragment().refreshVipState();
                    }
                } else {
                    ToastUtil.show(context, R.string.free_trial_toast_2);
                }
            }

            @Override
            public void onCancel(String param) {
                Log.d(TAG, "onRightClick: ");

                ActionReporter.getInstance().begin()
                        .setModule(121000)
                        .setAction(20)
                        .build()
                        .send(context);

            }
        };
        // The same "my_lock_trial_dialog" tag is used here and in both reportVipTrialPhase calls,
        // so all phases of this dialog group together.
        VipRightsDialogUtil.getInstance().loadVipRightsDialog(context, buttonText, title, "my_lock_trial_dialog", listener);
        ActionReporter.getInstance().begin()
                .setModule(121000)
                .setAction(19)
                .build()
                .send(context);
    }

    /**
     * Sends the VIP entry report and the "vipMember2" stat for the VIP row tap.
     */
    private void trackVipMember() {
        ActionReporter.getInstance().begin()
                .setPage(105)
                .setModule(2)
                .setSource()
                .send(context);
        StatTracker.getInstance(context).track("vipMember2");
    }

    /**
     * Records the stat and clears the unread dot; the message list itself is not changed here.
     */
    private void openNotificationCenter() {
        StatTracker.getInstance(context).track("informationCenter");
        if (notificationDot != null) {
            notificationDot.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the profile screen for a logged-in user.
     */
    private void openUserInfoPage() {
        Intent intent = new Intent(context, UserInfoActivity.class);
        startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Runs on a plain thread that is not tied to the fragment's lifecycle, and casts the context
     * to an Activity at the end to post back to the UI thread.
     */
    private void repairApps() {
        // Repair walks every user slot from 1 to userCount, then user 0, then the plugins, all on
        // a new thread. repaired is true if any single package repair succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses user index 0, which is added to the list after the other user slots.
                ArrayList<AppInfo> listDownload = InitialData.getInstance(context).getAppList(-1, 0);
                ArrayList<AppInfo> appList = new ArrayList<>();
                // The plugin list may be null; pluginSize then becomes 0 and the plugin loop is
                // skipped.
                ArrayList<AppInfo> listPlugin = InitialData.getInstance(context).getAppList(1);

                int userCount = AppRepairHelper.getUserCount(context);
                for (int index = 1; index < userCount + 1; index++) {
                    ArrayList<AppInfo> list = InitialData.getInstance(context).getAppList(-1, index);
                    appList.addAll(list);
                }
                appList.addAll(listDownload);

                int size = appList.size();
                int pluginSize = listPlugin == null ? 0 : listPlugin.size();
                boolean repaired = false;
                // Entries that are null or have no package name are skipped.
                for (int i = 0; i < size; i++) {
                    AppInfo appInfo = appList.get(i);
                    if (appInfo != null && appInfo.getAppPackageName() != null) {
                        AppRepairHelper repairHelper = AppRepairHelper.getInstance();
                        // With compound |=, repairPackage is still called for every package after
                        // the first success, so every app is attempted.
                        repaired |= repairHelper.repairPackage(context,
                                GameUtil.getAppPath(context, appInfo.getAppPackageName()), false, appInfo.getUid());
                    }
                }

                for (int i = 0; i < pluginSize; i++) {
                    AppInfo appInfo = listPlugin.get(i);
                    if (appInfo != null && appInfo.getAppPackageName() != null) {
                        AppRepairHelper repairHelper = AppRepairHelper.getInstance();
                        // Plugins use the three-argument overload with true and pass no uid.
                        repaired |= repairHelper.repairPackage(context,
                                GameUtil.getAppPath(context, appInfo.getAppPackageName()), true);
                    }
                }
                Log.d(TAG, "POP_TYPE_HANDLE ret = " + repaired);
                // The success toast appears only if at least one repair succeeded; if none did, no
                // message is shown.
                if (repaired) {
                    String content = ResourceUtil.getString(context, R.string.repair_success);
                    if (!TextUtils.isEmpty(content)) {
                        ToastUtil.show(context, content);
                    }
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed and its callback cleared on the UI thread after all
                        // repairs finish.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog.setCallback(null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The animations are passed in, but the caller hands over the same fields used elsewhere.
     */
    private void openLoginPage(int enterAnim, int exitAnim) {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
        // Closes the shared dialog and drops its callback so it does not outlive this view.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.setCallback(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only a receiver that startDownload registered, and clears the field so a
        // later call does not unregister it twice.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Sets the checking message and runs the blocking fetch through AsyncRunner. The result comes
     * back through messageHandler.
     */
    public void checkUpdate() {
        loadingDialog.setMessage(R.string.now_check);

        Runnable fetchVersionRunnable = new Runnable() {
            @Override
            public void run() {
                fetchVersionInfo();
            }
        };
        AsyncRunner.execute(fetchVersionRunnable);
    }

    /**
     * Fetches and parses the server's version data, then sends what 1 with a version bundle or
     * what 0 on failure. It also stores apkUrl and versionName for startDownload and saves the MD5
     * and version strings to preferences.
     */
    private void fetchVersionInfo() {
        String url = DownloadCleaner.getInstance(context).getUpdateUrl();

        try {
            // Retrofit's execute is synchronous, which is why this runs off the main thread
            // through AsyncRunner.
            Call<ResponseBody> call = RetrofitUtil.INSTANCE.create().getUrl(url);
            InputStream is = null;
            if (call != null) {
                Response<ResponseBody> response = call.execute();
                // Any missing call, a failed HTTP status or an empty body leaves is null, which is
                // told as a failed request.
                if (response != null && response.isSuccessful()) {
                    if (response.body() != null) {
                        is = response.body().byteStream();
                    }
                }
            }

            Log.d(TAG, "run: is = " + is);
            if (is == null) {
                messageHandler.sendEmptyMessage(0);
                return;
            }
            VersionInfo versionInfo = VersionParser.getInstance().parse(is);
            // If parsing yields no version info, the method returns without posting any message.
            if (versionInfo == null) {
                return;
            }
            String versionCode = versionInfo.getVersionCode();
            // Kept in a field because the download starts later, from the dialog's right button.
            apkUrl = versionInfo.getApkUrl();
            versionName = versionInfo.getVersionName();
            String md5 = versionInfo.getMd5();
            String infoText = versionInfo.getContent();
            // The MD5 is saved before the dialog is shown, so it can be read by other code once
            // the file is downloaded.
            PrefsHelper.getInstance(context).putString("MD5", md5);

            Message msg = new Message();
            Bundle bd = new Bundle();
            bd.putString("serverVersionCode", versionCode);

            if (!TextUtils.isEmpty(versionName)) {
                bd.putString("verName", versionName);
            }

            if (!TextUtils.isEmpty(infoText)) {
                bd.putString("content", infoText);
            }

            // The size is parsed as an int and stored as a float under "size". A non-numeric value
            // is skipped, and the bundle has no size.
            String strSize = versionInfo.getSize();
            if (strSize != null && strSize.length() > 0) {
                try {
                    // For example, "2048" is stored as 2048.0f; "2.5" makes parseInt throw, so no
                    // size is put.
                    bd.putFloat("size", Integer.parseInt(strSize));
                } catch (Exception e) {

                }
            }

            // The key "mVerCose" is used as it stands; any reader must use the same spelling.
            PrefsHelper.getInstance(context).putString("mVerName", versionName);
            PrefsHelper.getInstance(context).putString("mVerCose", versionCode);

            msg.setData(bd);
            msg.what = 1;
            messageHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 0;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Called only from messageHandler when the server version is newer. It resets the ignore flag
     * so the badge returns. The left button records the ignore choice, and the right button starts
     * the download.
     */
    private void showUpdateDialog(Bundle bundle) {
        if (updateBadge != null) {
            PrefsHelper.getInstance(context).remove("update_ignore");
            updateBadge.setVisibility(View.VISIBLE);
        }
        Dialog updateDialog = UpdateInstaller.createUpdateDialog(context, bundle, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (updateBadge != null) {
                    // 用户忽略升级，记录标志，下次进入不需要展示小红点
                    PrefsHelper.getInstance(context).putBoolean("update_ignore", true);
                    updateBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // startDownload relies on apkUrl having been set by the same fetchVersionInfo run
                // that produced this dialog.
                startDownload();
            }
        });
        // If the factory returns a dialog that is already showing, it is dismissed first and then
        // shown again below as non-cancelable.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // The dialog is shown only when the context is an Activity that is not finishing. It
        // cannot be cancelled, so the user must pick a button.
        if (updateDialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            updateDialog.setCancelable(false);
            updateDialog.show();
        }
    }

    /**
     * Registers a receiver for the platform's download-complete and notification-clicked
     * broadcasts, then hands apkUrl to UpdateInstaller. With an empty URL, only the receiver is
     * registered.
     */
    protected void startDownload() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        intentFilter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");

        // One receiver serves every download; it is unregistered when the fragment is destroyed.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
            context.registerReceiver(downloadReceiver, intentFilter);
        }

        if (!TextUtils.isEmpty(apkUrl)) {
            if (apkUrl != null) {
                UpdateInstaller.install(context, apkUrl);
            }
        }
    }


    /**
     * This label is the prefix of every click name sent through BiReport on this page.
     */
    @Override
    public String getPageName() {
        return "我的";
    }
}
