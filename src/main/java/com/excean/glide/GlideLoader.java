/*
 * Builds image requests from the application context, so no request holds an activity. FileRequest
 * draws an installed app's icon, or an error drawable, to a PNG in the cache directory and returns
 * that file. It is filled by load and error before get, and submit returns the same request.
 * UrlRequest downloads the bytes on AsyncRunner's pool, decodes them with ImageDecoder and sets
 * the result on the view on the main thread.
 */
package com.excean.glide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.galtenor.kxqp.util.AsyncRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Loads pictures: an app's icon (from its PackageInfo) into a PNG file, or the picture at a URL
 * (a GIF plays) into an ImageView.
 */
public class GlideLoader {
    private static final String TAG = "GlideLoader";
    private final Context context;

    private GlideLoader(Context context) {
        this.context = context;
    }

    public static GlideLoader with(Context context) {
        return new GlideLoader(context.getApplicationContext());
    }

    public FileRequest asFile() {
        return new FileRequest(context);
    }

    public UrlRequest load(String url) {
        return new UrlRequest(url);
    }

    /** An icon as a file: the model's icon, or the error drawable when it has none. */
    public static class FileRequest {
        private final Context context;
        private Object model;
        private int errorRes;

        FileRequest(Context context) {
            this.context = context;
        }

        public FileRequest load(Object model) {
            this.model = model;
            return this;
        }

        public FileRequest error(int resId) {
            errorRes = resId;
            return this;
        }

        public FileRequest submit() {
            return this;
        }

        /** Writes the file; it blocks, so it runs off the main thread. */
        public File get() throws IOException {
            Drawable icon = null;
            String name = "error_" + errorRes;
            // Any model that is not a PackageInfo with applicationInfo keeps the error name and
            // falls through to the error drawable below.
            if (model instanceof PackageInfo && ((PackageInfo) model).applicationInfo != null) {
                PackageInfo info = (PackageInfo) model;
                icon = context.getPackageManager().getApplicationIcon(info.applicationInfo);
                name = info.packageName;
            }
            if (icon == null) {
                // errorRes must name a drawable: if error was never called it is 0, and 0 is no
                // resource, so getDrawable throws.
                icon = context.getDrawable(errorRes);
                name = "error_" + errorRes;
            }
            // Drawables without an intrinsic size, such as colour drawables, report -1, so they
            // are drawn at 192x192.
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 192;
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 192;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, w, h);
            icon.draw(new Canvas(bitmap));
            // The file is named by package name, or error_<res>, so a later request for the same
            // app or error drawable overwrites the earlier file.
            File file = new File(context.getCacheDir(), "icons/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        }
    }

    /** A picture at a URL, shown in a view once it has been fetched; nothing shows if it fails. */
    public static class UrlRequest {
        private final String url;

        UrlRequest(String url) {
            this.url = url;
        }

        public void into(ImageView view) {
            // A null URL returns at once and leaves the view's current image in place.
            if (url == null) {
                return;
            }
            // The download runs on the pool because network calls on the main thread throw
            // NetworkOnMainThreadException.
            AsyncRunner.execute(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    // For an animated GIF or WebP, ImageDecoder returns an AnimatedImageDrawable,
                    // which only plays once start is called below.
                    Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(in.readAllBytes())));
                    // Views may only be changed on the main thread, so the result is posted there.
                    AsyncRunner.runOnMainThread(() -> {
                        view.setImageDrawable(drawable);
                        if (drawable instanceof AnimatedImageDrawable) {
                            ((AnimatedImageDrawable) drawable).start();
                        }
                    });
                } catch (IOException e) {
                    // ImageDecoder.DecodeException is an IOException, so decode failures are also
                    // only logged, and the view keeps its old image.
                    Log.d(TAG, "into: " + url + " " + e);
                }
            });
        }
    }
}
