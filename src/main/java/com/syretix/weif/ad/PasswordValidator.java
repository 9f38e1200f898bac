package com.syretix.weif.ad;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/** The account's rules for phone numbers and passwords, and the request for an SMS code. */
public class PasswordValidator {
    private static final PasswordValidator INSTANCE = new PasswordValidator();
    /**
     * Eleven digits: a three-digit prefix from the list, then eight digits; after 14 and 15 the
     * third digit cannot be 4.
     */
    private static final Pattern PHONE = Pattern.compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[\\d])|(18[0-9])|166|198|199)\\d{8}$");
    /** Passwords now: 8-20 letters and digits, with both in it. */
    private static final Pattern RULE = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,20}$");
    /** Passwords set under the earlier rule: 6-16 letters or digits. */
    private static final Pattern OLD_RULE = Pattern.compile("^[A-Za-z\\d]{6,16}$");

    /** Told (on the main thread) of the server's reply to a code request, still AES-encoded. */
    public interface Callback extends OkNetUtil.Callback {
    }

    public static PasswordValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValidPhone(String phone) {
        // A null phone throws; the caller must pass a string.
        return PHONE.matcher(phone).matches();
    }

    /**
     * "abc12345" passes; "abcdefgh" lacks a digit and "12345678" lacks a letter.
     */
    public static boolean matchesRule(String pwd) {
        return RULE.matcher(pwd).matches();
    }

    /**
     * "abc123" passes; "abc12" is too short and "abc_123" holds a character that is neither letter
     * nor digit.
     */
    public static boolean matchesOldRule(String pwd) {
        return OLD_RULE.matcher(pwd).matches();
    }

    /** Asks the server to text a code to the phone; type says what it is for (2: a password reset). */
    public void sendCode(String phone, int type, Callback callback, Context context) {
        JSONObject jo = new JSONObject();
        try {
            // aid ties the request to this device's Android ID.
            jo.put("phoneNum", phone).put("type", type).put("aid", PhoneInfoUser.getAndroidId(context));
        } catch (JSONException e) {
            // Nothing is posted; a null message reaches onFailed as the text "null".
            callback.onFailed(String.valueOf(e.getMessage()));
            return;
        }
        // The JSON body is AES-encrypted before posting; the reply reaches the callback still
        // encoded.
        OkNetUtil.getInstance().post(CommonData.SMS_CODE_URL, AES.encrypt(jo.toString()), callback);
    }
}
