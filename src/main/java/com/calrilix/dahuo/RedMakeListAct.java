/*
 * Shows the current cook's red packets as a paged list with two tabs, chosen by the "type" intent
 * extra: 1 for product red packets, 2 for packets sent to named customers. onCreate reads type and
 * builds url before calling the superclass onCreate, then picks a row layout for that type.
 * OnGetJson appends each page of results to the shared list that ListAdapter renders. Row buttons
 * call hideRedByCook and, on success, call the inherited netErrorFun. The static isRf flag lets
 * other screens ask for one netErrorFun call on the next onResume.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;
import framework.util.MyQuery;
import framework.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedMakeListAct extends PageListAct {
	/**
	 * Static, so any screen can set it; onResume clears it before calling netErrorFun, so each
	 * time it is set gives exactly one call.
	 */
	public static boolean isRf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before aq is built and the list view is looked up, or
		// findViewById would find nothing.
		this.setContentView(R.layout.red_make_list);
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		// The title's right action offers two choices: index 0 opens RedMakeAct and index 1 opens
		// RedMakeAct_p; any other index does nothing.
		DdUtil.setTitle(mthis, "红包列表", "红包制作", new ICallBack() {

			@Override
			public void OnCallBack() {
				String strs[] = new String[] { "制作商品红包", "给指定的客人送红包" };
				DdUtil.showChoiceDialog(mthis, strs, new IChoiceCallBack() {
					@Override
					public void OnCallBack(int which) {

						switch (which) {
						case 0:
							DdUtil.toIntent(mthis, RedMakeAct.class);
							break;
						case 1:
							DdUtil.toIntent(mthis, RedMakeAct_p.class);
							break;
						}
					}
				});
			}
		});

		// type is read when the button is clicked, so it already holds the value set further down;
		// 1 opens RedMakeAct and any other value opens RedMakeAct_p.
		aq.id(R.id.btn_ok2).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					DdUtil.toIntent(mthis, RedMakeAct.class);
				} else {
					DdUtil.toIntent(mthis, RedMakeAct_p.class);
				}
			}
		});

		// Defaults to 1 when the extra is missing; any value other than 1 takes the type 2 layout
		// path below.
		type = getIntent().getIntExtra("type", 1);
		// The url is built before super.onCreate runs, so it already carries the type.
		setUrl();

		super.onCreate(savedInstanceState);

		// Type 1 rows use red_make_item1 and bind range and money_info. Other types use
		// red_make_item2, which binds range_use into R.id.range and red_num into R.id.use_info,
		// and they also show the no-data image and hint text.
		if (type == 1) {
			adapter = new ListAdapter(mthis, list, R.layout.red_make_item1,
					new String[] { "tit", "des", "money_sum_ori", "range",
							"moreinfo", "money_info" },
					new int[] { R.id.tit, R.id.des, R.id.money_sum_ori,
							R.id.range, R.id.moreinfo, R.id.money_info });
		} else {
			adapter = new ListAdapter(mthis, list, R.layout.red_make_item2,
					new String[] { "tit", "des", "money_sum_ori", "range_use",
							"red_num", "moreinfo" },
					new int[] { R.id.tit, R.id.des, R.id.money_sum_ori,
							R.id.range, R.id.use_info, R.id.moreinfo });
			aq.id(R.id.image_nodata2).visible();
			aq.id(R.id.txt_nodata_0).text(
					"只需输入客人的下单手机号并输入红包\n个数和金额, 客人就会在“买家-红包”\n里收到, 下单您的商品时能抵用");
		}

		listView.setAdapter(adapter);
		listView.setDivider(null);

		// Only types 1 and 2 highlight a tab; any other value leaves both tabs plain.
		switch (type) {
		case 1:
			aq.id(R.id.t_btn_1).textColorId(R.color.orange);
			aq.id(R.id.t_btn_1).background(R.drawable.white_tab);
			break;
		case 2:
			aq.id(R.id.t_btn_2).textColorId(R.color.orange);
			aq.id(R.id.t_btn_2).background(R.drawable.white_tab);
			break;
		}

		// A tab switch restarts this activity with the new type and finishes the current one; the
		// transition animation is turned off so the swap looks instant.
		aq.id(R.id.ll_btn_1).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, RedMakeListAct.class);
				it.putExtra("type", 1);
				mthis.startActivity(it);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		aq.id(R.id.ll_btn_2).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, RedMakeListAct.class);
				it.putExtra("type", 2);
				mthis.startActivity(it);
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * For example, cook id 7 and type 2 give the getRedListOfCook address plus "?cid=7&type=2";
	 * burl gets the same string.
	 */
	private void setUrl() {
		url = DdUtil.getUrl(mthis, R.string.getRedListOfCook) + "?cid="
				+ DdUtil.getCookId(mthis) + "&type=" + type;
		burl = url;
	}

	@Override
	protected void onResume() {
		if (isRf) {
			isRf = false;
			netErrorFun();
		}

		super.onResume();
	}

	/**
	 * SimpleAdapter binds the listed keys into the row views; getView then fixes visibility,
	 * colours and click handlers for each row.
	 */
	public class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Loads the coupons for one red packet, l_id. isall 1 labels the count "已领取" and 0 labels
		 * it "已使用", and both counts are alist.size(). A non-empty result opens a dialog with one
		 * row per entry; an empty result only shows the "暂无数据" tip.
		 */
		private void showList(final String l_id, final int isall) {
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis,
					R.string.getCouponListByid)
					+ "?l_id=" + l_id + "&isall=" + isall,
					LoadingType.SYSTEMLOADING, new OnCallBack() {
						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {
							final ArrayList<HashMap<String, Object>> alist = DdUtil
									.getResultList(j);
							if (alist.size() > 0) {
								final Dialog dlg = new Dialog(mthis,
										R.style.DataSheet);
								// 引入窗口配置文件
								final View layout = aq.inflate(null,
										R.layout.dlg_red_list, null);
								LinearLayout ll_list = (LinearLayout) layout
										.findViewById(R.id.ll_list);

								if (isall == 1) {
									aq.id(layout.findViewById(R.id.txt_num))
											.text("已领取: " + alist.size() + "人");
								} else {
									aq.id(layout.findViewById(R.id.txt_num))
											.text("已使用: " + alist.size() + "人");
								}

								// Numbering starts at 1, so three entries show "1. ", "2. " and
								// "3. " before the names.
								int i = 1;

								for (HashMap<String, Object> map : alist) {
									View vv = mthis.aq.inflate(null,
											R.layout.redlist_item, null);
									mthis.aq.id(vv.findViewById(R.id.uname))
											.text(i
													+ ". "
													+ DdUtil.getStr(map
															.get("uname")));
									mthis.aq.id(vv.findViewById(R.id.money))
											.text(DdUtil.getStr(map
													.get("money")));
									mthis.aq.id(vv.findViewById(R.id.ctime))
											.text(DdUtil.getStr(map
													.get("ctime")));
									mthis.aq.id(vv.findViewById(R.id.pic))
											.imageRound(
													DdUtil.getStr(map
															.get("pic")));

									ll_list.addView(vv);
									i++;
								}

								// The dialog closes from the close icon, from a tap on the list,
								// or from a tap outside.
								layout.findViewById(R.id.img_c)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														dlg.dismiss();
													}
												});

								ll_list.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								});

								// The width wraps the content but is at least 300; the height is
								// 500 scaled by MainAct.density, so a density of 2 gives 1000
								// pixels.
								layout.setMinimumWidth(300);

								Window w = dlg.getWindow();
								WindowManager.LayoutParams lp = w
										.getAttributes();
								lp.gravity = Gravity.CENTER;
								dlg.onWindowAttributesChanged(lp);
								dlg.setCanceledOnTouchOutside(true);
								dlg.setContentView(layout);
								dlg.getWindow().clearFlags(
										WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
								dlg.getWindow().setLayout(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										(int) (MainAct.density * 500));

								dlg.show();

							} else {
								DdUtil.showTip(mthis, "暂无数据");
							}
						}

						// Errors and progress are ignored here, so a failed request shows nothing
						// to the user.
						@Override
						public void onGetBinError(String msg) {
						}

						@Override
						public void onGet(int percent) {
						}
					});
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// super.getView binds the mapped keys first; everything below overrides that per row.
			// Because rows are recycled, each visibility and colour below is set in both branches.
			View view = super.getView(position, convertView, parent);

			HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

			final String id = DdUtil.getStr(map.get("id"));
			final String des = DdUtil.getStr(map.get("des"));
			final String canShare = DdUtil.getStr(map.get("canShare"));
			final String use_info = DdUtil.getStr(map.get("use_info"));
			final int isStop = DdUtil.getInt(map.get("isStop"));

			// Only layouts that contain use_info1 get the two links. use_info is split on three
			// spaces, and the code expects at least two parts: "A   B" gives A for the first link
			// and B for the second.
			if (view.findViewById(R.id.use_info1) != null) {
				String[] use_info_arr = use_info.split("   ");
				TextView use_info1 = (TextView) view
						.findViewById(R.id.use_info1);
				TextView use_info2 = (TextView) view
						.findViewById(R.id.use_info2);

				use_info1.setText(Html.fromHtml("<u>" + use_info_arr[0] + "</u>"));
				use_info2.setText(Html.fromHtml("<u>" + use_info_arr[1] + "</u>"));

				// The first link lists received coupons (isall 1) and the second lists used ones
				// (isall 0).
				use_info1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showList(id, 1);
					}
				});

				use_info2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showList(id, 0);
					}
				});

			}

			// Only the exact string "true" shows the send and QR buttons and hides txt_send; in
			// type 1 it also shows the stop button and its divider. Any other value hides them.
			if ("true".equals(canShare)) {
				view.findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
				aq.id(view.findViewById(R.id.btn_send_qr)).visible();
				view.findViewById(R.id.txt_send).setVisibility(View.GONE);

				if (type == 1) {
					view.findViewById(R.id.line_stop).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.btn_stop).setVisibility(
							View.VISIBLE);
				}

				// The send button acts only in type 1. It reads the row again from list at click
				// time and shares its title and description with a coupon link built from its id.
				aq.id(view.findViewById(R.id.btn_send)).clicked(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (type == 1) {
									HashMap<String, Object> map = DdUtil
											.getHashMap(list.get(position));
									String id = DdUtil.getStr(map.get("id"));
									String tit = DdUtil.getStr(map.get("tit"));
									String des = DdUtil.getStr(map.get("des"));
									ShareUtil.share(null, mthis, "吧红包发到 : ",
											tit, des,
											"http://cdn.redpacket.example/512.png",
											"http://shop.redpacket.example/ffood/wap/getCouponByLib.do?type=-1&l_id="
													+ id);
								}
							}
						});

				// The id is passed to RedShareQrAct as an int, unlike the string used in the share
				// link.
				aq.id(view.findViewById(R.id.btn_send_qr)).clicked(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								HashMap<String, Object> map = DdUtil
										.getHashMap(list.get(position));
								Intent it = new Intent(mthis,
										RedShareQrAct.class);
								it.putExtra("id", DdUtil.getInt(map.get("id")));
								mthis.startActivity(it);
							}
						});
			} else {
				view.findViewById(R.id.btn_send).setVisibility(View.GONE);
				aq.id(view.findViewById(R.id.btn_send_qr)).gone();
				view.findViewById(R.id.txt_send).setVisibility(View.VISIBLE);

				if (type == 1) {
					view.findViewById(R.id.line_stop).setVisibility(View.GONE);
					view.findViewById(R.id.btn_stop).setVisibility(View.GONE);
				}

				// In type 2, a row that cannot be shared shows the text "已充入ta的红包账户" in orange.
				if (type == 2) {
					aq.id(view.findViewById(R.id.txt_send)).textColorId(
							R.color.orange);
					aq.id(view.findViewById(R.id.txt_send)).text("已充入ta的红包账户");
				}
			}

			// A type 1 row is gray only when canShare is exactly "false", so an empty value stays
			// orange. A row of any other type is gray when remaindays is negative.
			boolean isGray = false;
			if (type == 1) {
				if ("false".equals(canShare)) {
					isGray = true;
				}

				// Hiding asks for confirmation, then calls hideRedByCook with cid and the row id;
				// netErrorFun runs only when dealStatus accepts the result.
				aq.id(view.findViewById(R.id.btn_del)).clicked(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								DdUtil.showDialog(mthis, "确定要隐藏这个红包吗?",
										new ICallBack() {
											@Override
											public void OnCallBack() {
												HashMap<String, Object> map = DdUtil
														.getHashMap(list
																.get(position));
												DdUtil.getJson(
														mthis,
														DdUtil.getUrl(
																mthis,
																R.string.hideRedByCook)
																+ "?cid="
																+ DdUtil.getCookId(mthis)
																+ "&id="
																+ map.get("id"),
														LoadingType.SYSTEMLOADING,
														new OnCallBack() {
															@Override
															public void onGetFinish(
																	String url,
																	JsonResult4 j,
																	AjaxStatus status) {
																DdUtil.dealStatus(
																		mthis,
																		j,
																		new ICallBack() {
																			@Override
																			public void OnCallBack() {
																				netErrorFun();
																			}
																		});

															}

															@Override
															public void onGetBinError(
																	String msg) {
															}

															@Override
															public void onGet(
																	int percent) {
															}
														});
											}
										});
							}
						});

				// Stopping uses the same endpoint with isStop=1; the dialog says already received
				// packets stay valid.
				aq.id(view.findViewById(R.id.btn_stop)).clicked(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								DdUtil.showDialog(mthis,
										"终止红包后用户将无法再领取,已领取的红包依然有效",
										new ICallBack() {

											@Override
											public void OnCallBack() {
												HashMap<String, Object> map = DdUtil
														.getHashMap(list
																.get(position));
												DdUtil.getJson(
														mthis,
														DdUtil.getUrl(
																mthis,
																R.string.hideRedByCook)
																+ "?isStop=1&cid="
																+ DdUtil.getCookId(mthis)
																+ "&id="
																+ map.get("id"),
														LoadingType.SYSTEMLOADING,
														new OnCallBack() {
															@Override
															public void onGetFinish(
																	String url,
																	JsonResult4 j,
																	AjaxStatus status) {
																DdUtil.dealStatus(
																		mthis,
																		j,
																		new ICallBack() {
																			@Override
																			public void OnCallBack() {
																				netErrorFun();
																			}
																		});
															}

															@Override
															public void onGetBinError(
																	String msg) {
															}

															@Override
															public void onGet(
																	int percent) {
															}
														});
											}
										});
							}
						});

			} else {

				// For types other than 1, long-pressing a row hides it by gid. The listener is set
				// on the whole list each time a row is built, so the last one set is the one in
				// use. It reads the pressed row from the position argument.
				listView.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						DdUtil.showDialog(mthis, "确定要隐藏这个红包吗?",
								new ICallBack() {
									@Override
									public void OnCallBack() {

										HashMap<String, Object> map = DdUtil
												.getHashMap(list.get(position));
										DdUtil.getJson(
												mthis,
												DdUtil.getUrl(mthis,
														R.string.hideRedByCook)
														+ "?cid="
														+ DdUtil.getCookId(mthis)
														+ "&gid=" + map.get("gid"),
												LoadingType.SYSTEMLOADING,
												new OnCallBack() {
													@Override
													public void onGetFinish(
															String url,
															JsonResult4 j,
															AjaxStatus status) {
														DdUtil.dealStatus(
																mthis,
																j,
																new ICallBack() {
																	@Override
																	public void OnCallBack() {
																		netErrorFun();
																	}
																});

													}

													@Override
													public void onGetBinError(
															String msg) {
													}

													@Override
													public void onGet(int percent) {
													}
												});
									}
								});

						// Returns false, so the long click is reported as not consumed.
						return false;
					}
				});

				int remaindays = DdUtil.getInt(map.get("remaindays"));
				if (remaindays < 0) {
					isGray = true;
				}
			}

			// Gray and orange set the same five views, so a recycled row never keeps the other
			// scheme.
			if (isGray) {
				aq.id(view.findViewById(R.id.rl_main)).background(
						R.drawable.round_gray_txt);
				aq.id(view.findViewById(R.id.tit)).textColorId(R.color.gray_txt);
				aq.id(view.findViewById(R.id.money_sum_ori_lab)).textColorId(
						R.color.gray_txt);
				aq.id(view.findViewById(R.id.money_sum_ori)).textColorId(
						R.color.gray_txt);
				aq.id(view.findViewById(R.id.txt_send)).textColorId(
						R.color.gray_txt);

			} else {
				aq.id(view.findViewById(R.id.rl_main)).background(
						R.drawable.round_orange);
				aq.id( view.findViewById(R.id.tit)).textColorId( R.color.orange);
				aq.id( view.findViewById(R.id.money_sum_ori_lab)).textColorId(
						R.color.orange);
				aq.id(view.findViewById(R.id.money_sum_ori)).textColorId(
						R.color.orange);
				aq.id(view.findViewById(R.id.txt_send)).textColorId(
						R.color.orange);
			}

			// An empty des hides the description view, and any other value shows it again.
			if (des.length() == 0) {
				view.findViewById(R.id.des).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.des).setVisibility(View.VISIBLE);
			}

			// The stop label shows only when isStop is 1; 0, a missing value or any other number
			// hides it.
			if (isStop == 1) {
				aq.id(view.findViewById(R.id.txt_stop)).visible();
			} else {
				aq.id(view.findViewById(R.id.txt_stop)).gone();
			}

			return view;
		}
	}

	private double money;
	/**
	 * Current tab, 1 by default and set from the intent in onCreate; setUrl, the adapter choice
	 * and every row's behaviour depend on it.
	 */
	int type = 1;

	/**
	 * Appends each result map to the shared list. The first time the list is still empty after a
	 * load, it opens the guide once: the preference is set to 1 before the guide opens, so later
	 * empty loads skip it. The superclass decides the return value.
	 */
	@Override
	public boolean OnGetJson(JsonResult4 j) {
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		for (HashMap<String, Object> map : rslist) {
			list.add(map);
		}

		if (list.size() == 0
				&& DdUtil.readPreferencesInt(mthis, "RedMake_guideAct", 0) == 0) {
			DdUtil.writePreferencesInt(mthis, "RedMake_guideAct", 1);
			DdUtil.toIntent(mthis, RedMake_guideAct.class);
			overridePendingTransition(0, 0);
		}

		return super.OnGetJson(j);
	}
}
