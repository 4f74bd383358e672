/*
 * Shows the user's own goods listings as a paged list on top of PageListAct. onCreate assigns the
 * views, footer and request url before calling super.onCreate, and assigns the adapter after it.
 * Each page arrives in OnGetJson, which appends rows to the shared list that ListAdapter draws.
 * The add button can show a tip dialog first, then opens FoodMakeListAct for a pick, and
 * onActivityResult opens PublishFoodAct2 for the chosen item. Rows open the same editor on tap,
 * ask before deleting on long press, and offer share and publish-switch actions. The static
 * isRefresh flag asks for one reload on the next resume.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;
import framework.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGoodsListAct extends PageListAct {
	/**
	 * Public and static, so any code can set it; onResume reloads once and clears it, and onCreate
	 * clears it so a new instance starts with no pending reload.
	 */
	public static boolean isRefresh = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isRefresh = false;
		setContentView(R.layout.foodmakecooklist);
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		noDataMsg = "您还没有发布货源";
		aq.id(R.id.image_nodata).image(R.drawable.good_none_gray);
		aq.id(R.id.txt_mygoods).visible();
		aq.id(R.id.txt_ok).text("发 布");
		aq.id(R.id.rl_add).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored value defaults to 0, which shows the tip dialog; it becomes 1 only if
				// the checkbox was ticked when the dialog was confirmed.
				int no_tip_kd_open = DdUtil.readPreferencesInt(mthis, "showGoodsTip", 0);
				if (no_tip_kd_open == 0) {
					final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
					dlg.setCancelable(true);
					dlg.setCanceledOnTouchOutside(true);
					View layout = mthis.aq.inflate(null, R.layout.tip_goods, null);
					final ImageView img_chk = (ImageView) layout.findViewById(R.id.img_chk);
					// The tag holds the checkbox state as 0 (unticked) or 1 (ticked), and it is
					// reset to 0 each time the dialog is built.
					img_chk.setTag(0);
					mthis.aq.id(layout.findViewById(R.id.ll_chk)).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int tag = DdUtil.getInt(img_chk.getTag());
							if (tag == 0) {
								img_chk.setTag(1);
								mthis.aq.id(img_chk).image(R.drawable.f_kind_sel);
							} else {
								img_chk.setTag(0);
								mthis.aq.id(img_chk).image(R.drawable.f_kind_unsel);
							}
						}
					});
					View btn_ok = layout.findViewById(R.id.btn_ok);
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Saves the checkbox tag as the preference, so a ticked box skips the
							// dialog on later clicks and an unticked one writes 0 and keeps it;
							// request code 777 routes the pick to onActivityResult.
							DdUtil.writePreferencesInt(mthis, "showGoodsTip", DdUtil.getInt(img_chk.getTag()));
							dlg.dismiss();
							Intent toit = new Intent(mthis, FoodMakeListAct.class);
							toit.putExtra("foodsel", 1);
							startActivityForResult(toit, 777);
						}

					});
					// A very large minimum width makes the layout take the widest size the dialog
					// window allows.
					layout.setMinimumWidth(10000);
					Window w = dlg.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.gravity = Gravity.CENTER;
					dlg.onWindowAttributesChanged(lp);
					dlg.setCanceledOnTouchOutside(true);
					dlg.setContentView(layout);
					dlg.show();
				} else {
					// The same launch as the dialog's confirm button, used once the tip has been
					// turned off.
					Intent toit = new Intent(mthis, FoodMakeListAct.class);
					toit.putExtra("foodsel", 1);
					startActivityForResult(toit, 777);
				}
			}
		});
		loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
		// The footer is added only when the list has none, so running this setup again does not
		// stack loading footers.
		if (listView.getFooterViewsCount() == 0) listView.addFooterView(loadingLayout, null, false);
		// The result of getCookId is sent as cid on the list request, and the delete request below
		// uses it in the same way.
		url = DdUtil.getUrl(mthis, R.string.getGoodsList) + "?cid=" + DdUtil.getCookId(mthis);
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "我的货源");
		aq.id(R.id.txt_tip).gone();
		// Binds four row keys to four text views; picture, review label, publish switch and share
		// are set by hand in getView.
		adapter = new ListAdapter(mthis, list, R.layout.mygoodslist_item, new String[] { "fname_g", "utime_g", "goods_price", "price_des_g" }, new int[] { R.id.fname, R.id.utime_g, R.id.goods_price, R.id.price_des_g });
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's id is sent as the int extra fsid, and isgoods=1 is added for the
				// editor.
				HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
				Intent it = new Intent(mthis, PublishFoodAct2.class);
				it.putExtra("fsid", DdUtil.getInt(map.get("id")));
				it.putExtra("isgoods", 1);
				startActivity(it);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The delete request is sent only from the confirm callback, and reload() runs
				// only when dealStatus calls back after the response.
				DdUtil.showDialog(mthis, "确定要删除这个货源吗?", new ICallBack() {
					@Override
					public void OnCallBack() {
						HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
						String url = DdUtil.getUrl(mthis, R.string.delGoods) + "?cid=" + DdUtil.getCookId(mthis) + "&fid=" + map.get("id");
						DdUtil.getJson(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
							@Override
							public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
								DdUtil.dealStatus(mthis, j, new ICallBack() {
									@Override
									public void OnCallBack() {
										MyGoodsListAct.this.reload();
									}
								});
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
				// Returning true consumes the long press, so the item click listener does not also
				// open the editor.
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 77, a result carrying fname is handed to this activity's caller with
		// the same code, and the screen closes; a result without fname does nothing.
		if (requestCode == 77) {
			if (data != null && data.getStringExtra("fname") != null) {
				setResult(77, data);
				finish();
			}
		} else if (requestCode == 777) {
			// A fid of "-1" shows a refusal tip instead of opening the editor; any other fid is
			// parsed to an int and opened as a goods listing.
			if (data != null && data.getStringExtra("fid") != null) {
				String fid = data.getStringExtra("fid");
				if ("-1".equals(fid)) {
					DdUtil.showTipWin(mthis, "对不起, 您不能发布资源\n货源必须是已发布过的商品");
				} else {
					Intent it = new Intent(mthis, PublishFoodAct2.class);
					it.putExtra("fsid", DdUtil.getInt(fid));
					it.putExtra("isgoods", 1);
					startActivity(it);
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adds per-row extras to SimpleAdapter's text binding, and reads rows from the activity's list
	 * field, which is the same list passed to the constructor in onCreate.
	 */
	public class ListAdapter extends SimpleAdapter {
		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			aq.id(view.findViewById(R.id.pic)).imageRound(DdUtil.getStr(map.get("pic")));
			// status_g审核状态 -1 待审核 -2 审核未通过
			int status_g = DdUtil.getInt(map.get("status_g"));
			// Hidden first because row views are recycled; only status -1 and -2 show the label,
			// and any other value leaves it hidden.
			aq.id(view.findViewById(R.id.txt_sh)).gone();
			switch (status_g) {
			case -1:
				aq.id(view.findViewById(R.id.txt_sh)).visible();
				aq.id(view.findViewById(R.id.txt_sh)).textColorId(R.color.orange);
				aq.id(view.findViewById(R.id.txt_sh)).text("审核中");
				break;
			case -2:
				aq.id(view.findViewById(R.id.txt_sh)).visible();
				aq.id(view.findViewById(R.id.txt_sh)).textColorId(R.color.red);
				aq.id(view.findViewById(R.id.txt_sh)).text("未通过");
				break;
			}

			// pstatus_g是否发布状态
			int pstatus_g = DdUtil.getInt(map.get("pstatus_g"));
			// The tag mirrors the switch (1 on, 0 off) and is read by the click handler below, so
			// it has to be set on every bind.
			if (pstatus_g == 1) {
				aq.id(view.findViewById(R.id.img_check)).image(R.drawable.xitong_kai);
				aq.id(view.findViewById(R.id.img_check)).tag(1);
			} else {
				aq.id(view.findViewById(R.id.img_check)).image(R.drawable.xitong_guan);
				aq.id(view.findViewById(R.id.img_check)).tag(0);
			}
			aq.id(view.findViewById(R.id.txt_share)).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String fsid = DdUtil.getStr(map.get("id"));
					final String fname_g = DdUtil.getStr(map.get("fname_g"));
					// Asks for share text for this goods id; when the info map's status is 1 it
					// supplies title, description, picture and turl for ShareUtil, otherwise the
					// server message is shown.
					String url = DdUtil.getUrl(mthis, R.string.getFoodShareWord) + "?fid=" + fsid + "&isgoods=1";
					DdUtil.getJson(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							if (DdUtil.getInt(imap.get("status")) == 1) {
								String turl = DdUtil.getStr(imap.get("turl"));
								String surl = "http://share.example/ffood/rest/f.do?n=" + fsid + "&isgoods=1";
								ShareUtil.share(turl, mthis, DdUtil.getStr(imap.get("tit")), DdUtil.getStr(imap.get("desc")), DdUtil.getStr(imap.get("pic")), surl, fname_g, "");
							} else {
								DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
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
			aq.id(view.findViewById(R.id.img_check)).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView img = (ImageView) v;
					int pstatus;
					// Flips the state using the tag: tag 1 becomes 0 and shows the off image, and
					// any other value becomes 1 and shows the on image.
					int tag = (Integer) img.getTag();
					if (tag == 1) {
						aq.id(img).image(R.drawable.xitong_guan);
						pstatus = 0;
					} else {
						aq.id(img).image(R.drawable.xitong_kai);
						pstatus = 1;
					}
					// The image, the tag and the row map change before the request returns; the
					// request then sends this single id with its new state and shows no loading
					// indicator.
					aq.id(img).tag(pstatus);
					map.put("pstatus_g", pstatus);
					final String fsid = DdUtil.getStr(map.get("id"));
					String url = DdUtil.getUrl(mthis, R.string.publishFood) + "?fsids=" + fsid + "&pstatuses=" + pstatus + "&isgoods=1";
					DdUtil.getJson(mthis, url, DdUtil.LoadingType.NOLOADING, new OnCallBack() {
						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							if (DdUtil.getInt(imap.get("status")) == 1) {

							}
							// The server message is shown as a tip for any status.
							DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
						}

						@Override
						public void onGetBinError(String msg) {
						}

						@Override
						public void onGet(int percent) {
						}
					});
					// Runs as soon as the request has been sent, not when its response arrives.
					adapter.notifyDataSetChanged();
				}
			});
			view.setTag(position);
			return view;
		}
	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		// An empty page hides the list when no rows are loaded. Non-empty pages are appended to what is already loaded.
		if (rslist.size() > 0) {
			for (HashMap<String, Object> hashMap : rslist) {
				// ctime is replaced in place, turning the long timestamp into formatted text
				// before the row is added to the list.
				hashMap.put("ctime", DdUtil.FormatDate(DdUtil.getLong(hashMap.get("ctime"))));
				list.add(hashMap);
			}
			aq.id(listView).visible();
			aq.id(R.id.tip_nodata).gone();
		} else if (list.isEmpty()) {
			aq.id(listView).gone();
		}
		return super.OnGetJson(j);
	}

	@Override
	protected void onResume() {
		// The flag is cleared before reload() runs, so one request from elsewhere gives exactly
		// one reload.
		if (isRefresh) {
			isRefresh = false;
			reload();
		}
		super.onResume();
	}
}
