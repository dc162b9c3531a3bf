package com.ixvara.tumblelog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.dialogs.DateTimeDialog;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Base of the post editors. Its screen holds the fields that createEditPostLayout adds, the blog
 * to post to and the publishing options: the post state (0 publish now, 1 queue, 2 queue at a
 * time, 3 draft, 4 private), tags and slug. Extras: "post_state" (the state selected at start),
 * "blog" (the blog selected at start, else the current blog), and for an edited post its type
 * ("post_type") and protobuf bytes ("post").
 */
public abstract class EditPostActivityBase extends AppCompatActivity {

    public static void open(Activity activity, TumblePost post, int defaultPostState, Class<?> activityClass, int requestCode) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("post_type", post.getType().getValue());
        intent.putExtra("post", post.createProtoBufferObject().toByteArray());
        intent.putExtra("blog", post.getBlogName());
        intent.putExtra("post_state", defaultPostState);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Rebuilds the post passed to open, as the post cache does; it reads only the Intent.
     */
    protected TumblePost getEditedPost() {
        TumblrType type = TumblrType.fromString(getIntent().getStringExtra("post_type"));
        try {
            TumblePost post = type.getImplementer().newInstance();
            post.setType(type);
            post.parseFromMessage(new ByteArrayInputStream(getIntent().getByteArrayExtra("post")));
            return post;
        } catch (Exception e) {
            throw new IllegalStateException("Can't read the edited post", e);
        }
    }

    protected abstract void createEditPostLayout(LinearLayout editFieldLayout);

    public abstract void onClick_CreateButton(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_post_activity);

        Spinner postToSpinner = (Spinner) findViewById(R.id.post_to_spinner);
        ArrayAdapter<String> blogsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                UserTumblelogManager.INSTANCE.getPublicUserBlogsTitles(this));
        blogsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        postToSpinner.setAdapter(blogsAdapter);
        UserTumblelog blog = UserTumblelogManager.INSTANCE.getBlogByName(this, getIntent().getStringExtra("blog"));
        List<UserTumblelog> blogs = UserTumblelogManager.INSTANCE.getPublicUserBlogs(this);
        postToSpinner.setSelection(Math.max(0, blogs.indexOf(blog != null ? blog : UserTumblelogManager.INSTANCE.getCurrentBlog(this))));

        findViewById(R.id.post_adv_option_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View advOptions = findViewById(R.id.adv_options_layout);
                advOptions.setVisibility(advOptions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        final Button timeButton = (Button) findViewById(R.id.time_button);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimeDialog.showDialog(EditPostActivityBase.this, timeButton);
            }
        });
        Spinner stateSpinner = (Spinner) findViewById(R.id.post_state_spinner);
        customizeStateSpinner(stateSpinner, getIntent().getIntExtra("post_state", 0));
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "Publish at a time" shows the time button, and asks for the time if none is set.
                timeButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                if (position == 2 && timeButton.getTag() == null) {
                    DateTimeDialog.showDialog(EditPostActivityBase.this, timeButton);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        createEditPostLayout(getEditFieldLayout());
    }

    protected LinearLayout getEditFieldLayout() {
        return (LinearLayout) findViewById(R.id.edit_field_layout);
    }

    protected void customizeStateSpinner(Spinner stateSpinner, int selectState) {
        stateSpinner.setSelection(selectState);
    }

    protected UserTumblelog getSelectedBlog() {
        int position = ((Spinner) findViewById(R.id.post_to_spinner)).getSelectedItemPosition();
        return UserTumblelogManager.INSTANCE.getPublicUserBlogs(this).get(position);
    }

    protected int getSelectedPostState() {
        return getRealSelectedPostState(((Spinner) findViewById(R.id.post_state_spinner)).getSelectedItemPosition());
    }

    /**
     * Maps the state spinner's position to the post state: "publish at a time" with no time
     * chosen queues the post.
     */
    protected int getRealSelectedPostState(int postState) {
        return postState == 2 && findViewById(R.id.time_button).getTag() == null ? 1 : postState;
    }

    protected void hideAdvOptions() {
        findViewById(R.id.adv_options_layout).setVisibility(View.GONE);
    }

    /**
     * Fills the result of a sent post, before the editor closes with RESULT_OK.
     */
    protected void onSuccessSendPost(Intent intent) {
        customizeResult(intent);
    }

    /**
     * Puts the state of the sent post ("post_state"), so that the main screen shows its page.
     */
    protected void customizeResult(Intent resultData) {
        resultData.putExtra("post_state", getSelectedPostState());
    }
}
