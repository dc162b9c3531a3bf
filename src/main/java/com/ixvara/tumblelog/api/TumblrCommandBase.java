/*
 * Runs one Tumblr HTTP call and turns the response into a typed result object. execute() asks the
 * subclass for a request through createMethod(), sends it through executeRequest(), and turns
 * network and bad-host failures into IOExceptions with short user-facing messages. It then builds
 * the result through createResultInstance(), stores the status line in it, and passes the body to
 * the subclass's parseResult(String, R) only for 200 or 201 responses.
 */
package com.ixvara.tumblelog.api;

import android.net.Uri;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.parser.TumblrParseException;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class TumblrCommandBase<R extends TumblrResultBase> implements ITumblrCommand<R> {

    @Override
    public R execute() throws IOException, TumblrParseException {
        // A new client per call, so no connection state is shared between commands; it is shut down
        // once the response is read.
        HttpClient client = new DefaultHttpClient();
        // The request is fully built by the subclass before anything is sent, so errors from
        // createMethod() surface before any network activity.
        HttpUriRequest request = createMethod();
        MyLogger.d("execute: " + toString() + " uri: " + request.getURI().toString());

        HttpResponse response;
        try {
            // Overridable seam; the default just delegates to client.execute().
            response = executeRequest(client, request);
        } catch (IOException e) {
            MyLogger.e("io error", e);
            throw new IOException("Tumblr server not available");
        } catch (IllegalArgumentException e) {
            MyLogger.e("host error", e);
            throw new IOException("Wrong blog host name : " + Uri.parse(request.getURI().toString()).getHost());
        }
        StatusLine sl = response.getStatusLine();
        MyLogger.d("result: " + sl.getStatusCode() + " " + sl.getReasonPhrase());
        // The finally block shuts the connection manager down even when parsing throws.
        try {
            return parseResult(response);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    protected HttpResponse executeRequest(HttpClient client, HttpUriRequest request) throws ClientProtocolException, IOException {
        return client.execute(request);
    }

    /**
     * Only 200 and 201 count as carrying a body; a 404, for example, yields a result that holds
     * just its status line.
     */
    private boolean haveResponseText(HttpResponse response) {
        int responseCode = response.getStatusLine().getStatusCode();
        return responseCode == 200 || responseCode == 201;
    }

    private R parseResult(HttpResponse response) throws IOException, TumblrParseException {
        R result = createResultInstance();
        result.setResponseStatus(response.getStatusLine());
        if (haveResponseText(response)) {
            parseResult(EntityUtils.toString(response.getEntity()), result);
        }
        return result;
    }

    protected abstract HttpUriRequest createMethod();

    protected abstract R createResultInstance();

    protected abstract void parseResult(String result, R res) throws IOException, TumblrParseException;

    /**
     * Appends a name/value pair to the list; the same name can appear more than once.
     */
    public static void addParam(List<NameValuePair> params, String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    @Override
    public String toString() {
        // Used in the execute log line, so a log shows e.g. "execute: AskCommand uri: ...".
        return getClass().getSimpleName();
    }

}
