/*
 * Reads one page of the account's liked posts, starting at the given offset, and marks every
 * parsed post as liked. The total liked count from the response is stored on the result's
 * TumbleLog.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api2.API2PostsParser;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikedTumbleLogCommand extends Tumblr2CommandBase<TumbleLogResult> {
    private int _start;

    public LikedTumbleLogCommand(Credentials credentials, int start, long number) {
        super(credentials);
        _start = start;
    }

    @Override
    protected TumbleLogResult createResultInstance() {
        return new TumbleLogResult();
    }

    @Override
    protected void parseResult(TumbleLogResult result, JSONObject jsonResult) throws Exception {
        JSONArray posts = jsonResult.getJSONArray("liked_posts");
        result.getPosts().addAll(API2PostsParser.parse(posts));

        //mark all as liked
        for(TumblePost post : result.getPosts()){
            post.setLiked(true);
        }

        // "liked_count" is the total across all pages, not the size of this page: for example, 20
        // posts received from offset 40 with a total of 95.
        result.getTumbleLog().setTotal(jsonResult.getLong("liked_count"));
        MyLogger.d("received " + result.getPosts().size() + " liked posts, from " + _start+" total "+result.getTumbleLog().getTotal());
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
         return tumblr2.getLikes(_start);
    }
}
