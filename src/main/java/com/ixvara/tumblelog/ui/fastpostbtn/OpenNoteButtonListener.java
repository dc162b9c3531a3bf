/*
 * Opens the notes screen for a post, passing the post URL as the first notes link and its notes
 * count as intent extras.
 */
package com.ixvara.tumblelog.ui.fastpostbtn;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixvara.tumblelog.PostNotesActivity;
import com.ixvara.tumblelog.api.objects.TumblePost;

public class OpenNoteButtonListener implements View.OnClickListener {
    private TumblePost _post;

    public OpenNoteButtonListener(TumblePost post) {
        _post = post;
    }

    @Override
    public void onClick(View v) {
        openShowNoteActivity(v.getContext(), _post);
    }

    /**
     * Static, so other code can open the notes screen without a listener instance.
     */
    public static void openShowNoteActivity(Context context, TumblePost post) {
        Intent i = new Intent(context, PostNotesActivity.class);
        i.putExtra("first_notes_link", post.getUrl());
        i.putExtra("notes_count", post.getNotesCount());
        context.startActivity(i);
    }
}
