package com.ixvara.tumblelog.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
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
 * Image span that shows a placeholder until the remote image arrives, then lays the TextView's
 * text out again with the image at its own size.
 */
public class RemoteImageSpan extends ImageSpan {

    private Drawable _bitmap;
    private Drawable _defaultDrawable;
    /**
     * The drawable that the span shows: DynamicDrawableSpan keeps the first that it gets, so the
     * placeholder (level 0) and then the image (level 1) are shown inside this one.
     */
    private LevelListDrawable _levels = new LevelListDrawable();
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
        show(0, _defaultDrawable, _defaultDrawable.getIntrinsicWidth(), _defaultDrawable.getIntrinsicHeight());
    }

    @Override
    public Drawable getDrawable() {
        return _levels;
    }

    private void show(int level, Drawable drawable, int width, int height) {
        _levels.addLevel(level, level, drawable);
        _levels.setLevel(level);
        // The level list gives its bounds to the drawable that it shows.
        _levels.setBounds(0, 0, width, height);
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
                show(1, _bitmap, bitmap.getWidth(), bitmap.getHeight());
                if (_textView != null && _textView.get() != null) {
                    MyLogger.d("refresh image");
                    _textView.get().setText(_textView.get().getText());
                    // Dropped after one refresh; the view is touched only once per span.
                    _textView = null;
                }
                return true;
            }
    }
}
