/*
 * Last step of publishing a dish supply or a goods item: it shows a read-only preview of what the
 * earlier steps collected and sends it when the title button is pressed. onCreate copies every
 * value from the launching Intent into fields, fills the layout from them, and adds image tiles
 * plus, if a video id is present, a video tile fetched from the server. The title-button callback
 * posts those same fields to one of three endpoints. On success it closes the earlier publish
 * screens and this one. The shared video player is released on stop and gets first claim on the
 * back key.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.WebViewActivity;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.imgUtl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.yczbj.ycvideoplayerlib.VideoPlayerManager;

@ContentView(R.layout.publishfood3)
public class PublishFoodAct3 extends BaseActivity {

	int type;
	String supply_dic;
	String supply_money;
	int supply_type;// 供货方式，1自提，2配送
	String cate_id;
	String cate_name;
	int hasDeliver;
	int kind;
	String sel_ids;// 取货点

	/**
	 * -1 (the Intent default) marks a new supply record; any other value is the id of the record
	 * being edited, and in goods mode it is sent as "fid".
	 */
	int fsid;
	int fid;
	String fname;
	String finfo;
	String pics;
	String price;
	String price_des;
	String num;
	long buytime_lastest;
	long finishtime_begin;
	long finishtime_end;
	long delivertime_begin;
	long delivertime_end;
	String buytime_lastestStr;

	String finishtime;
	String delivertime;
	String videoId;
	private FlowLayout mGridLayout;
	/**
	 * The food_kind_* strings are parallel lists separated by '┬', so entry i of each list
	 * describes the same kind.
	 */
	String food_kind_names;
	String food_kind_prices;
	String food_kind_kdtypes;
	String food_kind_statuses;// 以┬分隔的种类的启用状态，1启用
	String food_kind_knums;

	int isgoods;// 是否商品
	int is_fm_help;

	/**
	 * Indexed with 16 - type, so only type values 11 to 16 pick a label: 16 gives index 0 and 11
	 * gives index 5.
	 */
	final String[] strs1 = new String[] { "长期提供",

			"一个月都做", "一周都做", "三天都做", "今明两天", "今天" };
	/**
	 * Comma-joined image list passed to ImageBrower so the browser can page through every picture;
	 * it is built while the image tiles are added.
	 */
	String pics_display = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		food_kind_names = getIntent().getStringExtra("food_kind_names");
		food_kind_prices = getIntent().getStringExtra("food_kind_prices");
		food_kind_statuses = getIntent().getStringExtra("food_kind_statuses");
		food_kind_kdtypes = getIntent().getStringExtra("food_kind_kdtypes");
		// Only knums and videoId go through DdUtil.getStr here, because later code calls split and
		// length on them without a null check.
		food_kind_knums = DdUtil.getStr(getIntent().getStringExtra("food_kind_knums"));
		videoId = DdUtil.getStr(getIntent().getStringExtra("videoId"));
		sel_ids = getIntent().getStringExtra("sel_ids");
		// The -1 defaults mark a value that was not passed; later branches test for -1 and for
		// specific codes.
		hasDeliver = getIntent().getIntExtra("hasDeliver", -1);
		kind = getIntent().getIntExtra("kind", -1);
		fsid = getIntent().getIntExtra("fsid", -1);
		fid = getIntent().getIntExtra("fid", -1);
		is_fm_help = getIntent().getIntExtra("is_fm_help", 0);
		isgoods = getIntent().getIntExtra("isgoods", 0);
		type = getIntent().getIntExtra("type", 0);
		fname = getIntent().getStringExtra("fname");
		finfo = getIntent().getStringExtra("finfo");
		pics = getIntent().getStringExtra("pics");
		price = getIntent().getStringExtra("price");
		price_des = getIntent().getStringExtra("price_des");
		num = getIntent().getStringExtra("num");
		buytime_lastest = getIntent().getLongExtra("buytime_lastest", 0);
		finishtime_begin = getIntent().getLongExtra("finishtime_begin", 0);
		finishtime_end = getIntent().getLongExtra("finishtime_end", 0);
		delivertime_begin = getIntent().getLongExtra("delivertime_begin", 0);
		delivertime_end = getIntent().getLongExtra("delivertime_end", 0);
		finishtime = getIntent().getStringExtra("finishtime");
		delivertime = getIntent().getStringExtra("delivertime");
		buytime_lastestStr = getIntent().getStringExtra("buytime_lastestStr");
		supply_type = getIntent().getIntExtra("supply_type", -1);
		supply_dic = getIntent().getStringExtra("supply_dic");
		supply_money = getIntent().getStringExtra("supply_money");
		this.cate_id = getIntent().getStringExtra("cate_id");
		this.cate_name = getIntent().getStringExtra("cate_name");
		aq.id(R.id.cate_name).text(cate_name);

		mGridLayout = (FlowLayout) findViewById(R.id.pic_flow);

		String title = "预览";
		String btn = "确定发布";
		DdUtil.setTitle(mthis, title, btn, new ICallBack() {

			@Override
			public void OnCallBack() {
				Map<String, Object> parm = new HashMap<String, Object>();
				String url = "";
				// isgoods 0 publishes a dish supply with the full field set; any other value saves
				// a goods item with its own suffixed keys.
				if (isgoods == 0) {// 添加菜
					// With no record id a new supply is created under the current cook id;
					// otherwise the existing record is updated by fsid.
					if (fsid == -1) {// 新建
						url = DdUtil.getUrl(mthis, R.string.addFoodSupply);
						parm.put("cid", DdUtil.getCookId(mthis));
					} else {
						url = DdUtil.getUrl(mthis, R.string.updateFoodSupply);
						parm.put("fsid", fsid);
					}
					parm.put("fid", fid);
					parm.put("type", type);
					parm.put("fname", fname);
					parm.put("finfo", finfo);
					parm.put("pics", pics);
					parm.put("videoId", videoId);
					parm.put("price", price);
					parm.put("price_des", price_des);
					// The "不限" label chosen earlier is sent as -1 instead of a count.
					if ("不限".equals(num))
						parm.put("num", -1);
					else
						parm.put("num", num);
					parm.put("buytime_lastest", buytime_lastest);

					parm.put("finishtime_begin", finishtime_begin);
					parm.put("finishtime_end", finishtime_end);
					parm.put("delivertime_begin", delivertime_begin);
					parm.put("delivertime_end", delivertime_end);

					parm.put("supply_type", supply_type);
					parm.put("supply_dic", DdUtil.getStr(supply_dic));
					parm.put("supply_money", DdUtil.getStr(supply_money));

					parm.put("food_kind_names", food_kind_names);
					parm.put("food_kind_prices", food_kind_prices);
					parm.put("food_kind_statuses", food_kind_statuses);
					parm.put("food_kind_kdtypes", food_kind_kdtypes);
					parm.put("food_kind_knums", food_kind_knums);
					parm.put("kind", kind);
					parm.put("hasDeliver", hasDeliver);
					parm.put("sel_ids", sel_ids);
					parm.put("cate_id", cate_id);
					parm.put("is_fm_help", is_fm_help);

				} else {
					url = DdUtil.getUrl(mthis, R.string.setGoods);
					parm.put("cid", DdUtil.getCookId(mthis));
					// 商品这边把供应信息的记录Id作为fid传
					parm.put("fid", fsid);
					parm.put("fname_g", fname);
					parm.put("finfo_g", finfo);
					parm.put("goods_pic", pics);
					parm.put("goods_price", price);
					parm.put("price_des_g", price_des);
				}

				DdUtil.getJson(mthis, url, parm, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

					@Override
					public void onGetFinish(String url, JsonResult4 t, AjaxStatus status) {

						final HashMap<String, Object> imap = DdUtil.getInfoMap(t);
						// A status of 1 in the response map means success; in both cases the
						// server's message is shown as a tip.
						if (DdUtil.getInt(imap.get("status")) == 1) {
							DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
							if (isgoods == 0) {
								// For dishes the whole result is stored as JSON under the "cook"
								// preference; for goods the list screen's static flag is set
								// instead so it reloads.
								DdUtil.writePreferences(mthis, "cook", JSON.toJSONString(t));
							} else {
								MyGoodsListAct.isRefresh = true;
							}
							// Closing the earlier steps together with this one keeps the back key
							// from returning to the half-finished form.
							DdUtil.cleanAct("PublishFoodAct1,PublishFoodAct2");
							finish();
						} else {
							DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
						}

					}

					@Override
					public void onGetBinError(String err) {
						System.out.println(err);
					}

					@Override
					public void onGet(int totalLength) {
					}
				});

			}
		});

		aq.id(R.id.fname).text(DdUtil.getStr(fname));
		aq.id(R.id.num).text("每日提供份数 : " + num);
		aq.id(R.id.finfo).text(DdUtil.getStr(finfo));

		String type_name = strs1[(16 - type)];

		// Code 3 shows both the pickup and the delivery panel; any unknown code hides both.
		switch (supply_type) {
		case 1:// 自提
			aq.id(R.id.ll_zt).visible();
			aq.id(R.id.ll_ps).gone();
			break;
		case 2:// 配送
			aq.id(R.id.ll_zt).gone();
			aq.id(R.id.ll_ps).visible();
			break;
		case 3:// 自提或配送
			aq.id(R.id.ll_zt).visible();
			aq.id(R.id.ll_ps).visible();
			break;
		default:// 未定义
			aq.id(R.id.ll_zt).gone();
			aq.id(R.id.ll_ps).gone();
			break;
		}

		if (finishtime_begin != -1 && (type == 1 || type == 2)) {
			String dateStr = DdUtil.FormatDate(new Date(finishtime_begin), "yyyy-MM-dd") + " ";
		}
		// 如果商品有 款式
		if (isgoods == 0 && DdUtil.getStr(food_kind_names).length() > 0 && DdUtil.getStr(food_kind_prices).length() > 0) {
			// With kinds, the single-price row is swapped for one row per enabled kind.
			aq.id(R.id.ll_price1).gone();
			aq.id(R.id.ll_price).visible();
			// Statuses and kdtypes are indexed with the same i as names, so they need at least as
			// many entries as names.
			String[] food_kind_names_list = food_kind_names.split("┬");
			String[] food_kind_prices_list = food_kind_prices.split("┬");
			String[] food_kind_statuses_list = food_kind_statuses.split("┬");
			String[] food_kind_kdtypes_list = food_kind_kdtypes.split("┬");
			// Only names and prices are compared; if their counts differ, no kind rows are added.
			if (food_kind_names_list.length == food_kind_prices_list.length) {

				LinearLayout ll_price = (LinearLayout) findViewById(R.id.ll_price);
				for (int i = 0; i < food_kind_names_list.length; i++) {
					// Only kinds whose status is "1" get a row: names "小份┬大份" with statuses "1┬0"
					// show just 小份.
					if ("1".equals(food_kind_statuses_list[i])) {
						View v = aq.inflate(null, R.layout.publishfood3_item, null);

						aq.id(v.findViewById(R.id.kind_name)).text(food_kind_names_list[i] + ":");
						aq.id(v.findViewById(R.id.price)).text(food_kind_prices_list[i] + " 元/" + price_des);
						// 最后一个 不需要有 分割线
						if (i == food_kind_names_list.length - 1) {
							aq.id(v.findViewById(R.id.ll_Line)).gone();
						}
						int food_kind_kdtype = DdUtil.getInt(food_kind_kdtypes_list[i]);
						String txt_food_kind_kdtype = "";
						// For kind 3 each row shows the kind's quantity from knums ("-1" becomes
						// 不限, "5" becomes "5件"). Otherwise it shows the delivery mode for kdtype
						// -1, 1 or 2, and any other code leaves the label empty.
						if (kind != 3) {
							switch (food_kind_kdtype) {
							case -1:
								txt_food_kind_kdtype = "取货点";
								break;
							case 1:
								txt_food_kind_kdtype = "快递-包邮";
								break;
							case 2:
								txt_food_kind_kdtype = "快递-邮费另计";
								break;
							default:
								break;
							}
						} else {
							String[] arr = food_kind_knums.split("┬");

							if ("-1".equals(arr[i])) {
								txt_food_kind_kdtype = "不限";
							} else {
								txt_food_kind_kdtype = arr[i] + "件";
							}
						}

						aq.id(v.findViewById(R.id.food_kind_kdtype)).text(txt_food_kind_kdtype);
						ll_price.addView(v);
					}
				}
			}

			aq.id(R.id.rl_qhd).visible();
		} else {
			// Without kinds one price is shown. A positive hasDeliver shows the express row
			// labelled by code 1 or 2; otherwise the pickup-point row is shown.
			aq.id(R.id.price).text(price + " 元/" + price_des);
			if (hasDeliver > 0) {
				aq.id(R.id.ll_kd).visible();
				switch (hasDeliver) {
				case 1:
					aq.id(R.id.txt_kd).text("包邮");
					break;
				case 2:
					aq.id(R.id.txt_kd).text("邮费另计");
					break;
				default:
					break;
				}
			} else {
				aq.id(R.id.rl_qhd).visible();
			}
		}

		if (buytime_lastest != -1 && type != 3 && type == 4) {
		}
		// split on a non-null string always returns at least one element, so at least one tile is
		// added.
		String[] pics_arr = pics.split(",");
		if (pics_arr.length > 0) {

			StringBuffer sb = new StringBuffer();
			for (String pic : pics_arr) {
				addImage(pic);
				sb.append("," + pic);
			}
			// Each picture is appended with a leading comma and the first character is dropped:
			// "a,b" builds ",a,b" and becomes "a,b".
			pics_display = sb.substring(1);
		}
		// The thumbnail is fetched without a loading dialog. On status 1 the tile plays the
		// returned url; on any other status the same tile only shows a tip that the video is still
		// being processed.
		if (videoId.length() > 0) {
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getVodById) + "?videoId=" + videoId, DdUtil.LoadingType.NOLOADING,
					new OnCallBack() {

						@Override
						public void onGetFinish(String url, JsonResult4 t, AjaxStatus status) {

							final HashMap<String, Object> imap = DdUtil.getInfoMap(t);
							if (DdUtil.getInt(imap.get("status")) == 1) {
								View imgView = View.inflate(mthis, R.layout.item_photo, null);
								ImageView img = (ImageView) imgView.findViewById(R.id.img);
								aq.id(img).image(DdUtil.getStr(imap.get("img")));
								imgView.findViewById(R.id.img_play).setVisibility(View.VISIBLE);
								imgView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										DdUtil.toVod(mthis, DdUtil.getStr(imap.get("url")));
									}
								});
								mGridLayout.addView(imgView);
							} else {
								View imgView = View.inflate(mthis, R.layout.item_photo, null);
								ImageView img = (ImageView) imgView.findViewById(R.id.img);
								aq.id(img).image(DdUtil.getStr(imap.get("img")));
								imgView.findViewById(R.id.img_play).setVisibility(View.VISIBLE);
								imgView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										DdUtil.showTip(mthis, "正在转码审核中, 请提交后预览");
									}
								});
								mGridLayout.addView(imgView);
							}

						}

						@Override
						public void onGetBinError(String err) {
						}

						@Override
						public void onGet(int totalLength) {
						}
					});
		}

		// Runs last so its goods-mode hiding overrides the visibility set above.
		intiGoods();
	}

	/**
	 * Adds one picture tile: a placeholder first, then the 200-size thumbnail. The url is kept as
	 * the view tag so a click opens the browser at that picture.
	 */
	private void addImage(String url) {
		View imgView = View.inflate(this, R.layout.item_photo, null);
		ImageView img = (ImageView) imgView.findViewById(R.id.img);
		aq.id(img).image(R.drawable.none);
		if (url != null) {

			aq.id(img).image(imgUtl.getS200(url));

			imgView.setTag(url);

			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String tag = DdUtil.getStr(v.getTag());
					Intent it = new Intent(mthis, ImageBrower.class);
					it.putExtra("urls", pics_display);
					it.putExtra("url", tag);
					startActivity(it);
				}
			});
		}

		mGridLayout.addView(imgView);

		// This label is rewritten on every call, once per picture, with the same result each time.
		if (kind == 3) {
			aq.id(R.id.sel_addr).text("见面交货, 不放取货点");

		} else {
			if (DdUtil.getStr(sel_ids).length() > 0) {
				// The count is the number of comma-separated pickup-point ids, e.g. "3,8" gives 2.
				aq.id(R.id.sel_addr).text("已选择" + sel_ids.split(",").length + "个取货点");
				aq.id(R.id.rl_qhd).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(mthis, WebViewActivity.class);

						it.putExtra("url", "http://foodshop.example/ffood/app/ViewfoodAddrById.jsp?ids="
								+ sel_ids);
						it.putExtra("tit", "取货点查看");
						startActivityForResult(it, 777);
					}
				});
			}
		}

	}

	/**
	 * For goods, the type, pickup-point and express rows are hidden and the price caption is
	 * relabelled.
	 */
	void intiGoods() {
		if (isgoods == 1) {
			// 如果是商品
			aq.id(R.id.rl_type).gone();
			aq.id(R.id.rl_qhd).gone();
			aq.id(R.id.ll_kd).gone();
			aq.id(R.id.txt_4).text("零售参考价格");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the player when the screen is no longer visible, so playback does not continue
		// in the background.
		VideoPlayerManager.instance().releaseVideoPlayer();
	}

	@Override
	public void onBackPressed() {
		// If the player manager reports that it handled the back key, the activity stays open.
		if (VideoPlayerManager.instance().onBackPressed()) {
			return;
		} else {
			super.onBackPressed();
		}
	}
}
