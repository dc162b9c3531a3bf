/*
 * Fetches one page of the blogs the signed-in user follows, from offset _start with up to _number
 * entries, and turns each entry of the blogs array into a FollowingFakePost. CheckFollowingHelper
 * pages through it fifty at a time.
 */
package com.ixvara.tumblelog.following;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFollowingCommand extends Tumblr2CommandBase<TumbleLogResult> {
    private long _start;
    private long _number;

    public GetFollowingCommand(Credentials credentials, long start, long number) {
        super(credentials);
        _start = start;
        _number = number;
    }

    @Override
    protected TumbleLogResult createResultInstance() {
        return new TumbleLogResult();
    }

    @Override
    protected void parseResult(TumbleLogResult result, JSONObject jsonResult) throws Exception {
        JSONArray blogs = jsonResult.getJSONArray("blogs");
        for (int i=0; i<blogs.length(); i++) {
            JSONObject blogJSON = blogs.getJSONObject(i);
            String blogName = blogJSON.getString("name");
            String blogURL  = blogJSON.getString("url");
            long updated = blogJSON.getLong("updated");
            FollowingFakePost following = new FollowingFakePost();
            // Same id scheme as the followers list, the URL's hash code as text, so one blog gets
            // one id in both lists.
            following.setId(String.valueOf(blogURL.hashCode()));
            following.setUrl(blogURL);
            following.setBlogName(blogName);
            following.setUnixTimestamp(updated);
            // Marked liked so that FollowingPostItemViewBuilder shows the unfollow control for
            // every blog here.
            following.setLiked(true);
            result.getPosts().add(following);
        }
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        return tumblr2.getFollowing(_start, _number);
    }
}
