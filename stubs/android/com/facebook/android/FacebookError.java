/*
 * Plain stand-in for the Facebook SDK, written for this project: Facebook sign-in is a service that
 * is not rebuilt. No session is ever valid, sign-in reports that the user cancelled and requests
 * answer with an error. Only the members RecomendBlogActivity and BaseRequestListenerWithDialog use.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
