/*
 * Deletes one post from a named blog through Tumblr2. The command expects no response body, so the
 * result carries only its status.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.TumblrResultBase;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONObject;

public class DeleteTumbleLogCommand extends Tumblr2CommandBase<TumblrResultBase> {

    private long _postId;
    private String _blogName;

    public DeleteTumbleLogCommand(Credentials credentials, long postId, String blogName) {
        super(credentials);
        _postId = postId;
        _blogName = blogName;
    }

    @Override
    protected TumblrResultBase createResultInstance() {
        return new TumblrResultBase();
    }

    @Override
    protected void parseResult(TumblrResultBase result, JSONObject jsonResult) throws Exception {
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        // The numeric id is sent in its string form, e.g. 42 is sent as "42".
        return tumblr2.deletePost(String.valueOf(_postId));
    }

    @Override
    protected void prepareExecution(Tumblr2 tumblr2) {
        // Targets the post's own blog, e.g. "alice" becomes "alice.tumblr.com".
        tumblr2.setBlog(_blogName + ".tumblr.com");
    }

    @Override
    protected boolean isHaveResponseBody() {
        return false;
    }
}
