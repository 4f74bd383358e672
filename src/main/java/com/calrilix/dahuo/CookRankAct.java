/*
 * Shows a cook's two food rankings, sold counts and likes, on a two-page ViewPager switched by two
 * header buttons. onCreate builds both CookRankFragment pages, wires the buttons, then requests
 * the rankings once. The reply's rows get a reformatted num field and are appended to list1 and
 * list2, which the fragments' adapters read directly. setList refreshes only the page at
 * currIndex, which the page-change listener keeps in step, and toggles the no-data tip, shared by
 * both pages, to match.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseFragmentActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.MyFragmentPagerAdapter;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class CookRankAct extends BaseFragmentActivity {

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Tab页面列表
	/**
	 * Page index 0 or 1; setList uses it to pick which page to refresh.
	 */
	public int currIndex;// 当前页卡编号
	private float position_one;
	private float position_two;
	View t_btn_1, t_btn_2;
	/**
	 * Which header button is selected, 1 or 2; the click handlers skip a click on the already
	 * selected one.
	 */
	int t_btn_type = 1;
	
	/**
	 * Appended to by the ranking reply and never cleared, so they hold every row received.
	 */
	public ArrayList list1 = new ArrayList(), list2 = new ArrayList();
	
	private CookRankFragment pageFragment0, pageFragment1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cookrank);
		super.onCreate(savedInstanceState);
		
		mPager = (ViewPager) findViewById(R.id.vPager);
		
		t_btn_1 = findViewById(R.id.t_btn_1);
		t_btn_2 = findViewById(R.id.t_btn_2);
		
		aq.id(R.id.txt_nodata).text("暂无美食记录");
		// Builds the pages before the listeners below are set, so the handlers at 48 and 59
		// replace the MyOnClickListener instances that initFragment put on the same buttons.
		initFragment();
		
		t_btn_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (t_btn_type != 1) {
					// Button 1 selects page 0 and button 2 selects page 1, via num - 1 in
					// dateBtnFun.
					dateBtnFun(v, 1);
					// Runs after dateBtnFun, which reset both backgrounds, so the selected button
					// ends with the highlighted one.
					aq.id(v).background(R.drawable.btn);
				}
			}
		});
		
		t_btn_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (t_btn_type != 2) {
					dateBtnFun(v, 2);
					aq.id(v).background(R.drawable.btn_right);
				}
			}
		});
		
		// Runs after initFragment, so pageFragment0 and pageFragment1 exist when the reply calls
		// setList.
		intiList();
	}
	
	public void intiList() {
		HashMap<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("cid", DdUtil.getCookId(mthis));
		pmap.put("cpass", DdUtil.getCookPass(mthis));
		DdUtil.getJson(mthis,
				DdUtil.getUrl(mthis, R.string.getCookFoodRanking),
				pmap,
				DdUtil.LoadingType.PAGELOADING, new OnCallBack() {

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						mthis.findViewById(R.id.loading_net).setVisibility(View.GONE);//加载loading

						DdUtil.getInfoMap(j);
						ArrayList<HashMap<String,Object> > rslist1 = DdUtil.getResultList(j) ;
						for(HashMap<String,Object> hashMap:rslist1){
							// Rewrites num in place, for example 12 becomes "已售12份"; the adapter
							// binds num to txt2.
							hashMap.put("num",  "已售" + hashMap.get("num") + "份");
							list1.add(hashMap);
						}
						ArrayList<HashMap<String,Object> > rslist2 = DdUtil.getResultList2(j) ;
						for(HashMap<String,Object> hashMap:rslist2){
							// For example 5 becomes "5人喜欢".
							hashMap.put("num", hashMap.get("num") + "人喜欢");
							list2.add(hashMap);
						}
						// Refreshes only the visible page; the other page shows its rows when it
						// is selected and setList runs again.
						setList();
					}

					@Override
					public void onGetBinError(String msg) {
						mthis.findViewById(R.id.loading_net).setVisibility(View.GONE);//加载loading
						
						mthis.findViewById(R.id.error_net).setVisibility(View.VISIBLE);//无网络
					}

					@Override
					public void onGet(int percent) {
						
					}
			});
	}
	
	public void setList() {
		// adapter1 is built in the fragment's onCreateView, so it is null until that page's view
		// exists; the refresh is skipped until then.
		if (currIndex == 0 && pageFragment0.adapter1 != null) {
			if (list1.size() > 0) {
				pageFragment0.listView1.setVisibility(View.VISIBLE);
				// tip_nodata is one view for both pages, so each page sets it on selection.
				mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).gone();
			}else {
				pageFragment0.listView1.setVisibility(View.GONE);
				mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).visible();
			}
			pageFragment0.adapter1.notifyDataSetChanged();
		}
		if (currIndex == 1 && pageFragment1.adapter2 != null) {
			if (list2.size() > 0) {
				pageFragment1.listView2.setVisibility(View.VISIBLE);
				mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).gone();
			}else {
				pageFragment1.listView2.setVisibility(View.GONE);
				mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).visible();
			}
			pageFragment1.adapter2.notifyDataSetChanged();
		}
	}

	private void set_t_btns() {//部分按钮
		aq.id(t_btn_1).textColorId(R.color.orange);
		aq.id(t_btn_2).textColorId(R.color.orange);
		
		aq.id(t_btn_1).background(R.drawable.btn_white_small);
		aq.id(t_btn_2).background(R.drawable.btn_white_right);
	}

	/**
	 * Clears both buttons to the unselected style, then whitens the clicked one's text and scrolls
	 * the pager; swiping pages does not call this, so t_btn_type and button styles change only on
	 * clicks.
	 */
	private void dateBtnFun(View v, int num) {//时间
		t_btn_type = num;
		set_t_btns();
		
		aq.id(v).textColorId(R.color.white);
		mPager.setCurrentItem(num - 1, true);
	}
	
	/**
	 * 初始化页卡
	 */
	private void initFragment() {

		fragmentsList = new ArrayList<Fragment>();

		// 将要分页显示的View装入数组中
		pageFragment0 = CookRankFragment.newInstance((CookRankAct) mthis,
				0);

		pageFragment1 = CookRankFragment.newInstance((CookRankAct) mthis,
				1);

		fragmentsList.add(pageFragment0);// 将要分页显示的View装入数组中
		fragmentsList.add(pageFragment1);

		// 为选项卡绑定监听器
		t_btn_1.setOnClickListener(new MyOnClickListener(0));
		t_btn_2.setOnClickListener(new MyOnClickListener(1));

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
	
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currIndex in step with the pager so setList refreshes the page now shown.
			currIndex = position;
			setList();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

}
