package com.syretix.weif.ad;

import android.content.SharedPreferences;

import com.galtenor.kxqp.util.CommonData;
import com.syretix.weif.util.enc.AES;

/** Values kept AES-encoded in a preferences file (the account's "USERINFO"). */
public class SpAesHelper {
    private static final SpAesHelper INSTANCE = new SpAesHelper();

    public static SpAesHelper getInstance() {
        return INSTANCE;
    }

    /** The value, or "" when there is none or it can't be decoded. */
    public String getString(SharedPreferences sp, String key) {
        String data = sp.getString(key, "");
        try {
            return data.isEmpty() ? "" : AES.decrypt(data, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    public void putString(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, AES.encrypt(value)).apply();
    }
}
