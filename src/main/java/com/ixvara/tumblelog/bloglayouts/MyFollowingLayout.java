/*
 * Lists the blogs the account follows through GetFollowingCommand, which takes no blog name. The
 * key is the constant "following" and the list is unrelated to the current blog. Caching is off.
 * Items use the same header builder as the followers and spotlight lists.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.following.FollowingPostHeaderBuilder;
import com.ixvara.tumblelog.following.GetFollowingCommand;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class MyFollowingLayout extends BlogLayoutBase{
    public static final String LAYOUT_ID = "following";
    private static final long serialVersionUID = 1439221819787345060L;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.following_layout);
    }

    @Override
    public int getSectionButtonImageId() {
        return R.drawable.menu_item_following;
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int offset,
                                                                          Credentials credentials,
                                                                          Context calledContext, int num) {
        // The Context is ignored because the following list belongs to the account, not to a blog.
        return new GetFollowingCommand(credentials, offset, num);
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        return new FollowingPostHeaderBuilder();
    }

    @Override
    public String getLayoutId(Context context) {
        return LAYOUT_ID;
    }

    /**
     * Caching is off for every layoutId.
     */
    @Override
    public boolean isSupportCache(String layoutId) {
        return false;
    }

    @Override
    public boolean isRelatedWithCurrentBlog() {
        return false;
    }
}
