/*
 * Base result holding the HTTP status line of the response that produced it.
 */
package com.ixvara.tumblelog.api;

import org.apache.http.StatusLine;

public class TumblrResultBase {

    private StatusLine _responseStatus;

    public StatusLine getResponseStatus() {
        return _responseStatus;
    }

    public void setResponseStatus(StatusLine responseStatus) {
        _responseStatus = responseStatus;
    }

    @Override
    public String toString() {
        // Needs setResponseStatus to have been called first; the output looks like "200 OK".
        return _responseStatus.getStatusCode() + " " + _responseStatus.getReasonPhrase();
    }
}
