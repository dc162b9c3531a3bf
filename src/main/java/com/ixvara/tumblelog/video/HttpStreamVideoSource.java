/*
 * Video source for plain HTTP links: matching source text is returned unchanged as the play link.
 */
package com.ixvara.tumblelog.video;

import com.ixvara.tumblelog.api.objects.VideoPost;

public class HttpStreamVideoSource implements IVideoHostSource {

	@Override
	public boolean isSource(String sourceText) {
		// The check is case-sensitive and does not match "https:".
		return sourceText.startsWith("http:");
	}

	@Override
	public String extractWebPlayVideoLink(String sourceText, VideoPost post) {
		return sourceText;
	}	
}
