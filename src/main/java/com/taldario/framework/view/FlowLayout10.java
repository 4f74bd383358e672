/*
 * Sets both spacings to 10dp in pixels, so density 2 gives 20px each; only the XML constructor
 * exists.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 间距 10dp 的流式布局
 */
public class FlowLayout10 extends FlowLayout {

	public FlowLayout10(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontal_spacing = (int) (10 * getResources().getDisplayMetrics().density);
		vertical_spacing = horizontal_spacing;
	}
}
