/*
 * Drives a two-step password recovery screen: the first step takes a phone number and an SMS code,
 * the second takes a new password typed twice. A code request validates the number, asks
 * PasswordValidator to send a code and starts a 60-second countdown on the main-thread handler.
 * The decrypted reply's code and receive time are stored in msgPrefs, keyed by that number.
 * verifyCode checks the typed code against that stored copy and its age, records the number in
 * phone and phoneNumber, and swaps the visible step. resetPassword validates the passwords, posts
 * an AES-encrypted JSON request and, on success, saves the number and password to userPrefs and
 * finishes with result 1.
 */
package com.syretix.weif.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ViewBackgroundUtil;
import com.syretix.weif.GameUtil;
import com.syretix.weif.R;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.ppp.ali.PU;
import com.syretix.weif.ui.MJBManager;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class GetBackPwdActivity extends StatusBarActivity implements View.OnClickListener {
    /**
     * Set to the activity itself in onCreate; used for resources, toasts and system services.
     */
    private Context context;
    private ImageView backIcon;
    private TextView getCodeView;
    private TextView countDownView;
    private TextView nextStepView;
    private TextView finishView;
    private LinearLayout firstStep;
    private LinearLayout secondStep;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText newPwdEdit;
    private EditText surePwdEdit;
    private View rootView;
    private ImageView clearPhoneIcon;
    private ImageView clearCodeIcon;
    private ImageView clearNewPwdIcon;
    private ImageView clearSureNewPwdIcon;
    private ImageView switchIcon;
    /**
     * "USERINFO" preferences, read and written through SpAesHelper for the stored phone number
     * and, after a successful reset, the new password.
     */
    private SharedPreferences userPrefs;
    /**
     * "MSG_INDENTIFY_CODE" preferences holding, per phone number, the last received code under
     * "MSG_CODE_<number>" and its receive time in milliseconds under "MSG_TIME_<number>".
     */
    private SharedPreferences msgPrefs;
    /**
     * The "phone_number" intent extra; when non-empty it is prefilled and the phone field gets no
     * text watcher.
     */
    private String initialPhone;
    /**
     * Seconds left before another code can be requested; set to 60 by requestCode and decremented
     * once per handler tick.
     */
    private int countDown;
    /**
     * From the "isResetPassword" extra; when true the title changes and the phone field is filled
     * from userPrefs and locked.
     */
    private boolean isResetPassword;
    /**
     * Untrimmed phone text captured when verifyCode opens step two; this is the number written
     * back to userPrefs after a successful reset.
     */
    private String phoneNumber;
    /**
     * Trimmed, validated phone number set by verifyCode and sent as "phoneNum" by resetPassword,
     * so the reset request uses the number that passed step one.
     */
    private String phone;
    /**
     * Main-looper handler that runs the countdown. Each message 100 either decrements countDown,
     * redraws the label and schedules the next tick one second later, or, once countDown is
     * already 0, hides the label and shows the request button again. Starting from 60, the label
     * shows 60 at once, 59 after one second and 0 at 60 seconds, and the button returns at about
     * 61 seconds.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && getCodeView != null && countDownView != null) {
                if (countDown > 0) {
                    countDown--;
                    String again = ResourceUtil.getString(context,
                            R.string.user_get_indentify_code_again);
                    countDownView.setText(countDown + again);
                    // Dropping pending ticks before scheduling keeps a single tick chain alive, so
                    // the countdown never runs at double speed.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    getCodeView.setVisibility(View.VISIBLE);
                    countDownView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Reads both preference files and the intent extras before inflating, because initViews
     * depends on initialPhone and isResetPassword. If the layout fails to inflate, no content or
     * views are set up at all.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        rootView = ResourceUtil.inflateLayout(context, "activity_get_back_pwd");
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        initialPhone = getIntent().getStringExtra("phone_number");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    /**
     * Binds every view and listener. Watchers fire only on text changes, so those that touch views
     * assigned further down (nextStepView, finishView, the clear icons) work only because no
     * watched field's text is set before those assignments. The extras are applied last so they
     * override the defaults set earlier.
     */
    private void initViews() {
        LayoutFinder layoutFinder = LayoutFinder.getInstance(context);
        // The last argument of each findView call matches the onClick case that handles the view:
        // 0 back, 1 request code, 2 next, 3 finish, 4 show or hide password.
        backIcon = (ImageView) layoutFinder.findView(rootView, R.id.iv_back, 0);
        backIcon.setOnClickListener(this);
        TextView titleView = findViewById(R.id.title);
        // Light, white and plain themes get a dark back arrow and dark title text.
        if (MJBManager.isLightTheme() || MJBManager.isWhiteTheme() || MJBManager.isPlainTheme()) {
            backIcon.setImageResource(R.drawable.button_back_normal_black);
            titleView.setTextColor(getResources().getColor(R.color.color_333333));
        }
        firstStep = findViewById(R.id.first_step);
        phoneEdit = findViewById(R.id.et_input_phone_number);
        // With a prefilled number the phone watcher is skipped, so the code watcher alone decides
        // whether the next button is enabled.
        if (TextUtils.isEmpty(initialPhone)) {
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        // Emptying the phone also empties the code, which in turn disables the
                        // next button through the code watcher.
                        if (codeEdit != null) codeEdit.setText("");
                    }
                    int len1 = phoneEdit.getText().toString().trim().length();
                    int len2 = codeEdit.getText().toString().trim().length();
                    // Next is enabled only for exactly 11 phone characters and 6 code characters
                    // after trimming; for example, 11 and 5 keeps it disabled.
                    if (len1 == 11 && len2 == 6) {
                        nextStepView.setEnabled(true);
                    } else {
                        nextStepView.setEnabled(false);
                    }
                    nextStepView.setTextColor(ResourceUtil.getColor(context, nextStepView.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                    clearPhoneIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            phoneEdit.setText(initialPhone);
        }
        codeEdit = findViewById(R.id.et_input_identify_code);
        // The IME "go" action runs the same verification as the next button, even while that
        // button is disabled.
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 软键盘回车键事件
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    verifyCode();
                    return true;
                }
                return false;
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len1 = phoneEdit.getText().toString().trim().length();
                int len2 = codeEdit.getText().toString().trim().length();
                if (len1 == 11 && len2 == 6) {
                    nextStepView.setEnabled(true);
                } else {
                    nextStepView.setEnabled(false);
                }
                nextStepView.setTextColor(ResourceUtil.getColor(context, nextStepView.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearCodeIcon.setVisibility(codeEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        getCodeView = (TextView) layoutFinder.findView(rootView, R.id.tv_get_indentify_code, 1);
        getCodeView.setOnClickListener(this);
        countDownView = findViewById(R.id.tv_time_down);
        nextStepView = (TextView) layoutFinder.findView(rootView, R.id.tv_next_step, 2);
        ViewBackgroundUtil.setBgDrawable(nextStepView, ResourceUtil.getDrawable(context, "user_button_bg_selector"), "tv_next_step");
        nextStepView.setEnabled(false);
        nextStepView.setTextColor(ResourceUtil.getColor(context, nextStepView.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        nextStepView.setOnClickListener(this);
        secondStep = findViewById(R.id.second_step);
        newPwdEdit = findViewById(R.id.et_set_new_pwd);
        surePwdEdit = findViewById(R.id.et_sure_new_pwd);
        newPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Longer input is cut back to the first 20 characters. The setText call re-enters
                // this watcher with 20 characters, so the toast shows only once, and the cursor is
                // then moved to the end.
                if (s.length() > 20) {
                    String length = ResourceUtil.getString(context, R.string.account_password_length);
                    ToastUtil.show(context, length);
                    newPwdEdit.setText(s.subSequence(0, 20));
                    newPwdEdit.setSelection(20);
                }
                Editable editable = newPwdEdit.getText();
                // Clearing the new password also clears the confirmation, which disables the
                // finish button through the other watcher.
                if (TextUtils.isEmpty(editable)) {
                    if (surePwdEdit != null) surePwdEdit.setText("");
                }

                // 两次密码相同时完成按钮可用
                if (!TextUtils.isEmpty(editable) && newPwdEdit.getText().toString().trim().equals(surePwdEdit.getText().toString().trim())) {
                    // The comparison uses trimmed text; the length and rule checks wait until
                    // resetPassword, so finish can be enabled for a password that is later
                    // rejected.
                    finishView.setEnabled(true);
                } else {
                    finishView.setEnabled(false);
                }
                finishView.setTextColor(ResourceUtil.getColor(context, finishView.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

                clearNewPwdIcon.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        surePwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 两次密码相同时完成按钮可用
                if (!TextUtils.isEmpty(s) && newPwdEdit.getText().toString().trim().equals(surePwdEdit.getText().toString().trim())) {
                    // Mirrors the new-password check so that typing in either field re-evaluates
                    // the finish button; an empty confirmation never enables it.
                    finishView.setEnabled(true);
                } else {
                    finishView.setEnabled(false);
                }
                finishView.setTextColor(ResourceUtil.getColor(context, finishView.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

                clearSureNewPwdIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        finishView = (TextView) layoutFinder.findView(rootView, R.id.tv_finish, 3);
        ViewBackgroundUtil.setBgDrawable(finishView, ResourceUtil.getDrawable(context, "user_button_bg_selector"), "mTv_finish");
        finishView.setEnabled(false);
        finishView.setTextColor(ResourceUtil.getColor(context, finishView.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        finishView.setOnClickListener(this);
        clearPhoneIcon = findViewById(R.id.iv_clear_number);//清空手机号
        clearPhoneIcon.setOnClickListener(view -> clearPhone(view));
        // Initial visibility of each clear icon matches whether its field already has text, since
        // the watchers only update it on later changes.
        clearPhoneIcon.setVisibility(phoneEdit.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);

        clearCodeIcon = findViewById(R.id.iv_clear_code);//清空验证码
        clearCodeIcon.setOnClickListener(view -> clearCode(view));
        clearCodeIcon.setVisibility(codeEdit.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);

        clearNewPwdIcon = findViewById(R.id.iv_clear_set_new_pwd);//清空新密码
        clearNewPwdIcon.setOnClickListener(view -> clearNewPwd(view));
        clearNewPwdIcon.setVisibility(newPwdEdit.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);

        clearSureNewPwdIcon = findViewById(R.id.iv_clear_sure_new_pwd);//清空确认密码
        clearSureNewPwdIcon.setOnClickListener(view -> clearSurePwd(view));
        clearSureNewPwdIcon.setVisibility(surePwdEdit.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);

        // Uses a local phoneNumber that shadows the field; the field itself stays unset until
        // verifyCode.
        if (isResetPassword) {
            titleView.setText(R.string.user_info_reset_password);
            String phoneNumber = SpAesHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            // If the phone watcher was added, this setText fires it; every view it touches has
            // been assigned by this point.
            phoneEdit.setText(phoneNumber);
            phoneEdit.setEnabled(false);
            codeEdit.setFocusable(true);
            codeEdit.requestFocus();
            codeEdit.setSelection(0);
        }

        switchIcon = (ImageView) layoutFinder.findView(rootView, R.id.iv_switch, 4);//显示或隐藏密码
        switchIcon.setOnClickListener(this);
        //手机号不可编辑时禁用输入框并隐藏清空按钮
        if (!getIntent().getBooleanExtra("editable", true)) {
            // The "editable" extra defaults to true; when false, this also hides the underline and
            // overrides the clear-icon visibility set above.
            phoneEdit.setEnabled(false);
            phoneEdit.setFocusable(false);
            clearPhoneIcon.setVisibility(View.GONE);//清空手机号
            findViewById(R.id.phone_number_underline).setVisibility(View.GONE);
        }
    }

    // 清除手机号
    private void clearPhone(View view) {
        phoneEdit.setText("");
    }

    // 清除验证码
    private void clearCode(View view) {
        codeEdit.setText("");
    }

    // 清除新密码
    private void clearNewPwd(View view) {
        newPwdEdit.setText("");
    }

    // 清除确认密码
    private void clearSurePwd(View view) {
        surePwdEdit.setText("");
    }

    /**
     * Each clicked view must carry a tag that parses as an integer; that value selects the action.
     */
    @Override
    public void onClick(View v) {
        switch (Integer.parseInt(v.getTag().toString())) {
            case 0: // 返回键
                hideKeyboard(backIcon);
                exitPage();
                break;
            case 1: // 获取验证码
                // Focus moves to the code field even when requestCode stopped at validation.
                requestCode();
                if (codeEdit != null) {
                    codeEdit.setFocusable(true);
                    codeEdit.requestFocus();
                }
                break;
            case 2: // 下一步按钮
                verifyCode();
                break;
            case 3: // 完成按钮
                // The keyboard is hidden whether or not the reset passed validation.
                resetPassword();
                hideKeyboard(finishView);
                break;
            case 4: // 显示或隐藏密码
                if (newPwdEdit != null) {
                    // Only the new-password field is toggled: HideReturnsTransformationMethod
                    // shows the text plainly, and PasswordTransformationMethod masks it again.
                    if (!passwordShown) {
                        newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordShown = !passwordShown;
                    newPwdEdit.postInvalidate();
                    // Moves the cursor to the end after the transformation swap, so typing
                    // continues after the existing text.
                    Editable etext = newPwdEdit.getText();
                    if (etext instanceof Spannable) {
                        Selection.setSelection(etext, etext.length());
                    }
                }
                switchIcon.setImageDrawable(context.getResources().getDrawable(passwordShown ? R.drawable.nq9 : R.drawable.gk0));
                break;
        }
    }

    /**
     * Whether the new password is currently shown in plain text; starts masked and is flipped by
     * onClick case 4.
     */
    private boolean passwordShown = false;

    /**
     * Checks run in a fixed order, and the first failure shows its toast and stops: empty new
     * password, empty confirmation, either length outside 8 to 20, either failing
     * PasswordValidator.matchesRule, mismatch, then no network. The confirmation has no length cap
     * while typing, so a 21-character confirmation reaches the length toast here.
     */
    private void resetPassword() {
        String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            String password = ResourceUtil.getString(context, R.string.please_set_password);
            ToastUtil.show(context, password);
            return;
        }
        String surePwd = surePwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(surePwd)) {
            String repeat = ResourceUtil.getString(context, R.string.please_repeat_password);
            ToastUtil.show(context, repeat);
            return;
        }
        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 8 || newPwd.length() > 20 || TextUtils.isEmpty(surePwd) || surePwd.length() < 8 || surePwd.length() > 20) {
            String length = ResourceUtil.getString(context, R.string.account_password_length);
            ToastUtil.show(context, length);
            return;
        }
        // 验证格式是否正确
        if (!PasswordValidator.matchesRule(newPwd) || !PasswordValidator.matchesRule(surePwd)) {
            String group = ResourceUtil.getString(context, R.string.password_group);
            ToastUtil.show(context, group);
            return;
        }
        if (!TextUtils.equals(newPwd, surePwd)) {
            String two = ResourceUtil.getString(context, R.string.two_unlike);
            ToastUtil.show(context, two);
            return;
        }
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            String network = ResourceUtil.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, network);
            return;
        }

        final LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        loadingDialog.setMessage(R.string.user_pwd_resetting);
        // Uses the phone field set by verifyCode, so this must run only after step one has passed;
        // the JSON string is encrypted with AES before posting.
        String json = buildResetParams(phone, newPwd);
        json = AES.encrypt(json);
        OkNetUtil.getInstance().post(CommonData.GETBACKPWD_URL, json, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                // Both callbacks dismiss the loading dialog before showing any message.
                LogUtil.d("GetBackPwdActivity", "response = " + response);
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    handleResetResponse(response, newPwd);
                } else {
                    Log.d("GetBackPwdActivity", "response is empty");
                    String server = ResourceUtil.getString(context, R.string.server_exception);
                    ToastUtil.show(context, server);
                }
            }

            @Override
            public void onFailed(String error) {
                loadingDialog.dismiss();
                Log.d("GetBackPwdActivity", "onFailed = " + error);
                String exception = ResourceUtil.getString(context, R.string.server_exception);
                ToastUtil.show(context, exception);
            }
        });
    }

    /**
     * Success needs status "1" and flag "1": the phone number and new password are saved, result
     * code 1 is set and the page closes. Flags "2" and "3" and any other flag prefer the server's
     * msg and fall back to local strings. A status other than "1", or JSON that fails to parse,
     * shows the server exception text.
     */
    private void handleResetResponse(String response, String newPwd) {
        try {
            JSONObject jo = new JSONObject(response);
            String status = jo.optString("status");
            String flag = jo.optString("flag");
            String msg = jo.optString("msg");
            LogUtil.d("GetBackPwdActivity", "status = " + status + ", flag = " + flag + ", msg = " + msg);
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    ToastUtil.show(context, R.string.user_pwd_success_reset);
                    // Saves the phoneNumber field captured in verifyCode, not the trimmed phone
                    // that was sent.
                    SpAesHelper.getInstance().putString(userPrefs, CommonData.USER_PHONENUMBER, phoneNumber);
                    SpAesHelper.getInstance().putString(userPrefs, "USER_P002", newPwd);
                    setResult(1);
                    exitPage();
                } else if (TextUtils.equals(flag, "2")) {
                    String unBound = ResourceUtil.getString(context, R.string.user_phone_num_un_bound);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? unBound : msg);
                } else if (TextUtils.equals(flag, "3")) {
                    String reset = ResourceUtil.getString(context, R.string.user_pwd_reset_sample);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? reset : msg);
                } else {
                    String exception = ResourceUtil.getString(context, R.string.server_exception);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? exception : msg);
                }
            } else {
                String exception = ResourceUtil.getString(context, R.string.server_exception);
                ToastUtil.show(context, exception);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
            String exception = ResourceUtil.getString(context, R.string.server_exception);
            ToastUtil.show(context, exception);
        }
    }

    /**
     * Builds the reset body from the number, the new password, the trimmed typed code, and device
     * and app version fields from PhoneInfoUser, DualaidApkInfoUser and GameUtil. Any exception
     * while collecting them is logged and null is returned.
     */
    private String buildResetParams(String phone, String newPwd) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("phoneNum", phone);
            jo.put("pwd", newPwd);
            jo.put("code", codeEdit.getText().toString().trim());
            GameUtil gameUtil = GameUtil.getInstance();
            String androidID = PhoneInfoUser.getAndroidId(context);
            String pkgName = context.getPackageName();
            String model = PhoneInfoUser.getModel();
            String screenSize = PhoneInfoUser.getScreenSize(context);
            int compVer = DualaidApkInfoUser.getCompVersion(context);
            int mainVer = DualaidApkInfoUser.getApkVersion(context);
            int otaVer = gameUtil.getOtaVersion();
            int chid = gameUtil.getMainChannel();
            int subChid = gameUtil.getSubChannel();
            jo.put("aid", androidID);
            jo.put("pkgName", pkgName);
            jo.put("model", model);
            jo.put("screen", screenSize);
            jo.put("compVer", compVer);
            jo.put("mainVer", mainVer);
            jo.put("otaVer", otaVer);
            jo.put("chid", chid);
            jo.put("subchid", subChid);
            jo.put("grade", 1);
            return jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GetBackPwdActivity", "excepiton = " + e.getMessage());
        }
        return null;
    }

    /**
     * Shared by the next button and the IME go action. The number goes through getValidPhone, so a
     * missing network also blocks this step; phone is assigned before the code checks, even when
     * those checks fail.
     */
    private void verifyCode() {
        PasswordValidator validator = PasswordValidator.getInstance();
        phone = getValidPhone(validator);// 校验手机号
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            String indentify = ResourceUtil.getString(context, R.string.user_input_indentify_code);
            ToastUtil.show(context, indentify);
            return;
        }
        String userCode = codeEdit.getText().toString().trim();
        // A number with no stored code yields the default, and since an empty typed code was
        // rejected above, the match below fails.
        String systemCode = msgPrefs.getString("MSG_CODE_" + phoneEdit.getText().toString().trim(), "");
        long sendCodeTime = msgPrefs.getLong("MSG_TIME_" + phoneEdit.getText().toString().trim(), 0);
        // Age in whole minutes, truncated: a code stored 30 minutes 50 seconds ago gives 30 and is
        // still accepted, while 31 minutes gives 31 and is rejected. A zero time means nothing was
        // stored, so the expiry check is skipped and the code match decides.
        int diffTime = (int) ((System.currentTimeMillis() - sendCodeTime) / 60000);
        Log.d("GetBackPwdActivity", "diffTime = " + diffTime);
        if (diffTime > 30 && sendCodeTime != 0) {
            String code = ResourceUtil.getString(context, R.string.user_get_code_has_died);
            ToastUtil.show(context, code);
            return;
        }
        if (!TextUtils.equals(userCode, systemCode)) {
            String error = ResourceUtil.getString(context, R.string.user_get_code_error);
            ToastUtil.show(context, error);
            return;
        }

        // phoneNumber is captured and the second step shown only when both step containers exist.
        if (firstStep != null && secondStep != null) {
            phoneNumber = phoneEdit.getText().toString();
            firstStep.setVisibility(View.GONE);
            secondStep.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes with a slide-to-the-right exit animation; the back key, the back icon and a
     * successful reset all use it.
     */
    private void exitPage() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Null views are ignored; the view only supplies the window token.
     */
    private void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Validates with getValidPhone (the local phoneNumber shadows the field) and asks
     * PasswordValidator to send the code. It then shows the "sent" toast and starts the 60-second
     * countdown at once, without waiting for the reply. A failure toast from the callback can
     * therefore follow the "sent" toast while the countdown keeps running.
     */
    private void requestCode() {
        PasswordValidator validator = PasswordValidator.getInstance();
        String phoneNumber = getValidPhone(validator);// 校验手机号
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        validator.sendCode(phoneNumber, 2, new PasswordValidator.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.d("GetBackPwdActivity", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    handleCodeResponse(response);
                } else {
                    String indentifyFailed = ResourceUtil.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, indentifyFailed);
                    Log.d("GetBackPwdActivity", "response is null");
                }
            }

            @Override
            public void onFailed(String msg) {
                String indentifyFailed = ResourceUtil.getString(context, R.string.user_get_indentify_code_failed);
                Log.d("GetBackPwdActivity", "msgFailed = " + msg);
                ToastUtil.show(context, indentifyFailed);
            }
        }, context);
        String hasSend = ResourceUtil.getString(context, R.string.user_get_code_has_send);
        ToastUtil.show(context, hasSend);
        if (getCodeView != null && countDownView != null) {
            getCodeView.setVisibility(View.GONE);
            countDownView.setVisibility(View.VISIBLE);
            countDown = 60;
            String again = ResourceUtil.getString(context, R.string.user_get_indentify_code_again);
            countDownView.setText(countDown + again);
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    // 对输入的手机号进行校验
    private String getValidPhone(PasswordValidator validator) {
        // Returns the trimmed number, or null after a toast when it is empty, fails
        // PasswordValidator.isValidPhone, or the network is unavailable; the checks run in that
        // order.
        if (phoneEdit != null) {
            String phoneNumber = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                String input = ResourceUtil.getString(context, R.string.user_input_phone_number);
                ToastUtil.show(context, input);
                return null;
            }
            if (!validator.isValidPhone(phoneNumber)) {
                String legal = ResourceUtil.getString(context, R.string.user_input_legal_phone_number);
                ToastUtil.show(context, legal);
                return null;
            }
            if (!PhoneInfoUser.isNetworkAvailable(context)) {
                // 无网络
                String error = ResourceUtil.getString(context, R.string.network_unavailable);
                ToastUtil.show(context, error);
                return null;
            }
            return phoneNumber;
        } else {
            Log.d("GetBackPwdActivity", "获取不到控件");
            return null;
        }
    }

    /**
     * Decrypts the reply with PU.decrypt and CommonData.AESKey; a decryption exception leaves data
     * null, which ends in the failure toast.
     */
    private void handleCodeResponse(String response) {
        String data = null;
        try {
            data = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
        }
        // 解密后的数据含验证码，只记录长度
        LogUtil.d("GetBackPwdActivity", "data length = " + (data == null ? 0 : data.length()));
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing status defaults to "0" and counts as failure; a missing flag also
                // defaults to "0", which is the branch that stores the code.
                String status = jsonObject.optString("status", "0");
                if (TextUtils.equals(status, "1")) {
                    String flag = jsonObject.optString("flag", "0");
                    String msg = jsonObject.optString("msg");
                    LogUtil.d("GetBackPwdActivity", "handleMsgData: " + flag + ", " + msg);
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // The code and its time are stored under the phone field's text at the
                            // moment the reply arrives, so verifyCode finds them only if the field
                            // still holds that number. The two values are written through separate
                            // editors.
                            msgPrefs.edit().putString("MSG_CODE_" + phoneEdit.getText().toString().trim(), code).apply();
                            msgPrefs.edit().putLong("MSG_TIME_" + phoneEdit.getText().toString().trim(), System.currentTimeMillis()).apply();
                        } else {
                            Log.d("GetBackPwdActivity", "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        // Flag "1" is the request limit and flag "2" an unbound number; both
                        // prefer the server's msg text.
                        String reachFrequency = ResourceUtil.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.show(context, TextUtils.isEmpty(msg) ? reachFrequency : msg);
                    } else if (TextUtils.equals(flag, "2")) {
                        String unBound = ResourceUtil.getString(context, R.string.user_phone_num_un_bound);
                        ToastUtil.show(context, TextUtils.isEmpty(msg) ? unBound : msg);
                    } else {
                        Log.d("GetBackPwdActivity", "暂无处理");
                    }
                } else {
                    String indentifyFailed = ResourceUtil.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, indentifyFailed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
                ToastUtil.show(context, ResourceUtil.getString(context, R.string.user_get_indentify_code_failed));
            }
        } else {
            Log.d("GetBackPwdActivity", "data is empty");
            ToastUtil.show(context, ResourceUtil.getString(context, R.string.user_get_indentify_code_failed));
        }
    }

    /**
     * Removes every pending countdown message so that no tick runs against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
