/*
 * Segmented bar whose segments are inflated checkboxes, one per blog layout. The segment at each
 * index takes its button image from the layout at the same index in BlogLayoutAdapter's shared
 * list, and a section divider is set between segments.
 */
package com.ixvara.tumblelog.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.adapters.BlogLayoutAdapter;
import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;

import greendroid.widget.SegmentedBar;

public class MySegmentBar extends SegmentedBar {
	
	public MySegmentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDividerDrawable(R.drawable.section_divider);
	}

	@Override
	protected CheckBox createCheckboxView(LayoutInflater inflater,
			int segmentIndex) {
		// segmentIndex indexes that list directly, so the bar must not have more segments than
		// there are layouts.
		BlogLayoutBase blogLayout = BlogLayoutAdapter._blogLayouts.get(segmentIndex);		
		CheckBox segment = (CheckBox) inflater.inflate(R.layout.segment_checkbox, this, false);
		segment.setButtonDrawable(blogLayout.getSectionButtonImageId());
		return segment;
	}
}
