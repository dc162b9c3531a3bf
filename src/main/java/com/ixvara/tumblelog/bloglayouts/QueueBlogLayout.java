/*
 * Lists the queued posts of the user's current blog through QueueTumbleLogCommand. The blog is
 * looked up on each call, so the key, command and subtitle follow blog switches. Only states 1 and
 * 2 are shown, and new posts default to state 1. Unlike drafts, caching is turned off.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.QueueTumbleLogCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;
import com.ixvara.tumblelog.ui.views.QueueItemHeaderBuilder;

public class QueueBlogLayout extends BlogLayoutBase implements ISubtitleOwnerLayout {
    public static final String LAYOUT_ID = "q2";
    private static final long serialVersionUID = -6931279594564886122L;

    public QueueBlogLayout() {
    }

    @Override
    public int getSectionButtonImageId() {
        return R.drawable.menu_item_queue;
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int offset, Credentials credentials, Context calledContext, int num) {
        // Requires a current blog; its name is read when the command is built.
        return new QueueTumbleLogCommand(credentials, offset, num, getBlog(calledContext).getName());
    }

    private UserTumblelog getBlog(Context calledContext) {
        return UserTumblelogManager.INSTANCE.getCurrentBlog(calledContext);
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        return new QueueItemHeaderBuilder();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.queue);
    }

    @Override
    public String getLayoutId(Context context) {
        // Example: blog "cats" gives the key "q2cats".
        return LAYOUT_ID + getBlog(context).getName();
    }

    @Override
    public boolean isSupportCache(String layoutId) {
        return false;
    }

    @Override
    public boolean isRelatedWithCurrentBlog() {
        return true;
    }

    @Override
    public boolean isCanShowPostWithState(int state){
        // Accepts states 1 and 2. The default new-post state 1 is in this set, so posts created
        // here show up in the list.
        return state == 1 || state == 2;
    }

    @Override
    public int getDefaultStateForNewPost(){
        return 1;
    }

    @Override
    public boolean isCanAddPost() {
        return true;
    }

    @Override
    public String getLayoutSubTitle(Context context) {
        // The subtitle is the current blog's title, read on each call.
        return UserTumblelogManager.INSTANCE.getCurrentBlog(context).getTitle();
    }
}
