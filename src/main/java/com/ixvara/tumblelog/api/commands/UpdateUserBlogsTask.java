/*
 * Runs an authentication command in the background and, when the response status code is 200,
 * stores the user's blogs through the tumblelog manager. The context is held weakly, so if it has
 * already been released, the result is dropped without error.
 */
package com.ixvara.tumblelog.api.commands;

import android.content.Context;

import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;

import java.lang.ref.WeakReference;

public class UpdateUserBlogsTask extends AsyncCommandTask<Credentials, AuthTumblrResult> {
    private WeakReference<Context> _context;

    public UpdateUserBlogsTask(Context context) {
        _context = new WeakReference<Context>(context);
    }

    protected void onSuccess(AuthTumblrResult result) {
        //do nothing
    }

    @Override
    protected void onResult(AuthTumblrResult result) {
        if (result.getResponseStatus().getStatusCode() == 200) {
            Context c = _context.get();
            if( c != null ){
                UserTumblelogManager.INSTANCE.setUserBlogs(c, result.getUser().getUserTumblelogs());
            }
        }
    }

    @Override
    protected ITumblrCommand<AuthTumblrResult> createCommand(Credentials... params) {
        // Only the first credentials argument is used; calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return new AuthTumblrCommand(params[0]);
    }
}
