/*
 * Loads a page of the signed-in user's dashboard posts, starting at an offset, through Tumblr2,
 * and parses the "posts" array into the result's post list.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api2.API2PostsParser;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardTumbleLogCommand extends Tumblr2CommandBase<TumbleLogResult> {

    /**
     * Offset of the first post to fetch; it is passed on to getDashboard.
     */
    private int _start;

    public DashboardTumbleLogCommand(Credentials credentials, int start, long number) {
        super(credentials);
        _start  = start;
    }

    @Override
    protected TumbleLogResult createResultInstance() {
        return new TumbleLogResult();
    }

    @Override
    protected void parseResult(TumbleLogResult res, JSONObject result) throws Exception {

        // Posts are appended with addAll, so they follow anything already in the result's list.
        JSONArray posts = result.getJSONArray("posts");
        res.getPosts().addAll(API2PostsParser.parse(posts));
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        return tumblr2.getDashboard(false, _start);
    }
}
