package com.ixvara.tumblelog.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.imageloader.ImageLoaderHandler;
import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;

import java.lang.ref.SoftReference;

/**
 * Image span that shows a placeholder until the remote image arrives, then asks the TextView to
 * redraw.
 */
public class RemoteImageSpan extends ImageSpan {

    private Drawable _bitmap;
    private Drawable _defaultDrawable;
    //soft ref!
    private SoftReference<TextView> _textView;
    /**
     * Exists only because ImageLoaderHandler needs an ImageView; it is never displayed.
     */
    private ImageView _fakeImageView;

    public RemoteImageSpan(Context context, String src, TextView textView) {
        super(context, Uri.parse(src));
        _fakeImageView = new ImageView(context);
        // The load starts before _textView and _defaultDrawable are set, so the handler must
        // tolerate them being unset.
        ImageLoader.start(src, new SpanImageLoaderHandler());
        _textView = new SoftReference<TextView>(textView);
        _defaultDrawable = context.getResources().getDrawable(R.drawable.empty);
    }

    @Override
    public Drawable getDrawable() {
        if (_bitmap != null) {
            return _bitmap;
        }
        return _defaultDrawable;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        MyLogger.d("finalize remote image span");
    }

    private class SpanImageLoaderHandler extends ImageLoaderHandler {

        public SpanImageLoaderHandler() {
            super(_fakeImageView, getSource());
        }

        @Override
            protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
                MyLogger.d("sucess load image for "+getSource());
                _bitmap = new BitmapDrawable(bitmap);
                if (_textView != null && _textView.get() != null) {
                    MyLogger.d("refresh image");
                    _textView.get().refreshDrawableState();
                    // Dropped after one refresh; the view is touched only once per span.
                    _textView = null;
                }
                return true;
            }
    }
}
