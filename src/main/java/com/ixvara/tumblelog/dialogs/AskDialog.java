/*
 * Shows a dialog where the user types a question for a given blog, then sends it through an
 * asynchronous command task. show builds and displays the dialog. Its positive button reads the
 * text field and hands the text to sendAsk, which runs an AskCommand built from stored credentials
 * and reports success with a toast.
 */
package com.ixvara.tumblelog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.commands.AskCommand;
import com.ixvara.tumblelog.api.commands.AsyncDlgCommandTask;

public class AskDialog {
    public static void show(final Context context, final String toBlogName) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.ask_hint)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).
                        setPositiveButton(R.string.ask, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int whichButton) {
                                // The listener's dialog argument is the AlertDialog itself, so the
                                // text field is found in the layout attached at setView below;
                                // empty text is passed on unchanged.
                                final String askText = ((EditText) ((Dialog) dialog).findViewById(R.id.ask_text)).getText().toString();
                                sendAsk(context, toBlogName, askText);
                            }
                        }).create();

        // The content view is inflated and attached after create() but before show(), so the field
        // exists by the time the positive button can be pressed.
        dialog.setView(dialog.getLayoutInflater().inflate(R.layout.send_ask, null));
        dialog.show();
    }

    private static void sendAsk(final Context context, final String toBlogName, final String ask) {
        new AsyncDlgCommandTask<Void, TumblrResultBase>(context, R.string.please_wait) {
            @Override
            protected void onResult(TumblrResultBase result) {
                // Only a 200 status shows the success toast; any other status ends with no
                // message.
                if (result.getResponseStatus().getStatusCode() == 200) {
                    Toast.makeText(getContext(), R.string.ask_send_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected ITumblrCommand<TumblrResultBase> createCommand(Void... params) {
                return new AskCommand(Settings.getTumblrCredentials(getContext()), ask, toBlogName);
            }
        }.execute();
    }
}
