/*
 * Shows one item's order statistics as a paged list, with three type tabs, a multi-select "ship"
 * mode and a bulk-message action. The tabs swap the last query parameter of url_base and reload.
 * Shipping works on flags stored in each row map: isSel turns on selection mode for a row and
 * itemSel records its check state. getView renders those flags, and button handlers and row taps
 * change them. doOut posts the chosen rows' uids and then either reloads, opens a scan screen,
 * offers to ship without a tracking number, or shows the server message.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HpTabDetail extends PageListAct {
	/**
	 * hid and ishg come from the launching Intent. hid goes into every request URL built here, and
	 * ishg is normalised through DdUtil.getStr.
	 */
	String hid, tit, ishg;

	View t_btn_1, t_btn_2, t_btn_3;
	/**
	 * Request address up to and including "&type=", so appending itype gives, for example,
	 * "...&type=2".
	 */
	String url_base;
	/**
	 * Shared across instances; when set, onResume reloads the list once. It is cleared in
	 * onCreate, and doOut sets it after a successful shipment.
	 */
	public static boolean isfresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isfresh = false;
		setContentView(R.layout.hptabdetail);
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		noDataMsg = "暂无记录";

		tit = getIntent().getStringExtra("tit");
		ishg = DdUtil.getStr(getIntent().getStringExtra("ishg"));
		// When ishg is "1", the third tab gets a different label.
		if ("1".equals(ishg)) {
			aq.id(R.id.t_btn_3).text("按商品");
		}

		DdUtil.setTitle(mthis, tit, "统计表", new ICallBack() {

			@Override
			public void OnCallBack() {
				// This runs only when the title action is tapped, so it reads hid after it has
				// been assigned further down. The same base URL goes out twice: once with
				// "&byuser=1" and once as url_all.
				String urluser = DdUtil.getUrl(mthis,
						R.string.getCookOrderListDetail)
						+ "?cid="
						+ DdUtil.getCookId(mthis)
						+ "&ismini=1&hid="
						+ hid + "&ishg=" + ishg;
				Intent it = new Intent(mthis, HptjByUserAct.class);
				it.putExtra("hid", hid);
				it.putExtra("hname", tit);
				it.putExtra("ishg", ishg);
				it.putExtra("url", urluser + "&byuser=1");
				it.putExtra("url_all", urluser);
				mthis.startActivity(it);
			}
		});
		hid = getIntent().getStringExtra("hid");
		t_btn_1 = findViewById(R.id.t_btn_1);
		t_btn_2 = findViewById(R.id.t_btn_2);
		t_btn_3 = findViewById(R.id.t_btn_3);
		url_base = DdUtil.getUrl(mthis, R.string.getHpOrderDetailByType) + "?hid="
				+ hid + "&ishg=" + ishg + "&type=";
		// The first load uses itype's initial value of 1, which matches the tab handlers'
		// numbering.
		url = url_base + itype;

		super.onCreate(savedInstanceState);
		adapter = new ListAdapter(mthis, list, R.layout.cook_order_food_item,
				new String[] { "txt1", "num", "stat_txt" }, new int[] {
						R.id.cname, R.id.nname, R.id.stat_txt });
		listView.setAdapter(adapter);
		listView.setDivider(null);

	}

	public class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each row's extra state lives in the row's own map, read from list at the same
			// position.
			View view = super.getView(position, convertView, parent);

			HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			String pic = DdUtil.getStr(map.get("pic"));

			// The picture view is shown and loaded only for a non-empty pic; otherwise it is
			// removed from layout.
			if (pic.length() > 0) {

				view.findViewById(R.id.pic).setVisibility(View.VISIBLE);
				aq.id(view.findViewById(R.id.pic)).image(pic);
			} else {
				view.findViewById(R.id.pic).setVisibility(View.GONE);
			}

			String stat_txt = DdUtil.getStr(map.get("stat_txt"));
			if (stat_txt.length() > 0) {

				View stat_txt_v = view.findViewById(R.id.stat_txt);
				// A status text containing the compared word is drawn grey, and any other
				// non-empty status is orange. An empty status leaves the colour unchanged.
				if (stat_txt.indexOf("全部") >= 0) {
					aq.id(stat_txt_v)
							.textColorId(R.color.gray_txt);
				} else {
					aq.id(stat_txt_v).textColorId(R.color.orange);
				}

			}

			int datetype = DdUtil.getInt(map.get("datetype"));
			final String sel_addr = DdUtil.getStr(map.get("sel_addr"));

			final View img_left = view.findViewById(R.id.img_left);
			int stat_int = DdUtil.getInt(map.get("stat_int"));
			final int isSel = DdUtil.getInt(map.get("isSel"));

			// Items with stat_int 2 can never be selected
			if (stat_int != 2) {
				// The check image is visible only in selection mode (isSel 1). Its drawable
				// follows itemSel.
				if (isSel == 1) {
					aq.id(img_left).visible();
				} else {
					aq.id(img_left).tag(0);
					aq.id(img_left).gone();
				}

				int itemSel = DdUtil.getInt(map.get("itemSel"));
				if (itemSel == 1) {
					aq.id(img_left).image(R.drawable.rb_check);
				} else {
					aq.id(img_left).image(R.drawable.rb_uncheck);
				}
			} else {
				aq.id(img_left).tag(0);
				aq.id(img_left).gone();
			}

			// isSel is captured when the row is bound. After selection mode changes,
			// notifyDataSetChanged rebinds the row so the click behaviour follows the new mode.
			View.OnClickListener viewol = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isSel == 1) {
						View img_left = v.findViewById(R.id.img_left);
						int itemSel = DdUtil.getInt(map.get("itemSel"));
						// Toggling writes itemSel back into the row map, which btn_outall reads
						// when collecting the rows to ship. Only this row's image is swapped; no
						// rebind happens.
						if (itemSel == 1) {
							map.put("itemSel", 0);
							aq.id(img_left)
									.image(R.drawable.rb_uncheck);
						} else {
							map.put("itemSel", 1);
							aq.id(img_left)
									.image(R.drawable.rb_check);
						}
					} else {
						String uid = DdUtil.getStr(map.get("uid"));
						String sel_addr = DdUtil.getStr(map.get("sel_addr"));
						String food_kind = DdUtil.getStr(map.get("food_kind"));
						String fid = DdUtil.getStr(map.get("fid"));

						// Outside selection mode, a tap opens the order view filtered by this
						// row's uid, sel_addr and food_kind, with datetype fixed at 0.
						Intent it = new Intent(mthis, CookOrderOldAct.class);
						it.putExtra("url", DdUtil.getUrl(mthis,
								R.string.getCookOrderListDetail)
								+ "?cid="
								+ DdUtil.getCookId(mthis)
								+ "&datetype="
								+ 0 + "&hid=" + hid
								+ "&uid="
								+ uid
								+ "&sel_addr="
								+ sel_addr
								+ "&food_kind="
								+ food_kind
								+ "&ishg="
								+ ishg);
						it.putExtra("datetype", 0);
						it.putExtra("fid", fid);
						it.putExtra("ishg", ishg);
						it.putExtra("hid", hid);
						it.putExtra("tit", "订单查看");

						mthis.startActivity(it);
					}

				}
			};
			view.setOnClickListener(viewol);

			return view;

		}
	}

	/**
	 * Current tab type (1 to 3). OnGetJson and the cancel handler use it to decide whether
	 * rl_btn_1 is shown.
	 */
	int itype = 1;

	@OnClick(R.id.t_btn_1)
	public void t_btn_1Click(View v) {
		itype = 1;
		set_t_btns(v);
	}

	@OnClick(R.id.t_btn_2)
	public void t_btn_2Click(View v) {
		itype = 2;
		set_t_btns(v);
	}

	@OnClick(R.id.t_btn_3)
	public void t_btn_3Click(View v) {
		itype = 3;
		set_t_btns(v);
	}

	// Marks the clicked tab with a check sign and reloads the list for its type
	private void set_t_btns(View v) {
		aq.id(R.id.t_btn_1).textColorId(R.color.black);
		aq.id(R.id.t_btn_2).textColorId(R.color.black);
		aq.id(R.id.t_btn_3).textColorId(R.color.black);

		// The check prefix is removed from every tab before it is added to the clicked one, so
		// only one tab carries it and it never doubles up.
		aq.id(R.id.t_btn_1).text(
				aq.id(R.id.t_btn_1).getText().toString().replace("√ ", ""));
		aq.id(R.id.t_btn_2).text(
				aq.id(R.id.t_btn_2).getText().toString().replace("√ ", ""));
		aq.id(R.id.t_btn_3).text(
				aq.id(R.id.t_btn_3).getText().toString().replace("√ ", ""));

		aq.id(v).textColorId(R.color.orange);
		aq.id(v).text("√ " + aq.id(v).getText());
		// The new address goes into burl, then the same reload call used elsewhere is made.
		burl = url_base + itype;
		netErrorFun();
	}

	@OnClick(R.id.btn_send)
	public void btn_sendClick(View v) {
		messUtil.SendMsgAll(mthis, list);

	}

	@OnClick(R.id.btn_outall)
	public void btn_outallClick(View v) {
		// The button's label doubles as its mode. With the first label, a tap enters selection
		// mode. With the second label, a tap ships the checked rows.
		if ("勾选出货".equals(aq.id(R.id.btn_outall).getText())) {
			aq.id(R.id.btn_outall).text("选中的出货");
			aq.id(R.id.btn_outall_all).visible();
			aq.id(R.id.btn_outall_canecl).visible();
			for (Object obj : list) {
				HashMap<String, Object> map = DdUtil.getHashMap(obj);
				// All rows get isSel 1 here, but getView still hides the check for rows with
				// stat_int 2.
				map.put("isSel", 1);
			}
			adapter.notifyDataSetChanged();
			aq.id(R.id.rl_btn_1).gone();
		} else {
			ArrayList<HashMap<String, Object>> outlist = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> map = DdUtil.getHashMap(list.get(i));
				int itemSel = DdUtil.getInt(map.get("itemSel"));
				if (itemSel == 1) {
					outlist.add(map);
				}
			}
			if (outlist.size() > 0) {
				// An empty kd_num is sent on the first attempt; "-1" is used only on the retry
				// offered in doOut.
				outAll(outlist, "");
			} else {
				DdUtil.showTip(mthis, "请先勾选再出货");
			}
		}

	}

	@OnClick(R.id.btn_outall_all)
	public void btn_outall_allClick(View v) {

		for (Object obj : list) {
			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			// Select all checks every row except those with stat_int 2, matching the rule in
			// getView.
			if (DdUtil.getInt(map.get("stat_int")) != 2) {
				map.put("isSel", 1);
				map.put("itemSel", 1);
			} else {
				map.put("isSel", 0);
				map.put("itemSel", 0);
			}
		}
		adapter.notifyDataSetChanged();

	}

	@OnClick(R.id.btn_outall_canecl)
	public void btn_outall_caneclClick(View v) {

		aq.id(R.id.btn_outall).text("勾选出货");
		aq.id(R.id.btn_outall_all).gone();
		aq.id(R.id.btn_outall_canecl).gone();
		for (Object obj : list) {
			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			map.put("isSel", 0);
			map.put("itemSel", 0);
		}
		adapter.notifyDataSetChanged();
		// rl_btn_1 is shown again only on tab 1, mirroring OnGetJson.
		if (itype == 1) {
			aq.id(R.id.rl_btn_1).visible();
		}
	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {

		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		HashMap<String, Object> imap = DdUtil.getInfoMap(j);

		if (rslist.size() > 0) {
			for (HashMap<String, Object> hashMap : rslist) {
				// Results are appended, so pages accumulate in list. The list view is hidden only
				// when this response is empty and nothing has been loaded before.
				list.add(hashMap);
			}
			aq.id(listView).visible();

		} else if (list.isEmpty()) {
			aq.id(listView).gone();
		}
		String tips = DdUtil.getStr(imap.get("tips"));
		// The tips view is shown when tips are non-empty, but it is not hidden here when they are
		// empty.
		if (tips.length() > 0) {
			aq.id(R.id.tips).visible();
			aq.id(R.id.tips).text(tips);
		}
		if (itype > 1) {
			aq.id(R.id.rl_btn_1).gone();
		} else {
			aq.id(R.id.rl_btn_1).visible();
		}
		return super.OnGetJson(j);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While in selection mode, Back leaves selection mode instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& "选中的出货".equals(aq.id(R.id.btn_outall).getText())) {
			btn_outall_caneclClick(null);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void doOut(final ArrayList<HashMap<String, Object>> outlist,
			String kd_num) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		// Joins the uids with commas and no trailing separator, for example uids 12, 15 and 20
		// become "12,15,20".
		for (Object obj : outlist) {
			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			if (i == 0) {
				sb.append(map.get("uid"));
			} else {
				sb.append("," + map.get("uid"));
			}
			i++;

		}
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("hid", hid);
		pmap.put("cid", DdUtil.getCookId(mthis));
		pmap.put("uids", sb);
		pmap.put("ishg", ishg);
		pmap.put("kd_num", kd_num);
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.outAllOrdersHp),
				pmap, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						HashMap<String, Object> imap = DdUtil.getInfoMap(j);
						// On status 1 the screen leaves selection mode and reloads, and it flags
						// both this screen and CookMainAct for a refresh.
						if (DdUtil.getInt(imap.get("status")) == 1) {
							DdUtil.showTipNew(mthis,
									DdUtil.getStr(imap.get("message")), true);
							btn_outall_caneclClick(null);
							netErrorFun();
							CookMainAct.isRefresh = true;
							isfresh = true;
						} else {
							// When the server returns oids, tracking numbers must be scanned for
							// those orders, so the scan screen is opened with them.
							String oids = DdUtil.getStr(imap.get("oids"));
							if (oids.length() > 0) {
								btn_outall_caneclClick(null);

								Intent it = new Intent(mthis,
										CaptureQrKdSn.class);
								it.putExtra("oid", oids);
								mthis.startActivity(it);
							}
							else if ((DdUtil.getStr(imap.get("message"))
									.indexOf("无法全部出货")) >= 0) {
								// Offer to ship the orders without a tracking number
								DdUtil.showDialog(mthis,
										"重要提示",
										"您选中的订单包含不同快递地址，需要填入不同单号才能出货。您确信要免单号一起出货吗？这将导致客人无法查询物流状态。",
										3, "免单号出货", "取消", new ICallBack() {

											@Override
											public void OnCallBack() {
												// The retry reuses the same rows and passes "-1" as
												// kd_num.
												doOut(outlist, "-1");

											}
										});

							} else {
								DdUtil.showTip(mthis,
										DdUtil.getStr(imap.get("message")));
							}
						}

					}

					@Override
					public void onGetBinError(String msg) {

					}

					@Override
					public void onGet(int percent) {

					}
				});

	}

	public void outAll(final ArrayList<HashMap<String, Object>> outlist,
			final String kd_num) {

		// The confirmation shows the number of rows selected; doOut runs only if the user
		// confirms.
		DdUtil.showDialog(mthis, "确定出货这" + outlist.size() + "个选中项的订单?",
				new ICallBack() {
					public void OnCallBack() {
						doOut(outlist, kd_num);
					}
				});

	}

	@Override
	protected void onResume() {
		// The flag is cleared before reloading, so each set of the flag triggers only one reload.
		if (isfresh) {
			isfresh = false;
			netErrorFun();
		}
		super.onResume();
	}

}
