package com.syretix.weif.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ViewBackgroundUtil;
import com.syretix.weif.GameUtil;
import com.syretix.weif.R;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.ui.MJBManager;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.util.enc.AES;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    private ImageView backButton;
    ImageView clearConfirmPwdButton;
    ImageView clearNewPwdButton;
    ImageView clearOldPwdButton;
    TextView confirmButton;
    EditText confirmPwdInput;
    TextView sendButton;
    private TextView forgetPwdButton;
    private View mRootView;
    EditText mPwdInput;
    private SharedPreferences mSp;
    private ImageView mSwitchButton;
    private String mobile;
    private boolean isPwdVisiable = false;
    private boolean isOldPwdVisiable = false;
    private ImageView mSwitchOldPwdButton;
    private EditText old_pwd_input;
    private RelativeLayout step1_layout;
    private RelativeLayout step2_layout;

    @Override
    protected void onCreate(Bundle bundle) {
        requestWindowFeature(1);
        super.onCreate(bundle);
        this.context = this;
        this.mRootView = ResourceUtil.inflateLayout(this, R.layout.activity_reset_password);
        View view = this.mRootView;
        if (view != null) {
            setContentView(view);
            initViews();
        }
        this.mSp = getSharedPreferences("USERINFO", 0);
        SpAesHelper spHelper = SpAesHelper.getInstance();
        this.mobile = spHelper.getString(this.mSp, CommonData.USER_PHONENUMBER);
    }

    private void initViews() {
        LayoutFinder finder = LayoutFinder.getInstance(this.context);
        this.step1_layout = (RelativeLayout) findViewById(R.id.step1_layout);
        this.step2_layout = (RelativeLayout) findViewById(R.id.step2_layout);
        this.backButton = (ImageView) finder.findView(this.mRootView, R.id.iv_back, 0);
        this.backButton.setOnClickListener(this);
        if (MJBManager.isLightTheme() || MJBManager.isWhiteTheme() || MJBManager.isPlainTheme()) {
            this.backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView textView = (TextView) findViewById(R.id.title);
        if (MJBManager.isLightTheme() || MJBManager.isWhiteTheme() || MJBManager.isPlainTheme()) {
            textView.setTextColor(ResourceUtil.getColor(this.context, R.color.color_333333));
        }
        this.old_pwd_input = (EditText) findViewById(R.id.edit_old_pwd);
        this.old_pwd_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    ResetPasswordActivity.this.sendButton.setEnabled(false);
                } else {
                    ResetPasswordActivity.this.sendButton.setEnabled(true);
                }
                TextView textView2 = ResetPasswordActivity.this.sendButton;
                Context context = ResetPasswordActivity.this.context;
                textView2.setTextColor(ResourceUtil.getColor(context, textView2.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                ResetPasswordActivity.this.clearOldPwdButton.setVisibility(TextUtils.isEmpty(editable) ? 8 : 0);
            }
        });
        this.sendButton = (TextView) finder.findView(this.mRootView, R.id.send, 1);
        ViewBackgroundUtil.setBgDrawable(this.sendButton, ResourceUtil.getDrawable(this.context, "user_button_bg_selector"), "send");
        this.sendButton.setOnClickListener(this);
        this.sendButton.setEnabled(false);
        TextView textView2 = this.sendButton;
        Context context = this.context;
        textView2.setTextColor(ResourceUtil.getColor(context, !textView2.isEnabled() ? R.color.image_item_text_color : R.color.app_title_white));
        this.forgetPwdButton = (TextView) finder.findView(this.mRootView, R.id.forget_pwd, 2);
        this.forgetPwdButton.setOnClickListener(this);
        this.mPwdInput = (EditText) findViewById(R.id.new_pwd_input);
        this.mPwdInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 20) {
                    String msg = ResourceUtil.getString(ResetPasswordActivity.this.context, R.string.account_password_length);
                    ToastUtil.show(ResetPasswordActivity.this.context, msg);
                    ResetPasswordActivity.this.mPwdInput.setText(editable.subSequence(0, 20));
                    ResetPasswordActivity.this.mPwdInput.setSelection(20);
                }
                if (TextUtils.isEmpty(editable) && ResetPasswordActivity.this.confirmPwdInput != null) {
                    ResetPasswordActivity.this.confirmPwdInput.setText("");
                }
                if (TextUtils.isEmpty(editable) || !ResetPasswordActivity.this.confirmPwdInput.getText().toString().trim().equals(ResetPasswordActivity.this.mPwdInput.getText().toString().trim())) {
                    ResetPasswordActivity.this.confirmButton.setEnabled(false);
                } else {
                    ResetPasswordActivity.this.confirmButton.setEnabled(true);
                }
                TextView textView3 = ResetPasswordActivity.this.confirmButton;
                Context context2 = ResetPasswordActivity.this.context;
                textView3.setTextColor(ResourceUtil.getColor(context2, textView3.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                ResetPasswordActivity.this.clearNewPwdButton.setVisibility(TextUtils.isEmpty(editable) ? 8 : 0);
            }
        });
        this.confirmPwdInput = (EditText) findViewById(R.id.new_pwd_confirm);
        this.confirmPwdInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable) || !ResetPasswordActivity.this.confirmPwdInput.getText().toString().trim().equals(ResetPasswordActivity.this.mPwdInput.getText().toString().trim())) {
                    ResetPasswordActivity.this.confirmButton.setEnabled(false);
                } else {
                    ResetPasswordActivity.this.confirmButton.setEnabled(true);
                }
                TextView textView3 = ResetPasswordActivity.this.confirmButton;
                Context context2 = ResetPasswordActivity.this.context;
                textView3.setTextColor(ResourceUtil.getColor(context2, textView3.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                ResetPasswordActivity.this.clearConfirmPwdButton.setVisibility(TextUtils.isEmpty(editable) ? 8 : 0);
            }
        });
        this.mSwitchButton = (ImageView) finder.findView(this.mRootView, R.id.iv_switch, 3);
        this.mSwitchButton.setOnClickListener(this);
        this.confirmButton = (TextView) finder.findView(this.mRootView, R.id.btn_confirm_new_pwd, 4);
        ViewBackgroundUtil.setBgDrawable(this.confirmButton, ResourceUtil.getDrawable(this.context, "user_button_bg_selector"), "btn_confirm_new_pwd");
        this.confirmButton.setEnabled(false);
        TextView textView3 = this.confirmButton;
        Context context2 = this.context;
        textView3.setTextColor(ResourceUtil.getColor(context2, !textView3.isEnabled() ? R.color.image_item_text_color : R.color.app_title_white));
        this.confirmButton.setOnClickListener(this);
        this.mSwitchOldPwdButton = (ImageView) finder.findView(this.mRootView, R.id.iv_switch_old_pwd, 5);
        this.mSwitchOldPwdButton.setOnClickListener(this);
        this.clearOldPwdButton = (ImageView) findViewById(R.id.iv_clear_old_pwd);
        this.clearOldPwdButton.setOnClickListener(view -> clearOldPwd(view));
        this.clearOldPwdButton.setVisibility(this.old_pwd_input.getText().toString().length() == 0 ? 8 : 0);
        this.clearNewPwdButton = (ImageView) findViewById(R.id.iv_clear_new_pwd);
        this.clearNewPwdButton.setOnClickListener(view -> clearNewPwd(view));
        this.clearNewPwdButton.setVisibility(this.mPwdInput.getText().toString().length() == 0 ? 8 : 0);
        this.clearConfirmPwdButton = (ImageView) findViewById(R.id.iv_clear_new_pwd_confirm);
        this.clearConfirmPwdButton.setOnClickListener(view -> clearConfirmPwd(view));
        this.clearConfirmPwdButton.setVisibility(this.confirmPwdInput.getText().toString().length() != 0 ? 0 : 8);
    }

    private void clearOldPwd(View view) {
        this.old_pwd_input.setText("");
    }

    private void clearNewPwd(View view) {
        this.mPwdInput.setText("");
    }

    private void clearConfirmPwd(View view) {
        this.confirmPwdInput.setText("");
    }

    // The tag of each clickable view is set when it is looked up through LayoutFinder.findView
    @Override
    public void onClick(View view) {
        int intValue = Integer.valueOf(view.getTag().toString()).intValue();
        if (intValue != 0) {
            if (intValue != 1) {
                if (intValue != 2) {
                    if (intValue != 3) {
                        if (intValue != 4) {
                            if (intValue == 5) {
                                EditText editText = this.old_pwd_input;
                                if (editText != null) {
                                    if (!this.isOldPwdVisiable) {
                                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                    } else {
                                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    }
                                    this.isOldPwdVisiable = !this.isOldPwdVisiable;
                                    this.old_pwd_input.postInvalidate();
                                    Editable text = this.old_pwd_input.getText();
                                    if (text instanceof Spannable) {
                                        Spannable spannable = text;
                                        Selection.setSelection(spannable, spannable.length());
                                    }
                                }
                                this.mSwitchOldPwdButton.setImageDrawable(this.context.getResources().getDrawable(this.isOldPwdVisiable ? R.drawable.ic_pwd_shown : R.drawable.ic_pwd_hidden));
                                return;
                            }
                            return;
                        }
                        resetPassword();
                        return;
                    }
                    EditText editText2 = this.mPwdInput;
                    if (editText2 != null) {
                        if (!this.isPwdVisiable) {
                            editText2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        this.isPwdVisiable = !this.isPwdVisiable;
                        this.mPwdInput.postInvalidate();
                        Editable text2 = this.mPwdInput.getText();
                        if (text2 instanceof Spannable) {
                            Spannable spannable2 = text2;
                            Selection.setSelection(spannable2, spannable2.length());
                        }
                    }
                    if (!this.isPwdVisiable) {
                        this.mSwitchButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_pwd_hidden));
                        return;
                    } else {
                        this.mSwitchButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_pwd_shown));
                        return;
                    }
                }
                Intent intent = new Intent(this.context, GetBackPwdActivity.class);
                if (this.mobile != null) {
                    intent.putExtra("phone_number", this.mobile);
                    intent.putExtra("editable", false);
                }
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return;
            }
            verifyOldPassword();
            hideKeyboard(this.old_pwd_input);
            return;
        }
        goBack();
    }

    private void verifyOldPassword() {
        if (!PhoneInfoUser.isNetworkAvailable(this.context)) {
            String msg = ResourceUtil.getString(this.context, R.string.network_unavailable);
            ToastUtil.show(this.context, msg);
            return;
        }
        String savedPwd = SpAesHelper.getInstance().getString(this.mSp, "USER_P002");
        String trim = this.old_pwd_input.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            String msg2 = ResourceUtil.getString(this.context, R.string.please_enter_pwd);
            ToastUtil.show(this.context, msg2);
        } else if (!PasswordValidator.matchesOldRule(trim) && !PasswordValidator.matchesRule(trim)) {
            String msg3 = ResourceUtil.getString(this.context, R.string.user_pwd_be_error);
            ToastUtil.show(this.context, msg3);
        } else if (!savedPwd.equals(trim)) {
            String msg4 = ResourceUtil.getString(this.context, R.string.user_pwd_be_error);
            ToastUtil.show(this.context, msg4);
        } else {
            String msg5 = ResourceUtil.getString(this.context, R.string.pwd_reset_confirm_success);
            ToastUtil.show(this.context, msg5);
            this.step1_layout.setVisibility(8);
            this.step2_layout.setVisibility(0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    private void goBack() {
        hideKeyboard(this.old_pwd_input);
        finish();
    }

    private void resetPassword() {
        final String trim = this.mPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            String msg = ResourceUtil.getString(this.context, R.string.please_set_password);
            ToastUtil.show(this.context, msg);
            return;
        }
        String trim2 = this.confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(trim2)) {
            String msg2 = ResourceUtil.getString(this.context, R.string.please_repeat_password);
            ToastUtil.show(this.context, msg2);
            return;
        }
        if (!TextUtils.isEmpty(trim) && trim.length() >= 8 && trim.length() <= 20 && !TextUtils.isEmpty(trim2) && trim2.length() >= 8 && trim2.length() <= 20) {
            PasswordValidator.getInstance();
            if (!PasswordValidator.matchesRule(trim) || !PasswordValidator.matchesRule(trim2)) {
                String msg3 = ResourceUtil.getString(this.context, R.string.password_group);
                ToastUtil.show(this.context, msg3);
                return;
            } else if (!TextUtils.equals(trim, trim2)) {
                String msg4 = ResourceUtil.getString(this.context, R.string.two_unlike);
                ToastUtil.show(this.context, msg4);
                return;
            } else if (!PhoneInfoUser.isNetworkAvailable(this.context)) {
                String msg5 = ResourceUtil.getString(this.context, R.string.network_unavailable);
                ToastUtil.show(this.context, msg5);
                return;
            } else {
                final LoadingDialog loadingDialog = LoadingDialog.getInstance();
                loadingDialog.init(this.context);
                loadingDialog.setMessage(R.string.user_pwd_resetting);
                String requestBody = AES.encrypt(buildResetRequest(this.mobile, trim));
                OkNetUtil.getInstance().post(CommonData.GETBACKPWD_URL, requestBody, new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String str) {
                        LogUtil.debug("PassWordReset", "response = " + str);
                        loadingDialog.dismiss();
                        if (!TextUtils.isEmpty(str)) {
                            ResetPasswordActivity.this.handleResetResponse(str, trim);
                            return;
                        }
                        Log.d("PassWordReset", "response is empty");
                        String msg6 = ResourceUtil.getString(ResetPasswordActivity.this.context, R.string.server_exception);
                        ToastUtil.show(ResetPasswordActivity.this.context, msg6);
                    }

                    @Override
                    public void onFailed(String str) {
                        loadingDialog.dismiss();
                        Log.d("PassWordReset", "onFailed = " + str);
                        String msg6 = ResourceUtil.getString(ResetPasswordActivity.this.context, R.string.server_exception);
                        ToastUtil.show(ResetPasswordActivity.this.context, msg6);
                    }
                });
                return;
            }
        }
        String msg6 = ResourceUtil.getString(this.context, R.string.account_password_length);
        ToastUtil.show(this.context, msg6);
    }

    private String buildResetRequest(String str, String str2) {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject();
            jSONObject.put("phoneNum", str);
            jSONObject.put("pwd", str2);
            jSONObject.put("oldPwd", this.old_pwd_input.getText().toString().trim());
            GameUtil gameUtil = GameUtil.getInstance();
            String androidId = PhoneInfoUser.getAndroidId(this.context);
            String packageName = this.context.getPackageName();
            String model = PhoneInfoUser.getModel();
            String screen = PhoneInfoUser.getScreenSize(this.context);
            int compVersion = DualaidApkInfoUser.getCompVersion(this.context);
            int mainVersion = DualaidApkInfoUser.getApkVersion(this.context);
            int otaVersion = gameUtil.getOtaVersion();
            int channelId = gameUtil.getMainChannel();
            int subChannelId = gameUtil.getSubChannel();
            jSONObject.put("aid", androidId);
            jSONObject.put("pkgName", packageName);
            jSONObject.put("model", model);
            jSONObject.put("screen", screen);
            jSONObject.put("compVer", compVersion);
            jSONObject.put("mainVer", mainVersion);
            jSONObject.put("otaVer", otaVersion);
            jSONObject.put("chid", channelId);
            jSONObject.put("subchid", subChannelId);
            jSONObject.put("grade", 1);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PassWordReset", "excepiton = " + e.getMessage());
            jSONObject = null;
        }
        if (jSONObject == null) {
            return null;
        }
        return jSONObject.toString();
    }

    private void handleResetResponse(String str, String str2) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            String optString = jSONObject.optString("status");
            String optString2 = jSONObject.optString("flag");
            String optString3 = jSONObject.optString("msg");
            LogUtil.debug("PassWordReset", "status = " + optString + ", flag = " + optString2 + ", msg = " + optString3);
            if (TextUtils.equals(optString, "1")) {
                if (TextUtils.equals(optString2, "1")) {
                    String msg = ResourceUtil.getString(this.context, R.string.user_pwd_success_reset);
                    Context context = this.context;
                    if (!TextUtils.isEmpty(optString3)) {
                        msg = optString3;
                    }
                    ToastUtil.show(context, msg);
                    SpAesHelper.getInstance().putString(this.mSp, "USER_P002", str2);
                    goBack();
                } else if (TextUtils.equals(optString2, "2")) {
                    String msg2 = ResourceUtil.getString(this.context, R.string.user_phone_num_un_bound);
                    Context context2 = this.context;
                    if (!TextUtils.isEmpty(optString3)) {
                        msg2 = optString3;
                    }
                    ToastUtil.show(context2, msg2);
                } else if (TextUtils.equals(optString2, "3")) {
                    String msg3 = ResourceUtil.getString(this.context, R.string.user_pwd_reset_sample);
                    Context context3 = this.context;
                    if (!TextUtils.isEmpty(optString3)) {
                        msg3 = optString3;
                    }
                    ToastUtil.show(context3, msg3);
                } else {
                    String msg4 = ResourceUtil.getString(this.context, R.string.server_exception);
                    Context context4 = this.context;
                    if (!TextUtils.isEmpty(optString3)) {
                        msg4 = optString3;
                    }
                    ToastUtil.show(context4, msg4);
                }
            } else {
                String msg5 = ResourceUtil.getString(this.context, R.string.server_exception);
                Context context5 = this.context;
                if (!TextUtils.isEmpty(optString3)) {
                    msg5 = optString3;
                }
                ToastUtil.show(context5, msg5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PassWordReset", "exception = " + e.getMessage());
            String msg6 = ResourceUtil.getString(this.context, R.string.server_exception);
            ToastUtil.show(this.context, msg6);
        }
    }

    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    class EmptyTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        EmptyTextWatcher() {
        }
    }
}
