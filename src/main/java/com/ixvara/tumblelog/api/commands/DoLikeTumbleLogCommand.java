/*
 * Likes a post, identified by its id and reblog key, through Tumblr2, with no response body to
 * parse.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.TumblrResultBase;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONObject;

public class DoLikeTumbleLogCommand extends Tumblr2CommandBase<TumblrResultBase> {

    /**
     * Protected so that DoUnlikeTumbleLogCommand can reuse them with a different request.
     */
    protected long _postId;
    protected String _reblogKey;

    public DoLikeTumbleLogCommand(Credentials credentials, long postId, String reblogKey) {
        super(credentials);
        _postId = postId;
        _reblogKey = reblogKey;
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
        return tumblr2.likePost(String.valueOf(_postId), _reblogKey);
    }

    @Override
    protected boolean isHaveResponseBody() {
        return false;
    }
}
