/*
 * Replacement of droid-fu's WebImageView, written for this project from its callers
 * (RecomendBlogActivity, AudioPostItemViewBuilder); only the members they use. Universal Image
 * Loader loads the image.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.droidfu.imageloader.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * A view that shows an image loaded from a URL in an inner ImageView.
 */
public class WebImageView extends FrameLayout {

    /** Cached in memory and on disk; a reused view drops its old image before loading. */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();

    private final ImageView _imageView;

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _imageView = new ImageView(context);
        addView(_imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the image at url; a null url leaves the view empty. */
    public void loadAvatar(String url) {
        ImageLoader.initialize(getContext());
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(url, _imageView, OPTIONS);
    }
}
