/*
 * Shows one group-buy record: netErrorFun fetches it by the "hid" extra, rebuilds the item rows in
 * ll_qhd and sets the buttons and title by the record's status. The detail reply fills the imap
 * and fmap fields and the parallel arrays, and addItm and hpAgain read them by index. hpAgain
 * refills the static CreateHpGroupListAct.smap_qhd list from those arrays and opens HpGroupSetAct,
 * either to change this record or to start a new one. Cancel, confirm-complete and share each send
 * their own request built from the same id.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.HpUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;
import framework.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.hplistdetail)
public class HpListDetailAct extends BaseActivity {

	/**
	 * imap is the info map of the last detail reply and fmap maps an item id to that item's map.
	 * Both are null until a load finishes, and addItm and hpAgain dereference them.
	 */
	HashMap<String, Object> imap, fmap;
	/**
	 * Parallel arrays split from the reply. Index i means the same item in every one of them.
	 */
	String[] fid_s, fk_s, price_s, knum_s, kdtype_s;
	LinearLayout ll_qhd;
	/**
	 * Read with get(i) in addItm, so it needs an entry for every index of fid_s.
	 */
	private ArrayList<String> fsell_txts = new ArrayList<String>();
	/**
	 * Put into every request URL below, so it must be set before netErrorFun runs.
	 */
	String id;
	/**
	 * Comma-separated pickup point ids from the reply. Their count is shown on screen, and they
	 * are passed on only when changing the record.
	 */
	String sel_ids = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DdUtil.setTitle(mthis, "伙拼进行中...");
		// Read before netErrorFun is called, because that call builds its URL from id.
		id = getIntent().getStringExtra("hid");// 伙拼详情页id
		ll_qhd = (LinearLayout) this.findViewById(R.id.ll_qhd);
		// Opens the order list for this record. The URL carries the cook id from DdUtil, this id
		// and ishg=1.
		OnClickListener ol_look = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 去"订单列表"页面
				Intent it = new Intent(mthis, CookOrderOldAct.class);
				it.putExtra("url", DdUtil.getUrl(mthis, R.string.getHpOrderList)
						+ "?cid=" + DdUtil.getCookId(mthis) + "&hid=" + id
						+ "&ishg=1");
				it.putExtra("tit", "订单查看");
				it.putExtra("hideOut", 1);
				mthis.startActivity(it);
			}
		};
		// 查看订单
		aq.id(R.id.btn_look).clicked(ol_look);
		// The share text comes from the server with fid=-1. ShareUtil is called only when a reply
		// arrives. Errors and progress are ignored.
		aq.id(R.id.share).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DdUtil.getJson(mthis, DdUtil.getUrl(mthis,
						R.string.getHpShareWord)
						+ "?hid=" + id + "&fid=-1&ishg=1",
						DdUtil.LoadingType.NOLOADING, new OnCallBack() {
							@Override
							public void onGetFinish(String url,
									JsonResult4 j, AjaxStatus status) {
								// This local imap hides the field, so sharing never changes the
								// loaded detail.
								HashMap<String, Object> imap = DdUtil
										.getInfoMap(j);
								String tit = DdUtil.getStr(imap.get("tit"));
								String desc = DdUtil.getStr(imap.get("desc"));
								String pic = DdUtil.getStr(imap.get("pic"));
								String turl = DdUtil.getStr(imap.get("turl"));
								ShareUtil.share(null, mthis, tit, desc,
										DdUtil.getStr(pic), turl, tit, null);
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
		// First load. The same override is what BaseActivity calls as netErrorFun, so the load can
		// run again through it.
		netErrorFun();
	}

	@Override
	public void netErrorFun() {
		// The request is asynchronous. super.netErrorFun below runs before this callback does.
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getHpDetail)
				+ "?hid=" + id + "&is_group=1", DdUtil.LoadingType.PAGELOADING,
				new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus astatus) {
						// Clearing first keeps a reload from adding a second copy of every row.
						ll_qhd.removeAllViews();
						imap = DdUtil.getInfoMap(j);
						fmap = DdUtil.getHashMap(imap.get("fmap"));
						HpUtil.intiTimeSet(mthis, imap, aq);
						aq.inflate(null, R.layout.hpgroupset_item, null);
						String fids = DdUtil.getStr(imap.get("fids"));
						String fks = DdUtil.getStr(imap.get("fks"));
						String prices = DdUtil.getStr(imap.get("prices"));
						String knums = DdUtil.getStr(imap.get("knums"));
						String kdtypes = DdUtil.getStr(imap.get("kdtypes"));
						// These five arrays are parallel and indexed by the same i as fid_s. Each
						// must have at least fid_s.length elements or addItm and hpAgain go out of
						// bounds. String.split drops trailing empty fields, so "5┬" yields one
						// element, not two; fks, whose last kind name may be blank, keeps them.
						fid_s = fids.split("┬");
						fk_s = fks.split("┬", -1);
						price_s = prices.split("┬");
						knum_s = knums.split("┬");
						kdtype_s = kdtypes.split("┬");
						// Only -1, 1 and 2 change the buttons. Any other status leaves the layout
						// as inflated.
						int status = DdUtil.getInt(imap.get("status"));
						switch (status) {
						// Status -1: the cancel row is hidden and btn_ok starts a new record, with
						// isChange false.
						case -1:
							DdUtil.setTitle(mthis, "伙拼解散");
							aq.id(R.id.rl_btn_1).gone();
							aq.id(R.id.btn_ok).text("重新伙拼");
							aq.id(R.id.btn_ok).clicked(new OnClickListener() {
								@Override
								public void onClick(View v) {
									hpAgain(false);
								}
							});
							break;
						// Status 1: the change button edits this record, rl_btn_1 asks before
						// cancelling, and btn_ok confirms completion.
						case 1:
							aq.id(R.id.ll_change).visible();
							aq.id(R.id.btn_change).clicked(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											hpAgain(true);
										}
									});
							aq.id(R.id.rl_btn_1).clicked(new OnClickListener() {
								@Override
								public void onClick(View v) {
									final Dialog dlg = new Dialog(mthis,
											R.style.DataSheet);
									dlg.setCancelable(true);
									dlg.setCanceledOnTouchOutside(true);

									MyQuery aq = new MyQuery(mthis);
									View layout = aq.inflate(null,
											R.layout.cancel_hp_sure, null);

									Button btn_no = (Button) layout
											.findViewById(R.id.btn_no);
									btn_no.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											dlg.dismiss();
										}
									});
									Button btn_ok = (Button) layout
											.findViewById(R.id.btn_ok);
									btn_ok.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											// 调用合拼取消接口
											DdUtil.getJson(
													mthis,
													DdUtil.getUrl(mthis,
															R.string.stopHpByhid)
															+ "?hid="
															+ id
															+ "&ishg=1",
													DdUtil.LoadingType.SYSTEMLOADING,
													new OnCallBack() {

														@Override
														public void onGetFinish(
																String url,
																JsonResult4 j,
																AjaxStatus status) {
															// finish runs only from dealStatus's callback, so
															// the screen stays open if the reply is not accepted
															// there.
															DdUtil.dealStatus(
																	mthis,
																	j,
																	new ICallBack() {

																		@Override
																		public void OnCallBack() {
																			finish();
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
											// The dialog closes as soon as the request is sent,
											// without waiting for the reply.
											dlg.dismiss();
										}
									});
									layout.setMinimumWidth(10000);
									Window dialogWindow = dlg.getWindow();
									WindowManager.LayoutParams lp = dialogWindow
											.getAttributes();
									// The centred gravity is applied through
									// onWindowAttributesChanged before the content is set and the
									// dialog is shown.
									lp.gravity = Gravity.CENTER;
									dlg.onWindowAttributesChanged(lp);
									dlg.setCanceledOnTouchOutside(true);
									dlg.setContentView(layout);
									dlg.show();
								}
							});
							aq.id(R.id.btn_ok).clicked(new OnClickListener() {
								@Override
								public void onClick(View v) {
									DdUtil.showDialog(mthis, "确定伙拼已完成吗?",
											new ICallBack() {
												@Override
												public void OnCallBack() {
													DdUtil.getJson(
															mthis,
															DdUtil.getUrl(
																	mthis,
																	R.string.succHpByhid)
																	+ "?hid="
																	+ id
																	+ "&ishg=1",
															DdUtil.LoadingType.SYSTEMLOADING,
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
																					// The flag on MainAct is set before finish, so it is
																					// already set when this screen closes.
																					MainAct.has_new_order = 1;
																					finish();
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
						// Status 2: rl_btn_1 opens the order list and btn_ok starts a new record.
						case 2:
							DdUtil.setTitle(mthis, "伙拼成功");
							aq.id(R.id.btn_2).text("去看看看伙拼订单");
							aq.id(R.id.img_btn_2).gone();
							aq.id(R.id.rl_btn_1).clicked(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent it = new Intent(mthis,
											CookOrderOldAct.class);
									it.putExtra(
											"url",
											DdUtil.getUrl(mthis,
													R.string.getHpOrderList)
													+ "?cid="
													+ DdUtil.getCookId(mthis)
													+ "&hid=" + id + "&ishg=1");
									it.putExtra("tit", "订单查看");
									mthis.startActivity(it);
								}
							});
							aq.id(R.id.btn_ok).text("重新伙拼");
							aq.id(R.id.btn_ok).clicked(new OnClickListener() {
								@Override
								public void onClick(View v) {
									hpAgain(false);
								}
							});
							break;
						}
						fsell_txts = DdUtil.getListStr(imap.get("fsell_txts"));
						// One row per entry of fid_s. The other arrays and fsell_txts are read at
						// the same index.
						for (int i = 0; i < fid_s.length; i++) {
							addItm(i);
						}
						sel_ids = DdUtil.getStr(imap.get("sel_ids"));
						// When sel_ids is empty, the label keeps its layout text and ll_u_addr
						// gets no click handler. For example, "3,8,12" gives "3个取货点".
						if (sel_ids.length() > 0) {
							aq.id(R.id.sel_addr).text(
									sel_ids.split(",").length + "个取货点");
							aq.id(R.id.ll_u_addr).clicked(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent it = new Intent(mthis,
													WebViewActivity.class);
											it.putExtra(
													"url",
													"http://shop.example/ffood/app/ViewfoodAddr.jsp?hid="
															+ id
															+ "&cid="
															+ DdUtil.getCookId(mthis)
															+ "&ishg=1");
											it.putExtra("tit", "伙拼取货点");
											startActivityForResult(it, 777);
										}
									});
						}

						// procd: 以┬分隔的条目, 每条为 "图片├文字", 取第一个非空的图片和文字
						String procd = DdUtil.getStr(imap.get("procd"));
						if (DdUtil.getStr(procd).length() > 0) {
							aq.id(R.id.rl_procd).visible();
							String[] arr = procd.split("┬");
							String pimg = null, ptxt = null;
							for (String str : arr) {
								// Padding with spaces keeps both sides of ├ even when one side is
								// blank. "a.jpg├" alone would split into one element, but padded
								// it gives " a.jpg" and " ". trim then removes the padding.
								String[] arr1 = (" " + str + " ").split("├");
								// An entry without ├ is skipped. Each value takes the first
								// non-blank one it finds, so "a.jpg├" then "├Hi" gives pimg=a.jpg
								// and ptxt=Hi.
								if (arr1.length >= 2) {
									if (pimg == null
											&& arr1[0].trim().length() > 0) {
										pimg = arr1[0].trim();
									}
									if (ptxt == null
											&& arr1[1].trim().length() > 0) {
										ptxt = arr1[1].trim();
									}
								}
								// The loop stops once both values are found, so later entries are
								// not read.
								if (pimg != null && ptxt != null) {
									break;
								}
							}
							if (pimg != null)
								aq.id(R.id.img_procd).image(pimg);
							if (ptxt != null)
								aq.id(R.id.txt_procd).text(ptxt);
						}
					}

					@Override
					public void onGetBinError(String msg) {
					}

					@Override
					public void onGet(int percent) {
					}
				});
		super.netErrorFun();
	}

	/**
	 * Builds the row for index i from fmap and the parallel arrays, then appends it to ll_qhd.
	 */
	private void addItm(final int i) {
		final int kdtype = DdUtil.getInt(kdtype_s[i]);
		LinearLayout ll = ll_qhd;
		aq.id(R.id.ll_qhd_out).visible();
		// Any row with kdtype -1 makes the pickup-address row visible. Rows with other kdtype
		// values never hide it again.
		if (kdtype == -1) {
			aq.id(R.id.ll_u_addr).visible();
		}
		View v = aq.inflate(null, R.layout.hpgroupset_item, null);

		// The item map is looked up by this index's fid, so fmap needs a key for every id in
		// fid_s.
		final HashMap<String, Object> map = DdUtil
				.getHashMap(fmap.get(fid_s[i]));
		// 隐藏不需要的控件
		v.findViewById(R.id.ll_1).setVisibility(View.GONE);
		v.findViewById(R.id.ll_2).setVisibility(View.VISIBLE);
		aq.id(v.findViewById(R.id.fname)).text(
				DdUtil.getStr(map.get("fname")));
		aq.id(v.findViewById(R.id.pic)).image(DdUtil.getStr(map.get("pic")));
		aq.id(v.findViewById(R.id.hp_price)).text(
				"伙拼价: " + price_s[i] + "元");
		aq.id(v.findViewById(R.id.fsell_txt)).text(
				DdUtil.getStr(fsell_txts.get(i)));
		// 数量加减栏不显示
		v.findViewById(R.id.ll_updown).setVisibility(View.GONE);
		v.findViewById(R.id.btn_del_item).setVisibility(View.GONE);
		// A blank kind name hides the kind row instead of showing an empty label.
		String kind_name = fk_s[i].trim();
		if (kind_name.length() > 0) {
			aq.id(v.findViewById(R.id.fk)).text(kind_name);
		} else {
			aq.id(v.findViewById(R.id.ll_fk)).gone();
		}
		ll.addView(v);

	}

	/**
	 * Bound to rl_num through the xUtils OnClick annotation. The handler is empty, so taps do
	 * nothing.
	 */
	@OnClick(R.id.rl_num)
	public void rl_numClick(View v) {
	}

	/**
	 * Refills the static list that the set-up screens share, then opens HpGroupSetAct. isChange
	 * true edits this record, and also sends hgid and sel_ids. false starts a new record from the
	 * same items.
	 */
	private void hpAgain(boolean isChange) {
		// Cleared first so entries from an earlier call do not remain ahead of these items.
		CreateHpGroupListAct.smap_qhd.clear();
		for (int i = 0; i < fid_s.length; i++) {
			String fid = fid_s[i];
			// HashMap.clone is shallow. The puts below replace keys only in the copy, so fmap
			// keeps its values for a later reload or a second tap.
			HashMap<String, Object> map = (HashMap<String, Object>) DdUtil
					.getHashMap(fmap.get(fid)).clone();
			map.put("fid", fid);
			String kind_name = fk_s[i].trim();
			map.put("kind_name", kind_name);
			// The item's own price must be copied to price_old before price is overwritten with
			// the group price for this index.
			map.put("price_old", map.get("price"));
			map.put("price", price_s[i]);
			map.put("kdtype", kdtype_s[i]);
			CreateHpGroupListAct.smap_qhd.add(map);
		}
		Intent it = new Intent(mthis, HpGroupSetAct.class);
		it.putExtra("tit", DdUtil.getStr(imap.get("tit")));
		it.putExtra("hgpic", DdUtil.getStr(imap.get("hgpic")));
		it.putExtra("hp_step_time", DdUtil.getInt(imap.get("hp_step_time")));
		it.putExtra("ctime", DdUtil.getLong(imap.get("ctime")));
		it.putExtra("prices", DdUtil.getStr(imap.get("prices")));
		it.putExtra("kdtypes", DdUtil.getStr(imap.get("kdtypes")));
		it.putExtra("knums", DdUtil.getStr(imap.get("knums")));
		it.putExtra("procd", DdUtil.getStr(imap.get("procd")));
		it.putExtra("isChange", isChange);// true:修改;false:重新拼
		it.putExtra("mjmz", DdUtil.getInt(imap.get("mjmz")));
		if (isChange) {
			it.putExtra("hgid", id);
			it.putExtra("sel_ids", sel_ids);
		}
		mthis.startActivity(it);
	}
}
