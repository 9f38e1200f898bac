package com.syretix.weif.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.util.DialogHelper;
import com.syretix.weif.R;

/** The app's dialogs: one over a given layout, and a message with a left and a right button. */
public class DialogUtil {
    public interface DialogClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    /** A {@link DialogClickListener} to subclass. */
    public abstract static class ClickListener implements DialogClickListener {
    }

    /** A dialog of the app's dialog style showing the layout (whose views the caller binds). */
    public static Dialog createDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    public static void showConfirmDialog(Context context, String title, String message, String leftText,
                                         String rightText, DialogClickListener listener, boolean cancelable) {
        DialogHelper.show(new Builder().setTitle(title).setMessage(message).setLeftText(leftText)
                .setRightText(rightText).setClickListener(listener).setCancelable(cancelable).build(context));
    }

    /**
     * Builds the message dialog. A button dismisses the dialog and then tells the listener, unless
     * auto-dismiss is off; a single-button dialog has only the right button.
     */
    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B>> {
        private String title;
        private String message;
        private String leftText;
        private String rightText;
        private boolean cancelable = true;
        private boolean singleButton;
        private boolean autoDismiss = true;
        private DialogClickListener listener;

        public B setTitle(String title) {
            this.title = title;
            return (B) this;
        }

        public B setMessage(String message) {
            this.message = message;
            return (B) this;
        }

        public B setContent(String content) {
            return setMessage(content);
        }

        public B setLeftText(String leftText) {
            this.leftText = leftText;
            return (B) this;
        }

        public B setRightText(String rightText) {
            this.rightText = rightText;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        public B setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return (B) this;
        }

        public B setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return (B) this;
        }

        public B setClickListener(DialogClickListener listener) {
            this.listener = listener;
            return (B) this;
        }

        /** Null when the context is a screen that is closing. */
        public Dialog build(Context context) {
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                return null;
            }
            Dialog dialog = createDialog(context, R.layout.dialog_util_message);
            dialog.setCancelable(cancelable);
            TextView titleView = dialog.findViewById(R.id.dialog_util_title);
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.dialog_util_message)).setText(message);
            TextView left = dialog.findViewById(R.id.dialog_util_left);
            TextView right = dialog.findViewById(R.id.dialog_util_right);
            if (leftText != null) {
                left.setText(leftText);
            }
            if (rightText != null) {
                right.setText(rightText);
            }
            left.setVisibility(singleButton ? View.GONE : View.VISIBLE);
            left.setOnClickListener(v -> {
                if (autoDismiss) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClickLeft(dialog);
                }
            });
            right.setOnClickListener(v -> {
                if (autoDismiss) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClickRight(dialog);
                }
            });
            return dialog;
        }
    }

    public static class DialogBuilder extends BaseBuilder<DialogBuilder> {
    }

    public static class Builder extends BaseBuilder<Builder> {
    }
}
