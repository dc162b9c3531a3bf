package com.ixvara.tumblelog.api2;

import android.support.v4.app.Fragment;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrResultBase;

import java.lang.ref.WeakReference;

/** Исполнитель нового коммандона в отдельном потоке  */
public abstract class AsyncCommandExecutor<R extends TumblrResultBase, F extends Fragment> {

    private ITumblrCommand<R>   _command;
    /**
     * Held weakly so a pending command does not keep a destroyed fragment alive.
     */
    private WeakReference<F>    _resultFragment;

    public AsyncCommandExecutor( ITumblrCommand<R> command, F resultFragment )
    {
        _command = command;
        _resultFragment = new WeakReference<>(resultFragment);
    }

    /**
     * Runs the command on a new thread and posts callbacks to the fragment's view thread. If the
     * fragment is gone, detached or without its view when the command ends, the result is dropped
     * silently.
     */
    public void execute()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final R result = _command.execute();
                    F fragment = _resultFragment.get();
                    if (fragment != null && fragment.isAdded() && fragment.getView() != null)
                        dispatchResult(result, fragment);
                } catch (Exception e) {
                    // Exceptions thrown while posting the result also land here and are reported
                    // as an error.
                    dispatchError(e);
                    MyLogger.e("Can't execute command", e);
                }
            }
        }).start();
    }

    abstract protected void onSuccess(R result);
    protected void onError(Exception e){}

    private void dispatchError(final Exception e)
    {
        F fragment = _resultFragment.get();
        if (fragment != null && fragment.isAdded() && fragment.getView() != null)
            fragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    onError(e);
                }
            });
    }

    private void dispatchResult(final R result, F fragment)
    {
        fragment.getView().post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

}
