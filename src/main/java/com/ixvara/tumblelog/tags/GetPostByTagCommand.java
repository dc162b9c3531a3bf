/*
 * Fetches the posts that carry one tag through a Tumblr2 client and adds them to a
 * TumbleLogResult. isResultInArray returns true to mark the reply as a JSON array, so the array
 * form of parseResult is the one that fills the result and the object form leaves it untouched.
 */
package com.ixvara.tumblelog.tags;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api2.API2PostsParser;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPostByTagCommand extends Tumblr2CommandBase<TumbleLogResult> {

    private String _tag;
    private long _before;

    public GetPostByTagCommand(Credentials credentials, String tag, long before) {
        super(credentials);
        _tag = tag;
        _before = before;
    }


    @Override
    protected TumbleLogResult createResultInstance() {
        return new TumbleLogResult();
    }

    @Override
    protected void parseResult(TumbleLogResult result, JSONObject jsonResult) throws Exception {
        //no supported
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        // _before is passed on unchanged. TagLayout supplies the oldest post timestamp it has
        // seen, or 0 before its first load.
        return tumblr2.getPostByTag(_tag, _before);
    }

    @Override
    protected void parseResult(TumbleLogResult result, JSONArray jsonResultArray) throws Exception {
        // Parsed posts are appended to the list the result already holds, not put in its place.
        result.getPosts().addAll(API2PostsParser.parse(jsonResultArray));
    }

    @Override
    protected boolean isResultInArray() {
        return true;
    }
}
