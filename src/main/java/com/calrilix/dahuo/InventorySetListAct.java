/*
 * Shows the foods and their stock settings, lets the user filter them by name, and lets the user
 * change a food's stock count. netErrorFun downloads the full list into list_o, copies the entries
 * whose fname contains the search text into list, and passes list to setList, which rebuilds the
 * rows. The TextWatcher runs the same filter on every edit. Tapping a row that has a txt value
 * opens a count picker whose choice goes to setFNum; setFNum posts the count and, on a successful
 * status, reloads through netErrorFun. Rows without txt open InventorySetFk instead.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ICallBackStr;
import framework.util.IChoiceCallBack;

import java.util.ArrayList;
import java.util.HashMap;

// 库存设置
@ContentView(R.layout.inventoryset)
public class InventorySetListAct extends BaseActivity {
	/**
	 * list_o holds the unfiltered server result and is replaced on each reload; list is the
	 * filtered view, cleared and refilled in place, and is the only list handed to setList here.
	 */
	public ArrayList<HashMap<String, Object>> list_o = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	LinearLayout ll_foods;
	EditText txt_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ll_foods = (LinearLayout) findViewById(R.id.ll_foods);
		DdUtil.setTitle(mthis, "库存设置");
		aq.id(R.id.txt_nodata).text("暂无数据");
		txt_search = (EditText) findViewById(R.id.txt_search);
		txt_search.addTextChangedListener(watcher1);
	}

	private TextWatcher watcher1 = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence arg0, int start, int before,
				int count) {
		}

		// The filter is a case-sensitive substring match, so an empty search box keeps every entry
		// (indexOf("") is 0); typing "鱼" keeps only names containing that character.
		public void afterTextChanged(Editable edt) {
			list.clear();
			for (HashMap<String, Object> hashMap : list_o) {
				String fname = DdUtil.getStr(hashMap.get("fname"));
				if (fname.indexOf(edt.toString()) >= 0) {
					list.add(hashMap);
				}
			}
			setList(list);
		}
	};

	private void setList(final ArrayList<HashMap<String, Object>> list_) {
		// Clearing the container first lets repeated calls rebuild the rows without duplicating
		// them.
		ll_foods.removeAllViews();
		if (list_.size() > 0) {
			for (final HashMap<String, Object> map : list_) {
				View v = aq.inflate(null, R.layout.foodmakelist_item, null);
				aq.id(v.findViewById(R.id.fname)).text(DdUtil.getStr(map.get("fname")));
				aq.id(v.findViewById(R.id.pic)).image(
						DdUtil.getStr(map.get("pic")));
				v.setTag(DdUtil.getStr(map.get("food_addr_set")));
				aq.id(v.findViewById(R.id.img_fm)).gone();

				int num = DdUtil.getInt(map.get("num"));
				final String txt_str=DdUtil.getStr(map.get("txt"));
				// An empty txt is shown as a gray "多型号", and it also sends the tap to
				// InventorySetFk instead of the count picker (see the click handler).
				if (txt_str.length() == 0) {
					aq.id(v.findViewById(R.id.txt)).textColorId(R.color.gray_txt);
					aq.id(v.findViewById(R.id.txt)).text("多型号");
				} else {
					aq.id(v.findViewById(R.id.txt)).textColorId(R.color.orange);
					aq.id(v.findViewById(R.id.txt)).text(txt_str);
				}
				// fid is captured as final so the click listener and the nested dialog callbacks
				// can use it after this loop iteration ends.
				final int fid=DdUtil.getInt(map.get("id"));
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(txt_str.length()>0){
							// The picker maps its choice to a count: "自定义" asks for a number, "不限"
							// sends -1, "已售完" sends 0, and a numeric entry such as "12" is parsed
							// and sent as 12.
							DdUtil.showChoiceDialogAndroid(mthis, strs_num, new IChoiceCallBack() {
								@Override
								public void OnCallBack(int which) {
									String str=strs_num[which];
									if ("自定义".equals(str)) {
										DdUtil.showInputDlg(mthis, "请输入份数", "", new ICallBackStr() {
											
											@Override
											public void OnCallBack(EditText editText) {
												// Blank input is ignored and no request is sent.
												if(DdUtil.getStr(editText.getText()).length()>0){
													setFNum(fid, DdUtil.getInt(editText.getText()));
												}
											}
										},new ICallBackStr() {
											
											@Override
											public void OnCallBack(EditText edt) {}
										});
									}else if("不限".equals(str)){
										setFNum(fid, -1);
									}else if("已售完".equals(str)){
										setFNum(fid, 0);
									}else{
										setFNum(fid, DdUtil.getInt(str));
									}
								}
							});
						}else{
							Intent it=new Intent(mthis, InventorySetFk.class);
							it.putExtra("fid", fid);
							it.putExtra("pic", DdUtil.getStr(map.get("pic")));
							it.putExtra("fname", DdUtil.getStr(map.get("fname")));
							startActivity(it);
						}
					}
				});
				ll_foods.addView(v);
			}
			aq.id(R.id.rl_foods).visible();
			aq.id(R.id.tip_nodata).gone();
		} else {
			aq.id(R.id.rl_foods).gone();
			aq.id(R.id.tip_nodata).visible();
		}
	}

	/**
	 * This is the reload path, reached from onResume and after each successful setFNum, so
	 * returning from InventorySetFk or changing a count refreshes the list. The page-level txt
	 * from the info map shows in orange, or as a gray "未设置" when it is empty.
	 */
	@Override
	public void netErrorFun() {
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getInventorySetList) + "?cid="
				+ DdUtil.getCookId(mthis), DdUtil.LoadingType.PAGELOADING, new OnCallBack() {

			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				list_o = DdUtil.getResultList(j);
				String txt = DdUtil.getStr(DdUtil.getInfoMap(j).get("txt"));
				if (txt.length() > 0) {
					aq.id(R.id.txt).text(txt);
					aq.id(R.id.txt).textColorId(R.color.orange);
				} else {
					aq.id(R.id.txt).text("未设置");
					aq.id(R.id.txt).textColorId(R.color.gray_txt);
				}
				list.clear();
				for (HashMap<String, Object> hashMap : list_o) {
					String fname = DdUtil.getStr(hashMap.get("fname"));
					// The current search text is applied again here, so a reload keeps the user's
					// filter instead of showing every food.
					if (fname.indexOf(DdUtil.getStr(txt_search.getText())) >= 0) {
						list.add(hashMap);
					}
				}
				setList(list);
			}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGet(int perent) {

			}
		});
		super.netErrorFun();
	}

	@Override
	protected void onResume() {
		// The load is triggered on every resume, including the first display after onCreate, so no
		// separate initial load is needed.
		netErrorFun();
		super.onResume();
	}
	
	/**
	 * The picker's which index maps straight into this array: 0 is the custom entry, 1 to 30 are
	 * fixed counts, then the sold-out entry and the unlimited entry.
	 */
	final String [] strs_num=new String[]{"自定义","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15",
			"16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","已售完","不限"};
	// 设置菜的份数
	private void setFNum(int fid,int num){
		// cid, fid and num go as query parameters; num can be -1 for unlimited or 0 for sold out.
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setFoodInventory) + "?cid="
				+ DdUtil.getCookId(mthis)+"&fid="+fid+"&num="+num, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
			
			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				// The reload runs only through dealStatus's callback, so the list is refreshed
				// after the server reports success.
				DdUtil.dealStatus(mthis, j, new ICallBack() {
					
					@Override
					public void OnCallBack() {
						netErrorFun();
					}
				});
			}
			
			@Override
			public void onGetBinError(String msg) {
				
			}
			
			@Override
			public void onGet(int perent) {
				
			}
		});
	}
}
