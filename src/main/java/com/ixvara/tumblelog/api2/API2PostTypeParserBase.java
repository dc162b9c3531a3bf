/*
 * Fills the fields all post types share from one post object of a JSON response, then passes the
 * same object to the subclass hook for its type-specific fields. The keys id, post_url, timestamp
 * and reblog_key are required and throw JSONException when absent. liked, blog_name, note_count,
 * state and scheduled_publish_time fall back to false, null or zero. Tags are appended to whatever
 * the post's tag list already holds.
 */
package com.ixvara.tumblelog.api2;

import com.ixvara.tumblelog.api.objects.TumblePost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Базовый класс парсера для постов */
public abstract class API2PostTypeParserBase<T extends TumblePost> {

    public final void parse(JSONObject jsonObj, TumblePost post) throws JSONException {
        post.setId(String.valueOf(jsonObj.getLong("id")));
        post.setUrl(jsonObj.getString("post_url"));
        post.setUnixTimestamp(jsonObj.getLong("timestamp"));
        post.setReblogKey(jsonObj.getString("reblog_key"));
        post.setLiked(jsonObj.has("liked") ? jsonObj.getBoolean("liked"):false);
        post.setBlogName(jsonObj.has("blog_name") ? jsonObj.getString("blog_name"):null);
        post.setNotesCount(jsonObj.has("note_count") ? jsonObj.getInt("note_count"):0);

        String state = jsonObj.has("state") ? jsonObj.getString("state"):null;
        // A post is private only when state is exactly the string private, and a missing state
        // gives false.
        post.setPrivate(state != null && "private".equals(state));
        post.setSheduledPublishTime(jsonObj.has("scheduled_publish_time") ? jsonObj.getLong("scheduled_publish_time") : 0);

        if (jsonObj.has("tags")) {
            JSONArray tagsArray = jsonObj.getJSONArray("tags");
            for (int i=0; i<tagsArray.length(); ++i) {
                post.getTags().add(tagsArray.getString(i));
            }
        }

        // The subclass runs last, so it sees the common fields already set. The post must really
        // be of the subclass's post type.
        intParse(jsonObj, (T) post);
    }

    abstract public void intParse(JSONObject jsonObj, T post) throws JSONException;
}
