/*
 * Wraps Universal Image Loader so a caller can load a remote image into an ImageView with one
 * call. Each overload builds DisplayImageOptions with disk caching, view reset and optional memory
 * caching, then passes the URL through Settings.url before displayImage. The view-id overloads
 * look up the view, accept a load delay and check the URL, returning false without loading when it
 * is empty or does not start with "http". The ImageView overload does no check and always returns
 * true.
 */
package com.ixvara.tumblelog.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.Settings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderHelper {

    public static boolean display(View rootView, int imageViewId, String url, boolean cacheInMemory) {
        return display(rootView, imageViewId, url, cacheInMemory, 0);
    }

    public static boolean display(View rootView, int imageViewId, String url, boolean cacheInMemory, int delayMs) {
        // "https" URLs also pass, since they begin with "http".
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheOnDisc();
            options.delayBeforeLoading(delayMs);
            // The view is cleared before loading, so a recycled view does not show its previous
            // image while the new one downloads.
            options.resetViewBeforeLoading();
            if (cacheInMemory) {
                options.cacheInMemory();
            }
            ImageView image = (ImageView) rootView.findViewById(imageViewId);
            ImageLoader.getInstance().displayImage(Settings.url(url), image,
                    options.build());
        } else {
            MyLogger.d("Wrong image url: " + url);
            return false;
        }
        return true;
    }


    /**
     * Callers must check the URL themselves; VideoItemViewBuilder does so with TextUtils.isEmpty.
     */
    public static boolean display(ImageView image, String url, boolean cacheInMemory) {
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheOnDisc();
            options.resetViewBeforeLoading();
            if (cacheInMemory) {
                options.cacheInMemory();
            }
            ImageLoader.getInstance().displayImage(Settings.url(url), image,
                    options.build());
        return true;
    }
}
