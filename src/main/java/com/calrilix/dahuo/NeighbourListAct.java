/*
 * Lists neighbourhoods (小区) from a paged JSON endpoint in one of three modes chosen in onCreate:
 * the user's bound neighbourhood, the current location, or a search target passed in intent
 * extras. onCreate builds url and burl before calling super.onCreate, so both are set when the
 * base list activity starts. OnGetJson turns each page into row maps added to both list_ and list.
 * ListAdapter renders each row as a "my" or "other" layout by its "ismy" flag and sends clicks to
 * NoCookAct or the neighbourhood page. The static isNeedRefresh flag lets another screen ask for a
 * recreate on the next resume.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.act.NeiFiltPageListAct;
import com.taldario.framework.view.neilistFlowLayout;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.MyQuery;
import framework.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeighbourListAct extends NeiFiltPageListAct {

	/**
	 * 加载项
	 */
	public static ArrayList<HashMap<String, Object>> list_ = new ArrayList<HashMap<String, Object>>();
	// 是否通过搜索
	boolean isSearch = false;
	/**
	 * True only when no "lat" extra was given and the position came from DdUtil.getXy_baidu;
	 * ll_btn_22Click then forwards lat and lng.
	 */
	boolean isNear = false;
	// 手机当前定位按钮文本
	String btnstr = "地图";
	// 当前列表显示页面名称
	String tit = "";
	// 附近有无小铺页面-提示文本
	String nearestMsg;
	// 附近有无小铺页面-id
	String nearestNid = "";
	/**
	 * Bound neighbourhood id read from the "bnid" preference; when non-empty in "my" mode it adds
	 * extra query parameters.
	 */
	public String bnid;
	boolean ismy;
	/** 绑定了新小区后置为 true, 回到本页时重新加载 */
	public static boolean isNeedRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.neighbour_list_act);
		// list_ is static and shared by every instance, so it is cleared here to drop rows left by
		// an earlier instance.
		list_.clear();
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		ismy = getIntent().getBooleanExtra("ismy", false);
		isNeedRefresh = false;
		bnid = DdUtil.readPreferences(mthis, "bnid");
		if (ismy) {
			tit = "我的小区附近";
			url = DdUtil.getUrl(mthis, R.string.listNeighbourhoodOfMy) + "?uid=" + DdUtil.getUserId(mthis);
			burl = url;
			// With a stored bound neighbourhood, the request also carries its id, name, address
			// and coordinates from preferences; otherwise only uid is sent.
			if (bnid.length() > 0) {
				url = DdUtil.getUrl(mthis, R.string.listNeighbourhoodOfMy) + "?uid=" + DdUtil.getUserId(mthis) + "&bnid=" + bnid + "&nname=" + DdUtil.readPreferences(mthis, "bnname") + "&naddr=" + DdUtil.readPreferences(mthis, "naddr") + "&lat=" + DdUtil.readPreferences(mthis, "nlat") + "&lng=" + DdUtil.readPreferences(mthis, "nlng");
				burl = url;
			}
			nearestMsg = "对不起,您的小区附近暂时尚未有人开设小铺";
		} else {
			lat = getIntent().getDoubleExtra("lat", -1);
			// -1 marks a missing "lat" extra, which means near-me mode.
			if (lat == -1) {
				isNear = true;
				double[] xy = DdUtil.getXy_baidu(mthis);
				// getXy_baidu returns longitude at index 0 and latitude at index 1.
				lat = xy[1];
				lng = xy[0];
				tit = "当前位置附近";
				nearestMsg = "对不起,当前位置附近2公里的小区尚未有人开设小铺";
				url = DdUtil.getUrl(mthis, R.string.listNeighbourhoodActive) + "?lng=" + lng + "&lat=" + lat;
				burl = url;
			} else {
				// 头部搜索框
				aq.id(R.id.head).visible();
				aq.id(R.id.search_head).gone();
				// 隐藏底部我的小区项
				aq.id(R.id.ll_tab2).gone();
				// Search mode hides the distance text in rows and lets the adapter show the
				// no-result header on row 0.
				isSearch = true;
				lng = getIntent().getDoubleExtra("lng", -1);
				// 按钮文本
				btnstr = "";
				tit = "搜索结果";
				// 附近有无小铺页面-提示文本
				nearestMsg = "对不起,您查询的小区暂时尚未有人开设小铺";
				url = DdUtil.getUrl(mthis, R.string.listNeighbourhood) + "?lng=" + lng + "&lat=" + lat + "&nid=" + getIntent().getStringExtra("nid") + "&nname=" + getIntent().getStringExtra("nname") + "&address=" + getIntent().getStringExtra("address");
				burl = url;
			}
		}
		// Runs after url and burl are assigned, so the base class sees the chosen endpoint.
		super.onCreate(savedInstanceState);
		aq.id(R.id.txt_btn1).Focus();
		// Binds the base class's list to the two text views; every other view is set in
		// ListAdapter.getView.
		adapter = new ListAdapter(mthis, list, R.layout.neighbour_list_item, new String[] { "n_name", "address" }, new int[] { R.id.n_name, R.id.address });
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNeedRefresh) {
			// Cleared before recreate so the new instance does not recreate again on its own
			// resume.
			isNeedRefresh = false;
			recreate();
		}
	}

	/**
	 * Replaces this screen with the "my neighbourhood" list, passing lat and lng only in near-me
	 * mode; the zero transition hides the swap.
	 */
	@OnClick(R.id.ll_btn_22)
	public void ll_btn_22Click(View v) {
		// 进入我的小区附近列表
		Intent it = new Intent(mthis, NeiListAct.class);
		it.putExtra("n_name", "我的小区附近");
		it.putExtra("n_id", bnid);
		it.putExtra("needMore", "1");
		if (isNear) {
			it.putExtra("lat", lat);
			it.putExtra("lng", lng);
		}
		mthis.startActivity(it);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * 重载获取Json页面主功能函数
	 */
	@Override
	public boolean OnGetJson(JsonResult4 j) {
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		// The info map is read only for page one, so the "my" row and the nearest banner are set
		// up once.
		if (topage == 1) {
			HashMap<String, Object> ifmap = DdUtil.getInfoMap(j);
			if (ifmap == null) {
			} else {
				// 绑定我的小区和附近小区
				if (!StrUtil.isNullOrEmpty(ifmap.get("uid"))) {
					// 赋值
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", ifmap.get("uid"));
					map.put("n_name", DdUtil.getStr(ifmap.get("name")));
					map.put("address", ifmap.get("address"));
					map.put("ccount", DdUtil.getInt(ifmap.get("ccount")));
					map.put("ntxt", DdUtil.getStr(ifmap.get("ntxt")));
					map.put("location", ifmap.get("location"));
					map.put("cooks", ifmap.get("cooks"));

					// 标识我的小区
					map.put("ismy", "1");
					// 对象置首-我的小区放首位
					list_.add(map);
					list.add(map);
				} else if (ismy) {
					// 自动跳转到选择我的小区页面
					DdUtil.toIntent(mthis, BindNeighbourAct.class);
					finish();
				}
				nearestNid = DdUtil.getStr(ifmap.get("nearestNid"));
				// A non-empty nearestNid shows a banner naming the nearest neighbourhood that
				// tapping opens; ListAdapter also reads nearestNid to decide the no-result header.
				if (nearestNid.length() > 0) {
					final String nearestNname = DdUtil.getStr(ifmap.get("nearestNname"));
					aq.id(R.id.ll_msg).visible();
					aq.id(R.id.msg1).text(nearestMsg);
					aq.id(R.id.msg3).text(nearestNname);
					aq.id(R.id.ll_msg).clicked(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DdUtil.toNeighbour(mthis, nearestNname, nearestNid);
						}
					});
				}
			}
		}

		if (rslist.size() > 0) {
			for (int i = 0; i < rslist.size(); i++) {
				HashMap<String, Object> map_ = rslist.get(i);
				// Rows without a uid are skipped and never reach the adapter.
				if (map_.get("uid") == null)
					continue;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", map_.get("uid"));
				map.put("uid", map_.get("uid"));
				map.put("n_name", DdUtil.getStr(map_.get("name")));
				String dis = "";
				if (!isSearch) {
					// 距离
					dis = DdUtil.getDistance(DdUtil.getDouble(map_.get("distance"))) + "  ";
				}
				// The raw address is kept under "naddr"; "address" holds only the distance text,
				// which is empty in search mode.
				map.put("naddr", map_.get("address"));
				String address = dis;
				// Strings of 50 or more characters are cut to 40 plus "...", so a 55-character
				// string becomes 43 characters.
				if (address.length() >= 50) {
					address = address.substring(0, 40) + "...";
				}
				map.put("address", address);
				// ccount is a string here but an int in the "my" row; the adapter compares it with
				// toString, so both forms match "0".
				map.put("ccount", DdUtil.getStr(map_.get("ccount")));
				map.put("ntxt", DdUtil.getStr(map_.get("ntxt")));
				map.put("cooks", map_.get("cooks"));
				// 标识此对象不是我的小区
				map.put("ismy", "0");
				map.put("location", map_.get("location"));
				list_.add(map);
				list.add(map);
			}
		} else if (topage == 1) {
			// An empty first page closes the screen. The bind hint shows only in "my" mode when no
			// "my" row was added either.
			if (ismy && list.size() == 0) {
				DdUtil.showTip(mthis, "还未绑定小区,请先绑定小区");
			} else {
				DdUtil.showTip(mthis, "暂无数据");
			}
			finish();
		}
		return super.OnGetJson(j);
	}

	/**
	 * 小区列表适配器
	 */
	public class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The row data is taken from list by the raw position.
			final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			TextView ccount_my = (TextView) view.findViewById(R.id.ccount_my);
			TextView ccount = (TextView) view.findViewById(R.id.ccount);
			TextView nname_my = (TextView) view.findViewById(R.id.nname_my);
			TextView address_my = (TextView) view.findViewById(R.id.address_my);
			// 搜索附近小区无结果，触发响应“没有找到搜索结果”
			if (isSearch && position == 0 && nearestNid.length() == 0) {
				// 如果搜索没有结果，显示提示
				view.findViewById(R.id.txt_noresult).setVisibility(View.VISIBLE);
				aq.id(view.findViewById(R.id.txt_noresult)).text("以下是在 “" + map.get("n_name") + "” 附近的小区");
				// 隐藏图片下划线
				view.findViewById(R.id.img_line_b).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.txt_noresult).setVisibility(View.GONE);
				view.findViewById(R.id.img_line_b).setVisibility(View.VISIBLE);
			}

			// 非我的小区
			if ("0".equals(map.get("ismy".toString()))) {
				// 隐藏我的小区
				view.findViewById(R.id.ll_my).setVisibility(View.GONE);
				// 显示附近小区
				view.findViewById(R.id.ll_other).setVisibility(View.VISIBLE);
			} else {
				// 显示我的小区
				view.findViewById(R.id.ll_my).setVisibility(View.VISIBLE);
				// 隐藏附近小区
				view.findViewById(R.id.ll_other).setVisibility(View.GONE);
				// 赋值
				aq.id(nname_my).text(DdUtil.getStr(map.get("n_name")));
				aq.id(address_my).text(DdUtil.getStr(map.get("address")));
			}
			neilistFlowLayout ll_cooks_my = (neilistFlowLayout) view.findViewById(R.id.ll_cooks_my);
			// Recycled views keep the icons of their previous row, so both icon containers are
			// emptied before refilling.
			ll_cooks_my.removeAllViews();
			neilistFlowLayout ll_cooks = (neilistFlowLayout) view.findViewById(R.id.ll_cooks);
			ll_cooks.removeAllViews();
			// ccount
			if ("0".equals(map.get("ccount").toString())) {
				// 今天还未推荐信息
				aq.id(ccount_my).text("发布");
				aq.id(ccount).text("发布");
				aq.id(ccount_my).textColorId(R.color.orange);
				aq.id(ccount).textColorId(R.color.orange);
			} else {
				aq.id(ccount_my).text(DdUtil.getStr(map.get("ntxt")));
				aq.id(ccount).text(DdUtil.getStr(map.get("ntxt")));
				aq.id(ccount_my).textColorId(R.color.orange);
				aq.id(ccount).textColorId(R.color.orange);
				if (map.get("cooks") != null) {
					List<HashMap<String, Object>> cooks = DdUtil.getList(map.get("cooks"));
					if ("1".equals(map.get("ismy".toString()))) {
						// 今天的菜图标
						if (cooks.size() > 0) {
							setCooks(map, cooks, ll_cooks_my);
						}
					} else {
						// 今天的菜图标
						if (cooks.size() > 0) {
							setCooks(map, cooks, ll_cooks);
						}
					}
				}
			}
			OnClickListener ol = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is shifted by the list's header count before the row is read
					// again at click time.
					final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position - listView.getHeaderViewsCount()));
					if ("0".equals(DdUtil.getStr(map.get("ccount")))) {
						// 今天还未推荐信息
						Intent it = new Intent(mthis, NoCookAct.class);
						it.putExtra("n_id", DdUtil.getStr(map.get("id")));
						it.putExtra("n_name", DdUtil.getStr(map.get("n_name")));
						it.putExtra("naddr", DdUtil.getStr(map.get("naddr")));
						HashMap<String, Object> location = DdUtil.getHashMap(map.get("location"));
						it.putExtra("lat", DdUtil.getStr(location.get("lat")));
						it.putExtra("lng", DdUtil.getStr(location.get("lng")));
						mthis.startActivity(it);
					} else {
						// 小铺首页
						DdUtil.toNeighbour(mthis, DdUtil.getStr(map.get("n_name")), DdUtil.getStr(map.get("id")));
					}
				}
			};
			view.setOnClickListener(ol);
			return view;
		}

		/**
		 * Inflates one icon view per cook without attaching it, then adds it to the flow layout.
		 * Each icon opens the neighbourhood detail at that cook's cid.
		 */
		private void setCooks(final HashMap<String, Object> map, List<HashMap<String, Object>> cooks, neilistFlowLayout ll_cooks) {
			for (HashMap<String, Object> kMap : cooks) {
				RelativeLayout rl_img = (RelativeLayout) LayoutInflater.from(mthis).inflate(R.layout.nei_cook_img, ll_cooks, false);
				ImageView img = (ImageView) rl_img.findViewById(R.id.img);
				TextView txt = (TextView) rl_img.findViewById(R.id.txt);
				// Loads the rounded picture with corner radius 7, using R.drawable.none as the
				// placeholder.
				aq.id(img).imageRound(DdUtil.getStr(kMap.get("pic")), R.drawable.none, 7);
				txt.setText(DdUtil.getStr(kMap.get("nickname")));
				final int cid = DdUtil.getInt(kMap.get("cid"));
				rl_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mthis, NeighbourDetailAct.class);
						it.putExtra("n_name", DdUtil.getStr(map.get("n_name")));
						it.putExtra("n_id", DdUtil.getStr(map.get("id")));
						it.putExtra("to_cid", cid);
						mthis.startActivity(it);
					}
				});
				ll_cooks.addView(rl_img);
			}
		}
	}

}
