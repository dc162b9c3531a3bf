/*
 * Fills the spotlight_item layout from a SpotlightFakePost: the image comes from the avatar URL,
 * the title from the blog name and the text from the description stored in format. Tapping the row
 * opens BlogActivity with the card's url as the blog_name extra.
 */
package com.ixvara.tumblelog.spotlight;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvara.tumblelog.BlogActivity;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.utils.ImageLoaderHelper;

public class SpotlightFakePostItemViewBuilder extends PostItemViewBuilder<SpotlightFakePost> {

    @Override
    public int getViewId() {
        return R.layout.spotlight_item;
    }

    @Override
    public void intPrepareView(View view, final SpotlightFakePost post, boolean active) {
        // The avatar URL is null when the card style held no http: URL.
        ImageLoaderHelper.display(view, R.id.image, post.getAvatarURL40(), true);

        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(post.getBlogName());

        TextView text = (TextView)view.findViewById(R.id.text);
        text.setText(post.getFormat());


        // The listener is replaced on each prepare, so a reused view opens the post it currently
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), BlogActivity.class);
                // The flag lets the start succeed even when the view's context is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("blog_name", post.getUrl());
                v.getContext().startActivity(i);
            }
        });
    }
}
