/*
 * Header builder for inbox messages, all treated as the blog's own posts. For answer posts the
 * asking name drives the avatar, the author name and the open-blog item, and the literal name
 * "Anonymous" means there is no blog to link and the default avatar is used. Edit is hidden,
 * delete is always offered with a question-specific confirmation, and answer is offered only while
 * the body is empty.
 */
package com.ixvara.tumblelog.ui.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.AnswerPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.ui.fastpostbtn.AnswerButtonListener;
import com.ixvara.tumblelog.ui.fastpostbtn.DeletePostButtonListener;

public class MessageItemHeaderBuilder extends BlogItemHeaderBuilder {

    @Override
    public void customizePostContextMenu(Context context, ContextMenu menu, TumblePost p) {
        AnswerPost post = (AnswerPost) p;

        menu.findItem(R.id.context_post_edit).setVisible(false);
        // An empty or null body marks an unanswered question: body "" shows Answer, and any text
        // hides it.
        menu.findItem(R.id.context_post_answer).setVisible(TextUtils.isEmpty(post.getBody()));
        menu.findItem(R.id.context_post_delete).setVisible(true);
        MenuItem openBlogItem = menu.findItem(R.id.open_blog).setVisible(!"Anonymous".equals(post.getAskingName()));
        if (openBlogItem.isVisible()){
            openBlogItem.setTitle(context.getString(R.string.open_blog_menu_item,
                    getPostAuthorName(context, post)));
        }
    }

    @Override
    protected boolean isMyPost(Context context, TumblePost post){
        return true;
    }

    @Override
    protected String getAvatarURL(Context context, TumblePost post) {
        // The anonymous avatar is the default. A non-answer post or asking name "Anonymous" keeps
        // it, while asking name "somename" yields the avatar URL of blog "somename".
        String avatarURL = "http://assets.tumblr.com/images/anonymous_avatar_64.gif";
        if ( post instanceof AnswerPost){
            AnswerPost ap = (AnswerPost)post;
            if (!"Anonymous".equals(ap.getAskingName())){
                avatarURL = "http://api.tumblr.com/v2/blog/" + ap.getAskingName() + ".tumblr.com/avatar/64";
            }
        }
        return avatarURL;
    }

    @Override
    protected String getPostAuthorName(Context context, TumblePost post) {
        // For non-answer posts the name falls back to the post's blog name, matching the dashboard
        // builder.
        return (post instanceof AnswerPost) ? ((AnswerPost)post).getAskingName() : post.getBlogName() ;
    }

    @Override
    public void optionPostHeader(View postView, TumblePost post, Handler changeHandler) {
        super.optionPostHeader(postView, post, changeHandler);

        ImageButton delButton = (ImageButton) postView.findViewById(R.id.delete_button);
        // The anonymous subclass only swaps the confirmation text shown before deleting a
        // question.
        delButton.setOnClickListener(new DeletePostButtonListener(post, changeHandler){
            @Override
            protected int getDeleteMessageId() {
                return R.string.delete_question_dialogue_message;
            }
        });

        View editButton = postView.findViewById(R.id.edit_button);
        editButton.setVisibility(View.GONE);

        if ( post instanceof AnswerPost){
            AnswerPost answerPost = (AnswerPost)post;
            ImageButton answerButton = (ImageButton) postView.findViewById(R.id.answer_button);
            // Same rule as the Answer menu item, so the button and the menu stay consistent for a
            // given body.
            answerButton.setVisibility(TextUtils.isEmpty(answerPost.getBody()) ? View.VISIBLE : View.GONE);
            answerButton.setOnClickListener(new AnswerButtonListener(post, changeHandler));
        }
    }
}
