package com.syretix.weif.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.CommonData;
import com.syretix.weif.util.enc.AES;

/**
 * The account's user info ("USERINFO" prefs): its texts are kept AES-encoded, its flags and numbers
 * as they are (the VIP type USER_V001 as {@link PrivateModeHelper} reads it).
 */
public class SpAesHelper {
    private static final SpAesHelper INSTANCE = new SpAesHelper();

    public static SpAesHelper getInstance() {
        return INSTANCE;
    }

    /** The value, or "" when there is none or it can't be decoded. */
    public String getString(SharedPreferences sp, String key) {
        // An absent key reads as "" and is never passed to decrypt.
        String data = sp.getString(key, "");
        try {
            return data.isEmpty() ? "" : AES.decrypt(data, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            // A value that fails to decode reads the same as a missing one.
            return "";
        }
    }

    public void putString(SharedPreferences sp, String key, String value) {
        // getString decodes with CommonData.AESKey, so stored values read back only while
        // AES.encrypt uses that same key.
        sp.edit().putString(key, AES.encrypt(value)).apply();
    }

    public boolean getBoolean(SharedPreferences sp, String key) {
        return sp.getBoolean(key, false);
    }

    public int getInt(SharedPreferences sp, String key) {
        return sp.getInt(key, 0);
    }

    /** The account's id: the rid it signed in with. */
    public String getUserId(Context context) {
        return AccountSpUtil.getInstance().getRid(context);
    }

    public int getVipType(Context context) {
        return PrivateModeHelper.getVipValue(context);
    }

    /** The user has a membership record, running or expired (type 4). */
    public boolean hasVip(Context context) {
        // Unlike PrivateModeHelper.isVip, this accepts 4.
        return getVipType(context) > 0;
    }
}
