/*
 * Header builder for notes whose two methods leave the post header view and context menu
 * unchanged, so notes get no avatar, date or extra menu entries here.
 */
package com.ixvara.tumblelog.notes;

import android.content.Context;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;

import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class NotesFakePostHeaderBuilder implements IPostItemHeaderBuilder {

    @Override
    public void optionPostHeader(View postView, TumblePost post, Handler changeHandler) {
        //TODO option avatar and date
    }

    @Override
    public void customizePostContextMenu(Context activity, ContextMenu menu, TumblePost post) {
        //do nothing
    }

}
