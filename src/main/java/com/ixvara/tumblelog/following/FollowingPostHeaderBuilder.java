/*
 * Header builder for following-list items that adds nothing: the context menu is left unchanged
 * and the header gets no options.
 */
package com.ixvara.tumblelog.following;

import android.content.Context;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;

import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class FollowingPostHeaderBuilder implements IPostItemHeaderBuilder {
    @Override
    public void customizePostContextMenu(Context context, ContextMenu menu, TumblePost post) {
        return;
    }

    @Override
    public void optionPostHeader(View postView, TumblePost post, Handler changeHandler) {
    }
}
