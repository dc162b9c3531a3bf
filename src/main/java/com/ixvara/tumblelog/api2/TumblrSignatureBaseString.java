package com.ixvara.tumblelog.api2;

import com.ixvara.tumblelog.utils.MacStringBuilder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import javax.crypto.Mac;

import oauth.signpost.OAuth;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.SignatureBaseString;

/**
 * The OAuth signature base string (method, URL and sorted parameters, each part encoded), fed
 * into the MAC as it is made. The value of each data parameter is the path of a file to upload
 * (see TumblrOAuthConsumer.decodeForm); the file's bytes stand in its place, so the signature
 * covers the file without holding it in memory.
 */
public class TumblrSignatureBaseString {

    private HttpRequest _request;
    private HttpParameters _requestParameters;

    public TumblrSignatureBaseString(HttpRequest request, HttpParameters requestParameters) {
        _request = request;
        _requestParameters = requestParameters;
    }

    public MacStringBuilder generate(Mac mac) throws OAuthMessageSignerException {
        try {
            MacStringBuilder result = new MacStringBuilder(mac);
            // Signpost's normalized URL leaves out the query string. Query parameters are signed
            // among the sorted parameters instead.
            String url = new SignatureBaseString(_request, _requestParameters).normalizeRequestUrl();
            result.append(_request.getMethod()).append('&').append(TumblrMessageSigner.oauthEncode(url)).append('&');
            // Names and values are stored encoded once; the base string encodes them again.
            boolean first = true;
            // HttpParameters keeps names sorted and each name's values sorted, which gives the
            // order OAuth needs.
            for (String name : _requestParameters.keySet()) {
                // OAuth leaves the signature itself and realm out of the base string.
                if (OAuth.OAUTH_SIGNATURE.equals(name) || "realm".equals(name)) {
                    continue;
                }
                for (String value : _requestParameters.get(name)) {
                    // %26 and %3D are & and = already encoded once, because the whole parameter
                    // part is one encoded component.
                    result.append(first ? "" : "%26").append(TumblrMessageSigner.oauthEncode(name)).append("%3D");
                    first = false;
                    if (name.startsWith("data")) {
                        // The stored value is both percent-encoded and form-encoded. Both layers
                        // are undone to get the file path.
                        appendFile(URLDecoder.decode(OAuth.percentDecode(value), "UTF-8"), result);
                    } else {
                        result.append(TumblrMessageSigner.oauthEncode(value));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            // Any failure while building, including an upload file that cannot be opened, ends up
            // as a signing error.
            throw new OAuthMessageSignerException(e);
        }
    }

    /**
     * Reads the file in 8 KB chunks and encodes each chunk twice, like the other values, so the
     * file never sits whole in memory.
     */
    private static void appendFile(String path, MacStringBuilder result) throws Exception {
        InputStream file = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = file.read(buffer)) != -1) {
                TumblrMessageSigner.encodeTwice(buffer, count, result);
            }
        } finally {
            file.close();
        }
    }
}
