/*
 * Creates a post on a blog by posting to the blog's v2 "post" endpoint, and the result holds the
 * new post's id. The blog name is put into the URL verbatim, so it must already be a full host
 * such as "name.tumblr.com", as PublicationTumbleLogCommand passes it.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CustomPostCommandBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PostTumbleLogCommand extends Tumblr2CustomPostCommandBase<CreatePostResult> {

    private String _blogName;

    public PostTumbleLogCommand(Credentials credentials, String blogName) {
        super(credentials);
        _blogName = blogName;
    }

    @Override
    protected void customizeParameters(List<NameValuePair> parameters) {
        super.customizeParameters(parameters);
    }

    @Override
    protected CreatePostResult createResultInstance() {
        return new CreatePostResult();
    }

    @Override
    protected String getURL() {
        return "https://api.tumblr.com/v2/blog/"+_blogName+"/post";
    }

    @Override
    protected void parseResult(CreatePostResult result, JSONObject jsonResult) throws Exception {
        result.setPostId(jsonResult.getString("id"));
    }

    @Override
    protected int getOkResultCode() {
        // This command treats 201 (Created) as the success status.
        return 201;
    }
}
