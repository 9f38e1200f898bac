package com.galtenor.kxqp.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Sets view backgrounds; the key names the view in the log. */
public class ViewBackgroundUtil {
    public static void setBgDrawable(View view, Drawable drawable, String key) {
        com.syretix.weif.util.LogUtil.debug("ViewBackgroundUtil", "setBgDrawable: " + key);
        view.setBackground(drawable);
    }
}
