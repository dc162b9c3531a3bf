/*
 * Replacement of droid-fu's ImageLoader, written for this project from its callers (RemoteImageSpan,
 * MediaPostBuilderBase, OldGifPlayerActivity, WebImageView); only the members they use. Universal
 * Image Loader does the loading and caching.
 */
package com.github.droidfu.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Static image loading that delivers bitmaps to an ImageLoaderHandler.
 */
public class ImageLoader {

    /** Images are kept in Universal Image Loader's memory and disk caches. */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Gives Universal Image Loader its default configuration unless it was configured already.
     */
    public static synchronized void initialize(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = uil();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * Loads the image at imageUrl in the background and sends it to handler. A failed load sends
     * nothing.
     */
    public static void start(String imageUrl, final ImageLoaderHandler handler) {
        Context context = handler.getImageView().getContext();
        initialize(context);
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // A target of its own for each load: loadImage gives every load of one address the same
        // target, and then all but one of them are cancelled.
        NonViewAware target = new NonViewAware(new ImageSize(screen.widthPixels, screen.heightPixels), ViewScaleType.CROP);
        uil().displayImage(imageUrl, target, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                handler.sendMessage(handler.obtainMessage(ImageLoaderHandler.IMAGE_LOADED, loadedImage));
            }
        });
    }

    /** Frees the images held in memory. */
    public static void clearCache() {
        if (uil().isInited()) {
            uil().clearMemoryCache();
        }
    }

    private static com.nostra13.universalimageloader.core.ImageLoader uil() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }
}
