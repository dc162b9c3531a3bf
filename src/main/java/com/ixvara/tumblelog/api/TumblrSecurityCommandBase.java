/*
 * Sends commands as a form-encoded POST to a subclass-chosen URL, with the account email and
 * password as form fields when credentials are given. createMethod() builds the list of
 * parameters, lets customizeParameters() fill it and encodes it with createEntity(), so subclasses
 * add fields by overriding customizeParameters() and calling super.
 */
package com.ixvara.tumblelog.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class TumblrSecurityCommandBase<R extends TumblrResultBase> extends TumblrCommandBase<R> {

    private Credentials _credentials;

    public TumblrSecurityCommandBase(Credentials credentials) {
        _credentials = credentials;
    }

    @Override
    protected HttpUriRequest createMethod() {
        HttpPost httpPost = new HttpPost(getURL());
        List<NameValuePair> parameters = new ArrayList<>();
        customizeParameters(parameters);
        try {
            httpPost.setEntity(createEntity(parameters));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is wrapped as an
            // unchecked exception rather than declared.
            throw new RuntimeException(e);
        }

        return httpPost;
    }

    protected HttpEntity createEntity(List<NameValuePair> parameters) throws UnsupportedEncodingException {
        return new UrlEncodedFormEntity(parameters, "UTF-8");
    }

    protected void customizeParameters(List<NameValuePair> parameters) {
        // With null credentials no email or password fields are sent, and the form may be empty.
        if (_credentials != null) {
            TumblrCommandBase.addParam(parameters, "email", _credentials.getEmail());
            TumblrCommandBase.addParam(parameters, "password", _credentials.getPassword());
        }

    }

    protected abstract String getURL();


}
