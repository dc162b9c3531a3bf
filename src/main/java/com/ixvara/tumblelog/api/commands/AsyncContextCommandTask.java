/*
 * Adds an Android Context to command tasks and reports network and parse errors as short toasts.
 * Auth errors keep the empty default.
 */
package com.ixvara.tumblelog.api.commands;

import android.content.Context;
import android.widget.Toast;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.TumblrResultBase;

public abstract class AsyncContextCommandTask<P, RES extends TumblrResultBase> extends AsyncCommandTask<P, RES> {

    private Context _context;

    public AsyncContextCommandTask(Context context) {
        _context = context;
    }

    @Override
    protected void onNetworkError(String message) {
        // Shows the message recorded from the IOException.
        Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResponeParseError() {
        Toast.makeText(_context, R.string.parse_error, Toast.LENGTH_SHORT).show();
    }

    public Context getContext() {
        return _context;
    }
}
