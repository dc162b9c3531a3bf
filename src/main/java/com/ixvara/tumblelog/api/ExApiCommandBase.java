/*
 * Runs a command's HTTP request with the cookie session held by ExApiManager, so the request is
 * sent as the logged-in web user. The first request logs in if no session exists yet. A login
 * failure is rethrown as an IOException, so callers handle it like any other network error.
 */
package com.ixvara.tumblelog.api;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public abstract class ExApiCommandBase<R extends TumblrResultBase> extends TumblrCommandBase<R> {
    private Context _context;
    public ExApiCommandBase(Context context) {
        _context = context;
    }

    @Override
    protected HttpResponse executeRequest(HttpClient client, HttpUriRequest request) throws ClientProtocolException, IOException {
        CookieStore cookie;
        try {
            cookie = ExApiManager.INSTANCE.getCookieStore(_context);
        } catch (ExApiManager.ExTumblrApiException e) {
            // Only the message carries over; the IOException is built without the original cause.
            throw new IOException("Can't get auth cookie: " + e.getMessage());
        }

        HttpContext localContext = new BasicHttpContext();
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookie);
        return client.execute(request, localContext);
    }
}
