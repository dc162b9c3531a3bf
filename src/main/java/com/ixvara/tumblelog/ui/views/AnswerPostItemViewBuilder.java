/*
 * Fills an answer-post row. The body goes into a tappable-link text view and through the shared
 * span customization, and the post title is shown as the question.
 */
package com.ixvara.tumblelog.ui.views;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.AnswerPost;
import com.ixvara.tumblelog.utils.UIUtils;

public class AnswerPostItemViewBuilder extends PostItemViewBuilder<AnswerPost> {


    @Override
    public int getViewId() {
        return R.layout.answer_post_view;
    }

    @Override
    public void intPrepareView(View postView, AnswerPost post, boolean loadPermission) {
        TextView bodyTextView = (TextView) postView.findViewById(R.id.text);
        bodyTextView.setText(post.getBody());
        // Without the link movement method, links in the body would render but not react to taps.
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        UIUtils.customizeTextViewSpanes(bodyTextView);

        TextView questionTextView = (TextView) postView.findViewById(R.id.question);
        questionTextView.setText(post.getTitle());
    }
}
