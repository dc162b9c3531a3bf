/*
 * Shows a progress dialog as soon as the listener is constructed and cancels it when the request
 * completes or fails; each of the four error callbacks also shows a short toast prefixed with the
 * kind of error. Context and dialog are held only through weak references, so closing the dialog
 * and showing a message quietly do nothing once either has been garbage-collected. Error callbacks
 * run the base class handling before touching the UI.
 */
package com.facebook.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.utils.UIUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

public class BaseRequestListenerWithDialog extends BaseRequestListener {
    /**
     * Weak references do not stop the context or dialog from being collected, so every use must
     * check get() for null.
     */
    private WeakReference<Context> _context;
    private WeakReference<Dialog> _dialog;
    public BaseRequestListenerWithDialog(Context context, int messageId) {
        _context = new WeakReference<Context>(context);
        ProgressDialog dlg = UIUtils.createSimplyProgressDialog(context, R.string.please_wait);
        // The dialog is already visible when the constructor returns, so a callback must run later
        // to cancel it.
        dlg.show();
        _dialog = new WeakReference<>(dlg);
    }

    private void closeDialog() {
        Dialog dlg = _dialog.get();
        if (dlg != null) dlg.cancel();
    }

    private void showMessage(String message) {
        Context context = _context.get();
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(String response, Object state) {
        // A successful response only closes the dialog and logs the raw response text at error
        // level; no toast is shown.
        closeDialog();
        Log.e("Facebook", response);
    }

    @Override
    public void onIOException(IOException e, Object state) {
        super.onIOException(e, state);
        closeDialog();
        showMessage("IO error: " + e.getMessage());
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        super.onFileNotFoundException(e, state);
        closeDialog();
        showMessage("File error: " + e.getMessage());
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        super.onMalformedURLException(e, state);
        closeDialog();
        showMessage("URL error: " + e.getMessage());
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        super.onFacebookError(e, state);
        closeDialog();
        showMessage("Facebook error: " + e.getMessage());
    }

}
