/*
 * Shows a blog's avatar, address, title and description and lets the user share the blog on their
 * Facebook feed with a comment. GetBlogInfoTask loads the blog info on creation; only then does it
 * enable the create button and keep the description that the post includes. Pressing recommend
 * posts at once when the Facebook session is valid. Otherwise it opens a login, and a successful
 * login passes through SessionEvents to FbSessionListener, which saves the session and posts.
 * After a post completes, the user's gender and birthday are fetched and stored if none are saved
 * yet.
 */
package com.ixvara.tumblelog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.BaseRequestListenerWithDialog;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.github.droidfu.widgets.WebImageView;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.AsyncContextCommandTask;
import com.ixvara.tumblelog.api.commands.GetBlogInfoCommand;
import com.ixvara.tumblelog.api.commands.GetBlogInfoResult;
import com.ixvara.tumblelog.utils.HtmlUtils;
import com.ixvara.tumblelog.utils.MyHtml;

import org.json.JSONException;
import org.json.JSONObject;

public class RecomendBlogActivity extends AppCompatActivity {

	/**
	 * Intent extra key for the blog name; open writes it and getBlogName reads it.
	 */
	public static String BLOG_NAME_PARAM = "blog_name";

	private Facebook _facebook = new Facebook(Settings.FACEBOOK_APP_ID);
	private AsyncFacebookRunner _fbAsyncRunner = new AsyncFacebookRunner(_facebook);
	private FbSessionListener _fbSessionListener = new FbSessionListener();

	private String _blogDescription;
	private String _blogTitle;

	public static void open(Context context, String blogName) {
		Intent i = new Intent(context, RecomendBlogActivity.class);
		i.putExtra(BLOG_NAME_PARAM, blogName);
		context.startActivity(i);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recomend_blog);
		getSupportActionBar().setTitle(getString(R.string.recommend_activity_title));

		new GetBlogInfoTask().execute();

		WebImageView blogAvatar = (WebImageView)findViewById(R.id.blog_avatar);
		// The avatar address goes through Settings.url so it can be redirected to another server,
		// while the picture sent to Facebook uses the plain address.
		blogAvatar.loadAvatar(Settings.url("http://api.tumblr.com/v2/blog/" + getBlogName() + ".tumblr.com/avatar/128"));
		setBlogInfoText(R.id.blog_url, getBlogName() + ".tumblr.com");

		// restore session if one exists
		SessionStore.restore(_facebook, this);
		// Both listeners are added here and removed in onDestroy, so a login started from this
		// screen reaches onAuthSucceed while the screen exists.
		SessionEvents.addAuthListener(_fbSessionListener);
		SessionEvents.addLogoutListener(_fbSessionListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionEvents.removeAuthListener(_fbSessionListener);
		SessionEvents.removeLogoutListener(_fbSessionListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private String getBlogName() {
		return getIntent().getStringExtra(BLOG_NAME_PARAM);
	}

	private void setBlogInfoText(int textId, CharSequence value) {
		TextView textView = (TextView) findViewById(textId);
		// A null or empty value hides the view instead of showing a blank line; a later non-empty
		// value makes it visible again.
		if (TextUtils.isEmpty(value)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(value);
			textView.setVisibility(View.VISIBLE);
		}
	}

	public void onClick_CancelButton(View view) {
		finish();
	}

	public void onClick_RecommendButton(View view) {
		// A session restored from SessionStore in onCreate lets the post go out without a login
		// dialog.
		if (_facebook.isSessionValid()) {
			sendRecomendation();
		} else {
			// The login result goes to FbLoginDialogListener; on success the flow continues in
			// FbSessionListener.onAuthSucceed, which sends the post.
			_facebook.authorize(this, Settings.FACEBOOK_PERMISSIONS, new FbLoginDialogListener());
		}
	}

	private void sendRecomendation() {
		String comment = ((EditText) findViewById(R.id.reblog_comment)).getText().toString();
		Bundle param = new Bundle();
		param.putString("message", comment);
		param.putString("link", getBlogName() + ".tumblr.com");
		// _blogDescription is filled in by GetBlogInfoTask, and the create button is enabled only
		// after that result arrives.
		param.putString("description", HtmlUtils.removeHTML(_blogDescription));
		param.putString("picture", "http://api.tumblr.com/v2/blog/" + getBlogName() + ".tumblr.com/avatar/128");
		_fbAsyncRunner.request("me/feed", param, "POST", new BaseRequestListenerWithDialog(this, R.string.please_wait) {
		@Override
			public void onComplete(String response, final Object state) {
				super.onComplete(response, state);
				// The screen closes as soon as the post completes, and the user-info request below
				// is still issued on the async runner.
				RecomendBlogActivity.this.finish();
				// Gender and birthday are requested only when no FacebookUserInfo has been stored
				// yet.
				if (!FacebookUserInfo.restore(RecomendBlogActivity.this).isHaveInfo()) {
					obtainFacebookUserInfo();
				}

			}
		}, null);
	}

	private void obtainFacebookUserInfo() {
		Bundle params = new Bundle();
		params.putString("fields", "gender, birthday");
		_fbAsyncRunner.request("me", params, new BaseRequestListener() {
		@Override
			public void onComplete(String response, Object state) {
				parseUserInfoResponse(response);
			}
		});
	}

	private void parseUserInfoResponse(String response) {
		try {
			// If either field is missing, getString throws JSONException and nothing is saved.
			JSONObject jsonObject = new JSONObject(response);
			FacebookUserInfo info = new FacebookUserInfo();
			info.setBirthday(jsonObject.getString("birthday"));
			info.setGender(jsonObject.getString("gender"));
			info.save(getApplicationContext());
		} catch (JSONException e) {
		}
	}


	private final class FbLoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// Each dialog outcome becomes a session event so that success is handled in
			// FbSessionListener. Every failure, cancel included, becomes a login error.
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class FbSessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			// The session is saved before posting so it can be restored the next time the screen
			// opens.
			SessionStore.save(_facebook, RecomendBlogActivity.this);
			sendRecomendation();
		}

		@Override
		public void onAuthFail(String error) {
		}

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			// When a logout finishes, the stored session is removed.
			SessionStore.clear(RecomendBlogActivity.this);
		}
	}

	/**
	 * Task for get blog info.
	 */
	private class GetBlogInfoTask extends AsyncContextCommandTask<Void, GetBlogInfoResult> {

		public GetBlogInfoTask() {
			super(RecomendBlogActivity.this);
		}

		@Override
		protected void onResult(GetBlogInfoResult result) {
			// The description is shown as HTML after it is fixed up, and the raw text is kept for
			// sendRecomendation, which strips the tags.
			setBlogInfoText(R.id.blog_description, MyHtml.fromHtml(HtmlUtils.fixHtml(result.getDescription())));
			setBlogInfoText(R.id.blog_title, result.getTitle());

			_blogDescription = result.getDescription();
			_blogTitle = result.getTitle();

			// Once the data has arrived, the info block takes the place of the progress view.
			findViewById(R.id.main_blog_info).setVisibility(View.VISIBLE);
			findViewById(R.id.progress_layout).setVisibility(View.GONE);

			((Button) findViewById(R.id.createButton)).setEnabled(true);
		}

		@Override
		protected ITumblrCommand<GetBlogInfoResult> createCommand(Void... params) {
			return new GetBlogInfoCommand(Settings.getTumblrCredentials(RecomendBlogActivity.this),
					getBlogName());
		}
	}

}
