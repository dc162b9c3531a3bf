/*
 * Reads one page of a blog's posts from the given start offset. Besides the posts that the base
 * class parses, it fills the result's TumbleLog with the blog's settings and its post total.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.objects.TumbleLog;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadTumbleLogCommand extends ReadTumbleLogCommandBase{

    private int _start;

    public ReadTumbleLogCommand(Credentials credentials, int start, long number, String blogName) {
        super(credentials, blogName);
        _start = start;
    }

    @Override
    protected void parseResult(TumbleLogResult result, JSONObject jsonResult) throws Exception {
        // The base call adds the posts first; the blog info is then read from the "blog" object of
        // the same response.
        super.parseResult(result, jsonResult);

        JSONObject blogJSON = jsonResult.getJSONObject("blog");
        parseBlogInfo(result.getTumbleLog(), blogJSON);
        MyLogger.d("received " + result.getPosts().size() + " blog posts, from " + _start + " total " + result.getTumbleLog().getTotal());
    }

    private void parseBlogInfo(TumbleLog blog, JSONObject blogJSON) throws JSONException {
        // Each flag and the likes count fall back to false or 0 when its key is absent, so a
        // sparse blog object still parses.
        blog.setFollowed( blogJSON.has("followed") ? blogJSON.getBoolean("followed") : false );
        blog.setAsk( blogJSON.has("ask") ? blogJSON.getBoolean("ask") : false );
        blog.setAsk_anon( blogJSON.has("ask_anon") ? blogJSON.getBoolean("ask_anon") : false);
        blog.setCan_send_fan_mail( blogJSON.has("can_send_fan_mail") ? blogJSON.getBoolean("can_send_fan_mail") : false );
        blog.setShare_likes( blogJSON.has("share_likes") ? blogJSON.getBoolean("share_likes") : false);
        blog.setLikes( blogJSON.has("likes") ? blogJSON.getInt("likes") : 0);
        // Unlike the other fields, the post total is required: a blog object without "posts" makes
        // this throw.
        blog.setTotal(blogJSON.getLong("posts"));
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr) throws Exception {
        return tumblr.getPosts(true, _start);
    }
}
