/*
 * Likes a post from its button row. The click swaps the button for a progress view, then a
 * background task sends a like command built from the post's id and reblog key.
 */
package com.ixvara.tumblelog.ui.fastpostbtn;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.commands.DoLikeTumbleLogCommand;
import com.ixvara.tumblelog.api.objects.TumblePost;

public class LikePostButtonListener extends FastPostButtonListenerBase {
    public LikePostButtonListener(TumblePost post, Handler changeHandler) {
        super(post, changeHandler);
    }

    @Override
    protected void onClick(View v, LinearLayout buttonContainer, TumblePost post, Handler changeHandler) {
        // The button is not made visible again here; the row is expected to be redrawn from the
        // handler messages the task sends.
        v.setVisibility(View.GONE);
        buttonContainer.findViewById(R.id.fast_operation_progress).setVisibility(View.VISIBLE);

        Credentials credentials = Settings.getTumblrCredentials(v.getContext());

        new FastButtonAsyncTaskBase<TumblrResultBase>(credentials, post, changeHandler){
            @Override
            protected ITumblrCommand<TumblrResultBase> createCommand(Void... aVoid) {
                return new DoLikeTumbleLogCommand(getCredentials(), getPost().getLongId(), getPost().getReblogKey());
            }

            @Override
            protected void applyChange(TumblePost post) {
                // Called only when the response status matches the OK code, 200 by default, so a
                // failed like leaves the flag unchanged.
                post.setLiked(true);
            }
        }.execute();
    }
}
