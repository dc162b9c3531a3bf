/*
 * Plain stand-in for the Facebook SDK, written for this project: Facebook sign-in is a service that
 * is not rebuilt. No session is ever valid, sign-in reports that the user cancelled and requests
 * answer with an error. Only the members RecomendBlogActivity and BaseRequestListenerWithDialog use.
 */
package com.facebook.android;

import android.content.Context;

/** There is never a session to keep: nothing is saved or restored. */
public class SessionStore {

    public static boolean save(Facebook session, Context context) {
        return false;
    }

    public static boolean restore(Facebook session, Context context) {
        return false;
    }

    public static void clear(Context context) {
    }
}
