/*
 * A wheel text adapter over a fixed string array. The item count is the array length, and each
 * item's text is the element at that index, placed in the R.id.country_name view of the item
 * layout.
 */
package framework.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calrilix.dahuo.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 滚轮的文字适配器 (数字滚轮)
 */
public class WlAdapter extends AbstractWheelTextAdapter {
	String[] wl_list;

	public WlAdapter(Context context, int itemResource, String[] wl_list) {
		super(context, itemResource, NO_RESOURCE);
		this.wl_list = wl_list;
		setItemTextResource(R.id.country_name);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		return view;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
		return wl_list[index];
	}

	@Override
	public int getItemsCount() {
		return wl_list.length;
	}
}
