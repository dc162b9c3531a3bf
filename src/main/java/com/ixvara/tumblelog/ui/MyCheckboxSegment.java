/*
 * Checkbox that draws its button image centered over the whole view rather than in the normal
 * button slot. setButtonDrawable keeps the requested image and passes the base class an empty
 * drawable, and onDraw paints the kept image with the view's current state.
 */
package com.ixvara.tumblelog.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.ixvara.tumblelog.R;

public class MyCheckboxSegment extends CheckBox {

	private Drawable buttonDrawable;

	public MyCheckboxSegment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setButtonDrawable(int resid) {
		buttonDrawable = getResources().getDrawable(resid);
		super.setButtonDrawable(R.drawable.empty);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (buttonDrawable != null) {
			// Applying the view state on each draw lets a state-list image follow checked and
			// pressed changes.
			buttonDrawable.setState(getDrawableState());
			final int height = buttonDrawable.getIntrinsicHeight();
			final int width = buttonDrawable.getIntrinsicWidth();
			// draw the button image centered in the view
			int y = (getHeight() - height) / 2;
			int x = (getWidth() - width) / 2;
			buttonDrawable.setBounds(x, y, x + width, y + height);
			buttonDrawable.draw(canvas);
		}
	}
}
