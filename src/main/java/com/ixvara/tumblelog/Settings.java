/*
 * Holds app-wide constants, build flags and storage paths, and reads and writes the app's private
 * SharedPreferences file. Tumblr credentials and the sliding-hint flag are stored in that one
 * file, and saving credentials also resets the token cache in Tumblr2. url rewrites Tumblr
 * addresses so they can point at another server.
 */
package com.ixvara.tumblelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ixvara.tumblelog.api.Credentials;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mellemex.tumblr.Tumblr2;

public class Settings {

	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";


	public static final boolean GOOGLE_PLAY_VERSION = true;

	public static final boolean PRO_VERSION = true;

	private static final String sharedPrefsFile = "com.ixvara.tumblelog_preferences";

	public static final boolean debug = true;

	public static final boolean debugShowJSON = false;


	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String[] FACEBOOK_PERMISSIONS = { "publish_actions", "user_birthday" };

	/**
	 * Built once, when the class loads, from the external storage path; IMAGE_SHARED_DIR below is
	 * built the same way.
	 */
	public static final String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory() + "/Android/data/com.ixvara.tumblelog/cache/";

	public static final String IMAGE_SHARED_DIR = Environment.getExternalStorageDirectory() + "/Android/data/com.ixvara.tumblelog/shared_photos/";


	private static final Pattern TUMBLR_HOST = Pattern.compile("^https?://(api|www|assets)\\.tumblr\\.com(?=[/?#]|$)");

	/**
	 * Gives realUrl unchanged, unless the system property tumblelog.server holds a base address
	 * (such as http://127.0.0.1:8080): then the scheme and host of Tumblr's api, www and assets
	 * hosts are replaced by it, so that one local server answers them all. The property is read on
	 * each call.
	 */
	public static String url(String realUrl) {
		String server = System.getProperty("tumblelog.server");
		Matcher m = TUMBLR_HOST.matcher(realUrl);
		return server == null || !m.find() ? realUrl : server + realUrl.substring(m.end());
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(sharedPrefsFile, Context.MODE_PRIVATE);
	}

	public static Credentials getTumblrCredentials(Context context) {
		SharedPreferences pref = getPref(context);
		// Either value is null when nothing has been saved yet.
		return new Credentials(pref.getString("user_email", null), pref.getString("user_pass", null));
	}

	public static void saveTumblrCredentials(Context context, String email, String pass) {
		SharedPreferences pref = getPref(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("user_email", email);
		editor.putString("user_pass", pass);
		editor.commit();
		// This runs after commit, so tokens cached for the earlier credentials are dropped once
		// the new ones are stored.
		Tumblr2.resetCachedTokens();
	}

	public static boolean isAlreadyShowHint(Context context) {
		// Returns false until setSlidingHintShow has written the flag.
		return getPref(context).getBoolean("sliding_hint2", false);
	}

	public static void setSlidingHintShow(Context context) {
		SharedPreferences pref = getPref(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("sliding_hint2", true);
		editor.commit();
	}

}
