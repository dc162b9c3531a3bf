/*
 * Shows the posts of the blog handed to the constructor rather than the user's current blog. It
 * keeps ViewBlogLayout's loading and only swaps in that blog and its own header builder. Adding
 * posts is switched off.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.ui.views.AllienBlogItemHeaderBuilder;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

/**
 * Только для просмотра записей сторного блога
 */
public class AllienViewBlogLayout extends ViewBlogLayout{
    private static final long serialVersionUID = 6187682541370815986L;
    /**
     * Returned by the getBlog override, so ViewBlogLayout's createRefreshCommand and getLayoutId
     * use this blog's name instead of the current one.
     */
    private UserTumblelog _blog;

    public AllienViewBlogLayout(UserTumblelog blog) {
        _blog = blog;
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        // The header builder gets the fixed blog, so item headers describe that blog and not the
        // user's own.
        return new AllienBlogItemHeaderBuilder(_blog);
    }

    @Override
    protected UserTumblelog getBlog(Context context) {
        return _blog;
    }

    @Override
    public boolean isCanAddPost() {
        return false;
    }
}
