/*
 * Does follow checks, follow and unfollow by acting like a logged-in web browser rather than using
 * the API. It also hands out the session cookies to ExApiCommandBase. One shared instance holds a
 * cookie store and a form key that persist across calls. The first call that needs the session
 * logs in with the stored credentials. Calls must come in order: isFollowingBlog reads the form
 * key from the blog's dashboard frame, and doFollow and doUnfollow then post that key. The nested
 * task classes run an ex-api call in the background and send the result to ok or onError on the UI
 * thread.
 */
package com.ixvara.tumblelog.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.utils.UIUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Tumblr api not completed, this class implements some logic by emulation user like http requests
 */
public enum ExApiManager {
    INSTANCE;

    /**
     * The session shared by every request made here and by ExApiCommandBase. It stays null until
     * the first successful login, then is reused and never rebuilt here.
     */
    private CookieStore _cookieStore = null;
    /**
     * Set only by isFollowingBlog from the follow or unfollow form on the page. doFollow and
     * doUnfollow send whatever value it holds, so they depend on an earlier isFollowingBlog call.
     */
    private String _formKey;

    /**
     * Posts the email and password as a form to the login page. The session is then whatever
     * cookies the client holds after that request; the response itself is not inspected. Any
     * failure becomes ExTumblrApiException.
     */
    private void authenticateAndReturnCookies(Context context) throws ExTumblrApiException {
        Credentials credentials = Settings.getTumblrCredentials(context);

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.url("https://www.tumblr.com/login"));
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("email", credentials.getEmail()));
            nameValuePairs.add(new BasicNameValuePair("password", credentials.getPassword()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            httpclient.execute(httppost);

            List<Cookie> authCookies = httpclient.getCookieStore().getCookies();

            // _cookieStore is assigned only after the request returns. A thrown exception leaves
            // it as it was, so while it is still null the next call tries to log in again.
            _cookieStore = new BasicCookieStore();

            for (Cookie c : authCookies) {
                _cookieStore.addCookie(c);
            }
        } catch (Exception e) {
            throw new ExTumblrApiException("Can't authorize: " + e.getMessage(), e);
        }
    }

    /**
     * Takes the value of the first form_key input inside the given forms, or null if there is
     * none.
     */
    private String findFormKey(Elements el) {
        Elements result;
        result = el.select("input[name=form_key]");
        return result.size() > 0 ? result.get(0).attr("value") : null;
    }

    /**
     * A follow form on the frame means the user does not follow the blog, so the result is false.
     * An unfollow form, or neither form, leaves the result true. Both forms update _formKey. With
     * neither form present, the key from an earlier call stays in place.
     */
    @Deprecated
    public boolean isFollowingBlog(Context context, String fullBlogName) throws ExTumblrApiException {
        if (_cookieStore == null) {
            authenticateAndReturnCookies(context);
        }
        boolean following = true;

        Document doc = loadDashboardFrame(context, fullBlogName);

        Elements el = doc.select("form[action=/follow]");
        if (el.size() > 0) {
            _formKey = findFormKey(el);
            following = false;
        } else {
            el = doc.select("form[action=/unfollow]");
            if (el.size() > 0) {
                _formKey = findFormKey(el);
            }
        }

        MyLogger.d("following key: " + _formKey);
        return following;
    }

    /**
     * Fetches the dashboard iframe for the blog over the current session and parses the HTML with
     * Jsoup. The status is only logged, so an error page is still parsed and returned.
     */
    public Document loadDashboardFrame(Context context, String fullBlogName) throws ExTumblrApiException{
        String url = "https://www.tumblr.com/dashboard/iframe?9&src=" + URLEncoder.encode("http://" + fullBlogName);
        HttpResponse res = getEntity(url);
        MyLogger.d("get blog user frame result : " + res.getStatusLine().getStatusCode() + " " + res.getStatusLine().getReasonPhrase());

        // Parse Data
        try {
            String result = EntityUtils.toString(res.getEntity());
            return Jsoup.parse(result);
        }
        catch (Exception e) {
            throw new ExTumblrApiException("Can't parse result entity for blog: " + fullBlogName, e);
        }
    }

    /**
     * Posts the blog id and the stored form key. Success means HTTP status 200 and nothing else.
     */
    @Deprecated
    public boolean doUnfollow(Context context, String blogName) throws ExTumblrApiException {
        if (_cookieStore == null) {
            authenticateAndReturnCookies(context);
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("id", blogName));
        nameValuePairs.add(new BasicNameValuePair("form_key", _formKey));
        HttpResponse res = postEntity(nameValuePairs, "https://www.tumblr.com/unfollow");
        MyLogger.d("Unfollow " + blogName + " result: " + res.getStatusLine().getStatusCode() + " " + res.getStatusLine().getReasonPhrase());
        return res.getStatusLine().getStatusCode() == 200;
    }

    /**
     * Returns the same store instance on every call after login, so cookies gathered by one
     * request are seen by the next.
     */
    public CookieStore getCookieStore(Context context) throws ExTumblrApiException {
        if (_cookieStore == null) {
            authenticateAndReturnCookies(context);
        }
        return _cookieStore;
    }

    /**
     * Posts the blog name as follow_this with the stored form key. Success means HTTP 200.
     */
    @Deprecated    
    public boolean doFollow(Context context, String blogName) throws ExTumblrApiException {
        if (_cookieStore == null) {
            authenticateAndReturnCookies(context);
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("follow_this", blogName));
        nameValuePairs.add(new BasicNameValuePair("form_key", _formKey));
        HttpResponse res = postEntity(nameValuePairs, "https://www.tumblr.com/following");
        MyLogger.d("Follow " + blogName + " result: " + res.getStatusLine().getStatusCode() + " " + res.getStatusLine().getReasonPhrase());
        return res.getStatusLine().getStatusCode() == 200;
    }

    /**
     * A new client is made for each call, but the shared cookie store is bound through the request
     * context. The session cookies go out with the request, and cookies the server sets go back
     * into the shared store.
     */
    private HttpResponse getEntity(String url) throws ExTumblrApiException {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        try {
            HttpContext localContext = new BasicHttpContext();

            // Bind cookie store to context
            localContext.setAttribute(ClientContext.COOKIE_STORE, _cookieStore);
            // Execute HTTP Get Request
            return httpclient.execute(httpget, localContext);
        } catch (Exception e) {
            throw new ExTumblrApiException("Can't get request for url " + url, e);
        }
    }

    private HttpResponse postEntity(List<NameValuePair> nameValuePairs, String url) throws ExTumblrApiException {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpContext localContext = new BasicHttpContext();
            // Bind cookie store to context
            localContext.setAttribute(ClientContext.COOKIE_STORE, _cookieStore);
            return httpclient.execute(httppost, localContext);
        } catch (Exception e) {
            throw new ExTumblrApiException("Can't post request to url : " + url, e);
        }
    }

    public static class ExTumblrApiException extends Exception {
        private static final long serialVersionUID = -5985671323286542178L;

        public ExTumblrApiException() {
            super();
        }

        public ExTumblrApiException(String detailMessage) {
            super(detailMessage);
        }

        public ExTumblrApiException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * Runs intExecute off the UI thread. A null result from the task, or a caught
     * ExTumblrApiException, both end in onError. A task whose real result can be null therefore
     * always reports an error. Other exceptions are not caught here.
     */
    public static abstract class ExApiAsyncTask<T> extends AsyncTask<Void, Void, T> {
        @Override
        protected T doInBackground(Void... voids) {
            T output = null;
            try {
                output = intExecute();
            } catch (ExTumblrApiException e) {
                MyLogger.e("Can't execute ex api task", e);
            }
            return output;
        }

        @Override
        protected void onPostExecute(T result) {
            if (result != null) {
                ok(result);
            } else {
                onError();
            }
        }

        protected abstract T intExecute() throws ExTumblrApiException;
        protected abstract void ok(T result);
        protected abstract void onError();
    }

    /**
     * Shows a progress dialog with the given message before the background work starts and
     * dismisses it after ok or onError has run. The context must be able to show a dialog.
     */
    public static abstract class DlgExApiAsyncTask<T> extends ExApiAsyncTask<T> {
        private int _dialogMessageId;
        private ProgressDialog _dialog;
        private Context _context;
        public DlgExApiAsyncTask(Context context, int dialogMessageId) {
            _context = context;
            _dialogMessageId = dialogMessageId;
        }

        @Override
        protected void onPostExecute(T result) {
            super.onPostExecute(result);
            // The dismiss call comes after super so the dialog stays up while ok or onError runs.
            _dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _dialog = UIUtils.createSimplyProgressDialog(_context, _dialogMessageId);
            _dialog.show();
        }

        public Context getContext() {
            return _context;
        }
    }
}
