/*
 * Follows or unfollows a blog by URL through the Tumblr2 client, depending on a flag fixed at
 * construction. No response body is expected and parseResult does nothing. The returned
 * TumblrResultBase therefore carries only what the base class fills in, such as the response
 * status that callers check.
 */
package com.ixvara.tumblelog.following;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.TumblrResultBase;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONObject;

public class FollowCommand extends Tumblr2CommandBase<TumblrResultBase> {
    private boolean _follow;
    private String _blogURL;

    public FollowCommand(Credentials credentials, boolean follow, String blogURL) {
        super(credentials);
        _follow = follow;
        _blogURL = blogURL;
    }

    @Override
    protected boolean isHaveResponseBody() { return false; }

    @Override
    protected TumblrResultBase createResultInstance() {
        return new TumblrResultBase();
    }

    @Override
    protected void parseResult(TumblrResultBase result, JSONObject jsonResult) throws Exception {
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        JSONObject object;
        // true calls follow and false calls unfollow; the unfollow button in the following list
        // passes false.
        if (_follow) {
            MyLogger.d("follow blog :"+_blogURL);
            object = tumblr2.follow(_blogURL);
        }
        else {
            MyLogger.d("unfollow blog :"+_blogURL);
            object = tumblr2.unfollow(_blogURL);
        }
        return object;
    }
}
