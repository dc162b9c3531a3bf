/*
 * Feeds strings and chars into a Mac through chainable append calls, then doMacFinal returns the
 * MAC over everything appended and, as javax.crypto.Mac does, resets it for reuse.
 */
package com.ixvara.tumblelog.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;

public class MacStringBuilder {

    private Mac _mac;

    public MacStringBuilder(Mac mac) {
        _mac = mac;
    }

    public byte[] doMacFinal() {
        return _mac.doFinal();
    }

    public MacStringBuilder append(String v) {
        try {
            _mac.update(v.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return this;
    }

    public MacStringBuilder append(char c) {
        _mac.update((byte) (c & 0xFF));
        return this;
    }
}
