/*
 * Builds answer posts on the answer layout in one of two modes, chosen by whether the
 * message_answer_options radio group is visible. When the group is hidden, the base command
 * creates or edits a post with question and answer fields. When it is visible, the command goes to
 * the blog's question/reply endpoint and also carries the post id and a privacy flag.
 * fillEditedPost copies an existing AnswerPost back into the question and answer fields.
 */
package com.ixvara.tumblelog.builders;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.TumblrCommandBase;
import com.ixvara.tumblelog.api.objects.AnswerPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.utils.MyHtml;

import java.util.List;

import org.apache.http.NameValuePair;

public class QuestionPostBuilder extends TumblrPostBuilderBase {

    @Override
    protected int getEditPostLayoutId() {
        return R.layout.edit_post_answer;
    }

    @Override
    public int getCreateTitleId() {
        return R.string.edit_answer_title;
    }

    @Override
    public int getEditTitleId() {
        return R.string.edit_answer_title;
    }

    @Override
    protected void customizePostParameters(List<NameValuePair> parameters, View postLayout, final String postId) {
        // The question is sent as plain text, while MyHtml converts the answer from the editor's
        // styled text to HTML.
        TumblrCommandBase.addParam(parameters, "question", ((TextView)postLayout.findViewById(R.id.question)).getText().toString());
        TumblrCommandBase.addParam(parameters, "answer", MyHtml.toHtml(((EditText) postLayout.findViewById(R.id.text)).getText()));

        if (isMessageReply(postLayout)) {
            // Reply parameters need a post id. A visible reply group with a null id sends only the
            // question and the answer.
            if (postId != null) {
                TumblrCommandBase.addParam(parameters, "post_id", postId);
                final int checkedType = ((RadioGroup) postLayout.findViewById(R.id.message_answer_options)).getCheckedRadioButtonId();
                // Any checked button other than private_answer_type sends "false", and so does no
                // selection (-1).
                TumblrCommandBase.addParam(parameters, "is_private", checkedType == R.id.private_answer_type ? "true" : "false");
            }
        }
    }

    /**
     * The radio group's visibility is the only sign of reply mode. Both the URL and the parameters
     * are decided by it, so they agree as long as it doesn't change between the two calls.
     */
    private boolean isMessageReply(View postLayout) {
        return postLayout.findViewById(R.id.message_answer_options).getVisibility() == View.VISIBLE;
    }

    @Override
    public void fillEditedPost(View postFieldLayout, TumblePost post) {
        super.fillEditedPost(postFieldLayout, post);
        // Posts of other types get only the base handling: tags filled, fields hidden and the
        // spinner disabled.
        if (post instanceof AnswerPost){
            AnswerPost answerPost = (AnswerPost) post;
            final TextView questionView = (TextView) postFieldLayout.findViewById(R.id.question);
            questionView.setText(answerPost.getTitle());

            final EditText textView = (EditText) postFieldLayout.findViewById(R.id.text);
            textView.setText(answerPost.getBody());
        }
    }

    @Override
    protected String getCustomPostCommandURL(UserTumblelog blog, View postLayout) {
        // Returning null leaves the URL to the base command, which appends "/edit" when a post id
        // is given.
        return isMessageReply(postLayout) ? "https://api.tumblr.com/v2/blog/" + blog.getName() + ".tumblr.com/question/reply" : null;
    }
}
