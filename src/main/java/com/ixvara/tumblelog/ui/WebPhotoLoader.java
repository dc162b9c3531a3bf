/*
 * Loads images for ImageViews in the background, using a memory map and a disk folder as caches.
 * displayImage answers from _cache, or it shows a placeholder and pushes a request onto a stack.
 * One PhotosLoader thread, started by the first request, pops the newest request and reads the
 * disk file or downloads the image. It caches the bitmap and posts it to the UI thread only if the
 * view's tag still equals that Uri. Callers must set the tag to the Uri they show, and stopThread
 * interrupts the loader.
 */
package com.ixvara.tumblelog.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class WebPhotoLoader {

    /**
     * Appended to FileUtils.SD_CARD_DIR when external storage is mounted.
     */
    public static final String CACHE_DIR = "/imgcache";

    // Synchronized: the UI thread reads it while the loader thread stores bitmaps.
    private Map<String, Bitmap> _cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private File _cacheDir = null;
    /**
     * True when the app's internal cache dir is used, and only then does clearCache delete files.
     */
    private boolean _tempCache = false;

    /**
     * Both queuePhoto and the loader thread lock on photosToLoad itself to guard the requests.
     */
    PhotosQueue photosQueue = new PhotosQueue();
    /**
     * Started at most once, by the first queuePhoto that finds it in state NEW.
     */
    PhotosLoader photoLoaderThread = new PhotosLoader();

    public WebPhotoLoader(Context context) {
        openCacheDir(context);
    }

    private void openCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileUtils.checkSDCardDir(context);
            _cacheDir = new File(FileUtils.SD_CARD_DIR + CACHE_DIR);
            _tempCache = false;
        } else {
            _cacheDir = context.getCacheDir();
            _tempCache = true;
        }

        // mkdir creates only the last path element, so its parent must already exist.
        if (!_cacheDir.exists()) {
            _cacheDir.mkdir();
        }
    }

    public void clearCache() {
        _cache.clear();

        // Files on external storage are kept, and only the memory map is emptied in that case.
        if (_tempCache) {
            File[] files = _cacheDir.listFiles();
            for (File f : files)
                f.delete();
        }
    }

    public void displayImage(Uri uri, ImageView imageView) {
        String url = uri.toString();
        // The key is the Uri's string form, the same key the loader thread stores under.
        if (_cache.containsKey(url)) {
            imageView.setImageBitmap(_cache.get(url));
        } else {
            queuePhoto(uri, imageView);
            // The placeholder stays until the loader thread finds the view's tag still equal to
            // this Uri.
            imageView.setImageResource(R.drawable.icon);
        }
    }

    private void queuePhoto(Uri uri, ImageView imageView) {
        // This ImageView might have been used for other images, so we clear
        // the queue of old tasks before starting.
        photosQueue.clean(imageView);
        PhotoToLoad p = new PhotoToLoad(uri, imageView);
        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.push(p);
            // notifyAll wakes the loader if it is waiting on an empty stack.
            photosQueue.photosToLoad.notifyAll();
        }

        // start thread if it's not started yet
        if (photoLoaderThread.getState() == Thread.State.NEW)
            photoLoaderThread.start();
    }

    public void trySaveBitmapToDisk(Bitmap bitmap, Uri uri) {
        try {
            // A Uri whose string hashes to -12345 is stored as -12345.png. tryGetFromDiskCache
            // builds the same name to find it.
            String filename = String.valueOf(uri.toString().hashCode()) + ".png";
            File f = new File(_cacheDir, filename);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception ex) {
            MyLogger.w(ex);
        }
    }

    public Bitmap tryGetFromDiskCache(Uri uri) {
        try {
            String filename = String.valueOf(uri.toString().hashCode()) + ".png";
            File f = new File(_cacheDir, filename);
            if (f.exists()) {
                return BitmapFactory.decodeFile(f.getPath());
            }
        } catch (Exception ex) {
            MyLogger.w(ex);
        }
        return null;
    }

    /**
     * The disk is tried first and then the network. Only a network result is written back to disk,
     * and a failure on either path gives null.
     */
    public Bitmap getBitmap(Uri uri) {
        // from SD cache
        Bitmap b = tryGetFromDiskCache(uri);
        if (b != null) {
            return b;
        }
        // from web
        b = getBitmapFromWeb(uri);
        if (b != null) {
            trySaveBitmapToDisk(b, uri);
        }
        return b;
    }

    private Bitmap getBitmapFromWeb(Uri uri) {
        Bitmap bitmap = null;
        InputStream is = null;
        File f = null;
        try {
            // The download goes to a temporary file named by the URL's hash without .png, so it
            // does not share a name with disk cache files. The finally block deletes that file
            // whether or not decoding worked.
            URL imageUrl = new URL(uri.toString());
            is = (InputStream) imageUrl.getContent();
            String filename = String.valueOf(imageUrl.hashCode());
            f = new File(_cacheDir, filename);
            try (OutputStream os = new FileOutputStream(f)) {
                FileUtils.copyStream(is, os);
            }
            // decodeFile gives null for data it can't decode, and getBitmap treats that as a
            // failed load.
            bitmap = BitmapFactory.decodeFile(f.getPath());
            return bitmap;
        } catch (Exception ex) {
            MyLogger.w("can't get bitmap from web", ex);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (f != null) {
                    f.delete();
                }
            } catch (Exception ex) {/* nothing */ }
        }
    }

    public void stopThread() {
        photoLoaderThread.interrupt();
    }

    class PhotosLoader extends Thread {
        public void run() {
            try {
                while (true) {
                    // thread waits until there are any images to load in the queue
                    PhotoToLoad photoToLoad = null;
                    synchronized (photosQueue.photosToLoad) {
                        // wait releases the lock so that queuePhoto can push. An interrupt during
                        // wait ends the thread through the catch.
                        if (photosQueue.photosToLoad.size() == 0)
                            photosQueue.photosToLoad.wait();
                        // checked again, as clean may have emptied the stack meanwhile
                        if (photosQueue.photosToLoad.size() != 0)
                            photoToLoad = photosQueue.photosToLoad.pop();
                    }
                    if (photoToLoad != null) {
                        Bitmap bmp = getBitmap(photoToLoad._uri);
                        // A failed load is not cached, so the next display of that URL tries
                        // again.
                        if (bmp != null)
                            WebPhotoLoader.this._cache.put(photoToLoad._uri.toString(), bmp);
                        // Reading the tag only after the load catches views that were reused
                        // during the download. A null tag means nothing is shown.
                        Object tag = photoToLoad._imageView.getTag();

                        // Если изображение ещё не устарело - показываем его
                        if (tag != null && tag.equals(photoToLoad._uri)) {
                            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad._imageView);
                            // The view's context is cast to Activity, so only views inside an
                            // Activity can receive images.
                            Activity a = (Activity) photoToLoad._imageView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }
                    // An interrupt that arrives while a load runs is seen here and ends the loop.
                    // Thread.interrupted also clears the flag.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    private class BitmapDisplayer implements Runnable {
        private Bitmap bitmap;
        private ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView i) {
            bitmap = b;
            imageView = i;
        }

        public void run() {
            // A null bitmap from a failed load shows the placeholder icon.
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(R.drawable.icon);
        }
    }

    private class PhotoToLoad {
        public Uri _uri;
        public ImageView _imageView;

        public PhotoToLoad(Uri uri, ImageView i) {
            _uri = uri;
            _imageView = i;
        }
    }

    private class PhotosQueue {
        /**
         * Because it is a stack, the most recently requested image loads first.
         */
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        // removes all instances of this ImageView
        public void clean(ImageView image) {
            synchronized (photosToLoad) {
                // j advances only when nothing is removed, because a removal shifts the next
                // element into index j.
                for (int j = 0; j < photosToLoad.size(); ) {
                    if (photosToLoad.get(j)._imageView == image)
                        photosToLoad.remove(j);
                    else
                        ++j;
                }
            }
        }
    }
}
