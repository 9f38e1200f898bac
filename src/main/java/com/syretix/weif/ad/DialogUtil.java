/*
 * Builds dialogs on the dialog_util style: createDialog only inflates a layout, and the builder
 * fills the confirm layout's title, message and buttons and wires their taps. showConfirmDialog is
 * the two-button shortcut. It passes its arguments to the builder, leaves auto dismiss on, and
 * hands the built dialog to DialogHelper for showing.
 */
package com.syretix.weif.ad;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.util.DialogHelper;
import com.syretix.weif.R;

/** The app's plain dialogs: one made of a layout, and one with a title, a message and two buttons. */
public class DialogUtil {
    /**
     * Each tap passes the dialog itself, so a listener can close it when auto dismiss is off.
     */
    public interface DialogClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    /** A dialog whose content is the layout; not shown yet. */
    public static Dialog createDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context, R.style.dialog_util);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    public static void showConfirmDialog(Context context, String title, String message, String leftText,
                                         String rightText, DialogClickListener listener, boolean cancelable) {
        DialogHelper.show(new DialogBuilder().setTitle(title).setMessage(message).setLeftText(leftText)
                .setRightText(rightText).setClickListener(listener).setCancelable(cancelable).build(context));
    }

    /**
     * A dialog with a title (hidden when none), a message and a left and a right button; with a
     * single button only the right one shows. A tap closes the dialog first unless auto dismiss is
     * off, then tells the listener.
     */
    public static class DialogBuilder {
        private String title;
        private String message;
        private String leftText;
        private String rightText;
        /**
         * By default the dialog can be cancelled, both buttons show and a tap closes it.
         */
        private boolean cancelable = true;
        private boolean singleButton;
        private boolean autoDismiss = true;
        private DialogClickListener listener;

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public DialogBuilder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        public DialogBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public DialogBuilder setClickListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog build(Context context) {
            // Each build makes a new dialog, so one builder can produce several dialogs with the
            // same settings.
            Dialog dialog = createDialog(context, R.layout.dialog_util_confirm);
            dialog.setCancelable(cancelable);
            TextView tvTitle = dialog.findViewById(R.id.tv_title);
            tvTitle.setText(title);
            // A null title and an empty one both count as none, so the title row takes no space.
            tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_content)).setText(message);
            TextView left = dialog.findViewById(R.id.btn_left);
            TextView right = dialog.findViewById(R.id.btn_right);
            left.setVisibility(singleButton ? View.GONE : View.VISIBLE);
            // A button whose text was never set keeps the text the layout gives it.
            if (leftText != null) {
                left.setText(leftText);
            }
            if (rightText != null) {
                right.setText(rightText);
            }
            left.setOnClickListener(v -> {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog does so after this one is gone.
                if (autoDismiss) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClickLeft(dialog);
                }
            });
            // The right button follows the same order as the left: it closes first when auto
            // dismiss is on, then calls onClickRight.
            right.setOnClickListener(v -> {
                if (autoDismiss) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClickRight(dialog);
                }
            });
            // The dialog is returned unshown; the caller shows it, as showConfirmDialog does
            // through DialogHelper.
            return dialog;
        }
    }
}
