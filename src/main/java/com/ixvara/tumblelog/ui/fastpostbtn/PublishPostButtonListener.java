/*
 * Publishes a post after confirmation, reusing the deletion confirmation dialog with a publish
 * title and message. The confirmed click runs doPublish. doPublish shows a progress dialog and
 * sends a publication command carrying the whole post in a background task whose result is a
 * CreatePostResult. On an OK status the adapter is told the post was published and the post is
 * dropped from the cache. On the main tumblelog screen, the published-posts layout is then opened.
 */
package com.ixvara.tumblelog.ui.fastpostbtn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.TumblelogActivity;
import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.CreatePostResult;
import com.ixvara.tumblelog.api.commands.PublicationTumbleLogCommand;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.cache.PostCacheManager;
import com.ixvara.tumblelog.dialogs.DeleteDialog;
import com.ixvara.tumblelog.utils.UIUtils;

public class PublishPostButtonListener extends FastPostButtonListenerBase {
    public PublishPostButtonListener(TumblePost post, Handler changeHandler) {
        super(post, changeHandler);
    }


    @Override
    protected void onClick(View v, LinearLayout buttonContainer, final TumblePost post, final Handler changeHandler) {
        final Context context = v.getContext();
        DeleteDialog.show(v.getContext(),
                context.getString(R.string.publish_post_dialogue_title),
                context.getString(R.string.publish_post_dialogue_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        doPublish(post, changeHandler, context);
                    }
                });

    }

    protected void doPublish(TumblePost post, Handler changeHandler, final Context context) {
        Credentials credentials = Settings.getTumblrCredentials(context);
        new FastButtonAsyncTaskBase<CreatePostResult>(credentials, post, changeHandler){
            // Created in onPreExecute and dismissed in onPostExecute; both depend on that call
            // order.
            private ProgressDialog _dialog;
            @Override
            protected void onPostExecute(CreatePostResult result) {
                super.onPostExecute(result);
                _dialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                _dialog = UIUtils.createSimplyProgressDialog(context, R.string.publication_post);
                _dialog.show();
            }

            @Override
            protected ITumblrCommand<CreatePostResult> createCommand(Void... aVoid) {
                return new PublicationTumbleLogCommand(getCredentials(), getPost());
            }

            @Override
            protected void applyChange(TumblePost post)
            {
                // The handler is held through a SoftReference, so it may be null; the cache
                // removal and layout switch still run.
                Handler h = getHandler();
                if (h != null) {
                    Message msg = new Message();
                    msg.what = PostAdapter.CH_MESSAGE_PUBLISH_POST;
                    msg.obj = post.getLongId();
                    h.sendMessage(msg);
                }
                PostCacheManager.INSTANCE.removePost(context, post.getLongId());
                // This is the context captured in doPublish from the clicked view, so the switch
                // happens only when that view lives in a TumblelogActivity.
                if (context instanceof TumblelogActivity) {
                    ((TumblelogActivity)context).openPublishedPostLayout();
                }
            }

            @Override
            protected int getOkResultCode() {
                return 200;
            }
        }.execute();
    }
}
