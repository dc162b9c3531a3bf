/*
 * A LinearLayout that can be inflated from XML through the two-argument constructor. Its only
 * change is a constant solid color, which Android's View uses when drawing fading edges.
 */
package com.ixvara.tumblelog.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Fixed solid color reported for fading edges
    @ViewDebug.ExportedProperty(category = "drawing")
    @Override
    public int getSolidColor() {
        return 255;
    }


}
