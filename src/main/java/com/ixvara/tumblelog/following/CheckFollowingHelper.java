/*
 * Decides whether the signed-in user follows a blog by paging through the followed-blog list fifty
 * at a time, collecting every blog name and then checking the requested name against the set.
 */
package com.ixvara.tumblelog.following;

import android.content.Context;

import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.parser.TumblrParseException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class CheckFollowingHelper {
    public static boolean isFollowing(Context context, String blogName) throws IOException, TumblrParseException {
        final Set<String> blogNames = new HashSet<String>();
        int offset = 0;
        int limit = 50;
        final Credentials cred = Settings.getTumblrCredentials(context);
        for (;;) {
            final TumbleLogResult result = new GetFollowingCommand(cred, offset, limit).execute();
            for (TumblePost post : result.getPosts()) {
                blogNames.add(post.getBlogName());
            }
            // A page shorter than limit ends the loop: 120 followed blogs give pages of 50, 50 and
            // 20, so three requests; exactly 100 needs a third, empty page.
            if (result.getPosts().size() < limit) {
                return blogNames.contains(blogName);
            } else {
                offset += limit;
            }
        }
    }
}
