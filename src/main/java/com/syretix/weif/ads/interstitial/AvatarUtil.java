package com.syretix.weif.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.galtenor.kxqp.util.AsyncRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The user's avatar files, picking an image from the device, and bitmap helpers for both. */
public class AvatarUtil {
    private static final AvatarUtil INSTANCE = new AvatarUtil();
    /** Longest side of a compressed pick. */
    private static final int MAX_SIDE = 1280;

    public interface ImageLoadCallback {
        void imageLoadComplete(String path);

        void imageLoadFailed(String path);
    }

    public static AvatarUtil getInstance() {
        return INSTANCE;
    }

    /** The folder of the avatar files, ending with a separator. */
    public static String getAvatarDir(Context context) {
        File dir = new File(context.getFilesDir(), "avatar");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * Lets the user pick an image from the device and hands the callback a local copy of it (in
     * the app's cache). The result comes back through the activity's result registry, so the
     * activity needs no onActivityResult. crop keeps the centre square; compress re-encodes the
     * copy as a JPEG of at most {@link #MAX_SIDE} pixels a side. Cancelling calls nothing.
     */
    public void pickImage(Activity activity, ImageLoadCallback callback, boolean crop, boolean compress) {
        Context context = activity.getApplicationContext();
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher[1];
        ActivityResultLauncher<String> picker = ((ComponentActivity) activity).getActivityResultRegistry()
                .register("avatar_pick_image", new ActivityResultContracts.GetContent(), uri -> {
                    launcher[0].unregister();
                    if (uri != null) {
                        AsyncRunner.execute(() -> deliver(context, uri, crop, compress, callback));
                    }
                });
        launcher[0] = picker;
        picker.launch("image/*");
    }

    private static void deliver(Context context, Uri uri, boolean crop, boolean compress, ImageLoadCallback callback) {
        File out = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        boolean copied;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            copied = !(crop || compress) || reencode(out, crop);
        } catch (IOException | RuntimeException e) {
            copied = false;
        }
        boolean ok = copied;
        AsyncRunner.runOnMainThread(() -> {
            if (ok) {
                callback.imageLoadComplete(out.getPath());
            } else {
                callback.imageLoadFailed(uri.toString());
            }
        });
    }

    private static boolean reencode(File file, boolean crop) throws IOException {
        Bitmap bitmap = decodeBitmap(file.getPath(), MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            return false;
        }
        bitmap = rotateBitmap(getImageDegree(file.getPath()), bitmap);
        if (crop) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        try (OutputStream os = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
        }
    }

    /**
     * Decodes the image file, halving its size while it stays at least w x h (no reduction when
     * w or h is 0). Null when the file is missing or no image.
     */
    public static Bitmap decodeBitmap(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (w > 0 && h > 0 && options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The part of the bitmap from (x, y) to its bottom right, scaled to w x h. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h, int x, int y) {
        Bitmap part = Bitmap.createBitmap(bitmap, x, y, bitmap.getWidth() - x, bitmap.getHeight() - y);
        return Bitmap.createScaledBitmap(part, w, h, true);
    }

    /** {@link #scaleBitmap} cut to the circle (ellipse) that fits in w x h. */
    public static Bitmap cropCircle(Bitmap bitmap, int w, int h, int x, int y) {
        Bitmap scaled = scaleBitmap(bitmap, w, h, x, y);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawOval(0, 0, w, h, paint);
        return out;
    }

    /** The rotation (0, 90, 180 or 270) that the image's EXIF data asks for. */
    public static int getImageDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
