/*
 * Plain stand-in for the Facebook SDK, written for this project: Facebook sign-in is a service that
 * is not rebuilt. No session is ever valid, sign-in reports that the user cancelled and requests
 * answer with an error. Only the members RecomendBlogActivity and BaseRequestListenerWithDialog use.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public AsyncFacebookRunner(Facebook facebook) {
    }

    public void request(String graphPath, Bundle parameters, RequestListener listener) {
        request(graphPath, parameters, "GET", listener, null);
    }

    /** Answers at once, on the caller's thread, that the user is not signed in. */
    public void request(String graphPath, Bundle parameters, String httpMethod,
                        RequestListener listener, Object state) {
        // The SDK instead makes the request on a background thread.
        listener.onFacebookError(new FacebookError("Not signed in to Facebook"), state);
    }

    public static interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }
}
