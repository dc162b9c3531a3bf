/*
 * Shared handling for hosts whose embed text contains a fixed host prefix. A source matches when
 * the text contains that prefix. The video id is the last path segment of the link that starts
 * there. The web link is the subclass's web host followed by that id.
 */
package com.ixvara.tumblelog.video;

import android.net.Uri;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.objects.VideoPost;

import java.util.List;

public abstract class VideoSourceBase implements IVideoHostSource {

    @Override
    public boolean isSource(String videoSource){
        return videoSource.contains(getSourceHost());
    }

    protected abstract String getSourceHost();
    protected abstract String getWebViewHost();

    protected String getVideoId(String videoSource){
        // the id is the last path segment of the embedded link, which ends at the next quote
        int indexOfHost = videoSource.indexOf(getSourceHost());
        // When the host is absent, indexOfHost is -1 and the quote search starts at 0, so the -1
        // check below is what rejects the text.
        int indexOfQuote = videoSource.indexOf("\"", indexOfHost + 1);

        if (indexOfHost != -1 && indexOfQuote != -1){
            CharSequence hostLink = videoSource.subSequence(indexOfHost, indexOfQuote);

            Uri uri = Uri.parse(hostLink.toString());

            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() > 0){
                return pathSegments.get(pathSegments.size() - 1);
            }
        }
        return null;
    }

    @Override
    public String extractWebPlayVideoLink(String videoSource, VideoPost post){
        String videoId = getVideoId(videoSource);
        MyLogger.d("video id:" + videoId);
        return videoId == null ? null : getWebViewHost() + videoId;
    }
}
