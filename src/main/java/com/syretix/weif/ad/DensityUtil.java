package com.syretix.weif.ad;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.app.alone.producer.util.IconMergeUtility;

/** dp to px, and the clone icon with its badge. */
public class DensityUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** The icon with the badge drawn over it and the clone's number (uid + 1) in numberColor. */
    public static Bitmap mergeIcons(Context context, Bitmap icon, int badgeRes, int uid, int numberColor) {
        return IconMergeUtility.Companion.drawBadgedIcon(context, icon, badgeRes, uid, numberColor);
    }
}
