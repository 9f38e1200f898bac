/*
 * Provides a RelativeLayout that can refuse touches: while touchBlocked is true,
 * dispatchTouchEvent returns false before its children or its own handlers see the event.
 */
package com.syretix.weif.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchBlockRelativeLayout extends RelativeLayout {
    private boolean touchBlocked;

    public TouchBlockRelativeLayout(Context context) {
        this(context, null);
    }

    public TouchBlockRelativeLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TouchBlockRelativeLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false marks the event as unhandled, so after a refused down event this layout
        // gets none of the rest of that gesture.
        if (this.touchBlocked) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }
}
