/*
 * A fanmail post behaves as an answer post, but it is shown with its own view builder. It opens
 * the fanmail activity with request code 0, not the answer activity with request code 6.
 */
package com.ixvara.tumblelog.api.objects;

import com.ixvara.tumblelog.EditPostActivity;
import com.ixvara.tumblelog.FanmailActivity;
import com.ixvara.tumblelog.ui.views.FanmailPostItemViewBuilder;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;

public class FanmailPost extends AnswerPost {

    private static final FanmailPostItemViewBuilder fanmailViewBuilder = new FanmailPostItemViewBuilder();

    @Override
    public PostItemViewBuilder<? extends TumblePost> getItemViewBuilder() {
        return fanmailViewBuilder;
    }

    @Override
    public Class <? extends EditPostActivity> getAnswerActivityClass(){
        return FanmailActivity.class;
    }

    @Override
    public int getAnswerActivityRequestCode(){
        return 0;
    }
}
