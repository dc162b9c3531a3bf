/*
 * Base for commands that POST a form to a fixed URL through the Tumblr2 client. A subclass
 * supplies the URL and fills the parameter list. The list is encoded into an entity, UTF-8 form by
 * default, and sent with the subclass's own OAuth consumer if it gives one, otherwise with the
 * client's default signing.
 */
package com.ixvara.tumblelog.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.mellemex.tumblr.Tumblr2;

import oauth.signpost.OAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public abstract class Tumblr2CustomPostCommandBase<R extends TumblrResultBase> extends Tumblr2CommandBase<R> {
    public Tumblr2CustomPostCommandBase(Credentials credentials) {
        super(credentials);
    }

    protected abstract String getURL();

    protected void customizeParameters(List<NameValuePair> parameters) {
    }

    protected HttpEntity createEntity(List<NameValuePair> parameters) throws UnsupportedEncodingException {
        return new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        customizeParameters(parameters);
        HttpEntity entity = createEntity(parameters);
        // Clearing is allowed only because the default UrlEncodedFormEntity encodes the pairs when
        // it is built. An overridden createEntity that keeps a reference to the list would send no
        // parameters.
        parameters.clear();

        OAuthConsumer oauthConsumer = getOAuthConsumer(tumblr2);
        if (oauthConsumer != null) {
            return tumblr2.OAuthPostBinary(getURL(), entity, oauthConsumer);
        }
        else {
            return tumblr2.OAuthPost(getURL(), entity);
        }
    }

    /**
     * Returning a consumer switches the call to OAuthPostBinary; null, the default, uses
     * OAuthPost.
     */
    protected OAuthConsumer getOAuthConsumer(Tumblr2 tumblr2) {
        return null;
    }

    public static void addParam(List<NameValuePair> parameters, String name, String value) {
        parameters.add(new BasicNameValuePair(name, value));
    }
}
