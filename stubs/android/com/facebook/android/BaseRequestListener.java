/*
 * Plain stand-in for the Facebook SDK, written for this project: Facebook sign-in is a service that
 * is not rebuilt. No session is ever valid, sign-in reports that the user cancelled and requests
 * answer with an error. Only the members RecomendBlogActivity and BaseRequestListenerWithDialog use.
 */
package com.facebook.android;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/** Logs every error; subclasses handle the answer. */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    @Override
    public void onIOException(IOException e, Object state) {
        Log.e("Facebook", e.getMessage(), e);
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        Log.e("Facebook", e.getMessage(), e);
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        Log.e("Facebook", e.getMessage(), e);
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        Log.e("Facebook", e.getMessage(), e);
    }
}
