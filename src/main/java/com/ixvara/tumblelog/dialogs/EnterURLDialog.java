/*
 * Builds, without showing, a dialog with one text field prefilled with a value and given a hint.
 * OK passes the field's text to the caller's OnEnterText listener, and Cancel just closes.
 */
package com.ixvara.tumblelog.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ixvara.tumblelog.R;

public class EnterURLDialog {
    public interface OnEnterText {
        void enter(String value);
    }

    /**
     * The caller must call show() on the returned dialog; titleId and textHintId are string
     * resource ids.
     */
    public static AlertDialog create(final Context context, final String value, final OnEnterText listener,
                                     int titleId, int textHintId) {
        final View view = LayoutInflater.from(context).inflate(R.layout.enter_url_dialog, null);
        final EditText editValue = (EditText)view.findViewById(R.id.value);
        editValue.setText(value);
        editValue.setHint(textHintId);

        return new AlertDialog.Builder(context).
                setTitle(titleId).
                setView(view).
                setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).
                setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The text is passed as typed, including an empty string; listener must
                        // not be null.
                        listener.enter(editValue.getText().toString());
                    }
                }).create();
    }
}
