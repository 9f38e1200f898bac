package com.hihonor.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the client of the Honor push SDK, which no registry here serves. Honor push comes
 * with Honor's system, so only Honor devices support it. init with autoInit makes a token from
 * the app's package and the device's Android id and hands it to the app's HonorMessageService,
 * as Honor's push service does.
 */
public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public void init(Context context, boolean autoInit) {
        if (!autoInit) {
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes(("honor" + context.getPackageName() + device).getBytes()).toString();
        context.startService(new Intent(HonorMessageService.ACTION).setPackage(context.getPackageName())
                .putExtra(HonorMessageService.EXTRA_TOKEN, token));
    }
}
