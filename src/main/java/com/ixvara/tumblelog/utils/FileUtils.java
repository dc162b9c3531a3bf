package com.ixvara.tumblelog.utils;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ixvara.tumblelog.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    /**
     * The app's directory on external storage, beside Settings.IMAGE_CACHE_DIR.
     */
    public static final String SD_CARD_DIR = Environment.getExternalStorageDirectory() + "/Android/data/com.ixvara.tumblelog";

    private FileUtils() {
    }

    public static void checkSDCardDir(Context context) {
        // Creates missing parent directories as well; nothing changes when the directory already
        // exists.
        new File(SD_CARD_DIR).mkdirs();
    }

    /**
     * True when external storage is mounted and writable; otherwise the user is told so.
     */
    public static boolean checkCDCard(Context context) {
        // A read-only mount fails this test too, since only MEDIA_MOUNTED counts.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        Toast.makeText(context, R.string.sd_card_not_available, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Copies until the end of the input; neither stream is closed.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int count;
        // read returns -1 only at the end; each chunk of up to 8 KB is written as soon as it is
        // read.
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }

    public static ByteArrayOutputStream copyToByteArray(InputStream is) throws IOException {
        return StringUtils.streamToByteArray(is);
    }

    /**
     * The extension of the URL's file without the dot, e.g. "gif"; empty when there is none.
     */
    public static String getFileExtension(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }
}
