package com.ixvara.tumblelog.ui.fastpostbtn;

import android.os.Handler;
import android.os.Message;

import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.commands.AsyncCommandTask;
import com.ixvara.tumblelog.api.objects.TumblePost;

import java.lang.ref.SoftReference;

/** Base class for button ASync command. */
public abstract class FastButtonAsyncTaskBase<R extends TumblrResultBase> extends AsyncCommandTask<Void, R> {
    private Credentials _credentials;
    private TumblePost  _post;
    /**
     * The handler is held softly, so the task does not keep it reachable. Every use must check
     * get() for null, and then the message is dropped.
     */
    private SoftReference<Handler> _changeHandler;

    public FastButtonAsyncTaskBase(Credentials credentials, TumblePost post, Handler handler) {
        _credentials = credentials;
        _post = post;
        _changeHandler = new SoftReference<Handler>(handler);
    }

    public Credentials getCredentials() {
        return _credentials;
    }

    public TumblePost getPost() {
        return _post;
    }

    protected abstract void applyChange(TumblePost post);

    @Override
    protected void onResult(R result) {
        // Compares the response status code with getOkResultCode(), which is 200 by default. The
        // change is applied only on a match, but CH_MESSAGE_DATA_SET_CHANGED is sent either way
        // so the UI can refresh.
        boolean ok = result.getResponseStatus().getStatusCode() == getOkResultCode();
        if (ok) {
            applyChange(_post);
        }
        sendOnChangedMessage();
    }

    protected int getOkResultCode() {
        return 200;
    }

    private void sendOnChangedMessage() {
        Handler h = getHandler();
        if (h != null) {
            h.sendEmptyMessage(PostAdapter.CH_MESSAGE_DATA_SET_CHANGED);
        }
    }

    /**
     * A refused sign-in or an unreadable answer changes nothing, but the row is redrawn so that
     * its button comes back in place of the progress view.
     */
    @Override
    protected void onAuthError() {
        sendOnChangedMessage();
    }

    @Override
    protected void onResponeParseError() {
        sendOnChangedMessage();
    }

    protected Handler getHandler() {
        return _changeHandler.get();
    }

    @Override
    protected void onNetworkError(String message) {
        // A network error never calls applyChange and never sends the changed message, only
        // CH_MESSAGE_NETWORK_FAIL with the error text in obj.
        Handler h = _changeHandler.get();
        if (h != null) {
            Message msg = new Message();
            msg.what = PostAdapter.CH_MESSAGE_NETWORK_FAIL;
            msg.obj = message;
            h.sendMessage(msg);
        }
    }
}
