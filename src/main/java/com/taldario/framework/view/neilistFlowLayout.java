/*
 * Subclass of FlowLayout whose XML-inflation constructor sets both spacings to 5 density-scaled
 * pixels; the code-only constructor keeps the inherited spacing.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calrilix.dahuo.MainAct;

public class neilistFlowLayout extends FlowLayout {

	public neilistFlowLayout(Context context) {
		super(context);
	}

	public neilistFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The product is truncated to int: a density of 1.5 gives (int) 7.5 = 7.
		horizontal_spacing = (int) (5 * MainAct.density);
		vertical_spacing = (int) (5 * MainAct.density);
	}

}
