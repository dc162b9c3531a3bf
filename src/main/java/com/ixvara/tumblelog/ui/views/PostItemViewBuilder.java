/*
 * Base for per-type post view fillers: getViewId names the layout to inflate, and prepareView is
 * the fixed entry that casts the post to the builder's type and hands it to intPrepareView.
 * setLinkedText fills a text view with clickable links.
 */
package com.ixvara.tumblelog.ui.views;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.utils.StringUtils;
import com.ixvara.tumblelog.utils.UIUtils;

public abstract class PostItemViewBuilder<T extends TumblePost> {
    public abstract int getViewId();

    public final void prepareView(View postView, TumblePost post, boolean loadPermission) {
        // An unchecked cast, so the caller must pass a post matching this builder's type;
        // otherwise the subclass's override throws ClassCastException.
        intPrepareView(postView, (T)post, loadPermission);
    }

    public abstract void intPrepareView(View postView, T post, boolean loadPermission);

    protected void setLinkedText(View parentView, int textViewId, CharSequence text){
        TextView textView = (TextView) parentView.findViewById(textViewId);
        // Null clears the text but leaves the movement method as it was.
        if (text != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(StringUtils.trim(text));
            UIUtils.customizeTextViewSpanes(textView);
        } else {
            textView.setText("");
        }
    }
}
