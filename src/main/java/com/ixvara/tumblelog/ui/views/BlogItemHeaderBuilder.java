/*
 * Header builder for posts of the user's current blog, fetched from UserTumblelogManager on every
 * call. Subclasses override getCurrentBlog to redirect both the avatar and the author name to
 * another blog.
 */
package com.ixvara.tumblelog.ui.views;

import android.content.Context;

import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.UserTumblelog;

public class BlogItemHeaderBuilder extends PostItemHeaderBuilderBase{
    protected UserTumblelog getCurrentBlog(Context context){
        return UserTumblelogManager.INSTANCE.getCurrentBlog(context);
    }

    @Override
    protected String getAvatarURL(Context context, TumblePost post) {
        UserTumblelog currentBlog = getCurrentBlog(context);
        // Private blogs get the literal marker "private" in place of a URL. Any other blog gets an
        // avatar URL built from the blog's name.
        return currentBlog.isPrivateBlog()
                ? "private"
                : "http://api.tumblr.com/v2/blog/" + currentBlog.getName() + ".tumblr.com/avatar/64";
    }


    @Override
    protected String getPostAuthorName(Context context, TumblePost post) {
        UserTumblelog currentBlog = getCurrentBlog(context);
        return currentBlog.getName();
    }
}
