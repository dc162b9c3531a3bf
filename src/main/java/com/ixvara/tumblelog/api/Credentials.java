/*
 * Holds an immutable email and password pair; areCredentialsValid reports whether both are
 * present.
 */
package com.ixvara.tumblelog.api;

import android.text.TextUtils;

/**
 * The user's Tumblr email and password, as Settings stores them.
 */
public class Credentials {

    private final String _email;
    private final String _password;

    public Credentials(String email, String password) {
        _email = email;
        _password = password;
    }

    public String getEmail() {
        return _email;
    }

    public String getPassword() {
        return _password;
    }

    /**
     * False when either value is null or empty, because TextUtils.isEmpty treats both alike.
     */
    public boolean areCredentialsValid() {
        return !TextUtils.isEmpty(_email) && !TextUtils.isEmpty(_password);
    }
}
