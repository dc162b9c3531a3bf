package com.ixvara.tumblelog.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixvara.tumblelog.MyLogger;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes the picture at uri, down-sampled by powers of two until its width is under twice
     * maxWidth (no limit when maxWidth is 0). Null when it cannot be read.
     */
    public static Bitmap makeBitmap(Context context, int maxWidth, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills outWidth and outHeight only; no pixels are allocated.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            options.inSampleSize = 1;
            // For example, outWidth 3000 and maxWidth 800: 3000/2 = 1500 ≥ 800 gives 2, then
            // 3000/4 = 750 stops the loop, so the picture decodes 1500 wide.
            while (maxWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(context, uri, options);
        } catch (IOException | OutOfMemoryError e) {
            MyLogger.e("Can't make bitmap from " + uri, e);
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }
}
