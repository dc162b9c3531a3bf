/*
 * Unlikes a post from its button row, mirroring the like button. The click swaps the button for a
 * progress view, and a background task sends an unlike command with the post's id and reblog key.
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
import com.ixvara.tumblelog.api.commands.DoUnlikeTumbleLogCommand;
import com.ixvara.tumblelog.api.objects.TumblePost;

public class UnLikePostButtonListener extends FastPostButtonListenerBase {
    public UnLikePostButtonListener(TumblePost post, Handler changeHandler) {
        super(post, changeHandler);
    }

    @Override
    protected void onClick(View v, LinearLayout buttonContainer, TumblePost post, Handler changeHandler) {
        // The progress view is looked up in the button's parent container, so that container must
        // hold fast_operation_progress, or setVisibility throws NullPointerException.
        v.setVisibility(View.GONE);
        buttonContainer.findViewById(R.id.fast_operation_progress).setVisibility(View.VISIBLE);
        Credentials credentials = Settings.getTumblrCredentials(v.getContext());

        new FastButtonAsyncTaskBase<TumblrResultBase>(credentials, post, changeHandler){
            @Override
            protected ITumblrCommand<TumblrResultBase> createCommand(Void... aVoid) {
                return new DoUnlikeTumbleLogCommand(getCredentials(), getPost().getLongId(), getPost().getReblogKey());
            }

            @Override
            protected void applyChange(TumblePost post) {
                // Runs only on a matching OK status; on a network error the flag stays as it was
                // and only a failure message is sent.
                post.setLiked(false);
            }
        }.execute();
    }
}
