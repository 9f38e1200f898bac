package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/** Resource accessors, by id or by name. */
public class ResourceUtil {
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getColor(resId);
    }

    public static View inflateLayout(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static View inflateLayout(Context context, String layoutName) {
        return inflateLayout(context, context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()));
    }

    /** The id of the app's drawable with that name, or 0 when the app has none. */
    public static int getIdOfDrawable(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static Drawable getDrawable(Context context, String drawableName) {
        return context.getDrawable(getIdOfDrawable(context, drawableName));
    }
}
