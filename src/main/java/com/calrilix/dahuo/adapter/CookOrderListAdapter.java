/*
 * Binds each row of a cook's order list. getView starts from SimpleAdapter's view for the row's
 * map, then recolours it by status, renders the HTML order summary and loads a single picture or a
 * cached group picture. It also wires the copy, call, cancel, ship, delete, logistics and refund
 * actions. Because list views are recycled, button visibility is reset for every row before status
 * decides what to show. Actions post to server endpoints through DdUtil.getJson; on success,
 * DdUtil.dealStatus callbacks edit the row map, drop it from this adapter's list or the host's
 * list, and refresh.
 */
package com.calrilix.dahuo.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.CookMainAct;
import com.calrilix.dahuo.CookOrderDetailAct;
import com.calrilix.dahuo.CookOrderOldAct;
import com.calrilix.dahuo.R;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ICallBack_Bitmap;
import framework.util.IChoiceCallBack;
import framework.util.MyQuery;
import framework.util.OrderUtil;
import framework.util.ShareUtil;
import framework.util.imgUtl;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.nightwhistler.htmlspanner.HtmlSpanner;

/**
 * Each row is a map whose keys (status, oid, ordersn, uname, phone, remark and others) drive both
 * the texts and which buttons appear. The host Activity type decides where selection and deletion
 * results are written back.
 */
public class CookOrderListAdapter extends SimpleAdapter {
	/**
	 * The host activity; getView checks it with instanceof against CookMainAct and CookOrderOldAct
	 * before touching their fields.
	 */
	public Activity mthis;
	/**
	 * One query helper shared by every row, re-pointed with id() before each call; the refund
	 * dialog makes its own.
	 */
	MyQuery aq;
	int currIndex, datetype;
	/**
	 * The same list handed to the superclass, so removing a map from it changes the rows shown
	 * after notifyDataSetChanged.
	 */
	List<? extends Map<String, ?>> list;
	List<Map<String, Object>> list2;
	SimpleAdapter adapter2;
	/**
	 * Group pictures keyed by the list of picture addresses; ArrayList compares by contents, so
	 * rows naming the same pictures in the same order reuse one bitmap instead of rebuilding it.
	 */
	HashMap<ArrayList<String>, Bitmap> gPicMap = new HashMap<ArrayList<String>, Bitmap>();
	/**
	 * Refund dialog stage: 1 while the amount is entered, 2 once it is confirmed and ready to
	 * send. It is shared by all rows and reset each time a dialog opens.
	 */
	int step = 1;
	/**
	 * Refund amount taken from the dialog at stage 1 and sent at stage 2.
	 */
	double refund_m = 0;

	public CookOrderListAdapter(Activity context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mthis = context;
		aq = new MyQuery(mthis);
		list = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The superclass fills the from/to bindings; everything below adjusts that view, so it
		// must reset any state a recycled view may carry.
		final View view = super.getView(position, convertView, parent);

		final HashMap<String, Object> map = DdUtil.getHashMap(list
				.get(position));

		int status = DdUtil.getInt(map.get("status"));
		DdUtil.getStr(map.get("fname"));
		String txt_type_fname_o = DdUtil.getStr(map.get("txt_type_fname"));
		String txt_stat_o = DdUtil.getStr(map.get("txt_stat"));

		int hid = DdUtil.getInt(map.get("hid"));
		int hgid = DdUtil.getInt(map.get("hgid"));
		// Only rows with hid or hgid above zero and status above 1 are greyed. Every other row
		// gets the normal colours and a hidden order_item_out.
		aq.id(view.findViewById(R.id.order_item_out)).gone();
		{
			// Closed group rows (status 2 or more with hid or hgid set) swap the orange highlight
			// in both HTML strings for grey, so the markup matches the grey text colours.
			if ((hid > 0 || hgid > 0) && status > 1) {
				txt_type_fname_o = txt_type_fname_o.replace("#FF5500",
						"#888888");
				txt_stat_o = txt_stat_o.replace("#FF5500", "#888888");
				aq.id(view.findViewById(R.id.uname)).textColorId(
						R.color.gray_txt);
				aq.id(view.findViewById(R.id.txt_type_fname)).textColorId(
						R.color.gray_txt);
				aq.id(view.findViewById(R.id.txt_stat)).textColorId(
						R.color.gray_txt);

				aq.id(view.findViewById(R.id.put_type)).textColorId(
						R.color.gray_txt);
				aq.id(view.findViewById(R.id.status_lab)).textColorId(
						R.color.gray_txt);
				aq.id(view.findViewById(R.id.status_name)).textColorId(
						R.color.gray_txt);
				aq.id(view.findViewById(R.id.txt_refund)).textColorId(
						R.color.gray_txt);
				aq.id(view.findViewById(R.id.copy_order)).textColorId(
						R.color.gray_txt);
				aq.id(view.findViewById(R.id.txt_qhdpic)).textColorId(
						R.color.gray_txt);

				aq.id(view.findViewById(R.id.order_item_out)).visible();
			} else {
				// The else branch restores every colour, because a recycled view may still be grey
				// from an earlier row.
				aq.id(view.findViewById(R.id.uname)).textColorId(R.color.black);
				aq.id(view.findViewById(R.id.txt_type_fname)).textColorId(
						R.color.black);
				aq.id(view.findViewById(R.id.txt_stat)).textColorId(
						R.color.black);

				aq.id(view.findViewById(R.id.put_type)).textColorId(
						R.color.black);
				aq.id(view.findViewById(R.id.status_lab)).textColorId(
						R.color.black);
				aq.id(view.findViewById(R.id.status_name)).textColorId(
						R.color.orange);
				aq.id(view.findViewById(R.id.txt_refund)).textColorId(
						R.color.blue);
				aq.id(view.findViewById(R.id.copy_order)).textColorId(
						R.color.blue);
				aq.id(view.findViewById(R.id.txt_qhdpic)).textColorId(
						R.color.blue);
			}
		}

		// txt_stat keeps the full string; only txt_type_fname gets the divider trimmed below.
		String txt_stat = txt_stat_o;
		// Cuts everything from the last grey divider onward, e.g. "A<br>divider" becomes "A". The
		// test is > 0, so a divider at index 0 is left untouched.
		if (txt_type_fname_o
				.indexOf("<br><font color='#ECECEC'>一一一一一一一一一一一一一一</font>") > 0) {
			txt_type_fname_o = txt_type_fname_o
					.substring(
							0,
							txt_type_fname_o
									.lastIndexOf("<br><font color='#ECECEC'>一一一一一一一一一一一一一一</font>"));
		}
		// Copied into a final local so the copy-dialog callback can read the trimmed text.
		final String txt_type_fname = txt_type_fname_o;
		
		aq.id(view.findViewById(R.id.txt_type_fname))

		.getTextView()
				.setText(
						new HtmlSpanner().fromHtml(txt_type_fname),
						TextView.BufferType.SPANNABLE);
		aq.id(view.findViewById(R.id.txt_stat)).getTextView()
				.setText(new HtmlSpanner().fromHtml(txt_stat),
						TextView.BufferType.SPANNABLE);

		// With no status text, the order number is shown in its place; otherwise the copy area is
		// made visible.
		if (txt_stat.length() == 0) {
			aq.id(view.findViewById(R.id.txt_stat)).getTextView()
					.setText("订单号：" + map.get("ordersn"));
		} else {
			aq.id(view.findViewById(R.id.rl_copy)).visible();
		}

		View btn_kd = view.findViewById(R.id.btn_kd);

		// oid is reused by the pick-up picture request, the cancel request and the pending-order
		// save below.
		final int oid = DdUtil.getInt(map.get("oid"));
		final TextView txt_qhdpic = (TextView) view
				.findViewById(R.id.txt_qhdpic);
		final View copy_order = view.findViewById(R.id.copy_order);

		final String put_log_img = DdUtil.getStr(map.get("put_log_img"));
		String sel_id = DdUtil.getStr(map.get("sel_id"));
		final String sn_names = DdUtil.getStr(map.get("sn_names"));
		final String sn_pics = DdUtil.getStr(map.get("sn_pics"));
		// 群组图标
		if (sn_pics.length() == 0) {
			aq.id(view.findViewById(R.id.fpic)).image(
					DdUtil.getStr(map.get("fpic")));
		} else {
			final ArrayList<String> pic_s = new ArrayList<String>();
			String[] strs = sn_pics.split("┬");
			for (String str1 : strs) {
				pic_s.add(str1);
			}

			if (gPicMap.get(pic_s) != null) {
				aq.id(view.findViewById(R.id.fpic)).image(gPicMap.get(pic_s));
			} else {
				imgUtl.getGroupPic((BaseActivity) mthis, pic_s,
						new ICallBack_Bitmap() {
							@Override
							public void OnCallBack(Bitmap bmp) {
								// The result is cached before display, so the next getView for a
								// row with the same pictures skips the build.
								gPicMap.put(pic_s, bmp);

								aq.id(view.findViewById(R.id.fpic))
										.image(bmp);
							}
						});
			}
		}

		// Offers two copy formats; the chosen text goes to the system clipboard through
		// ShareUtil.CopyToSysm.
		aq.id(copy_order).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] strs = { "仅复制姓名,地址,电话", "复制订单信息" };

				DdUtil.showChoiceDialog(mthis, strs, new IChoiceCallBack() {
					@Override
					public void OnCallBack(int which) {
						String txt = "";
						// Option 0 picks contact fields by sel_id: s11 uses the ua* fields and
						// strips "·" and spaces from uaddr; s10 treats remark as the address; any
						// other value uses sel_addr.
						switch (which) {
						case 0:
							if ("s11".equals(sel_id)) {
								txt = map.get("uaname")
										+ "\n"
										+ map.get("uaphone")
										+ "\n"
										+ DdUtil.getStr(
												map.get("uaddr")).replace("·",
												"").replace(" ", "");
							} else if ("s10".equals(sel_id)) {
								txt = map.get("uname")
										+ "\n"
										+ map.get("phone")
										+ "\n"
										+ DdUtil.getStr(
												map.get("remark")).replace("·",
												"").replace(" ", "");
							} else {
								txt = map.get("uname") + "\n"
										+ map.get("phone") + "\n"
										+ map.get("sel_addr") + "";
							}
							break;
						case 1:
							// Option 1 builds a full summary. The address line is added only for
							// s11.
							txt = "订单号: " + map.get("ordersn") + "\n下单者: "
									+ map.get("uname") + "\n手机: "
									+ map.get("phone") + "\n";

							if ("s11".equals(sel_id)) {
								txt += "地址: " + map.get("uaddr") + "\n";
							}

							txt += txt_type_fname + "\n" + txt_stat;
							// Strips the known HTML tags so the clipboard gets plain text, with
							// <br> becoming a newline and &nbsp; a space. Tags outside this list
							// stay in the text.
							txt = txt
									.replace(
											"<br><font color='#ECECEC'>一一一一一一一一一一一一一一</font>",
											"")
									.replace("<font color='#ECECEC'>", "")
									.replace("<font color='#FF5500'>", "")
									.replace("<big>", "")
									.replace("</big>", "")
									.replace("</font>", "")
									.replace("&nbsp;", " ")
									.replace("<br>", "\n")
									.replace("<small>", "")
									.replace("</small>", "");

							// The remark goes on its own line, but the newline is added only when
							// txt_stat is non-empty.
							if (DdUtil.getStr(map.get("remark")).length() > 0) {
								if (txt_stat.length() > 0) {
									txt += "\n";
								}
								txt += "备注: " + map.get("remark");
							}

							break;

						default:
							break;
						}

						ShareUtil.CopyToSysm(mthis, txt);
					}
				});
			}
		});
		// 查看出货图
		if (DdUtil.getStr(put_log_img).length() > 0) {
			// The link appears only when put_log_img is set. A click fetches getQhdInfo for this
			// oid and sel_id and hands the JSON to imgUtl.toQhdImageBig.
			txt_qhdpic.setVisibility(View.VISIBLE);
			txt_qhdpic.setText(Html.fromHtml("<u>查看出货图</u>"));
			txt_qhdpic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.appfun)
							+ "?op=getQhdInfo&oid=" + oid + "&sel_id=" + sel_id,
							DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
								@Override
								public void onGetFinish(String url,
										JsonResult4 j, AjaxStatus status) {
									imgUtl.toQhdImageBig((BaseActivity) mthis, j);
								}

								@Override
								public void onGetBinError(String msg) {

								}

								@Override
								public void onGet(int percent) {

								}
							});

				}
			});
		} else {
			txt_qhdpic.setVisibility(View.GONE);
		}

		// wx_tip both toggles ll_wx and is passed to the call helper below.
		int is_apply_cancel = DdUtil.getInt(map.get("is_apply_cancel"));
		final int wx_tip = DdUtil.getInt(map.get("wx_tip"));

		if (wx_tip == 1) {
			aq.id(view.findViewById(R.id.ll_wx)).visible();
		} else {
			aq.id(view.findViewById(R.id.ll_wx)).gone();
		}

		// 用户申请取消时显示同意取消按钮
		if (is_apply_cancel == 1 && status == 1
				&& sn_names.length() == 0) {
			// The agree-cancel action needs all three conditions; status 1 alone is not enough.
			// Rows with sn_names never get it.
			aq.id(view.findViewById(R.id.btn_cancel)).visible();

			aq.id(view.findViewById(R.id.btn_cancel)).clicked(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DdUtil.showDialog(mthis, "确定同意取消这个订单吗?",
									new ICallBack() {
										@Override
										public void OnCallBack() {
											// Asks the server to accept the user's cancel, sending
											// the order id and the cook id from DdUtil.getCookId.
											DdUtil.getJson(
													mthis,
													DdUtil.getUrl(
															mthis,
															R.string.agreeUserCancel)
															+ "?oid="
															+ oid
															+ "&cid="
															+ DdUtil.getCookId(mthis),
													DdUtil.LoadingType.SYSTEMLOADING,
													new OnCallBack() {
														@Override
														public void onGetFinish(
																String url,
																JsonResult4 j,
																AjaxStatus status) {
															DdUtil.dealStatus(
																	mthis, j,
																	new ICallBack() {

																		@Override
																		public void OnCallBack() {
																			// On success the map is turned into a
																			// paid-and-cancelled order (-3) locally, so no
																			// reload is needed. It is then removed from this
																			// adapter's list.
																			map.put(
																					"status",
																					-3);
																			map.put(
																					"is_apply_cancel",
																					0);
																			map.put(
																					"status_name",
																					"已支付已取消");
																			list.remove(map);

																			CookOrderListAdapter.this
																					.notifyDataSetChanged();

																			// Only a CookMainAct host has f1. f1's backing list
																			// is read from listView1's tag.
																			if (mthis instanceof CookMainAct
																					&& ((CookMainAct) mthis).f1 != null
																					&& ((CookMainAct) mthis).f1.listView1 != null
																					&& ((CookMainAct) mthis).f1.listView1
																							.getTag() != null) {
																				// The local list here shadows the field. A clone
																				// (HashMap.clone is shallow) is put at the top of
																				// f1's list, giving that list its own map whose key
																				// changes do not reach this one.
																				List<Map<String, Object>> list = (List<Map<String, Object>>) ((CookMainAct) mthis).f1.listView1
																						.getTag();
																				Map<String, Object> map_ = (Map<String, Object>) map
																						.clone();
																				list
																						.add(
																								0,
																								map_);
																			}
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
			aq.id(view.findViewById(R.id.btn_cancel)).gone();
		}

		String remark = DdUtil.getStr(map.get("remark"));
		String c_remark = DdUtil.getStr(map.get("c_remark"));

		if (remark.length() > 0) {
			aq.id(view.findViewById(R.id.ll_remark1)).visible();
		} else {
			aq.id(view.findViewById(R.id.ll_remark1)).gone();
		}

		if (c_remark.length() > 0) {
			aq.id(view.findViewById(R.id.ll_remark2)).visible();
			aq.id(view.findViewById(R.id.c_remark)).text(c_remark);
		} else {
			aq.id(view.findViewById(R.id.ll_remark2)).gone();
		}

		if (remark.length() > 0 && c_remark.length() > 0) {
			aq.id(view.findViewById(R.id.ll_remark_line)).visible();
		} else {
			aq.id(view.findViewById(R.id.ll_remark_line)).gone();
		}

		View rl_call = view.findViewById(R.id.rl_call);
		// The row map travels on the view's tag; the click handler reads uid, phone and uname back
		// from it.
		rl_call.setTag(map);

		aq.id(view.findViewById(R.id.rl_call)).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = DdUtil.getHashMap(v.getTag());
				int uid = DdUtil.getInt(map.get("uid"));
				// The constant 2 and wx_tip are passed through to DdUtil.callCookOrUser unchanged.
				DdUtil.callCookOrUser(mthis, uid, DdUtil.getStr(map
						.get("phone")), DdUtil.getStr(map.get("uname")),
						2, wx_tip);
			}
		});

		View img_left = view.findViewById(R.id.img_left);
		int isSel = DdUtil.getInt(map.get("isSel")); // 0 隐藏 , 1 显示
		// In selection mode the checkbox shows only for status 1 and is INVISIBLE otherwise,
		// keeping its space so rows stay aligned. Outside selection mode it is GONE and its tag is
		// set to 0.
		if (isSel == 1) {
			if (status == 1) {
				aq.id(img_left).visible();
			} else {
				aq.id(img_left).invisible();
			}
		} else {
			aq.id(img_left).tag(0);
			aq.id(img_left).gone();
		}

		int itemSel = DdUtil.getInt(map.get("itemSel")); // 0 没选 , 1 已选
		// itemSel is stored in the row map, so the check state survives view recycling and is
		// redrawn here.
		if (itemSel == 1) {
			aq.id(img_left).image(R.drawable.rb_check);
		} else {
			aq.id(img_left).image(R.drawable.rb_uncheck);
		}

		// A whole-row click either toggles the map's itemSel (selection mode) or opens a screen
		// for the order. In the same way, btn_out is rebound to this handler for status-1 rows
		// with sn_names.
		View.OnClickListener viewol = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSel == 1) {
					View img_left = v.findViewById(R.id.img_left);
					int itemSel = DdUtil.getInt(map.get("itemSel"));
					if (itemSel == 1) {
						map.put("itemSel", 0);
						aq.id(img_left).image(R.drawable.rb_uncheck);
					} else {
						map.put("itemSel", 1);
						aq.id(img_left).image(R.drawable.rb_check);

					}
				} else {
					Intent it = null;
					// Grouped orders inside CookOrderOldAct open another CookOrderOldAct, listing
					// that ordersn for the host's current datetype. Every other case opens
					// CookOrderDetailAct by oid.
					if (sn_names.length() > 0
							&& mthis instanceof CookOrderOldAct) {
						int datetype = ((CookOrderOldAct) mthis).datetype;
						it = new Intent(mthis, CookOrderOldAct.class);
						it.putExtra("url", DdUtil.getUrl(mthis,
								R.string.getCookOrderListDetailBySn) + "?cid="
								+ DdUtil.getCookId(mthis) + "&datetype="
								+ datetype + "&ordersn=" + map.get("ordersn"));
						it.putExtra("datetype", datetype);
						it.putExtra("ordersn", DdUtil.getStr(map.get("ordersn")));
						it.putExtra("tit", "订单查看");
					} else {
						it = new Intent(mthis, CookOrderDetailAct.class);
						it.putExtra("oid", DdUtil.getInt(map.get("oid")));
					}
					// The clicked map is stored on the host's sel_map before the new activity
					// starts.
					if (mthis instanceof CookOrderOldAct) {
						((CookOrderOldAct) mthis).sel_map = map;
					} else if (mthis instanceof CookMainAct) {
						((CookMainAct) mthis).sel_map = map;
					}
					mthis.startActivity(it);
				}
			}
		};

		view.setOnClickListener(viewol);

		// Default ship action: record sel_map on the host, then let OrderUtil.outOrder handle it
		// with an empty callback. The status switch below may replace this listener.
		aq.id(view.findViewById(R.id.btn_out)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mthis instanceof CookOrderOldAct) {
					((CookOrderOldAct) mthis).sel_map = map;
				} else if (mthis instanceof CookMainAct) {
					((CookMainAct) mthis).sel_map = map;
				}

				OrderUtil.outOrder(mthis, map, DdUtil.getStr(map.get("oid")),
						new ICallBack() {
							@Override
							public void OnCallBack() {

							}
						});

			}
		});

		// Reset before the switch, because recycled views keep the visibility and label from the
		// row they last showed.
		aq.id(view.findViewById(R.id.line_btn_out)).gone();
		aq.id(view.findViewById(R.id.btn_out)).gone();
		aq.id(view.findViewById(R.id.btn_out)).text("确认出货");
		view.findViewById(R.id.wm_cancel).setVisibility(View.GONE);

		// Only -3 and 1 are handled. Any other status leaves btn_out hidden.
		switch (status) {
		case -3: // 已支付已取消可删除
			view.findViewById(R.id.wm_cancel).setVisibility(View.VISIBLE);
			aq.id(view.findViewById(R.id.line_btn_out)).visible();
			aq.id(view.findViewById(R.id.btn_out)).text("删除");
			aq.id(view.findViewById(R.id.btn_out)).clicked(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deleting a cancelled order asks for confirmation, then calls
							// delOrderByCook with the oid and cook id.
							DdUtil.showDialog(mthis, "将删除这条退订单",
									new ICallBack() {
										@Override
										public void OnCallBack() {
											DdUtil
													.getJson(
															mthis,
															DdUtil
																	.getUrl(
																			mthis,
																			R.string.delOrderByCook)
																	+ "?oid="
																	+ map
																			.get("oid")
																	+ "&cid="
																	+ DdUtil
																			.getCookId(mthis),
															DdUtil.LoadingType.SYSTEMLOADING,
															new OnCallBack() {
																@Override
																public void onGetFinish(
																		String url,
																		JsonResult4 j,
																		AjaxStatus status) {
																	DdUtil
																			.dealStatus(
																					mthis,
																					j,
																					new ICallBack() {

																						@Override
																						public void OnCallBack() {

																							try {
																								// The map is removed from the host's own list
																								// (CookOrderOldAct.list or CookMainAct.list3). That
																								// host's adapter is refreshed on the UI thread
																								// through the activity found by DdUtil.getAct.
																								if (mthis instanceof CookOrderOldAct) {

																									((CookOrderOldAct) mthis).list
																											.remove(map);
																									DdUtil
																											.getAct(
																													"CookOrderOldAct")
																											.runOnUiThread(
																													new Runnable() {
																														@Override
																														public void run() {
																															((CookOrderOldAct) DdUtil
																																	.getAct("CookOrderOldAct")).adapter
																																	.notifyDataSetChanged();
																														}
																													});
																								} else if (mthis instanceof CookMainAct) {
																									((CookMainAct) mthis).list3
																											.remove(map);
																									DdUtil
																											.getAct(
																													"CookMainAct")
																											.runOnUiThread(
																													new Runnable() {
																														@Override
																														public void run() {
																															CookMainAct act = ((CookMainAct) DdUtil
																																	.getAct("CookMainAct"));
																															act.f3.adapter3
																																	.notifyDataSetChanged();
																														}
																													});

																								}
																							} catch (Exception e) {
																								e
																										.printStackTrace();
																							}

																							// Set after every successful delete, whichever host
																							// branch ran.
																							CookMainAct.isRefresh = true;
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
			break;
		case 1:
			aq.id(view.findViewById(R.id.btn_out)).visible();
			aq.id(view.findViewById(R.id.line_btn_out)).visible();

			// For grouped pending orders, btn_out opens the order instead of shipping it.
			if (sn_names.length() != 0) {
				aq.id(view.findViewById(R.id.btn_out)).clicked(viewol);
			}
			break;
		}

		// 当前状态
		aq.id(view.findViewById(R.id.status_name)).text(
				DdUtil.getStr(map.get("status_name")));

		final String kd_num = DdUtil.getStr(map.get("kd_num"));
		// Tracking opens only for non-pending orders that have a kd_num, using a web page queried
		// by that number. line_btn_out ends up visible in both branches.
		if (status != 1 && kd_num.length() > 0) {
			aq.id(view.findViewById(R.id.line_btn_out)).visible();
			btn_kd.setVisibility(View.VISIBLE);
			btn_kd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DdUtil.toWeb(mthis, "物流查看",
							"http://app.example/ffood/app/kdquery.jsp?q="
									+ kd_num);
				}
			});
		} else {
			aq.id(view.findViewById(R.id.line_btn_out)).visible();
			btn_kd.setVisibility(View.GONE);
		}

		aq.id(view.findViewById(R.id.txt_refund)).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// step and refund_m are adapter fields, so they are reset each time a
						// dialog opens; values left from another row's dialog are not carried
						// over.
						step = 1;
						refund_m = 0;

						final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
						dlg.setCancelable(true);
						dlg.setCanceledOnTouchOutside(true);

						MyQuery aq = new MyQuery(mthis);
						final View layout = aq.inflate(null, R.layout.refund_p,
								null);

						final EditText refund_m_ed = (EditText) layout
								.findViewById(R.id.refund_m_ed);
						final TextView txt_uname = (TextView) layout
								.findViewById(R.id.txt_uname);
						final TextView txt_mon = (TextView) layout
								.findViewById(R.id.txt_mon);
						final TextView txt_mon_s = (TextView) layout
								.findViewById(R.id.txt_mon_s);
						// The keyboard is raised for the amount field as soon as the dialog is
						// built.
						DdUtil.showKeyboardOfDlg(mthis, refund_m_ed);

						txt_uname.setText(DdUtil.getStr(map.get("uname")));

						Button btn_no = (Button) layout.findViewById(R.id.btn_no);
						btn_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});

						Button btn_no_s = (Button) layout
								.findViewById(R.id.btn_no_s);
						btn_no_s.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
						Button btn_ok_s = (Button) layout
								.findViewById(R.id.btn_ok_s);
						// The alternative confirm button opens a chat between "c" plus the cook id
						// and "u" plus the user's uid, instead of refunding.
						btn_ok_s.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								messUtil.startChatting(mthis, "c"
										+ DdUtil.getCookId(mthis), "u"
										+ map.get("uid"));

								dlg.dismiss();
							}
						});

						Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
						btn_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Two presses of btn_ok. For example, entering 12.5 sets refund_m
								// to 12.5, moves to step 2, shows "12.5元" in both labels and swaps
								// ll1 for ll2. The second press posts cid, phone, uids and
								// mon=12.5 to balRefund. An amount that is not above zero leaves
								// the dialog at step 1.
								switch (step) {
								case 1:
									if (DdUtil.getDoubleZero(refund_m_ed
											.getText()) > 0) {
										refund_m = DdUtil
												.getDoubleZero(refund_m_ed
														.getText());

										step = 2;

										txt_mon.setText(refund_m_ed.getText()
												+ "元");
										txt_mon_s.setText(refund_m_ed.getText()
												+ "元");

										layout.findViewById(R.id.ll1)
												.setVisibility(View.GONE);
										layout.findViewById(R.id.ll2)
												.setVisibility(View.VISIBLE);

										DdUtil.hideboardOfDlg(mthis,
												refund_m_ed);
									}
									break;
								case 2:
									Map<String, Object> pm = new HashMap<String, Object>();
									pm.put("cid", DdUtil.getCookId(mthis));
									pm.put("phone", DdUtil.getCookPhone(mthis));
									pm.put("uids", map.get("uid"));
									pm.put("mon", refund_m);

									DdUtil.getJson(mthis,
											DdUtil.getUrl(mthis,
													R.string.balRefund), pm,
											DdUtil.LoadingType.SYSTEMLOADING,
											new OnCallBack() {
												@Override
												public void onGetFinish(
														String url,
														JsonResult4 j,
														AjaxStatus status) {
													HashMap<String, Object> imap = DdUtil
															.getInfoMap(j);
													// The inner map's status 1 means success and shows
													// only ll4. Any other status shows the server's
													// message and keeps the dialog at step 2, so the
													// user can press again.
													if (DdUtil.getInt(imap
															.get("status")) == 1) {
														layout.findViewById(
																R.id.ll2)
																.setVisibility(
																		View.GONE);
														layout.findViewById(
																R.id.ll3)
																.setVisibility(
																		View.GONE);
														layout
																.findViewById(
																		R.id.ll4)
																.setVisibility(
																		View.VISIBLE);
													} else {
														DdUtil
																.showTip(
																		mthis,
																		DdUtil
																				.getStr(imap
																						.get("message")));
													}
												}

												@Override
												public void onGetBinError(
														String msg) {
												}

												@Override
												public void onGet(int percent) {
												}
											});

									break;
								}
							}
						});

						layout.setMinimumWidth(10000);
						Window w = dlg.getWindow();
						WindowManager.LayoutParams lp = w.getAttributes();
						lp.gravity = Gravity.CENTER;
						dlg.onWindowAttributesChanged(lp);
						dlg.setCanceledOnTouchOutside(true);
						dlg.setContentView(layout);
						dlg.show();
					}
				});

		// Each time a pending row is bound, its fid and oid are saved through DdUtil.saveLastOid.
		if (status == 1) {
			String fid = DdUtil.getStr(map.get("fid"));
			DdUtil.saveLastOid(mthis, fid, null, oid);
		}

		String s_u_name = DdUtil.getStr(map.get("s_u_name"));
		// The ll_tj block shows only when s_u_name is non-empty.
		if (s_u_name.length() > 0) {
			aq.id(view.findViewById(R.id.ll_tj)).visible();
			aq.id(view.findViewById(R.id.s_u_name)).text(s_u_name);
		} else {
			aq.id(view.findViewById(R.id.ll_tj)).gone();
		}

		return view;
	}
}
