/*
 * Lists messages and asks for the user's current blog through MessagesTumbleLogCommand. It loads
 * 10 items per page instead of 20 and does not cache. Unlike the draft, queue and view layouts,
 * its subtitle is the current blog's name rather than its title. For answer posts the name shown
 * is the asker's instead of the blog's.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.MessagesTumbleLogCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.AnswerPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;
import com.ixvara.tumblelog.ui.views.MessageItemHeaderBuilder;

import java.io.IOException;

public class MessagesLayout extends BlogLayoutBase implements ISubtitleOwnerLayout {
    /**
     * Prefix of the per-blog key. Example: blog "cats" gives "msg4_cats".
     */
    public static final String LAYOUT_ID = "msg4_";
    private static final long serialVersionUID = 7812829520242275680L;

    public MessagesLayout() {
    }

    @Override
    public boolean isSupportCache(String layoutId) {
        return false;
    }

    @Override
    public int getSectionButtonImageId() {
        return R.drawable.menu_item_message;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.messages_list_title);
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int offset, Credentials credentials, Context calledContext, int num) {
        // Requires a current blog; its name is looked up again on every refresh.
        return new MessagesTumbleLogCommand(credentials, offset, num, getBlog(calledContext).getName());
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        return new MessageItemHeaderBuilder();
    }

    @Override
    public String getLayoutId(Context context) {
        return LAYOUT_ID + getBlog(context).getName();
    }

    private UserTumblelog getBlog(Context calledContext) {
        return UserTumblelogManager.INSTANCE.getCurrentBlog(calledContext);
    }

    @Override
    public void customizeCommandResult(TumbleLogResult result) throws IOException {
        super.customizeCommandResult(result);
    }

    @Override
    public String getLayoutSubTitle(Context context) {
        // Uses getCurrentBlogName, not the blog title used by the other subtitle layouts.
        return UserTumblelogManager.INSTANCE.getCurrentBlogName(context);
    }

    @Override
    public boolean isRelatedWithCurrentBlog() {
        return true;
    }

    @Override
    public int getLoadingNumPosts() {
        // Halves the base page size of 20.
        return 10;
    }

    @Override
    public String getPostBlogName(TumblePost post) {
        // For an AnswerPost the displayed name is the one from getAskingName. Every other post
        // type falls back to the post's own blog name.
        if (post instanceof AnswerPost) {
            return ((AnswerPost) post).getAskingName();
        } else {
            return super.getPostBlogName(post);
        }
    }
}
