/*
 * Contract for the per-feed header strategies. One call adjusts a post's context menu, and the
 * other fills a post row's header, taking a Handler that is passed on to the header's buttons.
 */
package com.ixvara.tumblelog.ui.views;

import android.content.Context;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;

import com.ixvara.tumblelog.api.objects.TumblePost;

public interface IPostItemHeaderBuilder {
    //обновление контекстного меню
    void customizePostContextMenu(Context context, ContextMenu menu, TumblePost post);
    //обновление header post view
    void optionPostHeader(View postView, TumblePost post, Handler changeHandler);
}
