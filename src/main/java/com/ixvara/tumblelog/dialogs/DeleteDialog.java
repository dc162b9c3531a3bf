package com.ixvara.tumblelog.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvara.tumblelog.R;

/**
 * Static helper that asks for confirmation; only the positive button runs the given listener.
 */
public class DeleteDialog {
    /**
     * Cancel only closes the dialog. onConfirm is called with the dialog and
     * DialogInterface.BUTTON_POSITIVE.
     */
    public static void show(Context context, String title, String message, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, onConfirm)
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
