/*
 * Reads one page of the blog's submissions from the given start offset. ReadTumbleLogCommandBase
 * supplies blog selection and parsing, so the posts land in a TumbleLogResult.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONObject;

public class MessagesTumbleLogCommand extends ReadTumbleLogCommandBase {
    private int _start;

    public MessagesTumbleLogCommand(Credentials credentials, int start, int number, String blogName) {
        super(credentials, blogName);
        _start = start;
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr) throws Exception {
        return tumblr.getSubmissions(_start);
    }
}
