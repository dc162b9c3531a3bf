/*
 * Shows the account's dashboard. Pages come from DashboardTumbleLogCommand, which takes only
 * credentials, offset and count. Because of that the key is the constant "b" whichever blog is
 * current, and the layout reports itself unrelated to the current blog. Caching is off and adding
 * posts is allowed.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.DashboardTumbleLogCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.ui.views.DashboardItemHeaderBuilder;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class DashboardBlogLayout extends BlogLayoutBase{
    public static final String LAYOUT_ID = "b";
    private static final long serialVersionUID = 1128566669759844399L;

    public DashboardBlogLayout() {
    }

    @Override
    public int getSectionButtonImageId() {
        return R.drawable.menu_item_dashboard;
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int offset, Credentials credentials, Context calledContext, int num) {
        return new DashboardTumbleLogCommand(credentials, offset, num);
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        return new DashboardItemHeaderBuilder();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dashboard);
    }

    @Override
    public String getLayoutId(Context context) {
        return LAYOUT_ID;
    }

    /**
     * Disables caching for every layoutId, overriding the base default of true.
     */
    @Override
    public boolean isSupportCache(String layoutId) {
        return false;
    }

    @Override
    public boolean isRelatedWithCurrentBlog() {
        return false;
    }

    @Override
    public boolean isCanAddPost() {
        return true;
    }
}
