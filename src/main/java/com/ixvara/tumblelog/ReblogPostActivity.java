/*
 * Shows an existing post read-only above a comment field and sends it as a reblog to the selected
 * blog. onCreate takes the edited post, createEditPostLayout draws it with its type's view builder
 * and fills in its tags, and the create button runs ReblogPostTask. That task's command reads the
 * comment, the reblog key and the advanced options only when it builds its parameters. Leaving the
 * screen stops the post's audio if a player is bound to it.
 */
package com.ixvara.tumblelog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.commands.CreatePostResult;
import com.ixvara.tumblelog.api.commands.PostTumbleLogCommand;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.builders.TumblrPostBuilderBase;
import com.ixvara.tumblelog.media.AudioPlayer;
import com.ixvara.tumblelog.media.AudioPlayerController;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.utils.MyHtml;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Reblog post activity.
 */
public class ReblogPostActivity extends EditPostActivityBase {

	public static void open(Activity activity, TumblePost post) {
		open(activity, post, 0, ReblogPostActivity.class, 3);
	}


	private TumblePost _post;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that any override the base class calls while creating the
		// screen, such as createEditPostLayout, already sees the post.
		_post = getEditedPost();
		super.onCreate(savedInstanceState);
		((Button)findViewById(R.id.createButton)).setText(R.string.create_post_button);

		setTitle(getString(R.string.reblog_post_title));
	}

	@Override
	protected void createEditPostLayout(LinearLayout editFieldLayout) {
		LayoutInflater layoutInflater = getLayoutInflater();
		LinearLayout postFieldLayout = (LinearLayout) layoutInflater.inflate(R.layout.reblog_post_view, editFieldLayout, false);
		// Index 0 puts the reblog block above any fields the edit layout already holds.
		editFieldLayout.addView(postFieldLayout, 0);

		PostItemViewBuilder<? extends TumblePost> viewBuilder = _post.getItemViewBuilder();
		View postView = layoutInflater.inflate(viewBuilder.getViewId(), editFieldLayout, false);
		// The post's long id is kept on the view as a tag; onPause looks up the audio player by
		// that same id.
		postView.setTag(R.id.tag_post_id, _post.getLongId());
		//hide post header
    	postView.findViewById(R.id.post_header).setVisibility(View.GONE);
		viewBuilder.prepareView(postView, _post, true);

		postFieldLayout.addView(postView, 0);

		TextView tagsView = (TextView) editFieldLayout.findViewById(R.id.tags);
		// Tags are joined with a comma and a space, so [cats, art] gives "cats, art"; with null or
		// no tags the field keeps its layout text.
		if (_post.getTags() != null && _post.getTags().size() > 0) {
			tagsView.setText(TextUtils.join(", ", _post.getTags()));
		}

		findViewById(R.id.url).setVisibility(View.GONE);
		findViewById(R.id.send_to_twitter).setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only audio posts can have a player to stop; getCurrentPlayer can return null when no
		// player is bound to this post's id, so that case is checked.
		if (_post.getType().equals(TumblrType.AUDIO)) {
			AudioPlayerController player = AudioPlayer.INSTANCE.getCurrentPlayer(_post.getLongId());
			if (player != null) {
				player.stop();
			}
		}
	}


	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		//nothing is retained across configuration changes
		return null;
	}

	private ITumblrCommand<CreatePostResult> createReblogCommand(Credentials credentials) {
		// The target host is the selected blog's name plus ".tumblr.com", so a blog named "foo"
		// gives "foo.tumblr.com".
		return new PostTumbleLogCommand(credentials, getSelectedBlog().getName() + ".tumblr.com") {
			@Override
			protected void customizeParameters(List<NameValuePair> params) {
				// The base parameters come first and the reblog fields are appended after them.
				// The views are read when the parameters are built, not when the command is
				// created.
				super.customizeParameters(params);

				addParam(params, "id", _post.getId());
				addParam(params, "reblog_key", _post.getReblogKey());
				addParam(params, "comment", MyHtml.toHtml(((EditText) findViewById(R.id.reblog_comment)).getText()));
				TumblrPostBuilderBase.setAdvOptionsParameters(findViewById(R.id.adv_options_layout), getSelectedBlog(),
				getSelectedPostState(), params);
			}
			@Override
			protected String getURL() {
				// Appending "/reblog" sends the same post command to the reblog endpoint.
				return super.getURL() + "/reblog";
			}
		};
	}

	@Override
	protected void customizeResult(Intent resultData) {

	}



	private class ReblogPostTask extends CreatePostActivity.SendPostTask {

		public ReblogPostTask(Context context) {
			super(context);
		}

		@Override
		protected ITumblrCommand<CreatePostResult> createCommand(Void... params) {
			// Credentials are read from preferences again on every send.
			return createReblogCommand(Settings.getTumblrCredentials(ReblogPostActivity.this));
		}
	}

	@Override
	public void onClick_CreateButton(View v) {
		new ReblogPostTask(this).execute();
	}

}
