package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the message service base class of the Honor push SDK, which no registry here
 * serves. Honor's push service starts the app's subclass (action MESSAGING_EVENT) with a new
 * token, which reaches onNewToken; messages reach onMessageReceived.
 */
public class HonorMessageService extends Service {
    static final String ACTION = "com.hihonor.push.action.MESSAGING_EVENT";
    static final String EXTRA_TOKEN = "token";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent == null ? null : intent.getStringExtra(EXTRA_TOKEN);
        if (token != null) {
            onNewToken(token);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }
}
