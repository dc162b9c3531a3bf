/*
 * Base for background tasks that show a progress dialog while they run. onPreExecute locks screen
 * rotation and shows a dialog built from the given message resource, and onPostExecute dismisses
 * that dialog and unlocks rotation. Subclasses supply doInBackground and the result type R.
 */
package com.ixvara.tumblelog.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

public abstract class TaskWithDialogBase<R> extends AsyncTask<Void, Void, R> {

    private Activity _activity;
    private int _dialogMessage;
    private Dialog _dialog;

    public TaskWithDialogBase(Activity activity, int dialogMessage){
        _activity = activity;
        _dialogMessage = dialogMessage;
    }

    @Override
    protected void onPostExecute(R result) {
        super.onPostExecute(result);
        // Errors from dismissing the dialog are swallowed, so the rotation unlock below still
        // runs.
        try {
            _dialog.dismiss();
            _dialog = null;
        }
        catch(Exception e){
            // dialog may already be gone; ignore
        }
        UIUtils.unlockScreenRotation(_activity);
    }

    public Activity getActivity(){
        return _activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        UIUtils.lockScreenRotation(_activity);
        _dialog = UIUtils.createSimplyProgressDialog(_activity, _dialogMessage);
        _dialog.show();
    }
}
