package com.galtenor.kxqp.callback;

import android.graphics.Bitmap;

/** The result of loading an image. */
public interface ImageLoadingListener {
    /**
     * GlideUtil always passes a non-null bitmap here.
     */
    void onLoadingComplete(Bitmap loadedImage);

    /**
     * Called when there is no drawable to turn into a bitmap.
     */
    void onLoadingFailed();
}
