/*
 * Provides a LinearLayout that removes itself from the application's WindowManager when the back
 * key reaches it. Removal only succeeds for a view added through that manager, and any failure is
 * caught and logged.
 */
package com.syretix.weif.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class DismissableLinearLayout extends LinearLayout {
    public DismissableLinearLayout(Context context) {
        super(context);
    }

    public DismissableLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DismissableLinearLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key code matches both the press and the release, so dismiss can run for each; the
        // event still goes on to normal dispatch afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    private void dismiss() {
        WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.removeView(this);
        } catch (Exception e) {
            Log.e("MyLinearLayout", e.getLocalizedMessage());
        }
    }
}
