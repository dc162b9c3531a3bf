/*
 * Reblog request built on Post. The constructor points the inherited post URL at Tumblr's reblog
 * endpoint, and each setter adds one form part to the inherited entity.
 */
package net.mellemex.tumblr;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.StringBody;

public class ReblogPost extends Post {
	public ReblogPost(){
		super();
		setPostUrl("https://www.tumblr.com/api/reblog");
	}
	public void setReblogKey(String reblog_key) throws UnsupportedEncodingException {
		entity.addPart("reblog-key", new StringBody(reblog_key));
	}
	public void setComment(String comment) throws UnsupportedEncodingException {
		// Only the comment part names UTF-8; the reblog-key and as parts use StringBody's default
		// charset.
		entity.addPart("comment", new StringBody(comment, Charset.forName("UTF-8")));
	}
	public void reblogAs(String reblogAs) throws UnsupportedEncodingException {
		entity.addPart("as", new StringBody(reblogAs));
	}
}
