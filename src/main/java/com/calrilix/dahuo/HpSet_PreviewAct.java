/*
 * Shows a read-only preview of a group-buy setup received through Intent extras, then submits it
 * from the title button. onCreate reads the extras and splits the "┬"-joined values into parallel
 * per-food lists. It calls addItem once per food to fill ll_main, then builds per-kind rows in
 * ll_kinds when several kind names are present. Pressing the title button runs uploadGroup_pic
 * first, which may compose and upload a combined picture into group_pic, and then posts the
 * addHp_v2 request. On success it opens HpBuySuccAct and finishes; because group_pic persists, a
 * later press skips a repeat upload.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.CustomeProgressDialog;
import framework.util.DdUtil;
import framework.util.GroupFaceUtil;
import framework.util.HpUtil;
import framework.util.ICallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.hpset_preview)
public class HpSet_PreviewAct extends CameraActivity {
	/**
	 * Receives one preview row per food from addItem; when there is a single kind name, its first
	 * child is reused to show that name.
	 */
	LinearLayout ll_main;
	/**
	 * Raw extras; several may hold several values joined by "┬", which onCreate splits into the
	 * matching *_s lists.
	 */
	String fid, fname, pic, food_kind, price_des, hp_price_s, num,
			max_num, hasDeliver, hp_desc, group_pic;
	String hp_kind_name_s, hp_kdtype_s, hp_price_s_old;
	/**
	 * 1 shows the auto-complete text and 2 the auto-refund text for when the minimum count is not
	 * reached; it defaults to 1 when the extra is missing.
	 */
	int hp_time_f_type;
	String hid,hp_step_time_str,hp_step_set;
	/**
	 * hp_step_time defaults to -1, and rows show a time only when it is above 0; mjmz 0 selects
	 * the "not combined with shop discounts" text and is also sent on submit.
	 */
	int hp_step_time,mjmz;
	/**
	 * Parallel lists indexed by food position: addItem(i) reads index i from most of them, so each
	 * must hold at least fid_s.size() entries.
	 */
	ArrayList<String> fid_s, fname_s, pic_s, food_kind_s, price_des_s,num_s,max_num_s, hasDeliver_s, hp_desc_s, ids_s;
	ArrayList<String> price_s;
	final String[] strs_num = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "自定义" };
	String ids = "";
	// uni部分
	boolean isZq = false;
	/**
	 * isZq and isKd make only the first pickup-type and the first express-type kind row show its
	 * txt_label header.
	 */
	boolean isKd = false;
	/**
	 * "-1" is displayed as unlimited; any other value is shown with the 份 unit appended.
	 */
	String buy_limit;
	/**
	 * Counts finished picture downloads in uploadGroup_pic and is reset to 0 at the start of each
	 * run.
	 */
	int pnum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the base class is
		// created.
		super.isShowTip = false;
		super.onCreate(savedInstanceState);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		hid = DdUtil.getStr(getIntent().getStringExtra("hid"));
		mjmz = getIntent().getIntExtra("mjmz", 0);
		// The request is built only when uploadGroup_pic calls back, which can happen later on the
		// UI thread after a background upload.
		DdUtil.setTitle(mthis, "伙拼预览", "开始伙拼", new ICallBack() {
			@Override
			public void OnCallBack() {
				uploadGroup_pic(new ICallBack() {//上传主题图
					@Override
					public void OnCallBack() {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("hid", hid);
						params.put("hname", fname);
						params.put("fid", fid);
						params.put("hp_step_time", hp_step_time);
						params.put("hp_time_f_type", hp_time_f_type);
						// hp_step_set is sent only when non-empty, so the server sees no step
						// setting at all otherwise.
						if (hp_step_set.length() > 0) {
							params.put("hp_step_set", hp_step_set);
						}
						params.put("tit", ids);
						// Strips the unit, for example "3份" becomes "3".
						params.put("num", num.replace("份", ""));
						params.put("hasDeliver", hasDeliver);
						params.put("hp_desc", hp_desc);
						params.put("max_num", max_num);
						params.put("group_pic", group_pic);
						params.put("hp_kind_name_s", hp_kind_name_s);
						params.put("hp_price_s", hp_price_s);
						params.put("hp_price_s_old", hp_price_s_old);
						params.put("hp_kdtype_s", hp_kdtype_s);
						params.put("buy_limit", buy_limit);
						params.put("mjmz", mjmz);
						DdUtil.getJson(mthis,
								DdUtil.getUrl(mthis, R.string.addHp_v2), params,DdUtil.LoadingType.SYSTEMLOADING,
								new OnCallBack() {

									@Override
									public void onGetFinish(String url,
											JsonResult4 j, AjaxStatus status) {
										HashMap<String, Object> imap = DdUtil.getInfoMap(j);
										// Status 1 means the group buy was created; the returned
										// hid is passed on to the success screen.
										if (DdUtil.getInt(imap.get("status")) == 1) {
											String hid = DdUtil.getStr(imap
													.get("hid"));
											/* 清除全部可清除的activity */
											DdUtil.cleanAct("HpSetAct,FoodMakeListAct,HpSelKindAct");
											Intent it = new Intent(mthis,
													HpBuySuccAct.class);
											it.putExtra("hid", hid);
											// group_id is forwarded only when the server response
											// contains it.
											if (imap.get("group_id") != null) {
												it.putExtra("group_id",
														DdUtil.getStr(imap
																.get("group_id")));
											}
											it.putExtra("fid", fid);
											it.putExtra("hp_pic", pic);
											it.putExtra(
													"message",
													DdUtil.getStr(imap
															.get("message")));
											startActivity(it);
											finish();
										} else {
											DdUtil.showTip(
													mthis,
													DdUtil.getStr(imap
															.get("message")));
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
				});
			}
		});
		// These fields are read after the title callback is registered, which is fine because the
		// callback reads them only when the button is pressed.
		fid = getIntent().getStringExtra("id");
		fname = getIntent().getStringExtra("fname");
		pic = getIntent().getStringExtra("pic");
		food_kind = DdUtil.getStr(getIntent().getStringExtra("food_kind"));
		price_des = DdUtil.getStr(getIntent().getStringExtra("price_des"));
		hp_price_s = DdUtil.getStr(getIntent().getStringExtra("hp_price_s"));
		num = DdUtil.getStr(getIntent().getStringExtra("num"));
		max_num = getIntent().getStringExtra("max_num");
		hasDeliver = DdUtil.getStr(getIntent().getStringExtra("hasDeliver"));
		hp_desc = DdUtil.getStr(getIntent().getStringExtra("hp_desc"));
		ids = DdUtil.getStr(getIntent().getStringExtra("ids"));
		hp_step_time = getIntent().getIntExtra("hp_step_time", -1);
		hp_step_time_str = DdUtil.getStr(getIntent().getStringExtra("hp_step_time_str"));
		hp_time_f_type = getIntent().getIntExtra("hp_time_f_type", 1);
		hp_step_set = DdUtil.getStr(getIntent().getStringExtra("hp_step_set"));
		// For example fname "A┬B" becomes ["A","B"]; the size of fid_s decides how many rows
		// addItem builds.
		fid_s = DdUtil.toArrayListString(fid, "┬");
		fname_s = DdUtil.toArrayListString(fname, "┬");
		pic_s = DdUtil.toArrayListString(pic, "┬");
		food_kind_s = DdUtil.toArrayListString(food_kind, "┬");
		price_des_s = DdUtil.toArrayListString(price_des, "┬");
		num_s = DdUtil.toArrayListString(num, "┬");
		max_num_s = DdUtil.toArrayListString(max_num, "┬");
		hasDeliver_s = DdUtil.toArrayListString(hasDeliver, "┬");
		hp_desc_s = DdUtil.toArrayListString(hp_desc, "┬");
		ids_s = DdUtil.toArrayListString(ids, "┬");
		// uni部分
		hp_kind_name_s = DdUtil
				.getStr(getIntent().getStringExtra("hp_kind_name_s"));
		hp_price_s = DdUtil.getStr(getIntent().getStringExtra("hp_price_s"));
		hp_kdtype_s = DdUtil.getStr(getIntent().getStringExtra("hp_kdtype_s"));
		hp_price_s_old = DdUtil.getStr(getIntent().getStringExtra(
				"hp_price_s_old"));
		buy_limit = getIntent().getStringExtra("buy_limit");
		// Supplies the original-price text for single-kind rows in addItem.
		price_s = DdUtil.toArrayListString(hp_price_s_old, "┬");
		for (int i = 0; i < fid_s.size(); i++) {
			addItem(i);
		}
		// uni部分
		if (mjmz == 0)
			aq.id(R.id.txt_mjmz).text("不同时享受小铺美食设置的满折满减优惠");
		else
			aq.id(R.id.txt_mjmz).text("同时享受小铺美食设置的满折满减优惠");
		// Shared by the top-level address row and by each pickup kind row; it opens a web page for
		// the first ids entry with request code 777.
		View.OnClickListener ol_ll_u_addr = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, WebViewActivity.class);
				it.putExtra("url",
						"http://shop.example/ffood/app/ViewfoodAddrById.jsp?ids="
								+ ids_s.get(0));
				it.putExtra("tit", "取货点查看");
				startActivityForResult(it, 777);
			}
		};
		// ids_s.get(0) holds comma-separated pickup point ids, so "12,15,20" is shown as 3 points;
		// this relies on ids_s having at least one element.
		if (ids_s.get(0).length() > 0) {// 用户添加了自定义取货点
			String[] str = ids_s.get(0).split(",");
			aq.id(findViewById(R.id.sel_addr))
					.text("已选择" + str.length + "个取货点");
			aq.id(R.id.ll_u_addr).clicked(ol_ll_u_addr);
			aq.id(R.id.ll_zckd).gone();
		} else {// 使用后台设置地址
			aq.id(R.id.ll_u_addr).gone();
		}
		// Only the first food's delivery flag is shown.
		int hasDeliver_val = DdUtil.getInt(hasDeliver_s.get(0));
		aq.id(findViewById(R.id.hasDeliver_txt)).text(
				hasDeliver_val == 1 ? "支持" : "不支持");
		// A separator found after position 0 means several kinds, for example "Small┬Large" gives
		// two rows; the top-level address and express rows are hidden because the per-kind rows
		// carry their own.
		if (hp_kind_name_s.indexOf("┬") > 0) {// 多撮合
			aq.id(R.id.ll_u_addr).gone();
			aq.id(R.id.line_ll_u_addr).gone();
			aq.id(R.id.ll_zckd).gone();
			LinearLayout ll_kinds = (LinearLayout) findViewById(R.id.ll_kinds);
			String[] hp_kind_name_s_arr = hp_kind_name_s.split("┬");
			String[] hp_price_s_old_arr = hp_price_s_old.split("┬");
			String[] hp_price_s_arr = hp_price_s.split("┬");
			String[] hp_kdtype_s_arr = hp_kdtype_s.split("┬");
			// last_fview is whichever row was added just before, so adding a pickup row hides the
			// address row of its predecessor and, in a run of pickup rows, only the last one keeps
			// it.
			View fview = null, last_fview = null;
			// Each split array is indexed by j, so the price, old-price and type strings need at
			// least as many "┬" parts as the kind names.
			for (int j = 0; j < hp_kind_name_s_arr.length; j++) {
				fview = aq.inflate(null, R.layout.hpset_item_fooditem, null);
				int kdtype = DdUtil.getInt(hp_kdtype_s_arr[j]);
				// 拼单价
				aq.id(fview.findViewById(R.id.hp_price_txt)).text(
						"伙拼价：" + hp_price_s_arr[j] + "元");
				aq.id(fview.findViewById(R.id.hp_price)).gone();
				aq.id(fview.findViewById(R.id.label_hp_price)).gone();
				// 套餐名
				aq.id(fview.findViewById(R.id.txt_1)).text(
						hp_kind_name_s_arr[j]);
				// 现价
				aq.id(fview.findViewById(R.id.fprice)).text(
						"(现价：" + hp_price_s_old_arr[j] + "/" + price_des + ")");
				// kdtype 1 shows free shipping and 2 shows shipping charged extra; other positive
				// values get the express label but no type text.
				if (kdtype > 0) {// 快递类
					if (!isKd) {
						isKd = true;
						aq.id(fview.findViewById(R.id.txt_label)).visible();
					}
					aq.id(fview.findViewById(R.id.txt_label)).text(
							"快递类");
					aq.id(fview.findViewById(R.id.txt_kdtype)).visible();
					if (kdtype == 1)
						aq.id(fview.findViewById(R.id.txt_kdtype))
								.text("快递-包邮");
					else if (kdtype == 2)
						aq.id(fview.findViewById(R.id.txt_kdtype))
								.text("快递-邮费另计");
				} else {// 自取类
					if (!isZq) {
						isZq = true;
						aq.id(fview.findViewById(R.id.txt_label)).visible();
					}
					if (last_fview != null) {
						aq.id(last_fview.findViewById(R.id.ll_u_addr)).gone();
					}
					aq.id(fview.findViewById(R.id.ll_u_addr)).visible();
					fview.findViewById(R.id.ll_u_addr).setOnClickListener(
							ol_ll_u_addr);
					String[] str = ids_s.get(0).split(",");
					aq.id(fview.findViewById(R.id.sel_addr)).text(
							"已选择" + str.length + "个取货点");
					aq.id(fview.findViewById(R.id.txt_label)).text("自取类");
				}
				last_fview = fview;
				ll_kinds.addView(fview);
			}
		} else {
			// A single kind name is put on the first row of ll_main, so at least one food row must
			// have been added.
			if (DdUtil.getStr(hp_kind_name_s).length() > 0) {
				View view = ll_main.getChildAt(0);
				aq.id(view.findViewById(R.id.food_kind)).visible();
				aq.id(view.findViewById(R.id.food_kind)).text(hp_kind_name_s);
			}
		}
	}
	/**
	 * The combined picture is built only when there is more than one picture and none has been
	 * uploaded yet; otherwise the callback runs immediately on the caller's thread.
	 */
	protected void uploadGroup_pic(final ICallBack ick) {
		if (pic_s.size() > 1 && group_pic == null) {// 多菜品,未上传过聚合图片
			// 创建一个进度条
			final CustomeProgressDialog progressDialog = new CustomeProgressDialog(
					mthis);
			progressDialog.setProgress(0);
			progressDialog.setTitle("发布中...");
			progressDialog.show();
			pnum = 0;
			final ArrayList<Bitmap> mBmps1 = new ArrayList<Bitmap>();
			for (final String url : pic_s) {
				aq.ajax(url, Bitmap.class, new AjaxCallback<Bitmap>() {
					@Override
					public void callback(String url, Bitmap bmp,
							AjaxStatus status) {
						// Completion is counted, not matched by URL: with 3 pictures, the combined
						// image is built on the third callback, whichever download finished last.
						pnum++;
						mBmps1.add(bmp);
						// Reversing after every addition makes the final order depend on arrival
						// order; arrivals a, b, c give [a], then [b,a], then [c,a,b].
						Collections.reverse(mBmps1);
						if (pnum >= pic_s.size()) {
							final Bitmap allbmp = GroupFaceUtil
									.createGroupFace(2, mthis,
											mBmps1.toArray(new Bitmap[mBmps1
													.size()]));
							// Saving and uploadSync block, so they run on a worker thread, and
							// dialog and callback work is posted back with runOnUiThread.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										DdUtil.SaveStream(mthis, allbmp,
												imgpath, false);
										group_pic = aq.uploadSync(imgpath);
										mthis.runOnUiThread(new Runnable() {
											public void run() {
												progressDialog.dismiss();
											}
										});
										// An empty upload result counts as failure; group_pic is
										// reset to null so the next press tries the upload again.
										if (DdUtil.getStr(group_pic).length() > 0) {
											mthis.runOnUiThread(new Runnable() {
												public void run() {
													ick.OnCallBack();
												}
											});
										} else {
											group_pic = null;// 发布失败
											DdUtil.showTip(mthis, "发布失败, 请重试");
										}
									} catch (Exception e) {
										group_pic = null;// 发布失败
										mthis.runOnUiThread(new Runnable() {
											public void run() {
												progressDialog.dismiss();
											}
										});
										DdUtil.showTip(mthis, "发布失败, 请重试");
										e.printStackTrace();
									}
								}
							});
							thread.start();
						}
					}
				});
			}
		} else {
			ick.OnCallBack();
		}
	}
	/**
	 * Builds one preview row for food index i and appends it to ll_main.
	 */
	private void addItem(int i) {
		View view = aq.inflate(null, R.layout.hpset_preview_item, null);
		HpUtil.showJtjLinelayout(aq, hp_step_set, view);
		// The time text and its completion rule appear only when a positive hp_step_time was
		// passed in.
		if (hp_step_time > 0) {
			aq.id(view.findViewById(R.id.buy_time)).text(hp_step_time_str);
			aq.id(view.findViewById(R.id.txt_hp_time_f_type)).visible();
			if(hp_time_f_type==1){
				aq.id(view.findViewById(R.id.txt_hp_time_f_type)).text("未满最少份数【自动完成】");
			}else if(hp_time_f_type==2){
				aq.id(view.findViewById(R.id.txt_hp_time_f_type)).text("未满最少份数【自动退款】");
			}
		}
		if (num_s.get(i).length() > 0) {
			aq.id(view.findViewById(R.id.num)).text(num_s.get(i)
					+ "份");
		}
		if (hp_desc_s.get(i).length() > 0) {
			aq.id(view.findViewById(R.id.hp_desc)).text(hp_desc_s
					.get(i));

		}
		// -1 hides the maximum row, 0 shows unlimited, and for example "50" shows "50份"; a
		// non-numeric entry makes parseInt throw NumberFormatException.
		switch (Integer.parseInt(max_num_s.get(i))) {
		case -1:
			aq.id(view.findViewById(R.id.line__max_num)).gone();
			aq.id(view.findViewById(R.id.rl_max_num)).gone();
			break;
		case 0:
			aq.id(view.findViewById(R.id.max_num)).text("不限");
			break;
		default:
			aq.id(view.findViewById(R.id.max_num)).text(max_num_s
					.get(i) + "份");
			break;
		}
		aq.id(view.findViewById(R.id.fname)).text(fname_s.get(i));
		aq.id(view.findViewById(R.id.buy_limit)).text("-1".equals(buy_limit)?"不限":  (buy_limit +"份"));
		aq.id(view.findViewById(R.id.pic)).imageRound(pic_s.get(i) );
		// Prices are shown per food only in the single-kind case; with several kinds they appear
		// on the ll_kinds rows instead.
		if (hp_price_s.indexOf("┬") < 0) {// 单撮合
			aq.id(view.findViewById(R.id.price_old)).text(
					"原价: " + price_s.get(i) + "元" + " / "
							+ price_des_s.get(i));
			aq.id(view.findViewById(R.id.hp_price)).text(
					"伙拼价: " + hp_price_s + "元" + " / " + price_des_s.get(i));
		}
		if (DdUtil.getStr(food_kind_s.get(i)).length() > 0) {
			aq.id(view.findViewById(R.id.food_kind)).visible();
			aq.id(view.findViewById(R.id.food_kind)).text(food_kind_s.get(i));
		}
		ll_main.addView(view);
	}
	/**
	 * These base-class hooks do nothing on this screen.
	 */
	@Override
	public void submitFailCallback() {
	}
	@Override
	public void submitFinishCallback(String pbrs) {
	}
	@Override
	public void selPicCallback() {
	}
}
