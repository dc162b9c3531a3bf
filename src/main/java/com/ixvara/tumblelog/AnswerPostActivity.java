/*
 * Reuses the post editor to answer a message. The create button is relabelled and the
 * public/private radio group is shown; choosing anything other than a public answer hides the
 * advanced publish header and collapses its options. The post state is passed through unchanged,
 * the state spinner is left as is, and after a successful send the post id is added to the result
 * intent as "created_post_id".
 */
package com.ixvara.tumblelog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class AnswerPostActivity extends EditPostActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Button createBtn = (Button)findViewById(R.id.createButton);
        createBtn.setText(R.string.send_answer_button_title);

        RadioGroup messageAnswerOptions = (RadioGroup)findViewById(R.id.message_answer_options);
        messageAnswerOptions.setVisibility(View.VISIBLE);

        messageAnswerOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showPublishOptionVisibility(checkedId == R.id.public_answer_type);
            }
        });

        RadioButton publicBtn = (RadioButton)findViewById(R.id.public_answer_type);
        // The listener is attached before the button is checked, so it applies the public-answer
        // visibility when the screen opens.
        publicBtn.setChecked(true);
    }

    private void showPublishOptionVisibility(boolean visiblePublish)
    {
        findViewById(R.id.post_adv_option_header).setVisibility(visiblePublish?View.VISIBLE:View.GONE);

        if( !visiblePublish ) hideAdvOptions();
    }

    @Override
    protected int getRealSelectedPostState(int postState) {
        return postState;
    }

    @Override
    protected void customizeStateSpinner(Spinner stateSpinner, int selectState)
    {
    }

    @Override
    protected void onSuccessSendPost(Intent intent)
    {
        // The superclass fills the intent first; the created post id is then added to it.
        super.onSuccessSendPost(intent);

        //indicate about created post
        intent.putExtra("created_post_id", getPostId());
    }
}
