package com.android.app.alone;

import android.app.Activity;
import android.app.AlertDialog;

import com.syretix.weif.R;

/** The independent engine's own screen, with the prompt for clone APKs made by an old engine. */
public class StubActivity extends Activity {
    /**
     * Tells the user that the clone APK apkName was made by an old engine. Below engine 32 it
     * must be made again (only onOther is offered); otherwise the user may also go on with it
     * (onContinue). message replaces the default text when given.
     */
    public static void showVersionPrompt(Activity activity, String apkName, boolean below32, CharSequence message,
                                         Runnable onContinue, Runnable onOther) {
        // The positive button always means making the APK again, so it is offered in every case.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message != null ? message : activity.getString(R.string.alone_version_old, apkName))
                .setPositiveButton(R.string.alone_version_update, (dialog, which) -> onOther.run());
        // Below engine 32 there is no negative button, so the user cannot go on with the old APK.
        if (!below32) {
            builder.setNegativeButton(R.string.alone_version_continue, (dialog, which) -> onContinue.run());
        }
        builder.show();
    }
}
