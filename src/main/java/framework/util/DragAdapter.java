/*
 * A SimpleAdapter base for DragSortGridView: subclasses reorder their own backing data in
 * onDataModelMove, and the grid then calls notifyDataSetChanged to redraw.
 */
package framework.util;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * DragSortGridView 的适配器: 拖动放下后通知数据移动
 */
public abstract class DragAdapter extends SimpleAdapter {

	public DragAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	/** 把 from 位置的数据移到 to 位置 */
	public abstract void onDataModelMove(int from, int to);
}
