package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableKt;

import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.syretix.weif.ad.AppInfo;

/**
 * Loads a clone's icon into a view: the icon of the app installed on the device, else the default
 * drawable given, else the system's default app icon. The listener gets the loaded image. The two
 * flags are options of the image library this loader stands for; loading from the device needs
 * neither.
 */
public class GlideUtil {
    public static void setImageDrawable(Context context, AppInfo info, ImageView target, int defaultResId,
                                        boolean option1, boolean option2, ImageLoadingListener listener) {
        PackageManager pm = context.getPackageManager();
        Drawable drawable;
        try {
            // Looked up on the device by package; a package that is not installed throws
            // NameNotFoundException.
            drawable = pm.getApplicationIcon(info.getAppPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // A defaultResId of 0 means there is none, so the system's default activity icon is
            // used.
            drawable = defaultResId != 0 ? context.getDrawable(defaultResId) : pm.getDefaultActivityIcon();
        }
        // This touches the view, so callers must be on the main thread.
        target.setImageDrawable(drawable);
        if (listener == null) {
            return;
        }
        if (drawable == null) {
            listener.onLoadingFailed();
        } else {
            // A drawable with no intrinsic size reports -1, and toBitmap needs a positive size, so
            // such an icon becomes a 1x1 bitmap.
            Bitmap bitmap = DrawableKt.toBitmap(drawable, Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), null);
            listener.onLoadingComplete(bitmap);
        }
    }
}
