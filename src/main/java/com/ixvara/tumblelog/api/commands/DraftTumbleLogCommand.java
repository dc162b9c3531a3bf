/*
 * Reads a blog's drafts through Tumblr2, starting at an offset. It reuses the base read parsing,
 * then sets the log's total to the number of posts parsed.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONObject;

public class DraftTumbleLogCommand extends ReadTumbleLogCommandBase {

    private int _start;

    public DraftTumbleLogCommand(Credentials credentials, int start, long number, String blogName) {
        super(credentials, blogName);
        _start  = start;
    }

    @Override
    protected void parseResult(TumbleLogResult res, JSONObject result) throws Exception {
        super.parseResult(res, result);
        // The total is the count held after parsing, so 20 parsed drafts give a total of 20,
        // whatever the server's full count is.
        res.getTumbleLog().setTotal((long) res.getPosts().size());
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        return tumblr2.getDrafts(_start);
    }
}
