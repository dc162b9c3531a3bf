package com.ixvara.tumblelog.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The rich text field of the post editors: its text keeps the style spans, which MyHtml.toHtml
 * turns into the post's HTML.
 */
public class WPEditText extends EditText {

    /**
     * The two-argument constructor is the one used when a layout inflates this view.
     */
    public WPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
