package com.ixvara.tumblelog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvara.tumblelog.api.objects.AnswerPost;

/**
 * Replies to a fan mail: the reply goes to the blog that sent it, and has no publishing options.
 */
public class FanmailActivity extends EditPostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnswerPost fanmail = (AnswerPost) getEditedPost();
        // PsotcardPostBuilder sends the reply to the blog named by this tag.
        getEditFieldLayout().setTag(R.id.tag_fanmail_sender_name, fanmail.getAskingName());
        ((TextView) findViewById(R.id.question)).setText(fanmail.getTitle());
        findViewById(R.id.post_adv_option_header).setVisibility(View.GONE);
    }

    @Override
    protected void customizeResult(Intent resultData) {
        // A fan mail reply is no post of the blog: no post state, so the main screen keeps its page.
    }
}
