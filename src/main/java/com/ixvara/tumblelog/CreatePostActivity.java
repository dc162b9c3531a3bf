package com.ixvara.tumblelog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.commands.AsyncContextCommandTask;
import com.ixvara.tumblelog.api.commands.CreatePostResult;
import com.ixvara.tumblelog.builders.TumblrPostBuilderBase;
import com.ixvara.tumblelog.media.CountingMultipartRequestEntity;

/**
 * Creates a post through the builder of its type: the type comes from the "post_type" extra, or,
 * for content shared to the app (ACTION_SEND), from the first builder that accepts it.
 */
public class CreatePostActivity extends EditPostActivityBase {

    /**
     * The types tried for shared content, the narrower ones first: any text makes a text post.
     */
    private static final TumblrType[] SHARED_CONTENT_TYPES = {TumblrType.PHOTO, TumblrType.VIDEO, TumblrType.AUDIO,
            TumblrType.LINK, TumblrType.REGULAR};

    protected TumblrPostBuilderBase _postBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        boolean shared = Intent.ACTION_SEND.equals(intent.getAction());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        TumblrType type = TumblrType.fromString(intent.getStringExtra("post_type"));
        if (shared) {
            type = TumblrType.REGULAR;
            for (TumblrType sharedType : SHARED_CONTENT_TYPES) {
                if (sharedType.getPostBuilder().canCreatePost(intent.getType(), stream, text)) {
                    type = sharedType;
                    break;
                }
            }
        }
        // The builder must be known before the base class builds the screen.
        _postBuilder = type.getPostBuilder();
        super.onCreate(savedInstanceState);
        setTitle(_postBuilder.getCreateTitleId());

        if (shared && savedInstanceState == null) {
            _postBuilder.customizeSendFromIntentPost(getEditFieldLayout(), intent.getType(), stream, text);
        }
    }

    @Override
    protected void createEditPostLayout(LinearLayout editFieldLayout) {
        _postBuilder.createEditPostLayout(editFieldLayout, getLastCustomNonConfigurationInstance());
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return _postBuilder.onRetainNonConfigurationInstance(getEditFieldLayout());
    }

    /**
     * Media picked (request code 1) or captured (2) by the builder's buttons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            _postBuilder.onActivityResult(requestCode, data, getEditFieldLayout());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _postBuilder.onDestroy();
    }

    /**
     * The id of the edited post, null for a new one.
     */
    protected Long getPostId() {
        return null;
    }

    @Override
    public void onClick_CreateButton(View v) {
        if (_postBuilder.validate(getEditFieldLayout())) {
            new SendPostTask(this).execute();
        }
    }

    /**
     * Sends the post built from the editor with a progress dialog that follows the upload; on
     * success the editor closes with RESULT_OK and the result that onSuccessSendPost fills.
     */
    public static class SendPostTask extends AsyncContextCommandTask<Void, CreatePostResult>
            implements CountingMultipartRequestEntity.IProgressListener {

        private ProgressDialog _dialog;
        private volatile int _percent;

        public SendPostTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _dialog = new ProgressDialog(getContext());
            _dialog.setMessage(getContext().getString(R.string.please_wait));
            _dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _dialog.setIndeterminate(true);
            _dialog.setCancelable(false);
            _dialog.show();
        }

        @Override
        protected ITumblrCommand<CreatePostResult> createCommand(Void... params) {
            CreatePostActivity activity = (CreatePostActivity) getContext();
            return activity._postBuilder.createPostCommand(Settings.getTumblrCredentials(activity), activity.getEditFieldLayout(),
                    activity.getSelectedBlog(), activity.getSelectedPostState(), this, activity.getPostId());
        }

        @Override
        public void transferred(long num, long totalSize) {
            int percent = (int) (100 * num / Math.max(1, totalSize));
            if (percent != _percent) {
                _percent = percent;
                publishProgress();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            _dialog.setIndeterminate(false);
            _dialog.setProgress(_percent);
        }

        @Override
        protected void onPostExecute(CreatePostResult result) {
            _dialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onResult(CreatePostResult result) {
            EditPostActivityBase activity = (EditPostActivityBase) getContext();
            if (result.getResponseStatus().getStatusCode() / 100 != 2) {
                // Refused by the server: the editor stays open with what was typed.
                Toast.makeText(activity, result.getResponseStatus().getReasonPhrase(), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            activity.onSuccessSendPost(intent);
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }
    }
}
