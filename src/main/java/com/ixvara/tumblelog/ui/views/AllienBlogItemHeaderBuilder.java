/*
 * Builds post headers for a blog given at construction instead of the user's current one.
 * Inherited author-name logic reads the stored blog, while the avatar comes from each post's own
 * blog name.
 */
package com.ixvara.tumblelog.ui.views;

import android.content.Context;

import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.UserTumblelog;

public class AllienBlogItemHeaderBuilder extends BlogItemHeaderBuilder {
    private UserTumblelog _blog;

    public AllienBlogItemHeaderBuilder(UserTumblelog blog){
        _blog = blog;
    }

    @Override
    protected UserTumblelog getCurrentBlog(Context context) {
        return _blog;
    }

    @Override
    protected String getAvatarURL(Context context, TumblePost post) {
        return "http://api.tumblr.com/v2/blog/" + post.getBlogName()+ ".tumblr.com/avatar/64";
    }
}
