package net.mellemex.tumblr;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api2.DefaultTumblrOAuthConsumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Client of Tumblr's API v2. Every request is signed with OAuth; the access token is got by xAuth
 * with the stored e-mail and password, and kept for all instances until resetCachedTokens().
 * Each call returns the server's whole JSON answer, {"meta":{"status":..,"msg":..},"response":..},
 * whatever its status: the commands read meta.status.
 */
public class Tumblr2 {

	/**
	 * Tumblr refused the credentials or the token.
	 */
	public static class TumblrAuthIOException extends IOException {
		private static final long serialVersionUID = 2406530791532713185L;

		public TumblrAuthIOException(String message, int statusCode) {
			// For example, the body "Bad" with status 401 gives "Bad (401)".
			super(message + " (" + statusCode + ")");
		}
	}

	private static final String API = "https://api.tumblr.com/v2";

	/**
	 * Set once a request was refused; commands then fail at once until the user signs in again.
	 */
	public static boolean mNeedAuthFlag;

	/**
	 * True while the account screen, opened after a refusal, has not stopped.
	 */
	public static boolean mOpenedAccountActivity;

	/**
	 * The xAuth answer: oauth_token and oauth_token_secret.
	 */
	private static HttpParameters _tokens;

	private final Credentials _credentials;

	private String _blog;

	public Tumblr2(Credentials credentials) {
		_credentials = credentials;
	}

	/**
	 * Uses the same class lock as getTokens, so a reset cannot interleave with a token fetch; the
	 * next request signs in again.
	 */
	public static synchronized void resetCachedTokens() {
		_tokens = null;
	}

	/**
	 * The host name (name.tumblr.com) of the blog that the blog calls address.
	 */
	public void setBlog(String host) {
		_blog = host;
	}

	public String getConsumerKey() {
		return Settings.CONSUMER_KEY;
	}

	public String getConsumerSecret() {
		return Settings.CONSUMER_SECRET;
	}

	public JSONObject getUserInfo() throws Exception {
		return get("/user/info");
	}

	public JSONObject getDashboard(boolean reblogInfo, int offset) throws Exception {
		return get("/user/dashboard", "reblog_info", String.valueOf(reblogInfo), "offset", String.valueOf(offset));
	}

	public JSONObject getLikes(int offset) throws Exception {
		return get("/user/likes", "offset", String.valueOf(offset));
	}

	public JSONObject getFollowing(long offset, long limit) throws Exception {
		return get("/user/following", "offset", String.valueOf(offset), "limit", String.valueOf(limit));
	}

	public JSONObject follow(String url) throws Exception {
		return post("/user/follow", "url", url);
	}

	public JSONObject unfollow(String url) throws Exception {
		return post("/user/unfollow", "url", url);
	}

	public JSONObject likePost(String id, String reblogKey) throws Exception {
		return post("/user/like", "id", id, "reblog_key", reblogKey);
	}

	public JSONObject unlikePost(String id, String reblogKey) throws Exception {
		return post("/user/unlike", "id", id, "reblog_key", reblogKey);
	}

	public JSONObject getPosts(boolean reblogInfo, int offset) throws Exception {
		return get(blog("/posts"), "reblog_info", String.valueOf(reblogInfo), "offset", String.valueOf(offset));
	}

	public JSONObject getQueue(int offset) throws Exception {
		return get(blog("/posts/queue"), "offset", String.valueOf(offset));
	}

	public JSONObject getDrafts(int offset) throws Exception {
		return get(blog("/posts/draft"), "offset", String.valueOf(offset));
	}

	public JSONObject getSubmissions(int offset) throws Exception {
		return get(blog("/posts/submission"), "offset", String.valueOf(offset));
	}

	public JSONObject getBlogInfo() throws Exception {
		return get(blog("/info"));
	}

	public JSONObject getFollowers(long offset, long limit) throws Exception {
		return get(blog("/followers"), "offset", String.valueOf(offset), "limit", String.valueOf(limit));
	}

	public JSONObject deletePost(String id) throws Exception {
		return post(blog("/post/delete"), "id", id);
	}

	public JSONObject ask(String question) throws Exception {
		return post(blog("/ask"), "question", question);
	}

	/**
	 * Posts with the tag published before the given time (seconds); 0 asks for the newest.
	 */
	public JSONObject getPostByTag(String tag, long before) throws Exception {
		// With 0, the before parameter is left out rather than sent as 0.
		return before == 0 ? get("/tagged", "tag", tag) : get("/tagged", "tag", tag, "before", String.valueOf(before));
	}

	/**
	 * Rows of popular tags from the offset, each with a few of its posts from postOffset on.
	 */
	public JSONObject getTagDicovery(int offset, int postOffset) throws Exception {
		return get("/tag/discovery", "offset", String.valueOf(offset), "post_offset", String.valueOf(postOffset));
	}

	public JSONObject getTrackTags() throws Exception {
		return get("/user/tags");
	}

	public JSONObject trackTag(String tag) throws Exception {
		return post("/user/tags/add", "tag", tag);
	}

	public JSONObject untrackTag(String tag) throws Exception {
		return post("/user/tags/remove", "tag", tag);
	}

	public JSONObject OAuthPost(String url, HttpEntity entity) throws Exception {
		// A new consumer for each request; execute gives it the cached tokens.
		return OAuthPostBinary(url, entity, new DefaultTumblrOAuthConsumer(getConsumerKey(), getConsumerSecret()));
	}

	/**
	 * Signs with the given consumer, which reads the entity's content for that; the entity then
	 * writes the body that is sent (for uploads, the files' bytes in place of their paths).
	 */
	public JSONObject OAuthPostBinary(String url, HttpEntity entity, OAuthConsumer consumer) throws Exception {
		HttpPost post = new HttpPost(Settings.url(url));
		// The entity is set before execute signs, because the consumer reads its content.
		post.setEntity(entity);
		return execute(post, consumer);
	}

	private String blog(String path) {
		// For example, setBlog("alice.tumblr.com") with "/posts" gives
		// "/blog/alice.tumblr.com/posts"; setBlog must be called before any blog call.
		return "/blog/" + _blog + path;
	}

	private JSONObject get(String path, String... params) throws Exception {
		// With no parameters there is no "?". Values are form-encoded in UTF-8, and the query is
		// part of the URL that gets signed.
		String query = params.length == 0 ? "" : "?" + URLEncodedUtils.format(pairs(params), HTTP.UTF_8);
		return execute(new HttpGet(Settings.url(API + path) + query), new DefaultTumblrOAuthConsumer(getConsumerKey(), getConsumerSecret()));
	}

	private JSONObject post(String path, String... params) throws Exception {
		// Parameters go into a UTF-8 form body, which the consumer reads when it signs.
		return OAuthPost(API + path, new UrlEncodedFormEntity(pairs(params), HTTP.UTF_8));
	}

	private JSONObject execute(HttpUriRequest request, OAuthConsumer consumer) throws Exception {
		// May run the xAuth request first; later calls from any instance reuse the cached tokens.
		HttpParameters tokens = getTokens(_credentials);
		consumer.setTokenWithSecret(tokens.getFirst(OAuth.OAUTH_TOKEN), tokens.getFirst(OAuth.OAUTH_TOKEN_SECRET));
		consumer.sign(request);
		// The HTTP status is not checked and any body is parsed, so an answer that is not JSON
		// throws JSONException below.
		String body = EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(), HTTP.UTF_8);
		if (Settings.debugShowJSON) {
			MyLogger.d(body);
		}
		return new JSONObject(body);
	}

	/**
	 * xAuth: the access token for the e-mail and password, asked for with the consumer key alone.
	 */
	private static synchronized HttpParameters getTokens(Credentials credentials) throws Exception {
		// Static and synchronized: one caller fetches, and the others wait and then reuse _tokens.
		if (_tokens == null) {
			HttpPost post = new HttpPost(Settings.url("https://www.tumblr.com/oauth/access_token"));
			post.setEntity(new UrlEncodedFormEntity(pairs("x_auth_username", credentials.getEmail(),
					"x_auth_password", credentials.getPassword(), "x_auth_mode", "client_auth"), HTTP.UTF_8));
			// Signed without a token, with the consumer key and secret alone.
			new DefaultTumblrOAuthConsumer(Settings.CONSUMER_KEY, Settings.CONSUMER_SECRET).sign(post);
			HttpResponse response = new DefaultHttpClient().execute(post);
			String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			int status = response.getStatusLine().getStatusCode();
			// A refusal throws TumblrAuthIOException and any other non-200 status a plain
			// IOException; _tokens stays null, so the next request asks again.
			if (status == 401 || status == 403) {
				throw new TumblrAuthIOException(body, status);
			} else if (status != 200) {
				throw new IOException("Tumblr server answered " + response.getStatusLine());
			}
			_tokens = OAuth.decodeForm(body);
		}
		return _tokens;
	}

	private static List<NameValuePair> pairs(String... namesAndValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Names and values alternate; an odd count throws ArrayIndexOutOfBoundsException at the
		// last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return pairs;
	}
}
