package com.galtenor.kxqp.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Intents of the system's settings screens for a package. */
public class IntentUtil {
    /** The app's details screen in the system settings (where its permissions are granted). */
    public static Intent getAppSettingsIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The app's notification settings screen. */
    public static Intent getNotificationSettingIntent(String packageName) {
        return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
