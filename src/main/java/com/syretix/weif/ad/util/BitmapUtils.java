package com.syretix.weif.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

/** Bitmap and typeface helpers. */
public class BitmapUtils {
    /** The image of the app's assets with that name. */
    public static Bitmap getBitmap(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            // A missing asset throws IOException; data that cannot be decoded gives null. The
            // stream is closed either way.
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The typeface of the app's text. */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
