package com.syretix.weif.ad.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.IntentUtil;
import com.syretix.weif.GameUtil;

/** Opens the pages where the user sets up the app's notifications. */
public class NotificationSettingUtil {
    /** The guide to setting up the app's notifications, a page of the app's site. */
    public static void openSettingCourse(Context context) {
        GameUtil.openUrl(context, CommonData.NOTIFICATION_COURSE_URL, "course");
    }

    /** The app's page in the system notification settings, else its page in the app settings. */
    public static void openNotificationSetting(Context context) {
        String pkg = context.getPackageName();
        try {
            start(context, IntentUtil.getNotificationSettingIntent(pkg));
        } catch (ActivityNotFoundException e) {
            // The fallback's own ActivityNotFoundException is not caught and reaches the caller.
            start(context, IntentUtil.getAppSettingsIntent(pkg));
        }
    }

    private static void start(Context context, Intent intent) {
        // Starting from a context that is not an activity needs a new task, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
