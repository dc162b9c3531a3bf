/*
 * Sends fanmail using the answer-post layout. createPostCommand is replaced outright and does not
 * call the base version, so the shared post command with its state, tag and type parameters is not
 * built. Instead a SendFanmailCommand is filled from the layout, and the create and edit screens
 * show the same fanmail title.
 */
package com.ixvara.tumblelog.builders;

import android.view.View;
import android.widget.EditText;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.CreatePostResult;
import com.ixvara.tumblelog.api.commands.SendFanmailCommand;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.media.CountingMultipartRequestEntity;

import java.util.List;

import org.apache.http.NameValuePair;

public class PsotcardPostBuilder extends TumblrPostBuilderBase {

    @Override
    public int getEditTitleId() {
        return R.string.send_fanmail_activity_title;
    }

    @Override
    public ITumblrCommand<CreatePostResult> createPostCommand(Credentials credentials, View postLayout,
                                                              UserTumblelog blog, int postState,
                                                              CountingMultipartRequestEntity.IProgressListener progressListener, final Long postId) {
        // The blog name is not read from a text field but from a tag stored on the edit field
        // layout under R.id.tag_fanmail_sender_name. It is cast to String, so whatever sets that
        // tag must store a String.
        final String toSendBlogName = (String) postLayout.findViewById(R.id.edit_field_layout).getTag(R.id.tag_fanmail_sender_name);
        final String message = ((EditText) postLayout.findViewById(R.id.text)).getText().toString();

        // The selected blog goes in as a full host name, so blog "alpha" becomes
        // "alpha.tumblr.com". The post id is passed as text, or null when absent.
        return new SendFanmailCommand(credentials, toSendBlogName, blog.getName() + ".tumblr.com", message, postId != null ? postId.toString() : null);
    }

    @Override
    protected int getEditPostLayoutId() {
        return R.layout.edit_post_answer;
    }

    @Override
    public int getCreateTitleId() {
        return R.string.send_fanmail_activity_title;
    }

    @Override
    protected void customizePostParameters(List<NameValuePair> parameters, View postLayout, final String postId) {

    }


}
