/*
 * Accepts both plain watch links and embed text and builds a watch page link from the id it finds.
 */
package com.ixvara.tumblelog.video;

import android.net.Uri;

public class YouTubeVideo extends VideoSourceBase {
    @Override
    protected String getSourceHost() {
        return "http://www.youtube.com";
    }

    @Override
    protected String getWebViewHost() {
        return "http://www.youtube.com/watch?v=";
    }

    @Override
    protected String getVideoId(String videoSource) {
        // a plain watch link carries the id in the "v" query parameter
        if (videoSource.startsWith("http://www.youtube.com/watch")){
            Uri uri = Uri.parse(videoSource);
            return uri.getQueryParameter("v");
        }
        else{
            return super.getVideoId(videoSource);
        }
    }
}
