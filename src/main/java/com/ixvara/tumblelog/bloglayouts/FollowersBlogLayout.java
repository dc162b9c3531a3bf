/*
 * Lists the followers of the user's current blog through GetFollowersCommand. The blog name is
 * turned into a host name for the request and into a per-blog key. Caching is off, and the layout
 * reports itself tied to the current blog. Headers come from the builder also used by the
 * following and spotlight lists.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.following.FollowingPostHeaderBuilder;
import com.ixvara.tumblelog.following.GetFollowersCommand;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class FollowersBlogLayout extends BlogLayoutBase{
    public static final String LAYOUT_ID = "followers_";
    private static final long serialVersionUID = 1804191987965624001L;

    @Override
    public int getSectionButtonImageId() {
        return R.drawable.menu_item_followers;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.followers_tab);
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int offset,
                                                                          Credentials credentials,
                                                                          Context calledContext, int num) {
        // Builds the full host from the current blog name. Example: blog "cats" gives
        // "cats.tumblr.com". The name is read on every refresh.
        return new GetFollowersCommand(credentials, offset, num, getCurrentBlog(calledContext).getName()+".tumblr.com");
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        return new FollowingPostHeaderBuilder();
    }

    @Override
    public String getLayoutId(Context context) {
        // Example: blog "cats" gives the key "followers_cats".
        return LAYOUT_ID + getCurrentBlog(context).getName();
    }

    @Override
    public boolean isSupportCache(String layoutId) {
        return false;
    }

    @Override
    public boolean isRelatedWithCurrentBlog() {
        return true;
    }
}
