/*
 * Shows a progress dialog while a command task runs and dismisses it when the task finishes.
 */
package com.ixvara.tumblelog.api.commands;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.utils.UIUtils;

public abstract class AsyncDlgCommandTask<P, R extends TumblrResultBase> extends AsyncContextCommandTask<P, R> {

    private int _dialogMessageId;
    private ProgressDialog _dialog;

    public AsyncDlgCommandTask(Context context, int dialogMessageId) {
        super(context);
        _dialogMessageId = dialogMessageId;
    }

    @Override
    protected void onPostExecute(R result) {
        // Result and error callbacks run before the dismissal, so they execute while the dialog is
        // still showing.
        super.onPostExecute(result);

        if (_dialog != null){
            _dialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


        // A message id of 0 or less means no dialog, so _dialog stays null and the dismissal is
        // skipped.
        if (_dialogMessageId > 0){
            _dialog = UIUtils.createSimplyProgressDialog(getContext(), _dialogMessageId);
            _dialog.show();
        }
    }
}
