package com.ixvara.tumblelog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.commands.AsyncDlgCommandTask;
import com.ixvara.tumblelog.api.commands.TrackTagCommand;
import com.ixvara.tumblelog.api.commands.TrackTagsResult.TrackTagItem;
import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.tags.TagLayout;
import com.ixvara.tumblelog.tags.TrackTagLoader;

import java.util.List;

/**
 * Posts carrying one tag, newest first, paged back by timestamp through TagLayout.
 */
public class TagActivity extends SingleLayoutActivityBase {
	private static final String PARAM_TAG = "tag";

	/**
	 * Null until the tracked tags are read; the menu offers tracking or untracking only then.
	 */
	private Boolean _tracked;

	public static void open(Context context, String tag) {
		Intent i = new Intent(context, TagActivity.class);
		i.putExtra(PARAM_TAG, tag);
		context.startActivity(i);
	}

	/**
	 * TagLayout pages by timestamp only and has no way to start at a post id, so the clicked
	 * post's tag feed opens from its newest post.
	 */
	public static void open(Context context, String tag, String postId) {
		open(context, tag);
	}

	@Override
	protected BlogLayoutBase createBlogLayout() {
		return new TagLayout(getTag());
	}

	private String getTag() {
		return getIntent().getStringExtra(PARAM_TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TrackTagLoader.INSTANCE.load(this, new TrackTagLoader.TrackTagLoaderCallback() {
			@Override
			public void onTagTrackLoad(List<TrackTagItem> trackTags) {
				_tracked = false;
				for (TrackTagItem item : trackTags) {
					_tracked |= item.getTag().equalsIgnoreCase(getTag());
				}
				invalidateOptionsMenu();
			}
		}, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tag, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.track_tag).setVisible(_tracked != null && !_tracked);
		menu.findItem(R.id.untrack_tag).setVisible(_tracked != null && _tracked);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.track_tag:
			case R.id.untrack_tag:
				new TrackTagTask(item.getItemId() == R.id.track_tag).execute();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class TrackTagTask extends AsyncDlgCommandTask<Void, TumblrResultBase> {
		private boolean _track;

		private TrackTagTask(boolean track) {
			super(TagActivity.this, R.string.wait_dialog_message);
			_track = track;
		}

		@Override
		protected void onResult(TumblrResultBase result) {
			if (result.getResponseStatus().getStatusCode() == 200) {
				// The right menu reads the tracked tags again the next time it lists them.
				TrackTagLoader.INSTANCE.reset();
				_tracked = _track;
				invalidateOptionsMenu();
			} else {
				Toast.makeText(TagActivity.this, "Tracking error: " + result.getResponseStatus().toString(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected ITumblrCommand<TumblrResultBase> createCommand(Void... voids) {
			return new TrackTagCommand(Settings.getTumblrCredentials(getContext()), getTag(), _track);
		}
	}
}
