/*
 * Lists the posts the account has liked, using LikedTumbleLogCommand with credentials, offset and
 * count only. The key is the constant "f2" and the list is unrelated to the current blog. Caching
 * stays at the base default of true and adding posts stays off.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.LikedTumbleLogCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.ui.views.DashboardItemHeaderBuilder;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class FavouriteBlogLayout extends BlogLayoutBase {
    public static final String LAYOUT_ID = "f2";
    private static final long serialVersionUID = -3406140755756540449L;

    public FavouriteBlogLayout() {
    }

    @Override
    public int getSectionButtonImageId() {
        return R.drawable.menu_item_favorites;
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int offset, Credentials credentials, Context calledContext, int num) {
        return new LikedTumbleLogCommand(credentials, offset, num);
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        // Uses the same header builder as the dashboard, so liked items render with
        // dashboard-style headers.
        return new DashboardItemHeaderBuilder();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.liked);
    }

    @Override
    public String getLayoutId(Context context) {
        return LAYOUT_ID;
    }

    @Override
    public boolean isRelatedWithCurrentBlog() {
        return false;
    }

}
