/*
 * Plain stand-in for the Facebook SDK, written for this project: Facebook sign-in is a service that
 * is not rebuilt. No session is ever valid, sign-in reports that the user cancelled and requests
 * answer with an error. Only the members RecomendBlogActivity and BaseRequestListenerWithDialog use.
 */
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

/** Tells the registered listeners how a sign-in ended. */
public class SessionEvents {

    private static final List<AuthListener> _authListeners = new ArrayList<AuthListener>();

    public static void addAuthListener(AuthListener listener) {
        _authListeners.add(listener);
    }

    public static void removeAuthListener(AuthListener listener) {
        _authListeners.remove(listener);
    }

    /** Nothing signs out, so logout listeners are never called. */
    public static void addLogoutListener(LogoutListener listener) {
    }

    public static void removeLogoutListener(LogoutListener listener) {
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : new ArrayList<AuthListener>(_authListeners)) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : new ArrayList<AuthListener>(_authListeners)) {
            listener.onAuthFail(error);
        }
    }

    public static interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public static interface LogoutListener {
        void onLogoutBegin();

        void onLogoutFinish();
    }
}
