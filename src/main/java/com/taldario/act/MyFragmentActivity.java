/*
 * Hosts two fragments in a ViewPager and keeps two top tab buttons in step with the visible page.
 * A subclass assigns f0 and f1 and sets a layout holding vPager, t_btn_1 and t_btn_2 before
 * calling super.onCreate, which then builds the fragment list and pager adapter. Tapping a button
 * moves the pager. Each page change sets currIndex and t_btn_type, turns both buttons back to gray
 * and highlights the selected one in orange. Selecting the second page also calls the setList
 * hook.
 */
package com.taldario.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calrilix.dahuo.R;

import framework.util.MyFragmentPagerAdapter;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 带两个Fragment的祖先类
 */
public class MyFragmentActivity extends BaseFragmentActivity {

	/**
	 * Added to fragmentsList in order, so f0 is page 0 and f1 is page 1; both must be set before
	 * intiFragment runs.
	 */
	protected Fragment f0;
	protected Fragment f1;

	protected ViewPager mPager;
	protected ArrayList<Fragment> fragmentsList;

	// 顶部上个类型
	protected int t_btn_type = 1;
	// 顶部带颜色按钮
	protected View t_btn_1, t_btn_2;
	public ArrayList<HashMap<String, Object>> list1 = new ArrayList();
	public ArrayList<HashMap<String, Object>> list2 = new ArrayList();
	public int currIndex;
	protected float position_one;// 位置
	protected float position_two;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// intiFragment runs right after this and looks up views, so the content view must already
		// be set by then.
		super.onCreate(savedInstanceState);

		intiFragment();

	}

	public void intiFragment() {
		mPager = (ViewPager) findViewById(R.id.vPager);

		t_btn_1 = findViewById(R.id.t_btn_1);
		t_btn_2 = findViewById(R.id.t_btn_2);

		t_btn_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (t_btn_type != 1) {
					dateBtnFun(v, 1);
					aq.id(v).background(R.drawable.btn);
				}
			}
		});

		t_btn_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (t_btn_type != 2) {
					dateBtnFun(v, 2);
					aq.id(v).background(R.drawable.btn_right);
				}
			}
		});

		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(f0);
		fragmentsList.add(f1);

		// A view keeps a single click listener, so these replace the two set just above; a tap now
		// only moves the pager, and the styling comes from onPageSelected.
		t_btn_1.setOnClickListener(new MyOnClickListener(0));
		t_btn_2.setOnClickListener(new MyOnClickListener(1));

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Maps button number to page index, e.g. num 2 sets t_btn_type to 2, resets both buttons,
	 * colours v black and smooth-scrolls to page 1.
	 */
	private void dateBtnFun(View v, int num) {
		t_btn_type = num;
		set_t_btns();
		aq.id(v).textColorId(R.color.black);

		mPager.setCurrentItem(num - 1, true);
	}

	// 重置顶部按钮样式
	private void set_t_btns() {
		aq.id(t_btn_1).textColorId(R.color.black);
		aq.id(t_btn_2).textColorId(R.color.black);
		aq.id(t_btn_1).backgroundColorId(R.color.gray_tab);
		aq.id(t_btn_2).backgroundColorId(R.color.gray_tab);
	}

	public void setList() {

	}

	/**
	 * ViewPager事件
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Swipes and taps both end here, so this is where t_btn_type and currIndex stay matched to
		 * the page; any exception from the styling calls is printed and ignored.
		 */
		@Override
		public void onPageSelected(int position) {
			try {
				switch (position) {
				case 0:
					currIndex = position;
					t_btn_type = 1;
					set_t_btns();
					aq.id(t_btn_1).background(R.drawable.food_fav_tab);
					aq.id(t_btn_1).textColorId(R.color.orange);
					break;

				case 1:
					currIndex = position;
					t_btn_type = 2;
					set_t_btns();
					aq.id(t_btn_2).background(R.drawable.food_fav_tab);
					aq.id(t_btn_2).textColorId(R.color.orange);
					// Only page 1 calls setList, which does nothing here and is left for
					// subclasses to fill the second list.
					setList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

}
