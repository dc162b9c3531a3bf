/*
 * Sends a write request with the given credentials to the Tumblr write endpoint and takes the
 * response body as the new post's id. Request parameters come from the base class unchanged.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.TumblrSecurityCommandBase;
import com.ixvara.tumblelog.api.parser.TumblrParseException;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class V1PostTumbleLogCommand extends TumblrSecurityCommandBase<CreatePostResult> {
    public V1PostTumbleLogCommand(Credentials credentials) {
        super(credentials);
    }

    @Override
    protected void customizeParameters(List<NameValuePair> params) {
        super.customizeParameters(params);
    }

    @Override
    protected String getURL() {
        return "https://www.tumblr.com/api/write";
    }

    @Override
    protected CreatePostResult createResultInstance() {
        return new CreatePostResult();
    }

    @Override
    protected void parseResult(String resultStr, CreatePostResult result) throws IOException, TumblrParseException {
        // The whole response text, trimmed of surrounding whitespace, becomes the post id; no
        // format check is made here.
        result.setPostId(resultStr.trim());
    }
}
