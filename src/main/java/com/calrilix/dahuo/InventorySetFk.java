/*
 * Sets stock counts per model (kind) of item fid. netErrorFun, run on every resume, fetches the
 * kind list and builds one clickable row per kind, plus a set-all control. Picking a value calls
 * setFNum, which sends it to the server and then calls netErrorFun through dealStatus's callback
 * to rebuild the rows. A stock value is a listed or typed number, -1 for unlimited, or 0 for sold
 * out. An empty kind name means the value applies to every kind.
 */
package com.calrilix.dahuo;

import android.net.Uri;
import android.os.Bundle;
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

@ContentView(R.layout.inventory_set_fk)
public class InventorySetFk extends BaseActivity {

	int fid;
	String fname, pic;
	private LinearLayout ll_main;
	/**
	 * Index 0 opens a custom number input; the last two entries map to 0 (sold out) and -1
	 * (unlimited); the rest are numerals parsed by DdUtil.getInt.
	 */
	final String[] strs_num = new String[] { "自定义", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17",
			"18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28",
			"29", "30", "已售完", "不限" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "请设置型号的库存");

		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		// A missing "fid" gives 0, and netErrorFun then fetches nothing.
		fid = getIntent().getIntExtra("fid", 0);
		fname = DdUtil.getStr(getIntent().getStringExtra("fname"));
		pic = DdUtil.getStr(getIntent().getStringExtra("pic"));
		aq.id(R.id.fname).text(fname);
		aq.id(R.id.pic).image(pic);
	}

	@Override
	protected void onResume() {
		netErrorFun();
		super.onResume();
	}

	/**
	 * Choice dialog for one kind; empty custom input is ignored, and the second input callback
	 * does nothing.
	 */
	protected void fkclick(final String kind_name) {
		DdUtil.showChoiceDialogAndroid(mthis, strs_num, new IChoiceCallBack() {

			@Override
			public void OnCallBack(int which) {
				String str = strs_num[which];
				if ("自定义".equals(str)) {
					DdUtil.showInputDlg(mthis, "请输入份数", "",
							new ICallBackStr() {

								@Override
								public void OnCallBack(EditText ed) {
									if (DdUtil.getStr(ed.getText()).length() > 0) {
										setFNum(fid, DdUtil.getInt(ed.getText()),
												kind_name);
									}

								}
							}, new ICallBackStr() {

								@Override
								public void OnCallBack(EditText ed) {

								}
							});

				} else if ("不限".equals(str)) {// 不限
					setFNum(fid, -1, kind_name);
				} else if ("已售完".equals(str)) {// 已售完
					setFNum(fid, 0, kind_name);
				} else {
					setFNum(fid, DdUtil.getInt(str), kind_name);
				}

			}
		});

	}

	@Override
	public void netErrorFun() {
		// Only a positive fid triggers the list request.
		if (fid > 0) {
			DdUtil.getJson(mthis,
					DdUtil.getUrl(mthis, R.string.getInventorySetList) + "?cid="
							+ DdUtil.getCookId(mthis) + "&fid=" + fid, DdUtil.LoadingType.PAGELOADING,
					new OnCallBack() {

						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							// A value of 1 means a uniform setting is in force, so clicking a
							// single kind first warns that the uniform setting will lapse.
							final int isFkAll = DdUtil.getInt(imap.get("isFkAll"));
							aq.id(R.id.txt).text(DdUtil.getStr(imap.get("txt")));

							// Mirrors fkclick but passes an empty kind, which makes setFNum send
							// isFkAll=1.
							aq.id(R.id.rl_fkall).clicked(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DdUtil.showDialog(mthis, "库存统一设置后, 将涵盖到所有型号",
											new ICallBack() {

												@Override
												public void OnCallBack() {
													DdUtil.showChoiceDialogAndroid(mthis, strs_num,
															new IChoiceCallBack() {

																@Override
																public void OnCallBack(int which) {
																	String str = strs_num[which];
																	if ("自定义".equals(str)) {
																		DdUtil.showInputDlg(mthis, "请输入份数", "",
																				new ICallBackStr() {

																					@Override
																					public void OnCallBack(EditText ed) {
																						if (DdUtil.getStr(ed.getText())
																								.length() > 0) {
																							setFNum(fid, DdUtil.getInt(ed
																									.getText()), "");

																						}

																					}
																				}, new ICallBackStr() {

																					@Override
																					public void OnCallBack(EditText ed) {

																					}
																				});

																	} else if ("不限".equals(str)) {// 不限
																		setFNum(fid, -1, "");
																	} else if ("已售完".equals(str)) {// 已售完
																		setFNum(fid, 0, "");
																	} else {
																		setFNum(fid, DdUtil.getInt(str), "");
																	}
																}
															});

												}
											});
								}
							});

							// Old rows are cleared because this runs again after every save and on
							// each resume.
							ll_main.removeAllViews();
							for (HashMap<String, Object> map : rslist) {
								View v = aq
										.inflate(null, R.layout.inventory_set_fk_item, null);

								final String kind_name = DdUtil.getStr(map.get("kind_name"));
								aq.id(v.findViewById(R.id.kind_name)).text(kind_name);
								final String txt = DdUtil.getStr(map.get("txt"));
								aq.id(v.findViewById(R.id.txt)).text(txt);
								aq.id(v.findViewById(R.id.txt))
										.textColorId(R.color.gray_txt);

								v.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (isFkAll == 1) {
											DdUtil.showDialog(mthis,
													"按型号设置后, 将使统一设置的库存失效, 确定要继续单独设置吗?",
													new ICallBack() {

														@Override
														public void OnCallBack() {
															fkclick(kind_name);
														}
													});
										} else {
											fkclick(kind_name);
										}
									}
								});

								ll_main.addView(v);

							}
						}

						@Override
						public void onGetBinError(String errStr) {

						}

						@Override
						public void onGet(int percent) {

						}
					});
		}
	}

	/**
	 * Derives isFkAll from the kind: ("", 5) sends num=5&food_kind=&isFkAll=1, while a named kind
	 * is URI-encoded and sends isFkAll=0.
	 */
	private void setFNum(int fid, int num, String food_kind) {
		int isFkAll = 0;
		if (food_kind.length() == 0) {
			isFkAll = 1;
		}
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setFoodInventory) + "?cid="
				+ DdUtil.getCookId(mthis) + "&fid=" + fid + "&num=" + num + "&food_kind="
				+ Uri.encode(food_kind) + "&isFkAll=" + isFkAll, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				DdUtil.dealStatus(mthis, j, new ICallBack() {

					@Override
					public void OnCallBack() {
						netErrorFun();
					}
				});
			}

			@Override
			public void onGetBinError(String errStr) {

			}

			@Override
			public void onGet(int percent) {

			}
		});
	}

}
