/*
 * Deletes a post once the user confirms in a dialog. The click shows the dialog, and its listener
 * calls doDelete. doDelete reads the stored credentials and runs a background task that sends a
 * delete command for the post's id and blog name while a progress dialog is shown. When the
 * response status matches the task's OK code, the post is removed from the adapter through the
 * change handler and from the post cache.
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
import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.commands.DeleteTumbleLogCommand;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.cache.PostCacheManager;
import com.ixvara.tumblelog.dialogs.DeleteDialog;
import com.ixvara.tumblelog.utils.UIUtils;

public class DeletePostButtonListener extends FastPostButtonListenerBase {
    public DeletePostButtonListener(TumblePost post, Handler changeHandler) {
        super(post, changeHandler);
    }


    @Override
    protected void onClick(View v, LinearLayout buttonContainer, final TumblePost post, final Handler changeHandler) {
        final Context context = v.getContext();
        DeleteDialog.show(v.getContext(),
                context.getString(R.string.delete_post_dialogue_title),
                context.getString(getDeleteMessageId()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        doDelete(post, changeHandler, context);
                    }
                });
    }

    /**
     * Subclasses can override this to show a different confirmation message and keep the same
     * delete flow.
     */
    protected int getDeleteMessageId() {
        return R.string.delete_post_dialogue_message;
    }

    protected void doDelete(final TumblePost post, final Handler changeHandler, final Context context) {
        Credentials credentials = Settings.getTumblrCredentials(context);
        new FastButtonAsyncTaskBase<TumblrResultBase>(credentials, post, changeHandler){
            // Assigned in onPreExecute and dismissed in onPostExecute, so it depends on the task
            // calling them in that order.
            private ProgressDialog _dialog;
            @Override
            protected void onPostExecute(TumblrResultBase result) {
                super.onPostExecute(result);
                _dialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                _dialog = UIUtils.createSimplyProgressDialog(context, R.string.deleting_post);
                _dialog.show();
            }

            @Override
            protected ITumblrCommand<TumblrResultBase> createCommand(Void... aVoid) {
                return new DeleteTumbleLogCommand(getCredentials(), getPost().getLongId(), getPost().getBlogName());
            }

            @Override
            protected void applyChange(TumblePost post) {
                // Runs only for an OK status. The task holds the handler through a SoftReference,
                // so the handler may already be gone, and then only the cache is updated.
                deleteMesageFromPostAdapter(context, post.getLongId(), getHandler());
            }
        }.execute();
    }

    /**
     * Shared helper: when a handler is given, it posts CH_MESSAGE_DELETE_POST with the id as a
     * boxed Long in obj. It always removes the post from the cache, even with a null handler.
     */
    public static void deleteMesageFromPostAdapter(Context context, long postId, Handler h) {
        if (h != null) {
            Message msg = new Message();
            msg.what = PostAdapter.CH_MESSAGE_DELETE_POST;
            msg.obj = postId;
            h.sendMessage(msg);
        }
        PostCacheManager.INSTANCE.removePost(context, postId);
    }
}
