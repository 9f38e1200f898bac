/*
 * Runs a two-step password change for the phone number kept in the USERINFO preferences. Step one
 * checks the typed old password against the encrypted copy in those preferences and, on a match,
 * swaps step1Layout for step2Layout. Step two checks the new password and its repeat, then posts
 * an AES-encrypted JSON request. On a success reply it stores the new password under the same key
 * and closes. Clickable views carry numeric tags that onClick dispatches on, while the clear icons
 * have their own listeners. Text watchers enable send only for a non-empty old password, and
 * confirm only when the new password and its repeat are non-empty and equal after trimming.
 */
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
import android.view.Window;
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
    EditText newPwdInput;
    /**
     * Preferences named USERINFO, read and written through SpAesHelper; they hold the phone number
     * and the stored password.
     */
    private SharedPreferences mSp;
    private ImageView mSwitchButton;
    /**
     * Loaded in onCreate and may be null; if so, the forgotten-password screen opens without a
     * preset number.
     */
    private String mobile;
    /**
     * Tracks whether each password field currently shows plain text; each click on its eye icon
     * flips the flag and the icon follows it.
     */
    private boolean isNewPwdVisible = false;
    private boolean isOldPwdVisible = false;
    private ImageView mSwitchOldPwdButton;
    private EditText oldPwdInput;
    private RelativeLayout step1Layout;
    private RelativeLayout step2Layout;

    @Override
    protected void onCreate(Bundle bundle) {
        // Must come before the content view is set, since Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        this.context = this;
        this.mRootView = ResourceUtil.inflateLayout(this, R.layout.activity_reset_password);
        // If inflation fails, no views are set up, yet the preferences below are still loaded.
        if (this.mRootView != null) {
            setContentView(this.mRootView);
            initViews();
        }
        this.mSp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        this.mobile = SpAesHelper.getInstance().getString(this.mSp, CommonData.USER_PHONENUMBER);
    }

    /**
     * Looks up every view, attaches listeners and sets the starting state: both action buttons
     * disabled and grey, and each clear icon hidden while its field is empty. The watchers use
     * sendButton, confirmButton and the clear icons, which are assigned further down. They
     * therefore rely on no text change firing before this method finishes.
     */
    private void initViews() {
        LayoutFinder finder = LayoutFinder.getInstance(this.context);
        this.step1Layout = findViewById(R.id.step1_layout);
        this.step2Layout = findViewById(R.id.step2_layout);
        // The third argument to findView becomes the view's tag, and onClick switches on it: 0
        // back, 1 send, 2 forgot password, 3 new-password eye, 4 confirm, 5 old-password eye.
        this.backButton = (ImageView) finder.findView(this.mRootView, R.id.iv_back, 0);
        this.backButton.setOnClickListener(this);
        // Light, white and plain themes swap in a black back arrow and a dark title color; other
        // themes keep the layout defaults.
        if (MJBManager.isLightTheme() || MJBManager.isWhiteTheme() || MJBManager.isPlainTheme()) {
            this.backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView titleView = findViewById(R.id.title);
        if (MJBManager.isLightTheme() || MJBManager.isWhiteTheme() || MJBManager.isPlainTheme()) {
            titleView.setTextColor(ResourceUtil.getColor(this.context, R.color.color_333333));
        }
        this.oldPwdInput = findViewById(R.id.edit_old_pwd);
        this.oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Send is enabled for any non-empty old password; format and correctness are
                // checked only when it is pressed, in verifyOldPassword.
                if (TextUtils.isEmpty(editable)) {
                    ResetPasswordActivity.this.sendButton.setEnabled(false);
                } else {
                    ResetPasswordActivity.this.sendButton.setEnabled(true);
                }
                TextView sendButton = ResetPasswordActivity.this.sendButton;
                // The color follows the enabled state just set: white when enabled, grey
                // otherwise.
                sendButton.setTextColor(ResourceUtil.getColor(ResetPasswordActivity.this.context, sendButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                ResetPasswordActivity.this.clearOldPwdButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        this.sendButton = (TextView) finder.findView(this.mRootView, R.id.send, 1);
        ViewBackgroundUtil.setBgDrawable(this.sendButton, ResourceUtil.getDrawable(this.context, "user_button_bg_selector"), "send");
        this.sendButton.setOnClickListener(this);
        this.sendButton.setEnabled(false);
        // Applies the watcher's color rule once to the initial disabled state, so the button
        // starts grey.
        this.sendButton.setTextColor(ResourceUtil.getColor(this.context, !this.sendButton.isEnabled() ? R.color.image_item_text_color : R.color.app_title_white));
        this.forgetPwdButton = (TextView) finder.findView(this.mRootView, R.id.forget_pwd, 2);
        this.forgetPwdButton.setOnClickListener(this);
        this.newPwdInput = findViewById(R.id.new_pwd_input);
        this.newPwdInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Caps the field at 20 characters. Example: a paste that makes it 23 long shows
                // the length toast, keeps the first 20 and puts the cursor after them. That
                // setText runs this watcher again with length 20, so the cap does not fire twice.
                if (editable.length() > 20) {
                    ToastUtil.show(ResetPasswordActivity.this.context, ResourceUtil.getString(ResetPasswordActivity.this.context, R.string.account_password_length));
                    ResetPasswordActivity.this.newPwdInput.setText(editable.subSequence(0, 20));
                    ResetPasswordActivity.this.newPwdInput.setSelection(20);
                }
                // Emptying the new password also empties the repeat, which runs the confirm
                // watcher and disables the confirm button from there as well.
                if (TextUtils.isEmpty(editable) && ResetPasswordActivity.this.confirmPwdInput != null) {
                    ResetPasswordActivity.this.confirmPwdInput.setText("");
                }
                // Confirm is enabled only when the new password is non-empty and equals the repeat
                // after both are trimmed; for example, abc12345 followed by a space matches
                // abc12345.
                if (TextUtils.isEmpty(editable) || !ResetPasswordActivity.this.confirmPwdInput.getText().toString().trim().equals(ResetPasswordActivity.this.newPwdInput.getText().toString().trim())) {
                    ResetPasswordActivity.this.confirmButton.setEnabled(false);
                } else {
                    ResetPasswordActivity.this.confirmButton.setEnabled(true);
                }
                TextView confirmButton = ResetPasswordActivity.this.confirmButton;
                confirmButton.setTextColor(ResourceUtil.getColor(ResetPasswordActivity.this.context, confirmButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                ResetPasswordActivity.this.clearNewPwdButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        this.confirmPwdInput = findViewById(R.id.new_pwd_confirm);
        this.confirmPwdInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the new-password watcher, run from the other field, so editing
                // either one re-evaluates the match.
                if (TextUtils.isEmpty(editable) || !ResetPasswordActivity.this.confirmPwdInput.getText().toString().trim().equals(ResetPasswordActivity.this.newPwdInput.getText().toString().trim())) {
                    ResetPasswordActivity.this.confirmButton.setEnabled(false);
                } else {
                    ResetPasswordActivity.this.confirmButton.setEnabled(true);
                }
                TextView confirmButton = ResetPasswordActivity.this.confirmButton;
                confirmButton.setTextColor(ResourceUtil.getColor(ResetPasswordActivity.this.context, confirmButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                ResetPasswordActivity.this.clearConfirmPwdButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        this.mSwitchButton = (ImageView) finder.findView(this.mRootView, R.id.iv_switch, 3);
        this.mSwitchButton.setOnClickListener(this);
        this.confirmButton = (TextView) finder.findView(this.mRootView, R.id.btn_confirm_new_pwd, 4);
        ViewBackgroundUtil.setBgDrawable(this.confirmButton, ResourceUtil.getDrawable(this.context, "user_button_bg_selector"), "btn_confirm_new_pwd");
        this.confirmButton.setEnabled(false);
        this.confirmButton.setTextColor(ResourceUtil.getColor(this.context, !this.confirmButton.isEnabled() ? R.color.image_item_text_color : R.color.app_title_white));
        this.confirmButton.setOnClickListener(this);
        this.mSwitchOldPwdButton = (ImageView) finder.findView(this.mRootView, R.id.iv_switch_old_pwd, 5);
        this.mSwitchOldPwdButton.setOnClickListener(this);
        this.clearOldPwdButton = findViewById(R.id.iv_clear_old_pwd);
        // The clear icons use their own listeners and never reach onClick, so they need no tag.
        // Each one empties its field and lets that field's watcher update the buttons.
        this.clearOldPwdButton.setOnClickListener(view -> clearOldPwd(view));
        // Starts hidden unless the field already holds text, matching what the watchers do on
        // later edits.
        this.clearOldPwdButton.setVisibility(this.oldPwdInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        this.clearNewPwdButton = findViewById(R.id.iv_clear_new_pwd);
        this.clearNewPwdButton.setOnClickListener(view -> clearNewPwd(view));
        this.clearNewPwdButton.setVisibility(this.newPwdInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        this.clearConfirmPwdButton = findViewById(R.id.iv_clear_new_pwd_confirm);
        this.clearConfirmPwdButton.setOnClickListener(view -> clearConfirmPwd(view));
        this.clearConfirmPwdButton.setVisibility(this.confirmPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
    }

    private void clearOldPwd(View view) {
        this.oldPwdInput.setText("");
    }

    private void clearNewPwd(View view) {
        this.newPwdInput.setText("");
    }

    private void clearConfirmPwd(View view) {
        this.confirmPwdInput.setText("");
    }

    // The tag of each clickable view is set when it is looked up through LayoutFinder.findView
    @Override
    public void onClick(View view) {
        // Every view routed here must carry a numeric tag, or parsing throws; a numeric tag
        // outside 0 to 5 does nothing.
        int tag = Integer.parseInt(view.getTag().toString());
        // The nested checks act as a switch on the tag; each branch returns, and tag 0 falls
        // through to goBack at the bottom.
        if (tag != 0) {
            if (tag != 1) {
                if (tag != 2) {
                    if (tag != 3) {
                        if (tag != 4) {
                            if (tag == 5) {
                                // Tag 5: HideReturnsTransformationMethod shows plain text and
                                // PasswordTransformationMethod masks it again. The flag flips
                                // after the swap, so it then describes the new state.
                                if (this.oldPwdInput != null) {
                                    if (!this.isOldPwdVisible) {
                                        this.oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                    } else {
                                        this.oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    }
                                    this.isOldPwdVisible = !this.isOldPwdVisible;
                                    this.oldPwdInput.postInvalidate();
                                    Editable text = this.oldPwdInput.getText();
                                    // Puts the cursor back at the end of the text after the
                                    // display change.
                                    if (text instanceof Spannable) {
                                        Selection.setSelection(text, text.length());
                                    }
                                }
                                // The eye icon shows the state this click produced: the shown icon
                                // while plain text is visible.
                                this.mSwitchOldPwdButton.setImageDrawable(this.context.getResources().getDrawable(this.isOldPwdVisible ? R.drawable.ic_pwd_shown : R.drawable.ic_pwd_hidden));
                                return;
                            }
                            return;
                        }
                        resetPassword();
                        return;
                    }
                    // Tag 3: same toggle as tag 5, applied to the new-password field and its own
                    // flag and icon.
                    if (this.newPwdInput != null) {
                        if (!this.isNewPwdVisible) {
                            this.newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            this.newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        this.isNewPwdVisible = !this.isNewPwdVisible;
                        this.newPwdInput.postInvalidate();
                        Editable text = this.newPwdInput.getText();
                        if (text instanceof Spannable) {
                            Selection.setSelection(text, text.length());
                        }
                    }
                    if (!this.isNewPwdVisible) {
                        this.mSwitchButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_pwd_hidden));
                        return;
                    } else {
                        this.mSwitchButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_pwd_shown));
                        return;
                    }
                }
                // Tag 2 opens the forgotten-password screen. When the phone number is known, it is
                // passed in with editable set to false. This screen then closes with a slide-left
                // transition.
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
            // Tag 1 checks the old password, then hides the keyboard whatever the outcome.
            verifyOldPassword();
            hideKeyboard(this.oldPwdInput);
            return;
        }
        goBack();
    }

    /**
     * Runs its checks in order and stops at the first failure: network, empty input, format, then
     * equality with the stored password. The comparison itself is local, yet no network means no
     * check at all. Input is trimmed before comparing, so surrounding spaces cause no mismatch.
     */
    private void verifyOldPassword() {
        if (!PhoneInfoUser.isNetworkAvailable(this.context)) {
            ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.network_unavailable));
            return;
        }
        String savedPwd = SpAesHelper.getInstance().getString(this.mSp, "USER_P002");
        String oldPwd = this.oldPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.please_enter_pwd));
        } else if (!PasswordValidator.matchesOldRule(oldPwd) && !PasswordValidator.matchesRule(oldPwd)) {
            ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.user_pwd_be_error));
        } else if (!savedPwd.equals(oldPwd)) {
            ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.user_pwd_be_error));
        } else {
            // On a match, step one is hidden and step two shown. The old-password text stays in
            // its field and is later sent as oldPwd.
            ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.pwd_reset_confirm_success));
            this.step1Layout.setVisibility(View.GONE);
            this.step2Layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first; goBack then hides the keyboard and calls finish.
        super.onBackPressed();
        goBack();
    }

    /**
     * Hides the keyboard using the old-password field's window, then closes the screen. The back
     * button, the back key and a successful reset all end here.
     */
    private void goBack() {
        hideKeyboard(this.oldPwdInput);
        finish();
    }

    /**
     * Checks run in order: new password non-empty, repeat non-empty, both 8 to 20 characters after
     * trimming, both pass matchesRule, both equal, network available. Each failure shows its own
     * toast and stops. Example: a 7-character new password passes the empty checks, skips the
     * length block and reaches the length toast at the end.
     */
    private void resetPassword() {
        final String newPwd = this.newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.please_set_password));
            return;
        }
        String confirmPwd = this.confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.please_repeat_password));
            return;
        }
        // A length outside 8 to 20 in either field skips this whole block and falls to the length
        // toast below.
        if (!TextUtils.isEmpty(newPwd) && newPwd.length() >= 8 && newPwd.length() <= 20 && !TextUtils.isEmpty(confirmPwd) && confirmPwd.length() >= 8 && confirmPwd.length() <= 20) {
            if (!PasswordValidator.matchesRule(newPwd) || !PasswordValidator.matchesRule(confirmPwd)) {
                ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.password_group));
                return;
            } else if (!TextUtils.equals(newPwd, confirmPwd)) {
                ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.two_unlike));
                return;
            } else if (!PhoneInfoUser.isNetworkAvailable(this.context)) {
                ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.network_unavailable));
                return;
            } else {
                // Both callbacks dismiss this shared dialog before anything else, so it closes on
                // success and failure alike.
                final LoadingDialog loadingDialog = LoadingDialog.getInstance();
                loadingDialog.init(this.context);
                loadingDialog.setMessage(R.string.user_pwd_resetting);
                // The JSON is built from the stored phone number and the trimmed new password,
                // then encrypted as a whole before posting.
                String requestBody = AES.encrypt(buildResetRequest(this.mobile, newPwd));
                OkNetUtil.getInstance().post(CommonData.GETBACKPWD_URL, requestBody, new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.debug("PassWordReset", "response = " + response);
                        loadingDialog.dismiss();
                        // A non-empty body goes to handleResetResponse with newPwd, so the
                        // password is stored only after the server's reply is parsed.
                        if (!TextUtils.isEmpty(response)) {
                            ResetPasswordActivity.this.handleResetResponse(response, newPwd);
                            return;
                        }
                        Log.d("PassWordReset", "response is empty");
                        ToastUtil.show(ResetPasswordActivity.this.context, ResourceUtil.getString(ResetPasswordActivity.this.context, R.string.server_exception));
                    }

                    @Override
                    public void onFailed(String error) {
                        loadingDialog.dismiss();
                        Log.d("PassWordReset", "onFailed = " + error);
                        ToastUtil.show(ResetPasswordActivity.this.context, ResourceUtil.getString(ResetPasswordActivity.this.context, R.string.server_exception));
                    }
                });
                return;
            }
        }
        ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.account_password_length));
    }

    /**
     * Returns the request as a JSON string, or null if any put throws. Besides the phone number
     * and both passwords, it adds the Android ID, package name, model, screen size, component, app
     * and OTA versions, main and sub channel, and a fixed grade of 1.
     */
    private String buildResetRequest(String phone, String newPwd) {
        JSONObject request;
        try {
            request = new JSONObject();
            request.put("phoneNum", phone);
            request.put("pwd", newPwd);
            // Re-read from the step-one field and trimmed the same way as in verifyOldPassword.
            request.put("oldPwd", this.oldPwdInput.getText().toString().trim());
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
            request.put("aid", androidId);
            request.put("pkgName", packageName);
            request.put("model", model);
            request.put("screen", screen);
            request.put("compVer", compVersion);
            request.put("mainVer", mainVersion);
            request.put("otaVer", otaVersion);
            request.put("chid", channelId);
            request.put("subchid", subChannelId);
            request.put("grade", 1);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PassWordReset", "excepiton = " + e.getMessage());
            request = null;
        }
        if (request == null) {
            return null;
        }
        return request.toString();
    }

    /**
     * Reads status, flag and msg from the reply. optString gives an empty string for a missing
     * key, so a reply without status takes the generic error branch. Only status 1 with flag 1
     * counts as success. In every branch a non-empty server msg replaces the local default text;
     * for example, status 1, flag 3 and an empty msg show the local user_pwd_reset_sample text.
     */
    private void handleResetResponse(String response, String newPwd) {
        try {
            JSONObject json = new JSONObject(response);
            String status = json.optString("status");
            String flag = json.optString("flag");
            String serverMsg = json.optString("msg");
            LogUtil.debug("PassWordReset", "status = " + status + ", flag = " + flag + ", msg = " + serverMsg);
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    String msg = ResourceUtil.getString(this.context, R.string.user_pwd_success_reset);
                    if (!TextUtils.isEmpty(serverMsg)) {
                        msg = serverMsg;
                    }
                    ToastUtil.show(this.context, msg);
                    // Saves the new password encrypted under the key that verifyOldPassword reads,
                    // so the next change is checked against it.
                    SpAesHelper.getInstance().putString(this.mSp, "USER_P002", newPwd);
                    goBack();
                } else if (TextUtils.equals(flag, "2")) {
                    String msg = ResourceUtil.getString(this.context, R.string.user_phone_num_un_bound);
                    if (!TextUtils.isEmpty(serverMsg)) {
                        msg = serverMsg;
                    }
                    ToastUtil.show(this.context, msg);
                } else if (TextUtils.equals(flag, "3")) {
                    String msg = ResourceUtil.getString(this.context, R.string.user_pwd_reset_sample);
                    if (!TextUtils.isEmpty(serverMsg)) {
                        msg = serverMsg;
                    }
                    ToastUtil.show(this.context, msg);
                } else {
                    String msg = ResourceUtil.getString(this.context, R.string.server_exception);
                    if (!TextUtils.isEmpty(serverMsg)) {
                        msg = serverMsg;
                    }
                    ToastUtil.show(this.context, msg);
                }
            } else {
                String msg = ResourceUtil.getString(this.context, R.string.server_exception);
                if (!TextUtils.isEmpty(serverMsg)) {
                    msg = serverMsg;
                }
                ToastUtil.show(this.context, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PassWordReset", "exception = " + e.getMessage());
            ToastUtil.show(this.context, ResourceUtil.getString(this.context, R.string.server_exception));
        }
    }

    /**
     * Does nothing for a null view or when the input service is unavailable; otherwise it asks
     * that service to hide the soft keyboard for the view's window.
     */
    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A do-nothing TextWatcher, so the anonymous watchers above only need to override
     * afterTextChanged.
     */
    class EmptyTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        EmptyTextWatcher() {
        }
    }
}
