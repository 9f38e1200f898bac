/*
 * Converts dp to whole pixels by the screen density, rounded to the nearest: 10 dp at density 2.75
 * is 27.5 and becomes 28.
 */
package com.syretix.weif.ad;

import android.content.Context;
import android.util.TypedValue;

/** dp to pixel conversion. */
public class DensityUtil {
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}
