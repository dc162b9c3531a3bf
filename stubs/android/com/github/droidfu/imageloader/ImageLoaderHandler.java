/*
 * Replacement of droid-fu's ImageLoaderHandler, written for this project from its caller
 * (RemoteImageSpan); only the members it uses.
 */
package com.github.droidfu.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * Receives, on the main thread, the bitmap that ImageLoader.start loaded. By default it shows the
 * bitmap in the image view; subclasses override handleImageLoaded.
 */
public class ImageLoaderHandler extends Handler {

    static final int IMAGE_LOADED = 1;

    private final ImageView _imageView;

    public ImageLoaderHandler(ImageView imageView, String imageUrl) {
        super(Looper.getMainLooper());
        _imageView = imageView;
    }

    ImageView getImageView() {
        return _imageView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == IMAGE_LOADED) {
            handleImageLoaded((Bitmap) msg.obj, msg);
        }
    }

    /** Returns true when the bitmap was used. */
    protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
        _imageView.setImageBitmap(bitmap);
        return true;
    }
}
