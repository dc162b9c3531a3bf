/*
 * Builds chat posts by reusing RegularPostBuilder's title-and-text layout with rich editing
 * disabled and the format bar hidden. Request parameters come from one of two sources: the edit
 * fields, or an existing ChatPost. With a ChatPost, its lines are flattened into one text by
 * createChatBody. The same flattening fills the text field when a post is edited, so the
 * conversation is always handled as plain text.
 */
package com.ixvara.tumblelog.builders;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.TumblrCommandBase;
import com.ixvara.tumblelog.api.objects.ChatLine;
import com.ixvara.tumblelog.api.objects.ChatPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.ui.WPEditText;

import java.util.List;

import org.apache.http.NameValuePair;

public class ChatPostBuilder extends RegularPostBuilder {

    @Override
    public int getCreateTitleId() {
        return R.string.create_chat_post_title;
    }

    @Override
    public int getEditTitleId() {
        return R.string.edit_chat_post_title;
    }

    @Override
    public WPEditText getRichEditText(LinearLayout editFieldLayout) {
        return null;  //chat post doesn't support "rich" editing
    }

    @Override
    protected void customizePostParameters(List<NameValuePair> params, View editFieldLayout, String postId) {
        EditText titleEdit = (EditText)editFieldLayout.findViewById(R.id.subject);
        // An empty title field adds no "title" parameter at all.
        if (titleEdit.getText().length() > 0) {
            TumblrCommandBase.addParam(params, "title", titleEdit.getText().toString());
        }
        EditText textEdit = (EditText)editFieldLayout.findViewById(R.id.text);
        // The conversation is always sent, even when the field is empty.
        TumblrCommandBase.addParam(params, "conversation", textEdit.getText().toString());
    }

    @Override
    public void customizePostParameters(List<NameValuePair> params, TumblePost source) {
        ChatPost chatPost = (ChatPost)source;
        // Unlike the layout variant, this adds the title whatever getTitle returns.
        TumblrCommandBase.addParam(params, "title", chatPost.getTitle());
        TumblrCommandBase.addParam(params, "conversation", createChatBody(chatPost));
    }

    @Override
    protected void customizeEditPostLayout(View postFieldLayout, Object inheritedState) {
        // The base setup runs first, so the hint and the hidden format bar below override what it
        // configured.
        super.customizeEditPostLayout(postFieldLayout, inheritedState);
        EditText editText = (EditText)postFieldLayout.findViewById(R.id.text);
        editText.setHint(R.string.chat_post_dialogue);
        // The format bar is hidden because the conversation is plain text.
        postFieldLayout.findViewById(R.id.formatBar).setVisibility(View.GONE);
    }

    @Override
    public void fillEditedPost(View editFieldLayout, TumblePost sourcePost) {
        // The base fields are filled first, then the title and text are overwritten with
        // chat-specific values.
        super.fillEditedPost(editFieldLayout, sourcePost);
        ChatPost chatPost = (ChatPost)sourcePost;
        EditText titleEdit = (EditText)editFieldLayout.findViewById(R.id.subject);
        titleEdit.setText(chatPost.getTitle());
        EditText textEdit = (EditText)editFieldLayout.findViewById(R.id.text);
        textEdit.setText(createChatBody(chatPost));
    }

    /**
     * Each line becomes its label (skipped when null), then its text, then a newline, with no
     * separator added between label and text. For example, lines ("Ann:", " hi") and (null, "bye")
     * give "Ann: hi\nbye\n". An empty list gives "".
     */
    private String createChatBody(ChatPost chatPost) {
        StringBuilder chatBody = new StringBuilder();
        for(ChatLine line : chatPost.getLines()) {
            if (line.getLabel() != null) {
                chatBody.append(line.getLabel());
            }
            chatBody.append(line.getText()).append("\n");
        }
        return chatBody.toString();
    }

}
