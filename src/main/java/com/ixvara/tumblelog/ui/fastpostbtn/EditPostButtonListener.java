/*
 * Opens the post editor for an existing post. When the host is the main tumblelog screen, it takes
 * the starting post state from the current blog layout.
 */
package com.ixvara.tumblelog.ui.fastpostbtn;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvara.tumblelog.EditPostActivity;
import com.ixvara.tumblelog.TumblelogActivity;
import com.ixvara.tumblelog.api.objects.TumblePost;

public class EditPostButtonListener extends FastPostButtonListenerBase {
    public EditPostButtonListener(TumblePost post, Handler changeHandler) {
        super(post, changeHandler);
    }

    @Override
    protected void onClick(View v, LinearLayout buttonContainer, TumblePost post, Handler changeHandler) {
        Activity activity = (Activity)v.getContext();
        // 0 is the fallback when the context is any other Activity; a context that is not an
        // Activity fails at the cast above.
        int defaultPostState = 0;
        if (activity instanceof TumblelogActivity) {
            defaultPostState = ((TumblelogActivity)activity).getCurrentBlogLayout().getDefaultStateForNewPost();
        }
        EditPostActivity.open(activity, post, defaultPostState);
    }
}
