package com.ixvara.tumblelog.io;

import com.ixvara.tumblelog.api2.TumblrMessageSigner;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of another stream, percent-encoded as they are read: the OAuth unreserved bytes as
 * they are, every other byte as %XX. That is the form TumblrSignatureBaseString signs, so the
 * server decodes exactly the signed bytes.
 */
public class URLEncodingInputStream extends InputStream {

    private static final String HEX = "0123456789ABCDEF";

    private InputStream _in;

    /**
     * The hex digits still to be read after a '%'.
     */
    private int[] _escape = new int[2];
    /**
     * 2 means no hex digit is pending; read() hands out pending digits before it reads another
     * byte.
     */
    private int _escapePos = 2;

    public URLEncodingInputStream(InputStream in) {
        _in = new BufferedInputStream(in);
    }

    @Override
    public int read() throws IOException {
        if (_escapePos < 2) {
            return _escape[_escapePos++];
        }
        int b = _in.read();
        // End of stream (-1) is returned before the lookup, so UNRESERVED is never asked about a
        // negative index.
        if (b < 0 || TumblrMessageSigner.UNRESERVED.get(b)) {
            return b;
        }
        // Upper-case hex digits: the byte 0xE9 is read as '%', 'E', '9'.
        _escape[0] = HEX.charAt(b >> 4);
        _escape[1] = HEX.charAt(b & 0xF);
        _escapePos = 0;
        return '%';
    }

    @Override
    public void close() throws IOException {
        _in.close();
    }
}
