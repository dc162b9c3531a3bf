/*
 * Turns a JSON array of posts into TumblePost objects in array order. Each type string picks a
 * TumblrType, whose implementer class is built with its no-argument constructor and filled by the
 * parser that the post itself creates. Entries with an unrecognised type are logged and skipped,
 * so the list can be shorter than the array.
 */
package com.ixvara.tumblelog.api2;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.tags.TagStatisticManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Парсит ответ сервера о постах  */
public class API2PostsParser {

    public static List<TumblePost> parse(JSONArray objects) throws JSONException, InstantiationException, IllegalAccessException {
        List<TumblePost> result = new ArrayList<TumblePost>();
        for (int i=0; i<objects.length(); ++i) {
            JSONObject jsonPost = objects.getJSONObject(i);
            TumblrType type = TumblrType.fromString(jsonPost.getString("type"));
            if (type != null) {
                TumblePost post = type.getImplementer().newInstance();
                post.setType(type);
                post.createJSONParser().parse(jsonPost, post);
                result.add(post);

                // Runs after parse, so the shared tag statistics get the complete tag list.
                TagStatisticManager.INSTANCE.addTags(post.getTags());
            } else {
                MyLogger.e("Unknown post type: "+jsonPost.getString("type"), false);
            }
        }

        return result;
    }
}
