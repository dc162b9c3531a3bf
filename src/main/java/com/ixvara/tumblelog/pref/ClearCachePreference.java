/*
 * Settings entry that reports the size of the image disk cache and clears it on tap. The
 * constructor disables the entry and starts CalcCacheSize in the background. Its result writes the
 * size in megabytes into the summary, stores the byte count in _cacheSize and enables the entry
 * only when that count is above zero. A click runs ClearCacheTask behind a please-wait dialog,
 * which clears the image loader's disc cache, shows a toast and then starts CalcCacheSize again.
 */
package com.ixvara.tumblelog.pref;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.utils.TaskWithDialogBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ClearCachePreference extends Preference {

    /**
     * Byte count from the last size calculation; it is zero until the first one finishes, so
     * clicks before then do nothing.
     */
    private long _cacheSize;

    public ClearCachePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
        new CalcCacheSize().execute();
    }

    @Override
    protected void onClick() {
        super.onClick();
        if (_cacheSize>0) {
            new ClearCacheTask().execute();
        }
    }

    /**
     * Sums the lengths of the cache directory's direct entries only, without descending into
     * subdirectories; it returns 0 when the directory is missing or cannot be listed.
     */
    public synchronized long getDiskCacheSize() {
        long size = 0;
        File cacheDir = StorageUtils.getIndividualCacheDirectory(getContext().getApplicationContext());
        File[] cachedFiles = null;
        if (cacheDir!=null && cacheDir.isDirectory()) {
            cachedFiles = cacheDir.listFiles();
        }
        if (cachedFiles == null) {
            size = 0;
        } else {
            for (File f : cachedFiles) {
                size += f.length();
            }
        }
        return size;
    }


    private class ClearCacheTask extends TaskWithDialogBase<Void> {

        public ClearCacheTask() {
            // The cast requires the preference to live in an Activity context, or a
            // ClassCastException is thrown here.
            super((Activity)getContext(), R.string.please_wait);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ImageLoader.getInstance().clearDiscCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Toast.makeText(getContext(), R.string.image_cache_is_clearing, Toast.LENGTH_SHORT).show();
            new CalcCacheSize().execute();
        }
    }


    private class CalcCacheSize extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            return getDiskCacheSize();
        }

        @Override
        protected void onPostExecute(Long size) {
            super.onPostExecute(size);
            // Integer division truncates, so 3,000,000 bytes shows as 2 and any cache under 1 MB
            // shows as 0 while the entry stays enabled.
            setSummary(getContext().getString(R.string.preference_image_cache_size, String.valueOf(size/(1024*1024))));
            _cacheSize = size;
            setEnabled(_cacheSize>0);
        }
    }

}
