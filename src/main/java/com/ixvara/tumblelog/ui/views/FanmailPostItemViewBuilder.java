/*
 * Renders fanmail like an answer post by reusing the parent's body and question setup, then
 * replaces the row image with the fanmail icon.
 */
package com.ixvara.tumblelog.ui.views;

import android.view.View;
import android.widget.ImageView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.AnswerPost;

public class FanmailPostItemViewBuilder extends AnswerPostItemViewBuilder {

    @Override
    public void intPrepareView(View postView, AnswerPost post, boolean loadPermission) {
        super.intPrepareView(postView, post, loadPermission);
        ImageView imageView = (ImageView)postView.findViewById(R.id.answer_post_image);
        imageView.setImageResource(R.drawable.fanmail_icon);
    }
}
