package com.syretix.weif.process.startup.tasks;

import android.content.Context;

import com.syretix.weif.info.PhoneInfoUser;

/** Whether the device can do start-up preloading now: it needs a network. */
public class DeviceStatusChecker {
    public static boolean check(Context context) {
        return PhoneInfoUser.isNetworkAvailable(context);
    }
}
