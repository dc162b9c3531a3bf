/*
 * Matches Tumblr-hosted video by a URL fragment and returns the post's own video URL instead of
 * parsing the embed text.
 */
package com.ixvara.tumblelog.video;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.objects.VideoPost;

import org.json.JSONException;

public class TumblrVideoSource implements IVideoHostSource {

    @Override
    public boolean isSource(String videoSource) {
        return videoSource.contains("www.tumblr.com/video/");
    }

    @Override
    public String extractWebPlayVideoLink(String videoSourceText, VideoPost post) {
        String url = null;
        try {
            // A null post, or a failure while reading the URL, leaves the result null, and
            // openInWeb reports that as a link it cannot extract.
            if (post != null)
                url = post.getVideoURL();
        } catch (JSONException e) {
            MyLogger.e("Can't get video url", e);
        }
        return url;
    }
}
