/*
 * Builds an alert dialog that asks for a blog name. On OK, it starts BlogActivity with the typed
 * text as the blog_name extra. The content view is inflated and set after create(), and the OK
 * handler looks up the text field by R.id.value only when it is clicked.
 */
package com.ixvara.tumblelog.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvara.tumblelog.BlogActivity;
import com.ixvara.tumblelog.R;

public class OpenBlogDialog {

    public static Dialog create(final Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.open_blog_menu)
                .setNegativeButton(R.string.button_cancel,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        //nothing
                    }
                })
                .setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is looked up through the dialog at click time because the view
                        // is attached only after the builder's create(). The text is sent as
                        // typed, so empty input passes through too.
                        EditText value = ((EditText) ((Dialog)dialog).findViewById(R.id.value));
                        Intent i = new Intent(context, BlogActivity.class);
                        i.putExtra("blog_name", value.getText().toString());
                        context.startActivity(i);
                    }
                })
                .create();
        // The null parent leaves the view unattached at inflation, and setView then places it in
        // the dialog.
        View view = dialog.getLayoutInflater().inflate(R.layout.open_blog_dialog, null);
        dialog.setView(view);
        return dialog;
    }

}
