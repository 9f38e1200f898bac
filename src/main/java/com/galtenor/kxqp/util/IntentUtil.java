package com.galtenor.kxqp.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Intents of the system settings pages for a package. */
public class IntentUtil {
    /** The package's page in the system app settings. */
    public static Intent getAppSettingsIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }

    /** The package's page in the system notification settings. */
    public static Intent getNotificationSettingIntent(String packageName) {
        return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
    }
}
