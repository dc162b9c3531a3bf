/*
 * Fills a chat-post row by putting the post's shared text in one text view with link movement, so
 * embedded links respond to taps.
 */
package com.ixvara.tumblelog.ui.views;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.ChatPost;

public class ChatPostItemViewBuilder extends  PostItemViewBuilder<ChatPost>{


    @Override
    public int getViewId() {
        return R.layout.chat_post_view;
    }

    @Override
    public void intPrepareView(View postView, ChatPost post, boolean loadPermission) {
        TextView textView = (TextView)postView.findViewById(R.id.text);
        // Unlike answer posts, no span customization is applied to this text.
        textView.setText(post.getSharedText());
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
