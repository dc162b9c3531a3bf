/*
 * Reads one page of the blog's queued posts from the given start offset, logs the raw JSON
 * response at debug level, and returns it to ReadTumbleLogCommandBase for parsing.
 */
package com.ixvara.tumblelog.api.commands;

import android.util.Log;

import com.ixvara.tumblelog.api.Credentials;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONObject;

public class QueueTumbleLogCommand extends ReadTumbleLogCommandBase {
    private int _start;

    public QueueTumbleLogCommand(Credentials credentials, int start, long number, String blogName) {
        super(credentials, blogName);
        _start = start;
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr) throws Exception {
        JSONObject res = tumblr.getQueue(_start);
        Log.d("@@@@", res.toString());
        return res;
    }
}
