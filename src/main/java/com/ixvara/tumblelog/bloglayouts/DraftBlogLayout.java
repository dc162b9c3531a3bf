/*
 * Lists the drafts of the user's current blog. Each refresh looks the blog up again through
 * UserTumblelogManager, so one instance follows blog switches. Its key, command and subtitle all
 * come from that current blog. New posts default to state 3 and only state-3 posts are shown.
 * Unlike the queue, it keeps the base class's cache support.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.DraftTumbleLogCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.ui.views.DraftItemHeaderBuilder;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class DraftBlogLayout extends BlogLayoutBase implements ISubtitleOwnerLayout {
    public static final String LAYOUT_ID = "d2";
    private static final long serialVersionUID = 1253284809839109599L;

    public DraftBlogLayout() {
    }

    @Override
    public int getSectionButtonImageId() {
        return R.drawable.menu_item_draft;
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int offset, Credentials credentials, Context calledContext, int num) {
        // Requires a current blog to be set. Its name is read at the moment the command is built,
        // not when the layout is created.
        return new DraftTumbleLogCommand(credentials, offset, num, getBlog(calledContext).getName());
    }

    private UserTumblelog getBlog(Context calledContext) {
        return UserTumblelogManager.INSTANCE.getCurrentBlog(calledContext);
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        return new DraftItemHeaderBuilder();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.drafts);
    }

    @Override
    public String getLayoutId(Context context) {
        // Example: with current blog "cats" the key is "d2cats", so each blog's drafts keep a
        // separate key.
        return LAYOUT_ID + getBlog(context).getName();
    }


    @Override
    public boolean isRelatedWithCurrentBlog() {
        return true;
    }

    @Override
    public boolean isCanShowPostWithState(int state){
        // Only state 3 is shown, which equals getDefaultStateForNewPost, so a post created here
        // with the default state appears in this list.
        return state == 3;
    }

    @Override
    public int getDefaultStateForNewPost(){
        return 3;
    }

    @Override
    public boolean isCanAddPost() {
        return true;
    }

    @Override
    public String getLayoutSubTitle(Context context) {
        // The subtitle is the current blog's title, read again on each call.
        return UserTumblelogManager.INSTANCE.getCurrentBlog(context).getTitle();
    }
}
