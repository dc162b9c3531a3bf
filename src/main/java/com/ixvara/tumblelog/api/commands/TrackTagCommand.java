/*
 * Tracks or untracks a tag for the account, depending on the boolean given at construction. The
 * command declares no response body, so its result is a plain TumblrResultBase and parseResult
 * does nothing.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.TumblrResultBase;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONObject;

public class TrackTagCommand extends Tumblr2CommandBase<TumblrResultBase> {
    private String _tag;
    private boolean _track;

    public TrackTagCommand(Credentials credentials, String tag, boolean track) {
        super(credentials);
        _tag = tag;
        _track = track;
    }

    @Override
    protected TumblrResultBase createResultInstance() {
        return new TumblrResultBase();
    }

    @Override
    protected void parseResult(TumblrResultBase result, JSONObject jsonResult) throws Exception {}

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        // true calls trackTag and false calls untrackTag, both with the same tag string.
        return _track ? tumblr2.trackTag(_tag) : tumblr2.untrackTag(_tag);
    }

    @Override
    protected boolean isHaveResponseBody() {
        return false;
    }
}
