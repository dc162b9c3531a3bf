package com.ixvara.tumblelog;

import android.app.Activity;
import android.os.Bundle;

import com.ixvara.tumblelog.api.objects.TumblePost;

/**
 * Edits a post of the user's (and, in its subclasses, answers a question or a fan mail): the
 * builder of the post's type fills the fields from the post, whose id goes with the request.
 */
public class EditPostActivity extends CreatePostActivity {

    /**
     * Opens the editor for the post with request code 5.
     */
    public static void open(Activity activity, TumblePost post, int defaultPostState) {
        open(activity, post, defaultPostState, EditPostActivity.class, 5);
    }

    private TumblePost _post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _post = getEditedPost();
        _postBuilder.fillEditedPost(getEditFieldLayout(), _post);
        setTitle(_postBuilder.getEditTitleId());
    }

    @Override
    protected Long getPostId() {
        return _post.getLongId();
    }
}
