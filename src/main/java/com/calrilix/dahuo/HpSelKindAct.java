/*
 * Lets the user choose product kinds for a group buy, or, when given a "url" extra, lists
 * group-buy items loaded from that url. Without a url it fetches the kinds of the food given by
 * "id" and builds one row per kind. When step is 0, rows toggle a 0/1 "tag" in their map, and
 * btn_okClick gathers the checked rows into ┬-joined strings. When step is above 0, a single tap
 * sends that one kind straight to HpSetAct. In url mode each row shows prices and, after login,
 * opens a group page, a detail screen or checkout.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.OrderInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ILoginCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择类型
 */
@ContentView(R.layout.hpselkind)
public class HpSelKindAct extends BaseActivity {

	/**
	 * Container for the rows built in the load callbacks; btn_okClick walks its children and reads
	 * each row's tag map, so selectable rows must be added here.
	 */
	LinearLayout ll_main;
	String id, fname, food_kinds, pic;
	String ids;
	/**
	 * A step of 0 means multi-select with the OK button, and any positive step means one tap picks
	 * a single kind; an ishpChange of 1 returns the choice to the caller instead of opening
	 * HpSetAct.
	 */
	int step, ishpChange;
	int hp_new = 0;
	int hasDeliver;
	String price_des;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		String url = getIntent().getStringExtra("url");

		// A "url" extra switches the screen to list mode; without it the screen picks kinds for
		// the food given by "id".
		if (url == null) {
			hp_new = getIntent().getIntExtra("hp_new", 0);
			hasDeliver = getIntent().getIntExtra("hasDeliver", 0);
			ishpChange = getIntent().getIntExtra("ishpChange", 0);
			step = getIntent().getIntExtra("step", 0);
			id = getIntent().getStringExtra("id");
			fname = getIntent().getStringExtra("fname");
			pic = getIntent().getStringExtra("pic");
			price_des = DdUtil.getStr(getIntent().getStringExtra("price_des"));
			ids = DdUtil.getStr(getIntent().getStringExtra("ids"));

			if (step == 0) {
				aq.id(R.id.btn_ok).visible();
				food_kinds = DdUtil
						.getStr(getIntent().getStringExtra("food_kinds"));
				if (food_kinds.length() > 0) {
					String[] kinds = food_kinds.split("\u252c");
					for (String kind : kinds) {
						food_kinds_list.add(kind);
					}
				}
				if (ishpChange == 1) {
					aq.id(R.id.btn_ok).text("确定");
				}
			}
			DdUtil.setTitle(mthis, "选择型号");
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodKindsById)
					+ "?fid=" + id, DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
				@Override
				public void onGetFinish(String url, JsonResult4 json,
						AjaxStatus status) {
					ArrayList<HashMap<String, Object>> food_kinds = DdUtil
							.getResultList(json);
					if (food_kinds.size() > 0) {
						for (final HashMap<String, Object> map : food_kinds) {
							final View v = aq.inflate(null,
									R.layout.hpselkind_item, null);
							String food_kind = DdUtil.getStr(map
									.get("kind_name"));
							aq.id(v.findViewById(R.id.txt)).text(
									food_kind);
							int kdtype = DdUtil.getInt(map.get("kdtype"));
							// A kdtype of 1 or 2 gets an express-delivery label, any other
							// positive value shows the block with its layout text, and 0 or below
							// leaves it hidden.
							if (kdtype > 0) {
								aq.id(v.findViewById(R.id.ll_zckd))
										.visible();
								if (kdtype == 1) {
									aq.id(v
											.findViewById(R.id.ll_zckd)).text(
											"快递-包邮");
								} else if (kdtype == 2) {
									aq.id(v
											.findViewById(R.id.ll_zckd)).text(
											"快递-邮费另计");
								}
							}
							// In single-pick mode the check mark is replaced by an arrow, because
							// a tap navigates instead of toggling.
							if (step > 0) {
								aq.id(v.findViewById(R.id.img_check))
										.gone();
								aq.id(v
										.findViewById(R.id.img_arr1))
										.visible();
							}
							// Every row starts unselected; the map is also set as the view's tag,
							// so the click handler and btn_okClick read the same "tag" flag.
							map.put("tag", 0);
							v.setTag(map);
							aq.id(v).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// In single-pick mode a tap forwards only this kind's name,
									// price and kdtype together with the food data, then closes
									// this screen.
									if (step > 0) {
										Intent it = new Intent(mthis,
												HpSetAct.class);
										it.putExtra("id", "" + id);
										it.putExtra("fname", fname);
										it.putExtra("pic", pic);
										it.putExtra(
												"hp_kind_name_s",
												DdUtil.getStr(map
														.get("kind_name")));
										it.putExtra("hp_price_s",
												DdUtil.getStr(map.get("price")));
										it.putExtra("hp_kdtype_s",
												DdUtil.getStr(map.get("kdtype")));
										it.putExtra("price_des", price_des);
										it.putExtra("ids", ids);
										it.putExtra("step", step);
										startActivity(it);
										finish();
									} else {
										HashMap<String, Object> tag_map = DdUtil
												.getHashMap(v.getTag());
										int tag = DdUtil.getInt(tag_map
												.get("tag"));
										// Flips the row between 1 (selected) and 0 and swaps the
										// check image to match.
										if (tag == 1) {
											tag_map.put("tag", 0);
											aq
													.id(v.findViewById(R.id.img_check))
													.image(R.drawable.f_kind_unsel);
										} else {
											tag_map.put("tag", 1);
											aq
													.id(v.findViewById(R.id.img_check))
													.image(R.drawable.f_kind_sel);
										}
										v.setTag(tag_map);
									}
								}
							});
							// Rows whose kind name appears in the incoming list start checked, so
							// reopening the screen keeps earlier choices.
							if (step == 0
									&& food_kinds_list.contains(food_kind)) {
								HashMap<String, Object> tag_map = DdUtil
										.getHashMap(v.getTag());
								tag_map.put("tag", 1);
								v.setTag(tag_map);
								aq.id(v.findViewById(R.id.img_check))
										.image(R.drawable.f_kind_sel);
							}
							ll_main.addView(v);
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
		} else {
			DdUtil.getJson(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnCallBack() {

				@Override
				public void onGetFinish(String url, JsonResult4 json,
						AjaxStatus status) {
					ArrayList<HashMap<String, Object>> list = DdUtil
							.getResultList(json);
					for (final HashMap<String, Object> map : list) {
						final View v = aq.inflate(null,
								R.layout.hpselkind_item, null);
						// List-mode rows never toggle: the price block is shown and the check mark
						// is swapped for an arrow.
						aq.id(v.findViewById(R.id.ll_p)).visible();
						aq.id(v.findViewById(R.id.img_check))
								.gone();
						aq.id(v.findViewById(R.id.img_arr1))
								.visible();
						TextView fname_txt = (TextView) v
								.findViewById(R.id.txt);
						String fname = DdUtil.getStr(map.get("fname"));
						String food_kind = DdUtil.getStr(map.get("food_kind"));
						if (food_kind.length() > 0) {
							aq.id(v.findViewById(R.id.txt)).text(fname
									+ " (" + food_kind + ")");
						} else {
							fname_txt.setText(fname);
						}

						// This per-item price_des shadows the field and supplies the unit after
						// each price.
						String price_des = DdUtil.getStr(map.get("price_des"));
						String hp_desc = DdUtil.getStr(map.get("hp_desc"));
						if (hp_desc.length() > 0) {
							aq.id(v.findViewById(R.id.hp_desc))
									.visible();
							aq.id(v.findViewById(R.id.hp_desc))
									.text(hp_desc);
						}

						// A non-empty price_str replaces both price lines with one group-buy text.
						// Otherwise each price shows only when above 0, so an old_price of 20 with
						// price_des "kg" shows "原价: 20元 / kg". Invisible rather than gone keeps
						// the row's layout in place.
						String price_str = DdUtil.getStr(map.get("price_str"));
						if (price_str.length() > 0) {
							aq.id(v.findViewById(R.id.price_old))
									.gone();
							aq.id(v.findViewById(R.id.hp_price))
									.text("伙拼价: " + price_str);
						} else {
							if (DdUtil.getDoubleZero(map.get("old_price")) > 0) {
								aq.id(v
										.findViewById(R.id.price_old))
										.text("原价: "
												+ DdUtil.getStr(map
														.get("old_price"))
												+ "元 / " + price_des);
							} else {
								aq.id(v
										.findViewById(R.id.price_old))
										.invisible();
							}
							if (DdUtil.getDoubleZero(map.get("hp_price")) > 0) {
								aq.id(v.findViewById(R.id.hp_price))
										.text("伙拼价: "
												+ DdUtil.getStr(map
														.get("hp_price"))
												+ "元 / " + price_des);
							} else {
								aq.id(v.findViewById(R.id.hp_price))
										.invisible();
							}
						}

						String hp_step_set = DdUtil.getStr(map
								.get("hp_step_set"));
						// The txt_jt marker appears only for items that carry an hp_step_set
						// value.
						if (hp_step_set.length() > 0) {
							aq.id(v.findViewById(R.id.txt_jt))
									.visible();
						} else {
							aq.id(v.findViewById(R.id.txt_jt))
									.gone();
						}
						aq.id(v).clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The action runs only inside the login callback, so a user who is
								// not logged in must log in first.
								DdUtil.userLogin(mthis, new ILoginCallBack() {
									@Override
									public void OnLogin() {
										String hid = DdUtil.getStr(map
												.get("hid"));

										String group_id = DdUtil.getStr(map
												.get("group_id"));
										// A group_id opens the group page in a web view. Otherwise
										// an is_hp_toHpdetail of "true" leads to the detail
										// screen, and any other value first fills OrderInfo with
										// this item's cid, fid, name and hp_price before opening
										// checkout; both screens receive hid.
										if (group_id.length() > 0) {
											DdUtil.toWebqq(
													mthis,
													"http://shop.example/ffood/wap/HpGroupPage.jsp?id="
															+ group_id);
										} else {
											String is_hp_toHpdetail = DdUtil.getStr(map
													.get("is_hp_toHpdetail"));
											int cid = DdUtil.getInt(map
													.get("cid"));
											int fid = DdUtil.getInt(map
													.get("fid"));
											String fname = DdUtil.getStr(map
													.get("fname"));
											float hp_price = DdUtil
													.getFloat(map
															.get("hp_price"));
											Intent it;
											if ("true".equals(is_hp_toHpdetail)) {
												it = new Intent(mthis,
														HpDetailUserAct.class);
											} else {
												OrderInfo.getInstance("", pic,
														1, cid, fname, fid, 1,
														hp_price);
												it = new Intent(mthis,
														BuyActLast.class);
											}
											it.putExtra("hid", hid);
											startActivity(it);
										}
									}
								});
							}
						});
						ll_main.addView(v);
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
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		// isCan becomes true as soon as any row has tag 1.
		boolean isCan = false;
		StringBuffer hp_kind_name_s = new StringBuffer();
		StringBuffer hp_price_s = new StringBuffer();
		StringBuffer hp_kdtype_s = new StringBuffer();
		// Each checked row appends "┬" plus its value to three parallel buffers so positions line
		// up. For example, checking A (price 10, kdtype 1) and B (12, 2) builds "┬A┬B", and
		// substring(1) drops the leading separator to give "A┬B", "10┬12" and "1┬2".
		for (int i = 0; i < ll_main.getChildCount(); i++) {
			HashMap<String, Object> map = DdUtil.getHashMap(ll_main
					.getChildAt(i).getTag());
			String food_kind = DdUtil.getStr(map.get("kind_name"));
			int tag = DdUtil.getInt(map.get("tag"));
			if (tag == 1) {
				isCan = true;
				hp_kind_name_s.append("┬" + food_kind);
				hp_price_s.append("┬" + map.get("price"));
				hp_kdtype_s.append("┬" + map.get("kdtype"));
			}
		}
		if (isCan) {
			// When changing kinds, the joined strings go back to the caller with result code 888;
			// otherwise they start HpSetAct along with the food data received.
			if (ishpChange == 1) {
				if (hp_kind_name_s.length() > 1) {
					Intent it = new Intent();
					it.putExtra("hp_kind_name_s", hp_kind_name_s.substring(1));
					it.putExtra("hp_price_s", hp_price_s.substring(1));
					it.putExtra("hp_kdtype_s", hp_kdtype_s.substring(1));
					setResult(888, it);
				} else {
					DdUtil.showTip(mthis, "请至少选择一项!");
				}
			} else {
				Intent it = new Intent(mthis, HpSetAct.class);
				it.putExtra("id", "" + id);
				it.putExtra("fname", fname);
				it.putExtra("pic", pic);
				it.putExtra("hp_kind_name_s", hp_kind_name_s.substring(1));
				it.putExtra("hp_price_s", hp_price_s.substring(1));
				it.putExtra("hp_kdtype_s", hp_kdtype_s.substring(1));
				it.putExtra("price_des", price_des);
				it.putExtra("ids", ids);
				it.putExtra("step", step);
				startActivity(it);
			}
			// Either branch closes this screen once something is checked; with nothing checked the
			// screen stays open and shows a tip.
			finish();
		} else {
			DdUtil.showTip(mthis, "请至少选择一个型号!");
		}
	}

	/**
	 * onCreate fills this list before the network request, so the load callback can pre-check
	 * matching rows; its initializer runs at construction, before onCreate.
	 */
	ArrayList<String> food_kinds_list = new ArrayList<String>();
}
