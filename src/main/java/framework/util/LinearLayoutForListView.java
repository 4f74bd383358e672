/*
 * A plain LinearLayout that adds no behavior; every row put in it is laid out, and none is
 * recycled.
 */
package framework.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 放在 ScrollView 里的不滚动列表
 */
public class LinearLayoutForListView extends LinearLayout {

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
