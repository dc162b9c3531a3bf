/*
 * Fetches the signed-in user's account info through Tumblr2 and copies it into an
 * AuthTumblrResult. It takes the following and likes counts and builds one UserTumblelog per entry
 * in the user's "blogs" array.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.objects.UserTumblelog;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthTumblrCommand extends Tumblr2CommandBase<AuthTumblrResult> {

    public AuthTumblrCommand(Credentials credentials) {
        super(credentials);
    }

    @Override
    protected AuthTumblrResult createResultInstance() {
        return new AuthTumblrResult();
    }

    @Override
    protected void parseResult(AuthTumblrResult res, JSONObject result) throws Exception {
        // The org.json getX calls throw a JSONException when a key is absent, so each of these
        // fields is required.
        JSONObject user = result.getJSONObject("user");
        res.getUser().setFollowingCount(user.getInt("following"));
        res.getUser().setLikesCount(user.getInt("likes"));

        JSONArray blogs = user.getJSONArray("blogs");
        // Blogs are appended in array order to the list the result already holds.
        for (int i = 0; i < blogs.length(); ++i) {
            JSONObject blog = blogs.getJSONObject(i);
            UserTumblelog userLog = new UserTumblelog();
            userLog.setName(blog.getString("name"));
            userLog.setTitle(blog.getString("title"));
            userLog.setUrl(blog.getString("url"));
            userLog.setType(blog.getString("type"));
            userLog.setTweet(blog.getString("tweet"));
            userLog.setFacebook(blog.getString("facebook"));
            userLog.setFollowers(blog.getInt("followers"));
            userLog.setPrimary(blog.getBoolean("primary"));
            // The posts, drafts, messages and queue counts are optional and default to 0 when
            // absent.
            userLog.setPosts(blog.has("posts") ? blog.getInt("posts"):0);
            userLog.setDrafts(blog.has("drafts") ? blog.getInt("drafts"):0);
            userLog.setMessages(blog.has("messages") ? blog.getInt("messages"):0);
            userLog.setQueue(blog.has("queue") ? blog.getInt("queue"):0);

            res.getUser().getUserTumblelogs().add(userLog);
        }
    }


    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        return tumblr2.getUserInfo();
    }
}
