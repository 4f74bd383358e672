/*
 * Adapts a list of Album records to rows built in code: a square cover followed by the album name
 * and its count. setAlbumsList keeps the caller's list reference rather than a copy and refreshes
 * the view. Later changes to that list therefore appear after the next notify.
 */
package com.taldario.framework.widget.MultiAlbum;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 相册列表: 封面 + 相册名
 */
public class AlbumListViewAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<Album> albums = new ArrayList<Album>();

	public AlbumListViewAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setAlbumsList(ArrayList<Album> albums) {
		this.albums = albums;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// Row height and cover side are both 70dp, so density 3 gives 210px.
		int s = (int) (70 * ctx.getResources().getDisplayMetrics().density);
		// getView reads a recycled row by child index (image at 0, text at 1), so this build order
		// must stay.
		if (row == null) {
			row = new LinearLayout(ctx);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, s));
			ImageView img = new ImageView(ctx);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(img, new LinearLayout.LayoutParams(s, s));
			TextView tv = new TextView(ctx);
			tv.setPadding(s / 4, 0, 0, 0);
			tv.setTextSize(16);
			row.addView(tv);
		}
		// Image and text are set on every call, whether the row is new or recycled, so a reused
		// row never keeps an older album. A null or empty mNum leaves only the name.
		Album a = albums.get(position);
		Constants.imageLoader.displayImage("file://" + a.mCoverUrl, (ImageView) row.getChildAt(0), Constants.image_display_options);
		((TextView) row.getChildAt(1)).setText(a.mName + (a.mNum == null || a.mNum.length() == 0 ? "" : " (" + a.mNum + ")"));
		return row;
	}
}
