/*
 * Contract for one video host: it recognises the host's embed text and turns that text or the post
 * into a playable web link.
 */
package com.ixvara.tumblelog.video;

import com.ixvara.tumblelog.api.objects.VideoPost;

public interface IVideoHostSource {
    public boolean isSource(String videoSource);
    public String extractWebPlayVideoLink(String videoSourceText, VideoPost post);
}
