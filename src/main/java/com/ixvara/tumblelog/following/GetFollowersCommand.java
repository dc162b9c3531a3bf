/*
 * Fetches one page of a blog's followers through the Tumblr2 client and turns each user into a
 * FollowingFakePost. prepareExecution selects the blog before executeInt asks for followers from
 * offset _start, up to _number entries. parseResult then reads the users array.
 */
package com.ixvara.tumblelog.following;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFollowersCommand extends Tumblr2CommandBase<TumbleLogResult> {
    private long _start;
    private long _number;
    private String _blogName;

    public GetFollowersCommand(Credentials credentials, long start, long number, String blogName) {
        super(credentials);
        _start = start;
        _number = number;
        _blogName = blogName;
    }

    @Override
    protected TumbleLogResult createResultInstance() {
        return new TumbleLogResult();
    }

    @Override
    protected void parseResult(TumbleLogResult result, JSONObject jsonResult) throws Exception {
        JSONArray users = jsonResult.getJSONArray("users");
        for (int i=0; i<users.length(); i++) {
            JSONObject userJSON = users.getJSONObject(i);
            // getString and getLong throw when a field is missing, which aborts the whole page.
            String userName = userJSON.getString("name");
            String userURL  = userJSON.getString("url");
            long updated = userJSON.getLong("updated");
            FollowingFakePost following = new FollowingFakePost();
            // The id is the URL's hash code as text, so the same URL always yields the same id.
            following.setId(String.valueOf(userURL.hashCode()));
            following.setUrl(userURL);
            following.setBlogName(userName);
            following.setUnixTimestamp(updated);
            // Marked not liked, which keeps the unfollow control hidden in
            // FollowingPostItemViewBuilder.
            following.setLiked(false);
            result.getPosts().add(following);
        }
    }

    @Override
    protected void prepareExecution(Tumblr2 tumblr2) {
        tumblr2.setBlog(_blogName);
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        return tumblr2.getFollowers(_start, _number);
    }
}
