package com.ixvara.tumblelog;

import android.util.Log;

/**
 * The application's log, written through android.util.Log under one tag. Debug lines are
 * written only while Settings.debug is on.
 */
public final class MyLogger {

    private static final String TAG = "Tumblelog";

    private MyLogger() {
    }

    public static void d(String message) {
        if (Settings.debug) {
            Log.d(TAG, message);
        }
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(Throwable e) {
        Log.w(TAG, e);
    }

    public static void w(String message, Throwable e) {
        Log.w(TAG, message, e);
    }

    public static void e(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    /**
     * Logs an error with no exception; withStackTrace adds the stack of the caller.
     */
    public static void e(String message, boolean withStackTrace) {
        if (withStackTrace) {
            Log.e(TAG, message, new Throwable());
        } else {
            Log.e(TAG, message);
        }
    }
}
