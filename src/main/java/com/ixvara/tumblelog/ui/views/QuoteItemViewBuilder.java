package com.ixvara.tumblelog.ui.views;

import android.text.TextUtils;
import android.view.View;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.QuotePost;

/**
 * Renders a quote post: the quote, and its source below it when there is one.
 */
public class QuoteItemViewBuilder extends PostItemViewBuilder<QuotePost> {

    @Override
    public int getViewId() {
        return R.layout.quote_post_view;
    }

    @Override
    public void intPrepareView(View postView, QuotePost post, boolean loadPermission) {
        setLinkedText(postView, R.id.text, post.getText());
        // Hidden when the source is null or empty. The layout must have both a text view and a
        // source view.
        postView.findViewById(R.id.source).setVisibility(TextUtils.isEmpty(post.getSource()) ? View.GONE : View.VISIBLE);
        setLinkedText(postView, R.id.source, post.getSource());
    }
}
