/*
 * Shows a cancelable dialog listing a post's tags and opens the tag screen for the one the user
 * picks.
 */
package com.ixvara.tumblelog.ui.fastpostbtn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.TagActivity;

import java.util.List;

public class OpenTagListListener implements View.OnClickListener {
    private List<String> _tags;

    public OpenTagListListener(List<String> tags) {
        _tags = tags;
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        new AlertDialog.Builder(context)
                .setTitle(R.string.post_tag_list_dialog)
                .setCancelable(true)
                .setItems(_tags.toArray(new String[_tags.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        TagActivity.open(context, _tags.get(i));
                    }
                }).create().show();
    }
}
