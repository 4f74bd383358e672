/*
 * Shows a grid of shared food items for the "cid" extra, each with a picture, name and like count.
 * A request carrying the category and the user id fills the list that a SimpleAdapter binds to the
 * name and count views. getView also loads the picture and wires the picture and the like area to
 * one listener. That listener logs the user in, sends the like request, and on success updates
 * both the row's map and the visible views.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.ILoginCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodListAct extends BaseActivity {

	/**
	 * Backing data of the adapter; the fetch callback appends to this same list and then calls
	 * notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	int cid;
	android.widget.SimpleAdapter adapter;

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.foodlist);
		super.onCreate(savedInstanceState);

		DdUtil.setTitle(mthis, "TA的分享");
		// Defaults to -1 when the extra is missing, and that value is still sent.
		cid = getIntent().getIntExtra("cid", -1);

		GridView gridview = (GridView) findViewById(R.id.gridview);

		adapter = new ListAdapter(this, (List<? extends Map<String, ?>>) list,
				R.layout.foodlist_item, new String[] { "fname", "like_num" },
				new int[] { R.id.fname, R.id.like_num });

		gridview.setAdapter(adapter);

		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodListByCid)
				+ "?cid=" + cid + "&uid=" + DdUtil.getUserId(mthis),
				DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
					@Override
					public void onGet(int progress) {
					}

					@Override
					public void onGetBinError(String msg) {
					}

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						ArrayList<HashMap<String, Object>> resultList = DdUtil
								.getResultList(j);
						if (resultList.size() > 0) {
							for (HashMap<String, Object> hashMap : resultList) {
								list.add(hashMap);
							}

							adapter.notifyDataSetChanged();
						} else {
							// An empty result shows the no-data tip instead.
							aq.id(R.id.tip_nodata).visible();
						}
					}
				});
	}

	public class ListAdapter extends android.widget.SimpleAdapter {

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

			View.OnClickListener ol = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					// Reads the row's map from the clicked view's tag, set at the end of getView,
					// so a recycled view acts on the row it currently shows.
					final HashMap<String, Object> map = DdUtil.getHashMap(v.getTag());
					// A like is sent only when the row's "canLike" value reads as the string
					// "true"; otherwise a tip says the item was already liked.
					if ("true".equals(DdUtil.getStr(map.get("canLike")))) {

						DdUtil.userLogin(mthis, new ILoginCallBack() {
							@Override
							public void OnLogin() {

								DdUtil.getJson(
										mthis,
										DdUtil.getUrl(mthis, R.string.likeFood)
												+ "?fid="
												+ map.get("id")
												+ "&uid="
												+ DdUtil.getUserId(mthis),
										DdUtil.LoadingType.SYSTEMLOADING,
										new OnCallBack() {
											@Override
											public void onGet(int progress) {
											}

											@Override
											public void onGetBinError(String msg) {
											}

											@Override
											public void onGetFinish(String url,
													JsonResult4 j,
													AjaxStatus status) {
												HashMap<String, Object> imap = DdUtil
														.getInfoMap(j);
												if (DdUtil.getInt(imap
														.get("status")) == 1) {
													DdUtil.showTipNew(
															mthis,
															DdUtil.getStr(imap
																	.get("message")),
															true);
													// Writing the new state into the map means a later
													// getView of this row shows the filled icon and the
													// new count.
													map.put("canLike", "false");

													aq.id(view
															.findViewById(R.id.img_zan))
															.image(R.drawable.zandone);

													// Parses the shown count and adds one: "5" becomes
													// "6" on screen and in the map. Text that is not an
													// integer makes parseInt throw.
													int num = Integer
															.parseInt(aq.id(
																	view.findViewById(R.id.like_num))
																	.getText()
																	.toString());

													aq.id(view
															.findViewById(R.id.like_num))
															.text(num + 1 + "");
													map.put("like_num", num + 1 + "");
												} else {
													DdUtil.showTip(
															mthis,
															DdUtil.getStr(imap
																	.get("message")));
												}
											}
										});

							}
						});
					} else {
						DdUtil.showTip(mthis, "您已经赞过啦");
					}
				}
			};

			aq.id(view.findViewById(R.id.imgsrc)).image(
					(DdUtil.getStr(map.get("imgsrc"))));
			// The picture and the like area both use the same listener, so tapping either sends a
			// like.
			aq.id(view.findViewById(R.id.imgsrc)).clicked(ol);

			LinearLayout ll_zan = (LinearLayout) view.findViewById(R.id.ll_zan);
			ll_zan.setTag(map);

			view.findViewById(R.id.imgsrc).setTag(map);
			// The icon is set on every bind because recycled views may still show another row's
			// state.
			if ("true".equals(DdUtil.getStr(map.get("canLike")))) {
				aq.id(view.findViewById(R.id.img_zan)).image(R.drawable.zan);
			} else {
				aq.id(view.findViewById(R.id.img_zan)).image(R.drawable.zandone);
			}

			aq.id(view.findViewById(R.id.ll_zan)).clicked(ol);

			return view;
		}
	}
}
