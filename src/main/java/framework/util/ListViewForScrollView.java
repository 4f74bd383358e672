/*
 * ListView that measures tall enough to show every row, so it can sit inside a ScrollView, which
 * then does all the scrolling.
 */
package framework.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForScrollView extends ListView
{
	public ListViewForScrollView(Context context)
	{
		super(context);
		SetOnDataChange();
	}

	public ListViewForScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		SetOnDataChange();
	}

	public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		SetOnDataChange();
	}

	/**
	 * Empty hook that each constructor calls.
	 */
	public void SetOnDataChange()
	{
	}

	// 展开全部条目，便于嵌套在 ScrollView 中
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Integer.MAX_VALUE >> 2 is the largest size that fits MeasureSpec's size bits, the top
		// two bits holding the mode; with AT_MOST the list measures all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
