package com.galtenor.kxqp.ui;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

/** Screen metrics. */
public class ScreenChangeHelper {
    /** The width of the whole screen in pixels, system bars included. */
    public static int getRealScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars. The width follows the current rotation, so it
        // swaps with the height when the device turns.
        context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics);
        return metrics.widthPixels;
    }
}
