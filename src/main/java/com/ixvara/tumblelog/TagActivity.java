package com.ixvara.tumblelog;

import android.content.Context;
import android.content.Intent;

import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.tags.TagLayout;

/**
 * Posts carrying one tag, newest first, paged back by timestamp through TagLayout.
 */
public class TagActivity extends SingleLayoutActivityBase {
	private static final String PARAM_TAG = "tag";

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
		return new TagLayout(getIntent().getStringExtra(PARAM_TAG));
	}
}
