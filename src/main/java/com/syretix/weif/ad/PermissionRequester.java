package com.syretix.weif.ad;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.util.PermissionUtil;
import com.syretix.weif.R;

/**
 * The storage permission: a hint dialog before asking, a tip at the top of the screen that says
 * what the permission is for while the system asks, and the request itself. The screen hands the
 * system's answer to {@link #pendingCallback}.
 */
public class PermissionRequester {
    /**
     * Only the latest request's callback is kept; a second request replaces it.
     */
    public static PermissionUtil.PermissionCallback pendingCallback;

    public static void showPermissionHintDialog(Activity activity, String message, Runnable onRefuse, Runnable onGrant) {
        // Either button closes the dialog before its runnable runs, as auto dismiss is on by
        // default.
        DialogHelper.show(new DialogUtil.DialogBuilder()
                .setTitle(activity.getString(R.string.hint))
                .setMessage(message)
                .setLeftText(activity.getString(R.string.wont))
                .setRightText(activity.getString(R.string.permission_grant))
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        onRefuse.run();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        onGrant.run();
                    }
                }).build(activity));
    }

    /** The tip: arrayRes holds its title and its text. */
    public static Dialog createTipView(Activity activity, int arrayRes) {
        // The array needs at least two items, title first and text second; fewer throws.
        String[] tip = activity.getResources().getStringArray(arrayRes);
        Dialog dialog = DialogUtil.createDialog(activity, R.layout.permission_tip);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(tip[0]);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(tip[1]);
        // The tip sits at the top of the screen while the system's prompt shows.
        dialog.getWindow().setGravity(Gravity.TOP);
        return dialog;
    }

    public static void showTipView(Activity activity, Dialog tip) {
        // The activity is not used here.
        DialogHelper.show(tip);
    }

    public static void dismissTipView(Dialog tip) {
        if (tip != null && tip.isShowing()) {
            tip.dismiss();
        }
    }

    /** Asks for the storage permission; when it is held already the callback is told at once. */
    public static void requestPermission(Activity activity, int requestCode, PermissionUtil.PermissionCallback callback) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Already held: granted is reported at once, no request is made and pendingCallback is
        // left as it was.
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted();
            return;
        }
        // Stored before asking, so the screen's result handler can hand the answer to it.
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
