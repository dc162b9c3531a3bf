/*
 * Downloads an image from a URL into a cache file named after a post id, on a background thread,
 * while a progress dialog is shown and screen rotation is locked. onPreExecute shows the dialog
 * and locks rotation, doInBackground reuses or downloads the file and returns its Uri or null, and
 * onPostExecute dismisses the dialog and unlocks rotation. The context is cast to Activity in both
 * UI callbacks, so it must be one.
 */
package com.ixvara.tumblelog.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.utils.FileUtils;
import com.ixvara.tumblelog.utils.UIUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadingPhotoTask extends AsyncTask<Void, Void, Uri> {

    private Context _context;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is null until the task is
     * executed.
     */
    private Dialog _dialog;
    private String _imageUrl;
    private String _photoPostId;

    public LoadingPhotoTask(Context context, String imageUrl, String photoPostId) {
        _context = context;
        _imageUrl = imageUrl;
        _photoPostId = photoPostId;
    }

    @Override
    protected void onPostExecute(Uri result) {
        super.onPostExecute(result);
        _dialog.dismiss();
        UIUtils.unlockScreenRotation((Activity)_context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        _dialog = UIUtils.createSimplyProgressDialog(_context, R.string.loading_image);
        _dialog.show();
        UIUtils.lockScreenRotation((Activity)_context);
    }

    /**
     * The name is the post id plus the extension taken from the URL, when one is found: post "123"
     * with extension "jpg" gives "123.jpg"; with no extension it is just "123".
     */
    protected File getFileForSave(){
        String fileName = _photoPostId;
        String fileExtension = FileUtils.getFileExtension(_imageUrl);
        if(!TextUtils.isEmpty(fileExtension)){
            fileName += "." + fileExtension;
        }

        File cacheDir = new File(getCacheDirectory());
        // The shared directory is created on demand before the file path inside it is built.
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }

        return new File(cacheDir, fileName);
    }

    private String getCacheDirectory(){
        return Settings.IMAGE_SHARED_DIR;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        Uri result = null;

        // The path depends only on the post id and URL extension, so a later task for the same
        // post finds the same file.
        File file = getFileForSave();
        // An existing file is reused without any network call; a download that fails deletes
        // its file, so only a whole one is left.
        if(file.exists()){
            result = Uri.fromFile(file);
        } else {
            try {
                URL url = new URL(_imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Both streams are closed by try-with-resources before the finally block
                // disconnects the connection.
                try (BufferedInputStream istream = new BufferedInputStream(connection.getInputStream());
                     BufferedOutputStream ostream = new BufferedOutputStream(new FileOutputStream(file), 8192)) {
                    file.createNewFile();
                    FileUtils.copyStream(istream, ostream);
                } finally {
                    connection.disconnect();
                }

                // Reached only after the copy returns without an IOException.
                result = Uri.fromFile(file);
            } catch (IOException e) {
                // On failure the result stays null and the streams are closed; a partly written
                // file is deleted, so that the next run downloads the image again.
                MyLogger.e("Can't load image", e);
                file.delete();
            }
        }
        return result;
    }


}
