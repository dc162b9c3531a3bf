/*
 * Shows a cached GIF full screen. An AsyncTask reads the file from the image loader's disk cache
 * and decodes it with GifDecoder; on success it starts a background thread that steps through the
 * frames. For each frame that thread stores it in a shared field, posts a runnable to the
 * main-thread Handler that puts it into the ImageView, and sleeps for the frame's delay. The
 * volatile _isPlayingGif flag is the only stop signal: a tap, back, onStop or a missing frame
 * clears it. onStop then waits for the thread, and onStart replaces a finished thread so playback
 * resumes.
 */
package com.ixvara.tumblelog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvara.tumblelog.gif.GifDecoder;
import com.ixvara.tumblelog.utils.FileUtils;
import com.ixvara.tumblelog.utils.UIUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class OldGifPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.old_gif_player);

        // This extra is the key looked up in the disk cache in doInBackground.
        _gifURL = getIntent().getStringExtra(GIF_URL);

        _imageView = (ImageView) findViewById(R.id.image);
        // The image stays hidden behind the progress layout until onPostExecute reports a
        // successful decode.
        _imageView.setVisibility(View.GONE);
        findViewById(R.id.prepare_layout).setVisibility(View.VISIBLE);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setIndeterminate(true);

        // Set before the task runs, so the player loop continues once onPostExecute starts the
        // thread.
        _isPlayingGif = true;

        // start GIF decoding & loading
        com.github.droidfu.imageloader.ImageLoader.initialize(this);

        // Gif-decoding new one
        new LoadingGifTask().execute();


        findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Clearing the flag lets the player thread leave its loop after its current sleep.
                _isPlayingGif = false;
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        _isPlayingGif = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback that onStop ended starts again on return; a GIF still decoding starts in
        // onPostExecute.
        _isPlayingGif = true;
        if (_gifPlayingThread.getState() == Thread.State.TERMINATED) {
            // A terminated Thread cannot be started again, so a new one wraps the same runnable
            // and the already decoded frames.
            _gifPlayingThread = new Thread(_gifPlayer);
            _gifPlayingThread.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        _isPlayingGif = false;
        try {
            // The thread checks the flag only after each sleep, so this waits up to one frame
            // delay. If the thread was never started, join returns at once.
            _gifPlayingThread.join();
        } catch (InterruptedException e) {}
    }

    private class LoadingGifTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Rotation stays locked while the file is decoded. onPostExecute unlocks it on both
            // success and error.
            UIUtils.lockScreenRotation(OldGifPlayerActivity.this);
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            Integer res;
            // If the file is not in the cache or cannot be read, the exception below turns it into
            // code 3.
            File gifFile = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiscCache().get(_gifURL);
            ByteArrayOutputStream bos;
            try {
                final FileInputStream fis = new FileInputStream(gifFile);
                bos = FileUtils.copyToByteArray(fis);
                fis.close();
            } catch(Exception ex) {
                MyLogger.e("Can't read gif file: " + _gifURL, ex);
                // Result codes: 3 means a read failure, 4 means out of memory, and any other value
                // comes from GifDecoder.read. Only 0 counts as success in onPostExecute.
                return 3;
            }

            try {
                res = initGIF(bos.toByteArray());
            } catch (OutOfMemoryError err) {
                // Dropping the partly built decoder lets its frames be freed. Because res is
                // nonzero, playback never starts.
                if (_gifDecoder != null) {
                    _gifDecoder.clear();
                }
                _gifDecoder = null;
                MyLogger.e("Can't load gif. Out of memory",err);
                res = 4;
            }

            return res;
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            if (res == 0) {
                // This is the first and only start of the field-initialized thread; onStart starts
                // a replacement only after it has terminated.
                _gifPlayingThread.start();
                _imageView.setVisibility(View.VISIBLE);
                findViewById(R.id.prepare_layout).setVisibility(View.GONE);
            } else {
                // show error to user
                TextView text = (TextView) findViewById(R.id.progress_text);
                text.setText(R.string.cant_play_gif);
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
                // Making the bar determinate stops the spinning animation next to the error text.
                progressBar.setIndeterminate(false);
            }

            UIUtils.unlockScreenRotation(OldGifPlayerActivity.this);
        }
    }

    // Create runnable for posting
    final Handler mHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread. With no view or frame, playback stops instead of drawing.
            if (_imageView != null && _currentFrame != null) {
                _imageView.setImageBitmap(_currentFrame);
            } else {
                _isPlayingGif = false;
            }
        }
    };

    private int initGIF(byte[] gifData) {
        // GifDecoder.read parses every frame from the byte stream up front and returns a status
        // code. The log line reports frame count, elapsed milliseconds and total bytes.
        long time = System.currentTimeMillis();
        MyLogger.d("start init gif, size: "+gifData.length);
        _gifInputStream = new ByteArrayInputStream(gifData);
        _gifDecoder = new GifDecoder();
        int status = _gifDecoder.read(_gifInputStream);
        MyLogger.d("gif open status:" + status +" frame count: " + _gifDecoder.getFrameCount()+" time: " + (System.currentTimeMillis() - time) + "ms , total bytes :" + _gifDecoder.getTotalBytes());
        return status;
    }


    private final Runnable _gifPlayer = new Runnable() {
        @Override
        public void run() {
            int n = _gifDecoder.getFrameCount();
            // The outer loop repeats only when the loop count is 0. For example, a count of 0
            // plays until the flag is cleared, while a count of 3 plays the frames once.
            int ntimes = _gifDecoder.getLoopCount();
            do {
                for (int i = 0; i < n; i++) {
                    _currentFrame = _gifDecoder.getFrame(i);
                    // The decoder's delay is used directly as milliseconds for Thread.sleep.
                    int t = _gifDecoder.getDelay(i);
                    mHandler.post(mUpdateResults);
                    try {
                        Thread.sleep(t);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                    }
                    if (!_isPlayingGif) {
                        // The break leaves the frame loop, and the while test then fails on the
                        // same flag, so the thread ends.
                        break;
                    }
                }
            } while (_isPlayingGif && ntimes == 0);

            MyLogger.d("end playing gif");
            System.gc();
        }
    };
    private Thread _gifPlayingThread = new Thread(_gifPlayer);


    private GifDecoder _gifDecoder;
    private ImageView _imageView;
    private String _gifURL;
    private Bitmap _currentFrame;
    private ByteArrayInputStream _gifInputStream;
    /**
     * volatile so that writes from the main thread are seen by the player thread without locking.
     */
    private volatile boolean _isPlayingGif;
    public static final String GIF_URL = "gif_url";
}
