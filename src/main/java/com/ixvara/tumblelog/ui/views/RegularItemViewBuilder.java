package com.ixvara.tumblelog.ui.views;

import android.text.TextUtils;
import android.view.View;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.RegularPost;

/**
 * Renders a text post (also link and unknown posts): the bold title, hidden when empty, and the
 * body as linked text.
 */
public class RegularItemViewBuilder extends PostItemViewBuilder<RegularPost> {

    @Override
    public int getViewId() {
        return R.layout.regular_post_view;
    }

    @Override
    public void intPrepareView(View postView, RegularPost post, boolean loadPermission) {
        // The title is hidden when it is null or empty; the body has no such check. The layout
        // needs title and text views.
        postView.findViewById(R.id.title).setVisibility(TextUtils.isEmpty(post.getTitle()) ? View.GONE : View.VISIBLE);
        setLinkedText(postView, R.id.title, post.getTitle());
        setLinkedText(postView, R.id.text, post.getBody());
    }
}
