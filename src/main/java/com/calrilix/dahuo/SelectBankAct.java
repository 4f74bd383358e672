/*
 * Shows a scrollable list of bank names grouped by letter and returns the bank the user taps to
 * the calling activity. onCreate builds the groups in m_CityWord and records each group's letter
 * against its list position in the CityConstant letter maps. It then gives the groups to
 * IndexAdapter, which draws each group as a header above a table of tappable rows. A side bar is
 * bound to the same list. onScroll shows the current group's letter in a floating overlay view
 * attached to the window, and RemoveWindow hides that view again one second after scrolling stops.
 * mReady gates the overlay: onCreate and onResume set it, and onStop or a bank selection clears
 * it.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldario.act.BaseActivity;
import com.taldario.android.widget.CityConstant;
import com.taldario.android.widget.CitySiderBar;
import com.taldario.framework.entity.City;
import com.taldario.framework.entity.CityWord;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.choosebank)
public class SelectBankAct extends BaseActivity implements AbsListView.OnScrollListener {
	private ListView lv_city;
	private CitySiderBar mBar;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	/**
	 * True while scroll events may update the overlay letter; cleared in onStop and once a bank
	 * has been chosen.
	 */
	private boolean mReady;
	/**
	 * One shared Runnable instance, so onScroll can cancel the pending hide before posting a new
	 * one.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	/**
	 * Created while the activity object is constructed, so it posts to the main thread; used only
	 * to delay hiding the overlay.
	 */
	private Handler oshandler = new Handler();
	// 第一层包含B C D。。。
	ArrayList<CityWord> m_CityWord = new ArrayList<CityWord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "选择开户银行");

		lv_city = (ListView) findViewById(R.id.citylist_listview);
		lv_city.setDivider(null);
		mBar = (CitySiderBar) findViewById(R.id.sidebar);
		mBar.setListView(lv_city);

		lv_city.setOnScrollListener(this);
		// Inflated with no parent because the view is attached directly to the window manager
		// below, not to the activity layout.
		mDialogText = (TextView) getLayoutInflater().inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mReady = true;
		// The overlay is wrap-content, not focusable and not touchable, so key events and touches
		// pass through to the list while the letter is shown.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);

		// Groups are appended to m_CityWord in display order. Each letter is registered in both
		// directions with key equal to its list position minus one: the first group gets -1, B
		// gets 0, C gets 1, and so on. onScroll relies on that offset.
		ArrayList<City> hotbank = new ArrayList<City>();
		hotbank.add(new City("中国工商银行", 1, 1, 1));
		hotbank.add(new City("中国农业银行", 1, 1, 1));
		hotbank.add(new City("中国银行", 1, 1, 1));
		hotbank.add(new City("中国建设银行", 1, 1, 1));
		hotbank.add(new City("中国光大银行", 1, 1, 1));
		hotbank.add(new City("招商银行", 1, 1, 1));
		hotbank.add(new City("交通银行", 1, 1, 1));
		hotbank.add(new City("中信银行", 1, 1, 1));
		hotbank.add(new City("中国民生银行", 1, 1, 1));
		hotbank.add(new City("浦发银行", 1, 1, 1));
		hotbank.add(new City("华夏银行", 1, 1, 1));
		hotbank.add(new City("广发银行", 1, 1, 1));
		hotbank.add(new City("兴业银行", 1, 1, 1));
		hotbank.add(new City("平安银行", 1, 1, 1));
		hotbank.add(new City("上海银行", 1, 1, 1));
		CityConstant.index_letter.put(-1, "热门");
		CityConstant.letter_index.put("热门", -1);
		m_CityWord.add(new CityWord("热门", hotbank));

		ArrayList<City> b_bank = new ArrayList<City>();
		b_bank.add(new City("渤海银行", 1, 1, 1));
		CityConstant.index_letter.put(0, "B");
		CityConstant.letter_index.put("B", 0);
		m_CityWord.add(new CityWord("B", b_bank));

		ArrayList<City> c_bank = new ArrayList<City>();
		c_bank.add(new City("城市信用社", 1, 1, 1));
		c_bank.add(new City("城市商业银行", 1, 1, 1));
		c_bank.add(new City("村镇银行", 1, 1, 1));
		CityConstant.index_letter.put(1, "C");
		CityConstant.letter_index.put("C", 1);
		m_CityWord.add(new CityWord("C", c_bank));

		ArrayList<City> d_bank = new ArrayList<City>();
		d_bank.add(new City("东亚银行", 1, 1, 1));
		d_bank.add(new City("德国北德意志州银行", 1, 1, 1));
		CityConstant.index_letter.put(2, "D");
		CityConstant.letter_index.put("D", 2);
		m_CityWord.add(new CityWord("D", d_bank));

		ArrayList<City> g_bank = new ArrayList<City>();
		g_bank.add(new City("国家开发银行", 1, 1, 1));
		g_bank.add(new City("国民银行（中国）有限公司", 1, 1, 1));
		CityConstant.index_letter.put(3, "G");
		CityConstant.letter_index.put("G", 3);
		m_CityWord.add(new CityWord("G", g_bank));

		ArrayList<City> h_bank = new ArrayList<City>();
		h_bank.add(new City("徽商银行股份有限公司", 1, 1, 1));
		h_bank.add(new City("恒丰银行", 1, 1, 1));
		h_bank.add(new City("汇丰银行", 1, 1, 1));
		h_bank.add(new City("恒生银行", 1, 1, 1));
		h_bank.add(new City("花旗银行", 1, 1, 1));
		h_bank.add(new City("韩亚银行", 1, 1, 1));
		h_bank.add(new City("华一银行", 1, 1, 1));
		h_bank.add(new City("华南商业银行股份有限公司", 1, 1, 1));
		CityConstant.index_letter.put(4, "H");
		CityConstant.letter_index.put("H", 4);
		m_CityWord.add(new CityWord("H", h_bank));

		ArrayList<City> n_bank = new ArrayList<City>();
		n_bank.add(new City("农村商业银行", 1, 1, 1));
		n_bank.add(new City("农村信用社", 1, 1, 1));
		n_bank.add(new City("南洋商业银行", 1, 1, 1));
		n_bank.add(new City("农村合作银行", 1, 1, 1));
		CityConstant.index_letter.put(5, "N");
		CityConstant.letter_index.put("N", 5);
		m_CityWord.add(new CityWord("N", n_bank));

		ArrayList<City> q_bank = new ArrayList<City>();
		q_bank.add(new City("青岛国际银行", 1, 1, 1));
		CityConstant.index_letter.put(6, "Q");
		CityConstant.letter_index.put("Q", 6);
		m_CityWord.add(new CityWord("Q", q_bank));

		ArrayList<City> r_bank = new ArrayList<City>();
		r_bank.add(new City("瑞典北欧斯安银行有限公司", 1, 1, 1));
		r_bank.add(new City("瑞典银行有限公司", 1, 1, 1));
		r_bank.add(new City("瑞典商业银行公共有限公司", 1, 1, 1));
		r_bank.add(new City("瑞士银行(中国)有限公司", 1, 1, 1));
		CityConstant.index_letter.put(7, "R");
		CityConstant.letter_index.put("R", 7);
		m_CityWord.add(new CityWord("R", r_bank));

		ArrayList<City> s_bank = new ArrayList<City>();
		s_bank.add(new City("三井住友银行", 1, 1, 1));
		s_bank.add(new City("上海农商银行", 1, 1, 1));
		s_bank.add(new City("苏格兰皇家银行", 1, 1, 1));
		CityConstant.index_letter.put(8, "S");
		CityConstant.letter_index.put("S", 8);
		m_CityWord.add(new CityWord("S", s_bank));

		ArrayList<City> x_bank = new ArrayList<City>();
		x_bank.add(new City("新加坡发展银行", 1, 1, 1));
		CityConstant.index_letter.put(9, "X");
		CityConstant.letter_index.put("X", 9);
		m_CityWord.add(new CityWord("X", x_bank));

		ArrayList<City> y_bank = new ArrayList<City>();
		y_bank.add(new City("英国巴克莱银行有限公司", 1, 1, 1));
		CityConstant.index_letter.put(10, "Y");
		CityConstant.letter_index.put("Y", 10);
		m_CityWord.add(new CityWord("Y", y_bank));

		ArrayList<City> z_bank = new ArrayList<City>();
		z_bank.add(new City("中国农业发展银行", 1, 1, 1));
		z_bank.add(new City("中国邮政储蓄银行", 1, 1, 1));
		z_bank.add(new City("浙商银行", 1, 1, 1));
		z_bank.add(new City("渣打银行", 1, 1, 1));
		z_bank.add(new City("中信银行国际（中国）有限公司", 1, 1, 1));
		z_bank.add(new City("中德住房储蓄银行", 1, 1, 1));
		CityConstant.index_letter.put(12, "Z");
		CityConstant.letter_index.put("Z", 12);
		m_CityWord.add(new CityWord("Z", z_bank));

		// The adapter keeps a reference to m_CityWord rather than its own list, so every group
		// must be added before the adapter is set.
		IndexAdapter listAdapter = new IndexAdapter(mthis, m_CityWord);
		lv_city.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Renders one list item per letter group: a header TextView plus a TableLayout that holds one
	 * clickable row per bank, with a separator row after each bank.
	 */
	@SuppressWarnings("deprecation")
	public class IndexAdapter extends BaseAdapter {
		private List<CityWord> datas;
		private LayoutInflater inflater;

		/**
		 * Cached in each item view's tag, so recycled views skip the findViewById calls.
		 */
		private class ViewHolderTabLayout {
			TextView keyword;
			TableLayout mTableLayout;
		}

		/**
		 * A single holder field that each getView call reassigns; it is only valid for the view
		 * currently being bound.
		 */
		private ViewHolderTabLayout holderTabLayout;

		public IndexAdapter(Activity context, List<CityWord> datas) {
			this.datas = datas;
			this.inflater = (LayoutInflater) context
					.getSystemService("layout_inflater");
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.change_city_item1,
						null);
				holderTabLayout = new ViewHolderTabLayout();
				holderTabLayout.mTableLayout = ((TableLayout) convertView
						.findViewById(R.id.city_table));
				holderTabLayout.keyword = ((TextView) convertView
						.findViewById(R.id.city_keyword));

				convertView.setTag(holderTabLayout);
			} else {
				// The table's tag records the position the view was last fully built for. A
				// recycled view offered again for that same position is returned unchanged. For
				// example, a view built for position 3 and requested for 3 returns at once, but
				// requested for 5 it is rebuilt.
				if (convertView != null) {
					int tag = ((Integer) ((ViewHolderTabLayout) convertView.getTag()).mTableLayout.getTag())
							.intValue();
					if (tag == position)
						return convertView;
				}
				holderTabLayout = (ViewHolderTabLayout) convertView.getTag();
			}

			CityWord single_word = ((CityWord) this.datas.get(position));
			String keyword = single_word.word;

			holderTabLayout.keyword.setText(keyword);

			ArrayList<City> citys = single_word.city;
			// Old rows are cleared and the tag is set to -1, so the tag matches no real position
			// until the rows below are complete.
			holderTabLayout.mTableLayout.removeAllViewsInLayout();
			holderTabLayout.mTableLayout.setTag(Integer.valueOf(-1));

			// Each bank adds a name row and a separator row, and the last separator is set to
			// GONE. A group of three banks therefore adds six rows, two of them visible
			// separators.
			for (int i = 0; i < citys.size(); i++) {
				TableRow row = ((TableRow) this.inflater.inflate(
						R.layout.single_city, null));
				TextView city_name = ((TextView) row
						.findViewById(R.id.city_name));

				TableRow row2 = ((TableRow) this.inflater.inflate(
						R.layout.single_firend_bg, null));
				if (i == citys.size() - 1)
					row2.setVisibility(View.GONE);
				else
					row2.setVisibility(View.VISIBLE);

				city_name.setText(citys.get(i).name);
				city_name.setCompoundDrawablePadding(15);
				holderTabLayout.mTableLayout.addView(row);
				holderTabLayout.mTableLayout.addView(row2);
				int _id = citys.get(i).id;
				String _name = citys.get(i).name;
				// Each row gets its own listener holding that bank's id and name, so a tap does
				// not depend on the row's index.
				row.setOnClickListener(new MyClickListener(_id, _name));
			}
			holderTabLayout.mTableLayout.setTag(Integer.valueOf(position));

			return convertView;
		}

		private class MyClickListener implements View.OnClickListener {
			int _id;
			String _name;

			public MyClickListener(int id, String name) {
				_id = id;
				_name = name;
			}

			@Override
			public void onClick(View v) {
				// Returns the chosen name under the extra key account_bank with result code 888,
				// then closes the screen. Clearing mReady stops later scroll callbacks from
				// updating the overlay.
				Intent it = new Intent();
				it.putExtra("account_bank", _name);
				setResult(888, it);
				finish();
				mReady = false;
			}
		}
	}

	/**
	 * Scroll state changes are ignored; only onScroll drives the overlay.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mReady = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs when the activity leaves the screen. The overlay view stays attached to the window
		// manager and is only made invisible.
		removeWindow();
		mReady = false;
	}

	private void removeWindow() {
		mDialogText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Posted by onScroll to hide the overlay after a pause in scrolling.
	 */
	private class RemoveWindow implements Runnable {
		@Override
		public void run() {
			removeWindow();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mReady) {
			String firstLetter = null;
			if (CityConstant.clicked) {
				// looked up with a null key
				firstLetter = CityConstant.index_letter.get(firstLetter);
			} else {
				// Maps the first visible position to a letter by subtracting one, matching the
				// offset used in onCreate. Position 3 looks up key 2, which is D. Position 0, the
				// first group, gets no letter, so the overlay is hidden.
				firstLetter = CityConstant.index_letter
						.get(firstVisibleItem > 0 ? firstVisibleItem - 1
								: firstVisibleItem);
				if (firstVisibleItem == 0)
					firstLetter = null;
			}
			// A null or empty letter hides the overlay instead of showing a blank box.
			if (firstLetter != null && !(firstLetter.equals(""))) {
				mDialogText.setText(firstLetter);
				mDialogText.setVisibility(View.VISIBLE);
			} else {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			// Removing the pending hide before posting it again means the overlay disappears one
			// second after the last scroll event, not the first.
			oshandler.removeCallbacks(mRemoveWindow);
			oshandler.postDelayed(mRemoveWindow, 1000);
		}
	}
}
