/*
 * Base click listener for post buttons: it keeps the post and change handler given at construction
 * and hands them, with the clicked view's parent, to the subclass's four-argument onClick.
 */
package com.ixvara.tumblelog.ui.fastpostbtn;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvara.tumblelog.api.objects.TumblePost;

public abstract class FastPostButtonListenerBase implements View.OnClickListener {
    private TumblePost _post;
    private Handler _changeHandler;


    public FastPostButtonListenerBase(TumblePost post, Handler changeHandler) {
        _post = post;
        _changeHandler = changeHandler;
    }

    @Override
    public void onClick(View v) {
        // The button's parent must be a LinearLayout, or this cast throws.
        LinearLayout buttonContainer = (LinearLayout) v.getParent();
        onClick(v, buttonContainer, _post, _changeHandler);
    }

    protected abstract void onClick(View v, LinearLayout buttonContainer, TumblePost post, Handler changeHandler);
}
