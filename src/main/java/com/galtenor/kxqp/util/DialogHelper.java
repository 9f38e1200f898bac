/*
 * Shows a dialog unless it is null or already showing, or its context unwraps to an activity that
 * is finishing or destroyed, where showing it would fail with a BadTokenException.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/** Shows dialogs only while their screen is there to hold them. */
public class DialogHelper {
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        // Dialogs usually wrap their activity in a ContextThemeWrapper, so wrappers are peeled off
        // until an activity or a plain context is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A context that is not an activity, such as the application, skips this check and the
        // dialog is shown.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        dialog.show();
    }
}
