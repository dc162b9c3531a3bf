/*
 * Header builder for draft posts of the current blog. It keeps the normal blog header and adds
 * publishing in two places: a context-menu item and a publish button made visible in the row.
 */
package com.ixvara.tumblelog.ui.views;

import android.content.Context;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.ui.fastpostbtn.PublishPostButtonListener;

public class DraftItemHeaderBuilder extends BlogItemHeaderBuilder {

    @Override
    public void customizePostContextMenu(Context context, ContextMenu menu, TumblePost post){
        super.customizePostContextMenu(context, menu, post);
        menu.findItem(R.id.context_post_publish).setVisible(true);
    }

    @Override
    public void optionPostHeader(View postView, TumblePost post, Handler changeHandler) {
        super.optionPostHeader(postView, post, changeHandler);
        ImageButton button = (ImageButton) postView.findViewById(R.id.publish_button);
        button.setVisibility(View.VISIBLE);
        // A new listener is created on every bind, so a reused row publishes the post it currently
        // shows. The caller's handler is passed through to that listener.
        button.setOnClickListener(new PublishPostButtonListener(post, changeHandler));
    }
}
