/*
 * Opens the post editor to answer a question post; it replaces the parent's click handling, so the
 * blog layout's default state is never consulted and state 0 is passed.
 */
package com.ixvara.tumblelog.ui.fastpostbtn;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvara.tumblelog.EditPostActivity;
import com.ixvara.tumblelog.api.objects.AnswerPost;
import com.ixvara.tumblelog.api.objects.TumblePost;

public class AnswerButtonListener extends EditPostButtonListener {
    public AnswerButtonListener(TumblePost post, Handler changeHandler) {
        super(post, changeHandler);
    }

    @Override
    protected void onClick(View v, LinearLayout buttonContainer, TumblePost post, Handler changeHandler) {
        Activity activity = (Activity)v.getContext();
        // The casts need an Activity context and an AnswerPost, which supplies the activity class
        // and request code.
        EditPostActivity.open(activity, post, 0, ((AnswerPost)post).getAnswerActivityClass(), ((AnswerPost)post).getAnswerActivityRequestCode());
    }
}
