/*
 * Fills a notes_item row from a NotesFakePost: an avatar derived from the note's blog link, the
 * note HTML with clickable links, and an icon chosen by the note type kept in the timestamp field.
 */
package com.ixvara.tumblelog.notes;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.utils.ImageLoaderHelper;
import com.ixvara.tumblelog.utils.UIUtils;

import java.net.URI;

public class NotesFakePostItemViewBuilder extends PostItemViewBuilder<NotesFakePost> {

    @Override
    public int getViewId() {
        return R.layout.notes_item;
    }

    @Override
    public void intPrepareView(View view, NotesFakePost post, boolean isFromSelfBlog) {
        String linkToBlog = post.getAvatarURL64();
        if(!TextUtils.isEmpty(linkToBlog)){
            ImageLoaderHelper.display(view, R.id.avatar,
                    "http://api.tumblr.com/v2/blog/" + URI.create(linkToBlog).getHost()+ "/avatar/48",
                    true);
        }

        TextView noteBody = (TextView)view.findViewById(R.id.note);
        // Lets the links in the rendered note HTML respond to taps.
        noteBody.setMovementMethod(LinkMovementMethod.getInstance());

        noteBody.setText(Html.fromHtml( post.getBlogName() ));
        UIUtils.customizeTextViewSpanes(noteBody);

        ImageView actionImageView = (ImageView)view.findViewById(R.id.action_image);
        // Any type value other than like shows the reblog icon.
        actionImageView.setImageResource(post.getUnixTimestamp() == NotesFakePost.NOTE_TYPE_LIKE
                ? R.drawable.heart_opacity : R.drawable.reblog_opacity);
    }
}
