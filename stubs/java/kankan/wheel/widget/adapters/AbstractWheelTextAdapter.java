// Stand-in for kankan.wheel (Android wheel widget): text items, from the given item layout and text view id, or a
// plain TextView built in code when there is no layout (NO_RESOURCE).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			if (itemResourceId != NO_RESOURCE) {
				view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
			} else {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 8, 0, 8);
				view = tv;
			}
		}
		View tv = itemTextResourceId != NO_RESOURCE ? view.findViewById(itemTextResourceId) : view;
		if (tv instanceof TextView) {
			((TextView) tv).setText(getItemText(index));
		}
		return view;
	}
}
