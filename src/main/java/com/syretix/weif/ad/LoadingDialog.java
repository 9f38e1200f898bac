package com.syretix.weif.ad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The one progress dialog of the app: made for a screen, then shown with a message. */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();
    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    /** Makes the dialog for the screen; it is shown by {@link #setMessage}. */
    public void init(Context context) {
        // A dialog still showing for an earlier screen is closed before it is replaced.
        dismiss();
        dialog = new ProgressDialog(context);
    }

    public void show(Context context) {
        init(context);
        dialog.show();
    }

    /** Shows the dialog with the message. */
    public void setMessage(int resId) {
        if (dialog != null) {
            // Before init this does nothing; the text comes from the dialog's own context.
            dialog.setMessage(dialog.getContext().getString(resId));
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Told when the user cancels the dialog with the back key. */
    public void setCallback(DialogInterface.OnCancelListener callback) {
        // Applies to the current dialog only; init makes a new one without it, so this goes after
        // init.
        if (dialog != null) {
            dialog.setOnCancelListener(callback);
        }
    }
}
