/*
 * Header builder for dashboard posts, which come from many blogs. The author name, the avatar URL
 * and the header text all use the post's own blog name. The context menu adds, on top of the base
 * menu, an open-blog item titled with that name and a show-notes item.
 */
package com.ixvara.tumblelog.ui.views;

import android.content.Context;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.TumblePost;

public class DashboardItemHeaderBuilder extends PostItemHeaderBuilderBase {
    @Override
    public void customizePostContextMenu(Context context, ContextMenu menu, TumblePost post){
        // The base setup runs first so that these visibility and title changes win over whatever
        // it set.
        super.customizePostContextMenu(context, menu, post);
        //open blog menu item
        MenuItem openBlogItem = menu.findItem(R.id.open_blog).setVisible(true);
        openBlogItem.setTitle(context.getString(R.string.open_blog_menu_item, post.getBlogName()) );

        //открытие деталей
        menu.findItem(R.id.context_post_show_notes).setVisible(true);
    }


    @Override
    public void optionPostHeader(View postView, TumblePost post, Handler changeHandler) {
        // The base header is filled first, then the author text is overwritten with the post's
        // blog name.
        super.optionPostHeader(postView, post, changeHandler);
        TextView authorTextView = (TextView)postView.findViewById(R.id.post_author);
        authorTextView.setText(post.getBlogName());
    }

    @Override
    protected String getAvatarURL(Context context, TumblePost post) {
        return "http://api.tumblr.com/v2/blog/" + post.getBlogName() + ".tumblr.com/avatar/64";
    }

    @Override
    protected String getPostAuthorName(Context context, TumblePost post){
        return post.getBlogName();
    }
}
