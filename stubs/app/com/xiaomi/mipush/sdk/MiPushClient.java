package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the client of the Xiaomi MiPush SDK, which no registry here serves. The registration
 * id is made from the app id and key, the app's package and the device's Android id, and the
 * result reaches the app's PushMessageReceiver as a broadcast, as the MiPush service sends it.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((appId + appKey + context.getPackageName() + device).getBytes()).toString();
        MiPushCommandMessage message = new MiPushCommandMessage("register", 0, Collections.singletonList(regId), null);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, message));
    }
}
