/*
 * Adds no behaviour to ImageView; having only the attribute constructor, it is meant for XML
 * inflation.
 */
package com.priravan.pictalk.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The story grid's item image (list_story_view2.xml); it measures as a plain ImageView.
 */
public class DynamicHeightImageView extends ImageView {

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
