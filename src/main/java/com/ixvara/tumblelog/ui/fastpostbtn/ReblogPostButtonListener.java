/*
 * Opens the reblog screen for the post when its button is clicked; the view's context must be an
 * Activity, or the cast throws.
 */
package com.ixvara.tumblelog.ui.fastpostbtn;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvara.tumblelog.ReblogPostActivity;
import com.ixvara.tumblelog.api.objects.TumblePost;

public class ReblogPostButtonListener extends FastPostButtonListenerBase {
    public ReblogPostButtonListener(TumblePost post, Handler changeHandler) {
        super(post, changeHandler);
    }

    @Override
    protected void onClick(View v, LinearLayout buttonContainer, TumblePost post, Handler changeHandler) {
        Activity activity = (Activity)v.getContext();
        ReblogPostActivity.open(activity, post);
    }
}
