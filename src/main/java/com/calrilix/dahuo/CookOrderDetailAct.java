/*
 * Shows one order to the cook and lets the cook act on it: change the address or pickup point,
 * agree to a cancellation, ship or delete the order, edit the tracking number, copy details,
 * contact the buyer, and set a remark name or a private note. netErrorFun fetches the order by oid
 * and hands the result to intiData, which fills every view from the info map and binds all the
 * handlers. Each handler sends a request and changes local fields and views only in the success
 * callback passed to DdUtil.dealStatus. After a change, the handlers also patch the selected row
 * map (sel_map) of CookOrderOldAct and CookMainAct when those screens are open, so their lists
 * show the change without a reload. The static isRefresh flag lets other code ask for a reload on
 * the next onResume.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.ICallBack;
import framework.util.ICallBackStr;
import framework.util.IChoiceCallBack;
import framework.util.OrderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout comes from the ContentView annotation, not from a setContentView call in this class.
 */
@ContentView(R.layout.cookorderdetail)
public class CookOrderDetailAct extends BaseActivity {

	/**
	 * Order id read from the intent extra "oid", or -1 when the extra is missing. It goes into
	 * every request this screen sends.
	 */
	int oid;
	/**
	 * Trimmed tracking number. The tracking-query click reads it when tapped, so after a
	 * successful change it queries the new number.
	 */
	String kd_num = "";
	/**
	 * Together with uname_remark it builds the buyer label. The remark name is added in
	 * parentheses only when it is non-empty.
	 */
	String uname_old = "";
	String uname_remark = "";
	/**
	 * The cook's private order note. It stays null until a loaded map carries a non-empty one, and
	 * it pre-fills the note dialog.
	 */
	String c_remark;
	String phone;
	/**
	 * The buyer's message, appended to the full-info clipboard text only when it is non-empty.
	 */
	String remark;
	/**
	 * Delivery address. Empty means the buyer collects at a pickup point, and this choice picks
	 * the branch in both btn_changeClick and intiData.
	 */
	String uaddr;
	/**
	 * Static, so other screens can set it without holding this instance. onResume consumes it.
	 */
	public static boolean isRefresh = false;
	/**
	 * uid, uname and phone come from the last load and are passed to ApplyCancelAct.
	 */
	int uid;
	String uname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is cleared before the first onResume, so a value left over from an earlier
		// instance does not start a second fetch after the one onCreate already starts.
		isRefresh = false;
		super.onCreate(savedInstanceState);
		oid = getIntent().getIntExtra("oid", -1);
		DdUtil.setTitle(mthis, "订单详情");
		// The same method serves as the first load and as every later reload.
		netErrorFun();
	}

	@OnClick(R.id.btn_change)
	public void btn_changeClick(View v) {
		// An empty uaddr opens the pickup-point web page, whose result comes back with request
		// code 777. A non-empty uaddr opens a text dialog pre-filled with the current address.
		if (uaddr.length() == 0) {
			Intent it = new Intent(this, WebViewActivity.class);
			it.putExtra("url", "http://shop.example/ffood/app/foodAddr.jsp?cid="
					+ DdUtil.getCookId(mthis) + "&oid_tochange=" + oid);
			it.putExtra("tit", "选择取货点");
			it.putExtra("btn", "确定");
			startActivityForResult(it, 777);
		} else {
			DdUtil.showInputDlg(mthis, "请输入新的地址", uaddr,
					new ICallBackStr() {
						@Override
						public void OnCallBack(final EditText editText) {
							// Empty input only shows a tip, and no request is sent.
							if (editText.getText().length() == 0) {
								DdUtil.showTip(mthis, "地址不能为空!");
							} else {
								// The field takes the trimmed text before the request goes out.
								// The label is rewritten only in the success callback, with the
								// same prefix intiData uses, so the long-click copy can still
								// strip it.
								uaddr = editText.getText().toString().trim();
								// The address is free text, so it is URI-encoded before it goes
								// into the query string.
								DdUtil.getJson(
										mthis,
										DdUtil.getUrl(mthis,
												R.string.changeOrderAddr)
												+ "?oid="
												+ oid
												+ "&cid="
												+ DdUtil.getCookId(mthis)
												+ "&uaddr=" + Uri.encode(uaddr),
										LoadingType.PAGELOADING,
										new OnCallBack() {
											@Override
											public void onGetFinish(String url,
													JsonResult4 j,
													AjaxStatus status) {
												DdUtil.dealStatus(mthis, j,
														new ICallBack() {
															@Override
															public void OnCallBack() {
																aq.id(R.id.gettime)
																		.text("收货地址： "
																				+ uaddr);
															}
														});
											}

											@Override
											public void onGetBinError(
													String errStr) {
											}

											@Override
											public void onGet(int percent) {
											}
										});
							}
						}
					}, null);
		}
	}

	/**
	 * The map is final because the listeners bound here keep reading it after this method returns.
	 * The cancel handler also writes into it.
	 */
	protected void intiData(JsonResult4 j) {
		final HashMap<String, Object> map = DdUtil.getInfoMap(j);
		// Status values as this method uses them: 1 enables changing the address and shipping, -3
		// turns btn_2 into delete, and any value above 1 shows the shipping block when there is an
		// address.
		final int status = DdUtil.getInt(map.get("status"));
		final int wx_tip = DdUtil.getInt(map.get("wx_tip"));
		final int is_apply_cancel = DdUtil.getInt(map.get("is_apply_cancel"));
		final int fsid = DdUtil.getInt(map.get("fsid"));
		uid = DdUtil.getInt(map.get("uid"));
		uname = DdUtil.getStr(map.get("uname"));
		phone = DdUtil.getStr(map.get("phone"));
		remark = DdUtil.getStr(map.get("remark"));
		
		String s_u_tip=DdUtil.getStr(map.get("s_u_tip"));
		// The discount row appears only when s_u_tip is non-empty. price_tj is shown with a
		// leading minus, so a value of 5 reads "- 5元".
		if(s_u_tip.length()>0){
			aq.id(R.id.rl_s_u).visible();
			aq.id(R.id.s_u_tip).text(s_u_tip);
			aq.id(R.id.price_tj).text("- "+DdUtil.getStr(map.get("price_tj"))+"元");
		}
		
		
		aq.id(R.id.rl_food).clicked(new OnClickListener() {
			public void onClick(View v) {
				DdUtil.toFood(mthis, fsid);
			}
		});
		// The agree-cancel button needs both a pending cancel request and status 1. Otherwise the
		// row is hidden, so a reload after agreeing hides it again.
		if (is_apply_cancel == 1 && status == 1) {
			aq.id(R.id.rl_btn_cancel).visible();
			aq.id(R.id.btn_cancel).clicked(new OnClickListener() {
				public void onClick(View v) {
					DdUtil.showDialog(mthis, "确定同意取消这个订单吗?",
							new ICallBack() {
								@Override
								public void OnCallBack() {
									DdUtil.getJson(
											mthis,
											DdUtil.getUrl(mthis,
													R.string.agreeUserCancel)
													+ "?oid="
													+ oid
													+ "&cid="
													+ DdUtil.getCookId(mthis),
											LoadingType.SYSTEMLOADING,
											new OnCallBack() {
												@Override
												public void onGetFinish(
														String url,
														JsonResult4 j,
														AjaxStatus status) {
													DdUtil.dealStatus(mthis, j,
															new ICallBack() {
																@Override
																public void OnCallBack() {
																	// The captured map is changed to the cancelled
																	// state: status -3, no pending request, and the new
																	// status name.
																	map.put(
																			"status",
																			-3);
																	map.put(
																			"is_apply_cancel",
																			0);
																	map.put(
																			"status_name",
																			"已支付已取消");
																	try {
																		// DdUtil.getAct looks the screen up by name. When it
																		// is open, its selected row gets the same three
																		// values and its adapter is notified on that
																		// activity's UI thread.
																		final Activity mact = DdUtil
																				.getAct("CookOrderOldAct");
																		if (mact != null
																				&& ((CookOrderOldAct) mact).list != null) {
																			((CookOrderOldAct) mact).sel_map
																					.put("status",
																							-3);
																			((CookOrderOldAct) mact).sel_map
																					.put("is_apply_cancel",
																							0);
																			((CookOrderOldAct) mact).sel_map
																					.put("status_name",
																							"已支付已取消");
																			mact.runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					((CookOrderOldAct) mact).adapter
																							.notifyDataSetChanged();
																				}
																			});
																		}

																		// In CookMainAct the row in list3 is updated in
																		// place. adapter3 is null-checked inside the
																		// Runnable before it is notified.
																		final Activity mact2 = DdUtil
																				.getAct("CookMainAct");
																		if (mact2 != null
																				&& ((CookMainAct) mact2).list3 != null) {
																			((CookMainAct) mact2).sel_map
																					.put("status",
																							-3);
																			((CookMainAct) mact2).sel_map
																					.put("is_apply_cancel",
																							0);
																			((CookMainAct) mact2).sel_map
																					.put("status_name",
																							"已支付已取消");
																			mact2.runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					if (((CookMainAct) mact2).f3.adapter3 != null) {
																						((CookMainAct) mact2).f3.adapter3
																								.notifyDataSetChanged();
																					}
																				}
																			});
																		}
																		// For list1 the row is removed. A shallow clone of
																		// the updated sel_map is then put at index 0 of the
																		// list stored as listView1's tag, so the cancelled
																		// order moves from one list to the top of the other.
																		if (mact2 != null
																				&& ((CookMainAct) mact2).list1 != null) {
																			((CookMainAct) mact2).sel_map
																					.put("status",
																							-3);
																			((CookMainAct) mact2).sel_map
																					.put("is_apply_cancel",
																							0);
																			((CookMainAct) mact2).sel_map
																					.put("status_name",
																							"已支付已取消");
																			((CookMainAct) mact2).list1
																					.remove(((CookMainAct) mact2).sel_map);
																			mact2.runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					if (((CookMainAct) mact2).f1.adapter1 != null) {
																						((CookMainAct) mact2).f1.adapter1
																								.notifyDataSetChanged();
																						if (((CookMainAct) mact2).f1 != null
																								&& ((CookMainAct) mact2).f1.listView1 != null
																								&& ((CookMainAct) mact2).f1.listView1
																										.getTag() != null) {
																							List<Map<String, Object>> list_2 = (List<Map<String, Object>>) ((CookMainAct) mact2).f1.listView1
																									.getTag();
																							Map<String, Object> map__2 = (Map<String, Object>) ((CookMainAct) mact2).sel_map
																									.clone();
																							list_2.add(
																									0,
																									map__2);
																						}
																					}
																				}
																			});
																		}

																	} catch (Exception e) {
																		// Any failure while syncing the other screens is
																		// printed and swallowed, so the reload below still
																		// runs.
																		e.printStackTrace();
																	}

																	// Reloads the order so every view reflects the
																	// cancelled status.
																	netErrorFun();
																}
															});
												}

												@Override
												public void onGetBinError(
														String errStr) {
												}

												@Override
												public void onGet(int percent) {
												}
											});

								}
							});
				}
			});
		} else {
			aq.id(R.id.rl_btn_cancel).gone();
		}

		// wx_tip 1 shows ll_wx. The same value is also passed to DdUtil.callCookOrUser.
		if (wx_tip == 1) {
			aq.id((View) findViewById(R.id.ll_wx)).visible();
		}

		uname_old = DdUtil.getStr(map.get("uname_old"));
		uname_remark = DdUtil.getStr(map.get("uname_remark"));

		// Shared long-click handler. After confirmation it copies the view's text with the
		// receiver, address, courier and tracking-number label prefixes removed. For example,
		// gettime text "收货地址： X" becomes "X". It returns false, so the long press is reported as
		// not consumed.
		final View.OnLongClickListener lol = new OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				DdUtil.showDialog(mthis, "确定要复制吗?", new ICallBack() {
					@Override
					public void OnCallBack() {
						ClipboardManager cmb = (ClipboardManager) mthis
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// The prefixes must match the label text set elsewhere exactly, including
						// the full-width colons and the trailing space, or they stay in the copied
						// text.
						cmb.setText(aq.id(v).getText().toString()
								.replace("收货人： ", "").replace("收货地址： ", "")
								.replace("快递公司：", "").replace("快递单号：", ""));
						DdUtil.showTip(mthis, "已复制到剪贴板!");
					}
				});
				return false;
			}
		};

		aq.id(R.id.status_name).text(DdUtil.getStr(map.get("status_name")));

		// put_time is shown only when the key is present in the map.
		if (map.get("put_time") != null) {
			aq.id(R.id.put_time).visible();
			aq.id(R.id.put_time).text(DdUtil.getStr(map.get("put_time")));
		}

		// Passed to OrderUtil.outOrder when btn_2 ships the order.
		final String needSelAddr = DdUtil.getStr(map.get("needSelAddr"));
		uaddr = DdUtil.getStr(map.get("uaddr"));

		if (uname_remark.length() > 0) {
			aq.id(R.id.uname).text(
					"下单者：" + uname_old + "（" + uname_remark + "）");
		} else {
			aq.id(R.id.uname).text("下单者：" + uname_old);
		}
		aq.id(R.id.phone).text(DdUtil.getStr(map.get("phone")));

		// With no address, gettime shows the pickup time. With an address, gettime holds the
		// labelled address, and the receiver, copy and shipping views are turned on.
		if (uaddr.length() == 0) {// 到取货点取货
			aq.id(R.id.gettime).text(DdUtil.getStr(map.get("gettime")));
		} else {

			aq.id(R.id.rl_kd).visible();
			aq.id(R.id.uaname).text("收货人： " + DdUtil.getStr(map.get("uaname")));
			aq.id(R.id.uaphone).text(DdUtil.getStr(map.get("uaphone")));
			aq.id(R.id.gettime).text(
					"收货地址： " + DdUtil.getStr(map.get("uaddr")));

			aq.id(R.id.line_kd).visible();
			aq.id(R.id.ll_copyall).visible();
			// Option 0 copies receiver, phone and address on three lines, with "·" and spaces
			// removed from the address. Option 1 copies name, count, receiver, phone and address.
			aq.id(R.id.txt_copyall).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] strs = { "仅复制姓名,地址,电话", "复制订单信息" };
					DdUtil.showChoiceDialog(mthis, strs,
							new IChoiceCallBack() {
								@Override
								public void OnCallBack(int which) {
									ClipboardManager cmb = (ClipboardManager) mthis
											.getSystemService(Context.CLIPBOARD_SERVICE);
									String txt = "";
									switch (which) {
									case 0:
										txt = map.get("uaname") + "\n"
												+ map.get("uaphone")
												+ "\n"
												+ DdUtil.getStr(map
														.get("uaddr"))
														.replace("·", "")
														.replace(" ", "");
										break;
									case 1:
										String food_kind = DdUtil.getStr(map
												.get("food_kind"));
										txt = "名称：" + map.get("fname") + "\n份数："
												+ map.get("num") + "\n收件人："
												+ map.get("uaname") + "\n联系电话："
												+ map.get("uaphone")
												+ "\n收货地址：" + map.get("uaddr");
										// With a non-empty food_kind, the whole text is rebuilt
										// with a model line between name and count, rather than
										// patched.
										if (food_kind.length() > 0) {
											txt = "名称：" + map.get("fname") + "\n型号："
													+ food_kind + "\n份数："
													+ map.get("num") + "\n收件人："
													+ map.get("uaname")
													+ "\n联系电话："
													+ map.get("uaphone")
													+ "\n收货地址："
													+ map.get("uaddr");
										}
										// Uses the remark field from the last load.
										if (remark.length() > 0) {
											txt += "\n备注：" + remark;
										}
										break;
									}

									cmb.setText(txt);
									DdUtil.showTip(mthis, "已复制到剪贴板!");
								}
							});
				}
			});

			// Shipping details appear only for status above 1, and only inside the address branch.
			if (status > 1) {
				kd_num = DdUtil.getStr(map.get("kd_num")).trim();
				aq.id(R.id.ll_kd).visible();
				// With a tracking number, the company, number, query and change controls are
				// bound. Without one, the number row is hidden and the company view shows HTML
				// text rendered through Html.fromHtml.
				if (kd_num.length() > 0) {// 有填单号
					aq.id(R.id.kd_company).text(
							"快递公司：" + DdUtil.getStr(map.get("kd_company")));
					aq.id(R.id.kd_num).text(kd_num);

					aq.id(R.id.btn_kd).clicked(new OnClickListener() {
						public void onClick(View v) {
							DdUtil.toWeb(
									mthis,
									"物流查看",
									"http://shop.example/ffood/app/kdquery.jsp?q="
											+ kd_num);
						}
					});

					aq.id(R.id.change_kd).clicked(new OnClickListener() {
						public void onClick(View v) {
							DdUtil.showInputDlg(mthis, "请输入新的单号", kd_num,
									new ICallBackStr() {
										@Override
										public void OnCallBack(
												final EditText editText) {

											// An empty number only shows a tip, and no request is
											// sent.
											if (editText.getText().length() == 0) {
												DdUtil.showTip(mthis, "单号不能为空!");
											} else {
												// The field changes before the request. The label is
												// updated only on success.
												kd_num = editText.getText()
														.toString().trim();
												DdUtil.getJson(
														mthis,
														DdUtil.getUrl(mthis,
																R.string.changeOrderSn)
																+ "?oid="
																+ oid
																+ "&cid="
																+ DdUtil.getCookId(mthis)
																+ "&kd_num="
																+ kd_num,
														LoadingType.PAGELOADING,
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
																				aq.id(R.id.kd_num)
																						.text(kd_num);
																			}
																		});
															}

															@Override
															public void onGetBinError(
																	String errStr) {
															}

															@Override
															public void onGet(
																	int percent) {
															}
														});
											}

										}
									}, null);
						}
					});

					// The company text carries a prefix that lol strips. The number view holds
					// only the number.
					aq.id(R.id.kd_company).getView()
							.setOnLongClickListener(lol);
					aq.id(R.id.kd_num).getView().setOnLongClickListener(lol);

				} else {
					aq.id(R.id.rl_kd_num).gone();
					String str = "卖家自己安排送上门<font color='#888888'>（送达时间双方约定）</font>";
					aq.id(R.id.kd_company)
							.getTextView()
							.setText(Html.fromHtml(str),
									TextView.BufferType.SPANNABLE);
				}
			}
		}
		// btn_change is shown only for status 1. What the click does depends on uaddr, not on
		// status.
		if (status == 1) {
			aq.id(R.id.btn_change).visible();
		}

		aq.id(R.id.uname).getView().setOnLongClickListener(lol);
		aq.id(R.id.phone).getView().setOnLongClickListener(lol);
		aq.id(R.id.gettime).getView().setOnLongClickListener(lol);

		// btn_1 hands uid, phone, name, the constant 2 and wx_tip to DdUtil.callCookOrUser.
		OnClickListener ol = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.callCookOrUser(mthis, uid, DdUtil.getStr(map
						.get("phone")), DdUtil.getStr(map.get("uname")), 2,
						wx_tip);
			}
		};
		// Tapping the phone offers a call through ACTION_CALL or an SMS through DdUtil.sendSMS
		// with an empty body. ACTION_CALL needs the CALL_PHONE permission on Android.
		aq.id(R.id.phone).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local reads the phone again from the map and hides the field of the same
				// name.
				final String phone = DdUtil.getStr(map.get("phone"));
				DdUtil.showChoiceDialog(mthis, new String[] { "电话联系", "短信联系" },
						new IChoiceCallBack() {
							@Override
							public void OnCallBack(int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + phone));
									mthis.startActivity(intent);
									break;
								case 1:
									DdUtil.sendSMS(mthis, phone, "");
									break;
								}
							}
						});
			}
		});
		aq.id(R.id.btn_1).clicked(ol);
		aq.id(R.id.fpic).image(DdUtil.getStr(map.get("fpic")));
		aq.id(R.id.fname).text(DdUtil.getStr(map.get("fname")));
		String food_kind = DdUtil.getStr(map.get("food_kind"));
		if (food_kind.length() > 0) {
			aq.id(R.id.food_kind).text("型号: " + food_kind);
		}

		aq.id(R.id.food_price).text(
				DdUtil.getStr(map.get("food_price")) + "元 / "
						+ DdUtil.getStr(map.get("price_des")));
		// The count is shown as "x" plus the value, so 3 reads "x3".
		aq.id(R.id.num).text("x" + DdUtil.getStr(map.get("num")));
		aq.id(R.id.num_box).text(DdUtil.getStr(map.get("price_other")));
		aq.id(R.id.price).text(DdUtil.getStr(map.get("price_food")));

		String red_txt = DdUtil.getStr(map.get("red_txt"));
		if (red_txt.length() > 0) {
			aq.id(R.id.rl_red_txt).visible();
			aq.id(R.id.red_txt).text(red_txt);
		}

		aq.id(R.id.remark).text(DdUtil.getStr(map.get("remark")));
		// Long-press copy of the buyer's message is bound only when that message is non-empty.
		if (DdUtil.getStr(map.get("remark")).length() > 0) {
			aq.id(R.id.rl_remark).getView()
					.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							DdUtil.showDialog(mthis, "要复制留言内容到剪贴板吗?",
									new ICallBack() {
										@Override
										public void OnCallBack() {
											ClipboardManager cmb = (ClipboardManager) mthis
													.getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(DdUtil.getStr(map
													.get("remark")));
											DdUtil.showTip(mthis, "已复制到剪贴板!");
										}
									});
							return false;
						}
					});
		}
		aq.id(R.id.ordersn).text(DdUtil.getStr(map.get("ordersn")));
		aq.id(R.id.ctime).text(DdUtil.getStr(map.get("ctime")));
		// For status 1, btn_2 ships through OrderUtil.outOrder with the oid as a string. For -3 it
		// is relabelled as delete. For any other status its row is hidden.
		if (status == 1) {
			aq.id(R.id.btn_2).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderUtil.outOrder(mthis, map, needSelAddr, oid + "", null);
				}
			});
		} else if (status == -3) {
			aq.id(R.id.btn_2).text("删除");
			aq.id(R.id.btn_2).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DdUtil.showDialog(mthis, "将删除这条退订单", new ICallBack() {
						@Override
						public void OnCallBack() {
							// On success, the order's row is removed from CookOrderOldAct.list and
							// CookMainAct.list3 when those screens are open, and this screen then
							// finishes.
							DdUtil.getJson(mthis, DdUtil.getUrl(mthis,
									R.string.delOrderByCook)
									+ "?oid="
									+ oid
									+ "&cid="
									+ DdUtil.getCookId(mthis),
									LoadingType.SYSTEMLOADING,
									new OnCallBack() {
										@Override
										public void onGetFinish(String url,
												JsonResult4 j, AjaxStatus status) {
											DdUtil.dealStatus(mthis, j,
													new ICallBack() {
														@Override
														public void OnCallBack() {

															try {
																/****** 先删除前一页中这条信息 ********/
																final Activity mact = DdUtil
																		.getAct("CookOrderOldAct");
																if (mact != null
																		&& ((CookOrderOldAct) mact).list != null) {
																	((CookOrderOldAct) mact).list
																			.remove(((CookOrderOldAct) mact).sel_map);
																	mact.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			((CookOrderOldAct) mact).adapter
																					.notifyDataSetChanged();
																		}
																	});
																}
																/****** 先删除前一页中这条信息 ********/
																final Activity mact2 = DdUtil
																		.getAct("CookMainAct");
																if (mact2 != null
																		&& ((CookMainAct) mact2).list3 != null) {
																	((CookMainAct) mact2).list3
																			.remove(((CookMainAct) mact2).sel_map);
																	mact2.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			((CookMainAct) mact2).f3.adapter3
																					.notifyDataSetChanged();
																		}
																	});
																}
															} catch (Exception e) {
																e.printStackTrace();
															}

															// finish runs after the try block, so the screen
															// closes even if syncing the other screens throws.
															finish();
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
					});
				}
			});
		} else {
			aq.id(R.id.rl_btn_2).gone();
		}

		// The extras come from fields set by the latest load.
		aq.id(R.id.rl_cancel).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, ApplyCancelAct.class);
				it.putExtra("oid", oid);
				it.putExtra("uid", uid);
				it.putExtra("uname", uname);
				it.putExtra("uphone", phone);
				startActivity(it);
			}
		});

		// Both callbacks of the input dialog lead to setNickName. The first always sends the
		// entered text. The second sends only when the field is empty, which sends an empty name.
		aq.id(R.id.img_remark).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.showInputDlg(mthis, "请输入备注名", uname_remark.length() == 0
						? ""
						: uname_remark, new ICallBackStr() {
					@Override
					public void OnCallBack(final EditText content) {
						setNickName(map, content);
					}

				}, new ICallBackStr() {
					@Override
					public void OnCallBack(final EditText content) {
						if (DdUtil.getStr(content.getText()).length() == 0) {
							setNickName(map, content);
						}
					}
				});
			}
		});

		
		// c_remark is set only for a non-empty note. Otherwise it keeps its earlier value, which
		// is null on the first load.
		if (DdUtil.getStr(map.get("c_remark")).length() > 0) {
			c_remark = (String) map.get("c_remark");
			String str = "<font color='#888888'>[我的订单备注]</font><br>" + c_remark;
			aq.id((View) findViewById(R.id.txt_c_remark)).getTextView()
					.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);
		}

		// Builds the note dialog from the cookreply layout, pre-filled with c_remark. On OK it
		// posts oid and the text to addCookRemark.
		View.OnClickListener cm_ol = new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
				View layout = aq.inflate(null, R.layout.cookreply, null);
				final Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
				final EditText content = (EditText) layout
						.findViewById(R.id.content);

				layout.findViewById(R.id.btn_no).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
				// The text box height is fixed at 90 through AQuery.
				aq.id(content).height(90);
				content.setHint("请输入订单备注");
				content.setText(c_remark);
				btn_ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Map<String, Object> pmap = new HashMap<String, Object>();
						pmap.put("oid", oid);
						pmap.put("txt", content.getText().toString());
						DdUtil.getJson(mthis, DdUtil.getUrl(mthis,
								R.string.addCookRemark), pmap,
								LoadingType.SYSTEMLOADING, new OnCallBack() {
									@Override
									public void onGetFinish(String url,
											JsonResult4 j, AjaxStatus status) {
										DdUtil.dealStatus(mthis, j,
												new ICallBack() {
													@Override
													public void OnCallBack() {
														// After success, an empty note shows the placeholder
														// label. A non-empty note is shown as grey HTML
														// header text followed by the note.
														c_remark = content
																.getText()
																.toString();
														if (c_remark.length() == 0) {
															aq.id((View) findViewById(R.id.txt_c_remark))
																	.text("添加备注");
														} else {
															String str = "<font color='#888888'>[我的订单备注]</font><br>"
																	+ c_remark;
															aq.id((View) findViewById(R.id.txt_c_remark))
																	.getTextView()
																	.setText(
																			Html.fromHtml(str),
																			TextView.BufferType.SPANNABLE);
														}

														// The new note is copied into sel_map of
														// CookOrderOldAct and CookMainAct when they are
														// open. The dialog closes after the try block
														// whether or not that sync succeeds.
														try {
															final Activity mact = DdUtil
																	.getAct("CookOrderOldAct");
															if (mact != null
																	&& ((CookOrderOldAct) mact).list != null) {
																((CookOrderOldAct) mact).sel_map
																		.put("c_remark",
																				c_remark);

																// 让上一页刷新
																mact.runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		((CookOrderOldAct) mact).adapter
																				.notifyDataSetChanged();
																	}
																});
															}
															final Activity mact2 = DdUtil
																	.getAct("CookMainAct");
															if (mact2 != null
																	&& ((CookMainAct) mact2).list3 != null) {
																((CookMainAct) mact2).sel_map
																		.put("c_remark",
																				c_remark);

																// 让上一页刷新
																mact2.runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		((CookMainAct) mact2).f3.adapter3
																				.notifyDataSetChanged();
																	}
																});
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														dlg.dismiss();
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
				});

				// A minimum width far larger than any screen lets the layout take all the width
				// the dialog window allows.
				layout.setMinimumWidth(10000);

				Window w = dlg.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				// The gravity change takes effect only through onWindowAttributesChanged.
				lp.gravity = Gravity.CENTER;
				dlg.onWindowAttributesChanged(lp);
				dlg.setCanceledOnTouchOutside(true);
				dlg.setContentView(layout);
				dlg.show();
			}
		};
		// Both the note row and its text open the same dialog.
		aq.id((View) findViewById(R.id.rl_c_remark)).clicked(cm_ol);
		aq.id((View) findViewById(R.id.txt_c_remark)).clicked(cm_ol);
	}

	/**
	 * Each call fetches the order again, reruns intiData and rebinds every listener over the
	 * existing views. The request is sent before the superclass method runs.
	 */
	@Override
	public void netErrorFun() {
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getCookOrderDetail)
				+ "?oid=" + oid, LoadingType.PAGELOADING, new OnCallBack() {
			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				intiData(j);
			}

			@Override
			public void onGetBinError(String errStr) {
			}

			@Override
			public void onGet(int percent) {
			}
		});
		super.netErrorFun();
	}

	@Override
	protected void onResume() {
		// The flag is cleared before the reload, so one request to refresh gives one fetch.
		if (isRefresh) {
			isRefresh = false;
			netErrorFun();
		}

		super.onResume();
	}

	/**
	 * Posts cook id, cook password, the buyer's uid and the new name to SetUserNickname. On
	 * success it updates the buyer label, reloads CookOrderOldAct when open, and sets
	 * CookMainAct.isRefresh.
	 */
	private void setNickName(final HashMap<String, Object> map,
			final EditText content) {
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("cid", DdUtil.getCookId(mthis));
		pmap.put("cpass", DdUtil.getCookPass(mthis));
		pmap.put("uid", map.get("uid"));
		pmap.put("uname", content.getText().toString());
		DdUtil.getJson(
				mthis,
				DdUtil.getUrl(mthis, R.string.SetUserNickname), pmap,
				LoadingType.SYSTEMLOADING, new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						DdUtil.dealStatus(mthis, j, new ICallBack() {
							@Override
							public void OnCallBack() {
								uname_remark = content.getText().toString();
								// An empty name drops the parentheses and shows only uname_old.
								if (DdUtil.getStr(uname_remark).length() > 0) {
									aq.id(R.id.uname).text(
											"下单者：" + uname_old + "（"
													+ uname_remark + "）");
								} else {
									aq.id(R.id.uname).text(
											"下单者：" + uname_old);
								}
								CookOrderOldAct oldAct = (CookOrderOldAct) DdUtil
										.getAct("CookOrderOldAct");
								if (oldAct != null) {
									oldAct.netErrorFun();
								}
								CookMainAct.isRefresh = true;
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 77 reloads the order. 777 is the pickup-point page opened by
		// btn_changeClick, and it is handled only when data is present.
		if (requestCode == 77) {
			netErrorFun();
		} else if (requestCode == 777 && data != null) {
			String sel_addr = null;
			// The chosen point is assigned and null-checked in one step. The label changes only
			// when the page returned a value.
			if ((sel_addr = data.getExtras().getString("sel_addr")) != null) {
				aq.id(R.id.gettime).text("取货点: " + sel_addr);
				if (DdUtil.getAct("CookOrderOldAct") != null) {
					final HashMap<String, Object> sel_map1 = ((CookOrderOldAct) DdUtil
							.getAct("CookOrderOldAct")).sel_map;
					if (sel_map1 != null) {
						// The selected row in CookOrderOldAct gets put_type with a display prefix,
						// and its adapter is notified on that activity's UI thread.
						sel_map1.put("put_type", "出货方式: " + sel_addr);
						((CookOrderOldAct) DdUtil.getAct("CookOrderOldAct"))
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((CookOrderOldAct) DdUtil
												.getAct("CookOrderOldAct")).adapter
												.notifyDataSetChanged();
									}
								});
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
