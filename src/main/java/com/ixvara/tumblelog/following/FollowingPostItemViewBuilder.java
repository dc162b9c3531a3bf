/*
 * Fills a following-list row from a FollowingFakePost with the blog name, the relative last-update
 * time and the avatar, plus an unfollow button and a tap target that opens the blog. Pressing
 * unfollow runs UnfollowBlogTask, which sends a FollowCommand with follow set to false and hides
 * the button's container when the server answers 200.
 */
package com.ixvara.tumblelog.following;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.tumblelog.BlogActivity;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.commands.AsyncDlgCommandTask;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.utils.ImageLoaderHelper;

public class FollowingPostItemViewBuilder extends PostItemViewBuilder<FollowingFakePost> {
    @Override
    public int getViewId() { return R.layout.following_item; }

    @Override
    public void intPrepareView(View view, final FollowingFakePost post, boolean isForBlogPost) {
        TextView blogName = (TextView) view.findViewById(R.id.blog_name);
        blogName.setText(post.getBlogName());
        TextView blogUpdateTime = (TextView) view.findViewById(R.id.blog_update_time);

        final long updatedTime = post.getUnixTimestamp();
        Context context = view.getContext();
        // The post stores the update time in seconds, so it is scaled to milliseconds: 90 seconds
        // becomes 90000. Ages are shown to the minute, and anything older than a week switches to
        // an absolute date.
        blogUpdateTime.setText(context.getString(R.string.last_blog_updated,
                DateUtils.getRelativeDateTimeString(context, updatedTime * 1000, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0)));

        // The avatar address is built from the blog name and asks for the 48-pixel size.
        ImageLoaderHelper.display(view, R.id.avatar, "http://api.tumblr.com/v2/blog/"+ post.getBlogName() +".tumblr.com/avatar/48", true);

        // The unfollow control is shown only for posts marked liked, which GetFollowingCommand
        // sets and GetFollowersCommand clears, so only followed blogs offer it.
        ImageView unfollowButton = (ImageView)view.findViewById(R.id.unfollowing_button);
        // The button tag carries the blog URL, which UnfollowBlogTask reads back as the target.
        unfollowButton.setTag(post.getUrl());
        ((LinearLayout)unfollowButton.getParent()).setVisibility(post.isLiked() ? View.VISIBLE : View.GONE);
        unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UnfollowBlogTask(v).execute();
            }
        });

        View blogInfoLayout = view.findViewById(R.id.blog_info_layout);
        blogInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(v.getContext(), BlogActivity.class);
                // NEW_TASK lets the activity start from whatever context the view holds, even one
                // that is not an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("blog_name", post.getBlogName());
                v.getContext().startActivity(i);
            }
        });
    }

    public class UnfollowBlogTask extends AsyncDlgCommandTask<Void, TumblrResultBase> {
        private String _blogName;
        private View   _unfollowButton;

        /**
         * The blog URL is read from the tag when the task is built, so the tag must already be set
         * when the button is clicked.
         */
        private UnfollowBlogTask(View view) {
            super(view.getContext(), R.string.wait_dialog_message);
            _blogName = (String)view.getTag();
            _unfollowButton = view;
        }

        @Override
        protected void onResult(TumblrResultBase result) {
            // Only a 200 status shows the toast and hides the row's unfollow container; other
            // statuses leave the row as it was.
            if (result.getResponseStatus().getStatusCode() == 200) {
                Toast.makeText(getContext(), R.string.unfollow_ok, Toast.LENGTH_SHORT).show();
                ((LinearLayout)_unfollowButton.getParent()).setVisibility(View.GONE);
            }
        }

        @Override
        protected ITumblrCommand<TumblrResultBase> createCommand(Void... params) {
            return new FollowCommand(Settings.getTumblrCredentials(getContext()), false, _blogName);
        }
    }
}
