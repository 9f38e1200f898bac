package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the token API of the Huawei HMS push SDK, which no registry here serves. The token
 * is made from the app id, the scope, the app's package and the device's Android id.
 */
public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext());
    }

    /**
     * Unlike HMS, this never throws ApiException.
     */
    public String getToken(String appId, String scope) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((appId + scope + context.getPackageName() + device).getBytes()).toString();
    }
}
