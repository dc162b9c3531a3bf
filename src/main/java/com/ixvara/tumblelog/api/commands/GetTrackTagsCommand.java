/*
 * Fetches the tags the account tracks and turns each JSON entry into a TrackTagItem that holds its
 * id, name and unread count, kept in the server's order.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTrackTagsCommand extends Tumblr2CommandBase<TrackTagsResult> {
    public GetTrackTagsCommand(Credentials credentials) {
        super(credentials);
    }

    @Override
    protected TrackTagsResult createResultInstance() {
        return new TrackTagsResult();
    }

    @Override
    protected void parseResult(TrackTagsResult result, JSONObject jsonResult) throws Exception {
        JSONArray tagsArray = jsonResult.getJSONArray("tags");
        for (int i = 0; i < tagsArray.length(); i++) {
            JSONObject tagJson = tagsArray.getJSONObject(i);
            TrackTagsResult.TrackTagItem tag = new TrackTagsResult.TrackTagItem();
            tag.setId(tagJson.getString("id"));
            tag.setTag(tagJson.getString("name"));
            // The unread count stays the string taken from the JSON and is not parsed into a
            // number, so callers must convert it themselves; getString throws if the key is
            // absent.
            tag.setUnreadCount(tagJson.getString("unread_count"));
            result.getTags().add(tag);
        }
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        return tumblr2.getTrackTags();
    }
}
