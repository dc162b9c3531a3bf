/*
 * Blog layout for the list of followed blogs. It supplies the section button image, title and id,
 * a header builder for its items, and a refresh command that fetches followed blogs in fixed pages
 * of 25. It reports no link to the current blog. After the base sort, it orders FollowingFakePost
 * entries by timestamp.
 */
package com.ixvara.tumblelog.following;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FollowingLayout extends BlogLayoutBase {

    public static final int FOLLOWING_BLOG_PER_PAGE = 25;

	@Override
	public int getSectionButtonImageId() {
		return R.drawable.following_button;
	}
	
	@Override
	public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int startPos, Credentials credentials, Context context, int num) {
        // startPos is rounded down to a page boundary, and num is ignored. For example, startPos
        // 30 gives page 2, a request from offset 25 for 25 entries. Any startPos from 0 to 24
        // starts at 0.
        int page = (startPos / FOLLOWING_BLOG_PER_PAGE) + 1;
		return new GetFollowingCommand(credentials, (page - 1) * FOLLOWING_BLOG_PER_PAGE, FOLLOWING_BLOG_PER_PAGE);
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.following_layout);
	}

	@Override
	public IPostItemHeaderBuilder createPostItemHeaderBuilder() {		
		return new FollowingPostHeaderBuilder();
	}

	@Override
	public String getLayoutId(Context context) {
		return "following";
	}

	@Override
	public boolean isRelatedWithCurrentBlog() {
		return false;
	}
	
	/**
	 * Orders two FollowingFakePost entries by ascending unix timestamp, with the difference cast
	 * to int. A pair with any other post type compares as equal.
	 */
	private static Comparator<TumblePost> _followingComarator = new Comparator<TumblePost>(){
		@Override
		public int compare(TumblePost object1, TumblePost object2) {
			if (object1 instanceof FollowingFakePost && object2 instanceof FollowingFakePost){
				return (int) (((FollowingFakePost)object1).getUnixTimestamp() - ((FollowingFakePost)object2).getUnixTimestamp());
			}
			return 0;
		}
	};

	@Override
	public void sortPost(List<TumblePost> posts) {
		super.sortPost(posts);		
		// Collections.sort is stable, so entries that compare equal keep the order the base sort
		// gave them.
		Collections.sort(posts, _followingComarator);
	}

}
