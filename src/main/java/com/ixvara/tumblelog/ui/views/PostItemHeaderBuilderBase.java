/*
 * Fills the header and action row shared by post views, and sets up the post context menu;
 * subclasses supply the author name and avatar URL. A post counts as the user's own when its
 * author name resolves through UserTumblelogManager to a blog flagged as the user's. Ownership
 * decides whether edit and delete or like, unlike and reblog appear, both in the menu and in the
 * button row. Every action listener receives the handler passed to optionPostHeader.
 */
package com.ixvara.tumblelog.ui.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.api.objects.ISharedTextOwner;
import com.ixvara.tumblelog.api.objects.PhotoPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.ui.fastpostbtn.DeletePostButtonListener;
import com.ixvara.tumblelog.ui.fastpostbtn.EditPostButtonListener;
import com.ixvara.tumblelog.ui.fastpostbtn.LikePostButtonListener;
import com.ixvara.tumblelog.ui.fastpostbtn.OpenNoteButtonListener;
import com.ixvara.tumblelog.ui.fastpostbtn.OpenTagListListener;
import com.ixvara.tumblelog.ui.fastpostbtn.ReblogPostButtonListener;
import com.ixvara.tumblelog.ui.fastpostbtn.UnLikePostButtonListener;
import com.ixvara.tumblelog.utils.ImageLoaderHelper;

public abstract class PostItemHeaderBuilderBase implements IPostItemHeaderBuilder {

    @Override
    public void customizePostContextMenu(Context context, ContextMenu menu, TumblePost post){
        if (isMyPost(context, post)) {
            menu.findItem(R.id.context_post_edit).setVisible(true);
            menu.findItem(R.id.context_post_delete).setVisible(true);
        }else{
            menu.findItem(R.id.context_post_like).setVisible(!post.isLiked());
            menu.findItem(R.id.context_post_unlike).setVisible(post.isLiked());
            menu.findItem(R.id.context_post_reblog).setVisible(true);
        }
        menu.findItem(R.id.context_post_share_photo).setVisible(post instanceof PhotoPost);
        menu.findItem(R.id.context_post_save_photo_to_sd).setVisible(post instanceof PhotoPost);
        menu.findItem(R.id.context_post_show_photo).setVisible(post instanceof PhotoPost);
        menu.findItem(R.id.context_post_share_text).setVisible(post instanceof ISharedTextOwner);
    }

    /**
     * Also used by isMyPost, so ownership is found only when this returns a blog name that
     * UserTumblelogManager knows.
     */
    protected abstract String getPostAuthorName(Context context, TumblePost post);
    /**
     * Null or empty hides the avatar, and the literal "private" shows a built-in private avatar
     * instead of loading a URL.
     */
    protected abstract String getAvatarURL(Context context, TumblePost post);

    protected boolean isShowAvatar() {
        return true;
    }

    /**
     * Every branch sets visibility and listeners explicitly, so a view bound to a new post keeps
     * nothing from the previous one.
     */
    public void optionPostHeader(View postView, TumblePost post, Handler changeHandler) {
        Context context = postView.getContext();
        TextView dateView = (TextView) postView.findViewById(R.id.post_time);
        // The timestamp is in seconds and is converted to milliseconds.
        dateView.setText(DateUtils.getRelativeDateTimeString(postView.getContext(), post.getUnixTimestamp() * 1000, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL));
        ImageView avatarImageView = (ImageView) postView.findViewById(R.id.avatar);
        if (isShowAvatar()) {
            String avatarURL = getAvatarURL(context, post);
            if (!TextUtils.isEmpty(avatarURL)) {
                if ("private".equals(avatarURL)) {
                    avatarImageView.setImageResource(R.drawable.private_avatar);
                }else{
                    ImageLoaderHelper.display(avatarImageView, avatarURL, true);
                }
                avatarImageView.setVisibility(View.VISIBLE);
            }else{
                avatarImageView.setVisibility(View.GONE);
            }
        }else{
            avatarImageView.setVisibility(View.GONE);
        }

        TextView authorView = (TextView) postView.findViewById(R.id.post_author);
        authorView.setText(getPostAuthorName(context, post));
        optionFastActionButtons(context, postView, post, changeHandler);

        final TextView noteCountView = ((TextView)postView.findViewById(R.id.note_count));
        // The listener is cleared because the view may hold a notes listener from an earlier post.
        if (post.isPrivate()) {
            noteCountView.setVisibility(View.VISIBLE);
            noteCountView.setText(R.string.private_post_note);
            noteCountView.setOnClickListener(null);
        }else {
            // Notes are linked only when the count is above zero and the post has a URL. The
            // quantity string picks its plural form by the count.
            if ((post.getNotesCount() > 0) && (!TextUtils.isEmpty(post.getUrl()))) {
                noteCountView.setVisibility(View.VISIBLE);
                noteCountView.setText(context.getResources().getQuantityString(R.plurals.notes_count, post.getNotesCount(), post.getNotesCount()));
                noteCountView.setOnClickListener(new OpenNoteButtonListener(post));
            } else {
                noteCountView.setVisibility(View.GONE);
            }
        }

        TextView tagView = (TextView)postView.findViewById(R.id.post_tags);
        // Tags are joined as "#tag" followed by two spaces, so ["cat","art"] becomes "#cat  #art
        // ". A tap anywhere on the line opens the whole tag list.
        if (post.getTags().size() > 0) {
            tagView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (String tag : post.getTags()) {
                sb.append("#").append(tag).append("  ");
            }
            tagView.setText(sb.toString());
            tagView.setOnClickListener(new OpenTagListListener(post.getTags()));
        }else{
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * An author with no matching blog counts as someone else's post.
     */
    protected boolean isMyPost(Context context, TumblePost post){
        String authorName = getPostAuthorName(context, post);
        UserTumblelog userTumblelog = UserTumblelogManager.INSTANCE.getBlogByName(context, authorName);
        if (userTumblelog != null) {
            return userTumblelog.isMyBlog();
        }
        return false;
    }

    /**
     * The publish button and progress indicator are always hidden here. Both like and unlike get
     * listeners, and the liked flag decides which one is visible.
     */
    private void optionFastActionButtons(Context context, View parentView, TumblePost post, Handler changeHandler){
        LinearLayout btnLayout = (LinearLayout) parentView.findViewById(R.id.post_info_layout);
        btnLayout.findViewById(R.id.fast_operation_progress).setVisibility(View.GONE);
        ImageButton reblogButton = (ImageButton) btnLayout.findViewById(R.id.reblog_button);
        ImageButton likeButton = (ImageButton) btnLayout.findViewById(R.id.like_button);
        ImageButton unlikeButton = (ImageButton) btnLayout.findViewById(R.id.unlike_button);
        ImageButton editButton = (ImageButton) btnLayout.findViewById(R.id.edit_button);
        ImageButton deleteButton = (ImageButton) btnLayout.findViewById(R.id.delete_button);
        ImageButton publishButton = (ImageButton) btnLayout.findViewById(R.id.publish_button);
        publishButton.setVisibility(View.GONE);

        if (isMyPost(context, post)) {
            reblogButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
            unlikeButton.setVisibility(View.GONE);

            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new EditPostButtonListener(post, changeHandler));
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new DeletePostButtonListener(post, changeHandler));

        } else {
            reblogButton.setVisibility(View.VISIBLE);
            reblogButton.setOnClickListener(new ReblogPostButtonListener(post, changeHandler));

            likeButton.setVisibility(post.isLiked() ? View.GONE : View.VISIBLE);
            unlikeButton.setVisibility(post.isLiked() ? View.VISIBLE : View.GONE);
            likeButton.setOnClickListener(new LikePostButtonListener(post, changeHandler));
            unlikeButton.setOnClickListener(new UnLikePostButtonListener(post, changeHandler));

            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }
}
