/*
 * Shared base for commands that read a list of posts from one blog. It points the client at the
 * blog, parses the "posts" array into a TumbleLogResult, and fills in the blog name for posts that
 * lack one. Subclasses supply the actual client call in executeInt.
 */
package com.ixvara.tumblelog.api.commands;

import android.text.TextUtils;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api2.API2PostsParser;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ReadTumbleLogCommandBase extends Tumblr2CommandBase<TumbleLogResult> {

    private String _blogName;

    public ReadTumbleLogCommandBase(Credentials credentials, String blogName) {
        super(credentials);
        _blogName = blogName;
    }

    @Override
    protected void parseResult(TumbleLogResult result, JSONObject jsonResult) throws Exception {
        JSONArray posts = jsonResult.getJSONArray("posts");
        result.getPosts().addAll(API2PostsParser.parse(posts));

        // Posts whose blog name is null or empty get this command's blog name, so such posts are
        // attributed to the blog that was read.
        for(TumblePost post : result.getPosts()){
            if (TextUtils.isEmpty(post.getBlogName())){
                post.setBlogName(_blogName);
            }
        }
    }

    @Override
    protected TumbleLogResult createResultInstance() {
        return new TumbleLogResult();
    }

    @Override
    protected void prepareExecution(Tumblr2 tumblr2) {
        super.prepareExecution(tumblr2);
        tumblr2.setBlog(_blogName + ".tumblr.com");
    }
}
