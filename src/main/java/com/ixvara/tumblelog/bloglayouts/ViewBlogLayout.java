/*
 * Lists the published posts of a blog through ReadTumbleLogCommand. By default the blog is the
 * user's current one, reached through the protected getBlog hook, which subclasses can override to
 * pin another blog. Only states 0 and 4 are shown, and adding posts is allowed. Caching stays at
 * the base default.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.ReadTumbleLogCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.ui.views.BlogItemHeaderBuilder;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class ViewBlogLayout extends BlogLayoutBase implements ISubtitleOwnerLayout {
    public static final String LAYOUT_ID = "v2";
    private static final long serialVersionUID = 5327640612013070851L;

    public ViewBlogLayout(){
    }

    @Override
    public int getSectionButtonImageId() {
        return R.drawable.menu_item_posts;
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int offset, Credentials credentials, Context calledContext, int num) {
        // The blog name comes from getBlog, so an override changes which blog is read.
        return new ReadTumbleLogCommand(credentials, offset, num, getBlog(calledContext).getName());
    }

    /**
     * Both createRefreshCommand and getLayoutId go through this hook. getLayoutSubTitle asks
     * UserTumblelogManager directly and does not use it.
     */
    protected UserTumblelog getBlog(Context calledContext) {
        return UserTumblelogManager.INSTANCE.getCurrentBlog(calledContext);
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        return new BlogItemHeaderBuilder();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.posts);
    }

    @Override
    public String getLayoutId(Context context) {
        // Example: blog "cats" gives the key "v2cats".
        return LAYOUT_ID + getBlog(context).getName();
    }


    @Override
    public boolean isRelatedWithCurrentBlog() {
        return true;
    }

    @Override
    public boolean isCanShowPostWithState(int state){
        // Accepts states 0 and 4. The inherited default new-post state is 0, which is within this
        // set.
        return state == 0 || state == 4;
    }

    @Override
    public boolean isCanAddPost() {
        return true;
    }

    @Override
    public String getLayoutSubTitle(Context context) {
        return UserTumblelogManager.INSTANCE.getCurrentBlog(context).getTitle();
    }
}
