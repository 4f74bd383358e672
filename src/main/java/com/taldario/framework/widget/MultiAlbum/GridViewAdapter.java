/*
 * Shows one album's photo paths as square cells a third of the screen wide. Each cell stacks the
 * photo, a tick and a transparent ToggleButton that takes the taps. A cell's selected state is
 * read from the caller's selectedPhotos, which this adapter never changes, so keeping that list in
 * step with taps is up to the listener.
 */
package com.taldario.framework.widget.MultiAlbum;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.calrilix.dahuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册里的照片格子: 点击切换选中, 选中时显示 img_check 勾
 */
public class GridViewAdapter extends BaseAdapter {

	/**
	 * Called with the toggle after it has switched, the whole cell, the position, the photo path
	 * and the new checked state.
	 */
	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, View pview, int position, String path, boolean isChecked);
	}

	/**
	 * Holds the tick views of cells drawn as selected, each tagged with its path. getView only
	 * appends to this list, and nothing here removes entries.
	 */
	public List<View> img_checks = new ArrayList<View>();
	private Context ctx;
	private ArrayList<String> photos, selectedPhotos;
	private OnItemClickListener listener;

	public GridViewAdapter(Context ctx, ArrayList<String> photos, ArrayList<String> selectedPhotos) {
		this.ctx = ctx;
		this.photos = photos;
		this.selectedPhotos = selectedPhotos;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is built on every call and convertView is never used, so no state carries
		// over from one cell to another.
		final FrameLayout item = new FrameLayout(ctx);
		// A 1080px-wide screen gives 360px cells and a 90px tick in the top right corner.
		int s = ctx.getResources().getDisplayMetrics().widthPixels / 3;
		item.setLayoutParams(new AbsListView.LayoutParams(s, s));
		ImageView img = new ImageView(ctx);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		item.addView(img);
		ImageView check = new ImageView(ctx);
		check.setId(R.id.img_check);
		check.setImageResource(R.drawable.rb_check);
		item.addView(check, new FrameLayout.LayoutParams(s / 4, s / 4, Gravity.TOP | Gravity.RIGHT));
		final ToggleButton tb = new ToggleButton(ctx);
		tb.setBackgroundColor(Color.TRANSPARENT);
		tb.setText("");
		tb.setTextOn("");
		tb.setTextOff("");
		// Added last so it lies on top and catches every tap; its empty texts and transparent
		// background leave the photo and tick visible.
		item.addView(tb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final String path = photos.get(position);
		boolean sel = selectedPhotos.contains(path);
		tb.setChecked(sel);
		check.setVisibility(sel ? View.VISIBLE : View.INVISIBLE);
		if (sel) {
			check.setTag(path);
			img_checks.add(check);
		}
		Constants.imageLoader.displayImage("file://" + path, img, Constants.image_display_options);
		// 点击 (切换之后) 才回调, 代码里 setChecked 不回调
		tb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(tb, item, position, path, tb.isChecked());
			}
		});
		return item;
	}
}
