/*
 * Reuses the like command's fields and result handling, but sends an unlike for the same post id
 * and reblog key.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONObject;

public class DoUnlikeTumbleLogCommand extends DoLikeTumbleLogCommand{

    public DoUnlikeTumbleLogCommand(Credentials credentials, long postId, String reblogKey) {
        super(credentials, postId, reblogKey);
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        return tumblr2.unlikePost(String.valueOf(_postId), _reblogKey);
    }
}
