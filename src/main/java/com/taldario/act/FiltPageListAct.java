/*
 * A filtered, paged list screen built on PageListAct, with a bar of four drop-down panels. Three
 * panels set the int fields dic, hot and stype from fixed options. The fourth sets fcate from a
 * category grid that is fetched once and built row by row. Any selection goes through netErrorFun,
 * which closes the panels, highlights the chosen options, writes their labels onto the header
 * buttons, and reloads the list from page 1. The black_back view is a backdrop: it is shown while
 * a panel is open, and tapping it or pressing back hides every panel.
 */
package com.taldario.act;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.R;

import framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FiltPageListAct extends PageListAct {
	/**
	 * Static, so it is shared by every instance of this screen. It is cleared and refilled each
	 * time the category grid is built. Entries appear in display order: a {"txt"} map for each
	 * section title, followed by that section's category maps.
	 */
	public static ArrayList<HashMap<String, Object>> fklist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Stays null until the category response arrives. intiFilt only requests categories while it
	 * is null.
	 */
	private LinearLayout gridview;
	int isFcate;
	protected String q = "";
	protected int dic = 0;
	protected int hot = 0;
	protected int stype = 0;
	public int fcate = 0;

	/**
	 * Once the text has changed, this closes all four drop-down panels and the backdrop.
	 */
	protected TextWatcher mTextWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence arg0, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable arg0) {
			aq.id(R.id.ll_btn_1_d).gone();
			aq.id(R.id.ll_btn_2_d).gone();
			aq.id(R.id.ll_btn_3_d).gone();
			aq.id(R.id.ll_btn_4_d).gone();
			aq.id(R.id.black_back).gone();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set while the base onCreate
		// runs.
		noDataMsg = "暂无美食哦，请修改筛选条件再看看吧！^~^";
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the launching Intent carries no "isFcate" extra.
		isFcate = this.getIntent().getIntExtra("isFcate", 0);

	}

	@Override
	public void netErrorFun() {

		aq.id(R.id.ll_btn_1_d).gone();
		aq.id(R.id.ll_btn_2_d).gone();
		aq.id(R.id.ll_btn_3_d).gone();
		aq.id(R.id.ll_btn_4_d).gone();
		aq.id(R.id.black_back).gone();

		String preName = "";
		aq.id(R.id.t_txt_1_1).textColorId(R.color.black);
		aq.id(R.id.t_txt_1_2).textColorId(R.color.black);
		aq.id(R.id.t_txt_1_3).textColorId(R.color.black);
		aq.id(R.id.t_txt_1_1g).invisible();
		aq.id(R.id.t_txt_1_2g).invisible();
		aq.id(R.id.t_txt_1_3g).invisible();
		// dic picks one of three options. For example, dic = 1 makes t_txt_1_2 orange, shows
		// t_txt_1_2g, and puts t_txt_1_2's text on t_btn_1.
		switch (dic) {
		case 0:
			preName = aq.id(R.id.t_txt_1_1).getText().toString();
			aq.id(R.id.t_txt_1_1).textColorId(R.color.orange);
			aq.id(R.id.t_txt_1_1g).visible();
			break;
		case 1:
			preName = aq.id(R.id.t_txt_1_2).getText().toString();
			aq.id(R.id.t_txt_1_2).textColorId(R.color.orange);
			aq.id(R.id.t_txt_1_2g).visible();
			break;
		case 2:
			preName = aq.id(R.id.t_txt_1_3).getText().toString();
			aq.id(R.id.t_txt_1_3).textColorId(R.color.orange);
			aq.id(R.id.t_txt_1_3g).visible();
			break;
		}
		aq.id(R.id.t_btn_1).text(preName);

		aq.id(R.id.t_txt_2_1).textColorId(R.color.black);
		aq.id(R.id.t_txt_2_2).textColorId(R.color.black);
		aq.id(R.id.t_txt_2_3).textColorId(R.color.black);
		aq.id(R.id.t_txt_2_4).textColorId(R.color.black);
		aq.id(R.id.t_txt_2_5).textColorId(R.color.black);
		aq.id(R.id.t_txt_2_1g).invisible();
		aq.id(R.id.t_txt_2_2g).invisible();
		aq.id(R.id.t_txt_2_3g).invisible();
		aq.id(R.id.t_txt_2_4g).invisible();
		aq.id(R.id.t_txt_2_5g).invisible();
		// hot selects one of five options (0 to 4) in the same way.
		switch (hot) {
		case 0:
			preName = aq.id(R.id.t_txt_2_1).getText().toString();
			aq.id(R.id.t_txt_2_1).textColorId(R.color.orange);
			aq.id(R.id.t_txt_2_1g).visible();
			break;
		case 1:
			preName = aq.id(R.id.t_txt_2_2).getText().toString();
			aq.id(R.id.t_txt_2_2).textColorId(R.color.orange);
			aq.id(R.id.t_txt_2_2g).visible();
			break;
		case 2:
			preName = aq.id(R.id.t_txt_2_3).getText().toString();
			aq.id(R.id.t_txt_2_3).textColorId(R.color.orange);
			aq.id(R.id.t_txt_2_3g).visible();
			break;
		case 3:
			preName = aq.id(R.id.t_txt_2_4).getText().toString();
			aq.id(R.id.t_txt_2_4).textColorId(R.color.orange);
			aq.id(R.id.t_txt_2_4g).visible();
			break;
		case 4:
			preName = aq.id(R.id.t_txt_2_5).getText().toString();
			aq.id(R.id.t_txt_2_5).textColorId(R.color.orange);
			aq.id(R.id.t_txt_2_5g).visible();
			break;
		}
		aq.id(R.id.t_btn_2).text(preName);

		aq.id(R.id.t_txt_3_1).textColorId(R.color.black);
		aq.id(R.id.t_txt_3_2).textColorId(R.color.black);
		aq.id(R.id.t_txt_3_3).textColorId(R.color.black);
		aq.id(R.id.t_txt_3_1g).invisible();
		aq.id(R.id.t_txt_3_2g).invisible();
		aq.id(R.id.t_txt_3_3g).invisible();
		// stype selects one of three options (0 to 2).
		switch (stype) {
		case 0:
			preName = aq.id(R.id.t_txt_3_1).getText().toString();
			aq.id(R.id.t_txt_3_1).textColorId(R.color.orange);
			aq.id(R.id.t_txt_3_1g).visible();
			break;
		case 1:
			preName = aq.id(R.id.t_txt_3_2).getText().toString();
			aq.id(R.id.t_txt_3_2).textColorId(R.color.orange);
			aq.id(R.id.t_txt_3_2g).visible();
			break;
		case 2:
			preName = aq.id(R.id.t_txt_3_3).getText().toString();
			aq.id(R.id.t_txt_3_3).textColorId(R.color.orange);
			aq.id(R.id.t_txt_3_3g).visible();
			break;
		}
		aq.id(R.id.t_btn_3).text(preName);
		if (findViewById(R.id.tip_nodata) != null) {
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}

		// reload the list from the first page with the new filters
		list.clear();
		// Set back to the first page so that getJson fetches page 1 into the emptied list.
		topage = 1;
		getJson();
	}

	@Override
	protected void onGetJson(String url, JsonResult4 j, AjaxStatus status) {
		// Runs before the base handling on every list response. The category fetch inside only
		// fires while gridview is still null, but the option click listeners are registered again
		// on each call.
		intiFilt();
		super.onGetJson(url, j, status);
	}

	/**
	 * Records hashMap in fklist and fills slot i (1 to 3) of a three-slot row view with its
	 * cate_name. Any other i leaves ll null, so no listener is attached. A tap on the slot selects
	 * that category's id as fcate, shows its name on t_btn_4, recolours the grid text, and reloads
	 * through netErrorFun.
	 */
	private void doadd(final HashMap<String, Object> hashMap, View v, int i) {
		fklist.add(hashMap);
		View ll = null;
		switch (i) {
		case 1:
			ll = v.findViewById(R.id.ll1);
			aq.id(v.findViewById(R.id.txt1))
					.text(DdUtil.getStr(hashMap.get("cate_name")));
			break;

		case 2:
			ll = v.findViewById(R.id.ll2);
			aq.id(v.findViewById(R.id.txt2))
					.text(DdUtil.getStr(hashMap.get("cate_name")));
			break;
		case 3:
			ll = v.findViewById(R.id.ll3);
			aq.id(v.findViewById(R.id.txt3))
					.text(DdUtil.getStr(hashMap.get("cate_name")));
			break;

		}
		if (ll != null) {
			ll.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					fcate = DdUtil.getInt(hashMap.get("id"));
					aq.id(R.id.t_btn_4).text(
							DdUtil.getStr(hashMap.get("cate_name")));
					for (int i = 0; i < gridview.getChildCount(); i++) {
						aq.id(gridview.getChildAt(i).findViewById(R.id.txt))
								.textColorId(R.color.black);
					}
					// Here v is the tapped slot, not the row passed to doadd, so only the tapped
					// slot is looked up for the orange highlight.
					aq.id(v.findViewById(R.id.txt))
							.textColorId(R.color.orange);
					netErrorFun();
				}
			});
		}
	}

	/**
	 * Background colours for section title rows, applied in rotation by section index. For
	 * example, the fifth section (cnt 4) gets index 0 and the sixth gets index 1.
	 */
	final int[] ranColor = new int[] { 0xffffede4, 0xffd9e8ff, 0xffe1ffd9,
			0xffffe8e8 };

	/**
	 * Binds the filter bar. On the first call it also requests the food categories and builds the
	 * grid: an "all" row first, then for each section a coloured title row followed by rows of up
	 * to three categories, and finally a blank white title row.
	 */
	protected void intiFilt() {

		if (gridview == null) {
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodCates)
					+ "?isnew=1", new OnCallBack() {

				public void onGetFinish(String url, JsonResult4 j,
						AjaxStatus status) {
					// Looked up only inside the callback, so gridview stays null until the
					// response arrives.
					if (gridview == null)
						gridview = (LinearLayout) findViewById(R.id.gridview);
					ArrayList<HashMap<String, Object>> rlist = DdUtil
							.getResultList(j);
					fklist.clear();
					gridview.removeAllViews();
					int cnt = 0;
					View v0 = aq.inflate(null, R.layout.fkindlist_item, null);
					// A synthetic entry with id 0, which lets fcate be reset to 0 from the grid's
					// first row.
					HashMap<String, Object> map_00 = new HashMap<String, Object>();
					map_00.put("id", 0);
					map_00.put("cate_name", "全部分类");
					doadd(map_00, v0, 1);
					v0.findViewById(R.id.ll2).setVisibility(View.GONE);
					v0.findViewById(R.id.ll3).setVisibility(View.GONE);
					gridview.addView(v0);

					for (HashMap<String, Object> map : rlist) {
						String txt = DdUtil.getStr(map.get("txt"));
						View v = aq.inflate(null, R.layout.fkindlist_tit, null);
						aq.id(v.findViewById(R.id.txt)).text(txt);
						v.findViewById(R.id.ll_txt).setBackgroundColor(
								ranColor[cnt % ranColor.length]);
						gridview.addView(v);
						HashMap<String, Object> map_t = new HashMap<String, Object>();
						map_t.put("txt", txt);
						fklist.add(map_t);

						// three categories per row
						ArrayList<HashMap<String, Object>> list = DdUtil
								.getList(map.get("list"));
						// Steps three at a time. For 7 categories, i takes the values 0, 3 and 6,
						// giving rows [0,1,2], [3,4,5] and [6]. The last row hides ll2 and ll3
						// because 7 and 8 are not below 7.
						for (int i = 0; i < list.size(); i += 3) {
							v = aq.inflate(null, R.layout.fkindlist_item, null);
							if (i < list.size()) {
								doadd(list.get(i), v, 1);
							}
							if (i + 1 < list.size()) {
								doadd(list.get(i + 1), v, 2);
							} else {
								v.findViewById(R.id.ll2).setVisibility(
										View.GONE);
							}
							if (i + 2 < list.size()) {
								doadd(list.get(i + 2), v, 3);
							} else {
								v.findViewById(R.id.ll3).setVisibility(
										View.GONE);
							}
							gridview.addView(v);
						}

						cnt++;
					}
					View view = aq.inflate(null, R.layout.fkindlist_tit, null);
					aq.id(view.findViewById(R.id.txt)).text("");
					view.findViewById(R.id.ll_txt).setBackgroundColor(
							0xffffffff);
					gridview.addView(view);
				}

				public void onGet(int percent) {

				}

				public void onGetBinError(String msg) {
				}
			});
		}

		// An empty listener, so taps on this area do nothing.
		aq.id(R.id.ll_tab_out_detail).clicked(new OnClickListener() {

			public void onClick(View v) {

			}
		});

		aq.id(R.id.t_txt_1_1).clicked(new OnClickListener() {

			public void onClick(View v) {
				dic = 0;
				netErrorFun();
			}
		});

		aq.id(R.id.t_txt_1_2).clicked(new OnClickListener() {

			public void onClick(View v) {
				dic = 1;
				netErrorFun();
			}
		});

		aq.id(R.id.t_txt_1_3).clicked(new OnClickListener() {

			public void onClick(View v) {
				dic = 2;
				netErrorFun();
			}
		});

		aq.id(R.id.t_txt_2_1).clicked(new OnClickListener() {

			public void onClick(View v) {
				hot = 0;
				netErrorFun();
			}
		});

		aq.id(R.id.t_txt_2_2).clicked(new OnClickListener() {

			public void onClick(View v) {
				hot = 1;
				netErrorFun();
			}
		});

		aq.id(R.id.t_txt_2_3).clicked(new OnClickListener() {

			public void onClick(View v) {
				hot = 2;
				netErrorFun();
			}
		});

		aq.id(R.id.t_txt_2_4).clicked(new OnClickListener() {

			public void onClick(View v) {
				hot = 3;
				netErrorFun();
			}
		});

		aq.id(R.id.t_txt_2_5).clicked(new OnClickListener() {

			public void onClick(View v) {
				hot = 4;
				netErrorFun();
			}
		});

		aq.id(R.id.t_txt_3_1).clicked(new OnClickListener() {

			public void onClick(View v) {
				stype = 0;
				netErrorFun();
			}
		});

		aq.id(R.id.t_txt_3_2).clicked(new OnClickListener() {

			public void onClick(View v) {
				stype = 1;
				netErrorFun();
			}
		});

		aq.id(R.id.t_txt_3_3).clicked(new OnClickListener() {

			public void onClick(View v) {
				stype = 2;
				netErrorFun();
			}
		});

		// Header buttons 1 to 3 first close every panel through restBtn, then open their own
		// panel.
		aq.id(R.id.ll_btn_1).clicked(new OnClickListener() {

			public void onClick(View v) {
				restBtn();
				aq.id(R.id.ll_btn_1_d).visible();
			}
		});

		aq.id(R.id.ll_btn_2).clicked(new OnClickListener() {

			public void onClick(View v) {
				restBtn();
				aq.id(R.id.ll_btn_2_d).visible();
			}
		});

		aq.id(R.id.ll_btn_3).clicked(new OnClickListener() {

			public void onClick(View v) {
				restBtn();
				aq.id(R.id.ll_btn_3_d).visible();
			}
		});

		aq.id(R.id.ll_btn_4).clicked(new OnClickListener() {

			public void onClick(View v) {
				restBtn();

				if(aq.id(R.id.ll_btn_4_d).isVisible()){
					aq.id(R.id.ll_btn_4_d).gone();
					aq.id(R.id.black_back).gone();
				}else{
					aq.id(R.id.ll_btn_4_d).visible();
				}
			}
		});
	}
	
	/**
	 * Prepares to open one panel. It hides all four panels plus the no-data and network-error
	 * tips, shows the backdrop, and makes a backdrop tap close everything. When fcate is 0, it
	 * also highlights the grid's first child, which is the "all" row built first.
	 */
	public void restBtn(){
		
		aq.id(R.id.ll_btn_1_d).gone();
		aq.id(R.id.ll_btn_2_d).gone();
		aq.id(R.id.ll_btn_3_d).gone();
		aq.id(R.id.ll_btn_4_d).gone();
		aq.id(R.id.black_back).visible();
		aq.id(R.id.tip_nodata).gone();
		aq.id(R.id.error_net).gone();
		aq.id(R.id.black_back).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aq.id(R.id.ll_btn_1_d).gone();
				aq.id(R.id.ll_btn_2_d).gone();
				aq.id(R.id.ll_btn_3_d).gone();
				aq.id(R.id.ll_btn_4_d).gone();
				aq.id(R.id.black_back).gone();
			}
		});
		
		if(fcate==0&&gridview!=null&&gridview.getChildCount()>0)aq.id(gridview.getChildAt(0).findViewById(R.id.txt))
		.textColorId(R.color.orange);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back closes an open panel when the backdrop is showing. In that case super.onKeyDown is
		// not called, so the base class's back handling is skipped for this press.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&&aq.id(R.id.black_back).isVisible()) {
			aq.id(R.id.ll_btn_1_d).gone();
			aq.id(R.id.ll_btn_2_d).gone();
			aq.id(R.id.ll_btn_3_d).gone();
			aq.id(R.id.ll_btn_4_d).gone();
			aq.id(R.id.black_back).gone();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
