/*
 * Fills each order row built by SimpleAdapter, then sets visibility and click handlers from the
 * row map's "status", "supply_type", "remark" and "num_box" values. Rows with status 1 get a
 * confirm button. The button builds one dialog per adapter the first time it is tapped. Confirming
 * requests the updateOrder URL with status=2 for the order id stored on the button. The callback
 * given to DdUtil.dealStatus calls netErrorFun when the host is a CookOrderOldAct. Rows with
 * supply_type 2 show delivery contact fields and open DhMapView with the row's coordinates.
 */
package com.calrilix.dahuo.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.CookOrderOldAct;
import com.calrilix.dahuo.DhMapView;
import com.calrilix.dahuo.R;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookOrder_UserAdapter extends SimpleAdapter {
	Context mthis;
	/**
	 * The dialog and its layout are shared by every row: they are created on the first confirm tap
	 * and reused after that.
	 */
	Dialog dlg;
	View layout;
	MyQuery aq;
	/**
	 * Kept so getView can read the whole row map, including keys not bound through from/to.
	 */
	List<? extends Map<String, ?>> list;

	public CookOrder_UserAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mthis = context;
		aq=new MyQuery(mthis);
		list = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The super call binds the from/to columns and may reuse convertView, so every visibility
		// below is set in both branches to clear state left by a recycled row.
		View v = super.getView(position, convertView, parent);
		final HashMap<String, Object> map = DdUtil.getHashMap(list
				.get(position));
		int supply_type = DdUtil.getInt(map.get("supply_type"));
		int status = DdUtil.getInt(map.get("status"));
		int id = DdUtil.getInt(map.get("id"));
		
		{			
			// The confirm handler reads this tag as the order id, so the id travels with the view
			// rather than being captured.
			v.findViewById(R.id.btn_ok).setTag(id);
			v.setTag(map);
			v.findViewById(R.id.ll_uname).setVisibility(View.GONE);
			v.findViewById(R.id.ll_phone).setVisibility(View.GONE);
			// A negative status shows the cancelled mark and the plain text in place of the
			// button.
			if (status < 0) {
				v.findViewById(R.id.ordercancel).setVisibility(View.VISIBLE);
				v.findViewById(R.id.btn_ok).setVisibility(View.GONE);
				v.findViewById(R.id.txt_ok).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.ordercancel).setVisibility(View.GONE);
				if (status == 1) {
					v.findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
					v.findViewById(R.id.txt_ok).setVisibility(View.GONE);
					v.findViewById(R.id.btn_ok).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog is built only once; later taps reuse it and only
									// replace its confirm listener.
									if (dlg == null) {
										dlg = new Dialog(mthis,
												R.style.DataSheet);
										dlg.setCancelable(true);
										dlg.setCanceledOnTouchOutside(true);
										layout = aq
												.inflate(null, R.layout.cooksure, null);
										Button btn_no = (Button) layout
												.findViewById(R.id.btn_no);
										btn_no.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dlg.dismiss();
											}
										});
										// An oversized minimum width makes the content ask for
										// more than the window allows, so it stretches to the
										// dialog's full width.
										layout.setMinimumWidth(10000);
										Window w = dlg.getWindow();
										WindowManager.LayoutParams lp = w
												.getAttributes();
										lp.gravity = Gravity.CENTER;
										dlg.onWindowAttributesChanged(lp);
										dlg.setCanceledOnTouchOutside(true);
										dlg.setContentView(layout);
									}
									// For a button tagged 42 this gives the updateOrder address
									// followed by "?oid=42&status=2".
									String url = DdUtil.getUrl(mthis, R.string.updateOrder)
											+ "?oid=" + v.getTag() + "&status=2";
									Button btn_ok = (Button) layout
											.findViewById(R.id.btn_ok);
									// The listener is set again on every tap because the dialog is
									// shared, so confirming always sends the URL of the row tapped
									// most recently.
									btn_ok.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											DdUtil.getJson(mthis, url,DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
												@Override
												public void onGetFinish(String url,JsonResult4 j,AjaxStatus status) {
													DdUtil.dealStatus(mthis, j,new ICallBack() {
														@Override
														public void OnCallBack() {
															if (mthis instanceof CookOrderOldAct) {
																CookOrderOldAct act = (CookOrderOldAct) mthis;
																act.netErrorFun();
															}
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
											// The dialog closes as soon as the request starts,
											// without waiting for the response.
											dlg.dismiss();
										}
									});
									dlg.show();
								}
							});
				} else {
					v.findViewById(R.id.btn_ok).setVisibility(View.GONE);
					v.findViewById(R.id.txt_ok).setVisibility(View.VISIBLE);
				}
			}
			String num_box = DdUtil.getStr(map.get("num_box"));
			// Supply type 2 shows the delivery block with the "uaname"/"uaphone" values; other
			// types show "uname"/"phone" and hide the address and location parts.
			if (supply_type == 2) {
				v.findViewById(R.id.ll_ps).setVisibility(View.VISIBLE);
				v.findViewById(R.id.rl_loc).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent it = new Intent(mthis, DhMapView.class);
								it.putExtra("nname",
										DdUtil.getStr(map.get("nname")));
								it.putExtra("lat",
										DdUtil.getDouble(map.get("lat")));
								it.putExtra("lng",
										DdUtil.getDouble(map.get("lng")));
								mthis.startActivity(it);
							}
						});

				aq.id(v.findViewById(R.id.uname)).text(
								DdUtil.getStr(map.get("uaname")));
				aq.id(v.findViewById(R.id.phone)).text(
								DdUtil.getStr(map.get("uaphone")));
				aq.id(v.findViewById(R.id.ll_addr)).visible();
				v.findViewById(R.id.loc).setVisibility(View.VISIBLE);
			} else {
				
				aq.id(v.findViewById(R.id.phone)).text(
								DdUtil.getStr(map.get("phone")));
				aq.id(v.findViewById(R.id.uname)).text(
								DdUtil.getStr(map.get("uname")));
				v.findViewById(R.id.ll_ps).setVisibility(View.GONE);
				v.findViewById(R.id.loc).setVisibility(View.GONE);
				aq.id(v.findViewById(R.id.ll_addr)).gone();
				// A no-op listener replaces any map-opening listener left on a recycled row.
				v.findViewById(R.id.rl_loc).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								return;
								
							}
						});
			}

			v.findViewById(R.id.ll_phone).setTag(map);
			// Dials the "phone" key of the map tagged on the view, even for supply type 2 rows
			// that display "uaphone".
			aq.id(v.findViewById(R.id.ll_phone)).clicked(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, Object> map = DdUtil
									.getHashMap(v.getTag());
							DdUtil.callAndSms(mthis, DdUtil.getStr(map.get("phone")));
						}
					});

			if (DdUtil.getStr(map.get("remark")).length() > 0) {
				v.findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.ll_remark).setVisibility(View.GONE);
			}
			// Shows a 1-based index, e.g. position 0 shows "1".
			aq.id(v.findViewById(R.id.txt_no)).text("" + (position + 1));
			
			// Unlike the other fields, this calls toString directly, so each row map is expected
			// to contain "ctime".
			aq.id(v.findViewById(R.id.ctime)).text(map.get("ctime")
							.toString());
			// The box count row is hidden only when the text equals "0个" exactly.
			if ("0个".equals(DdUtil.getStr(map.get("num_box")))) {
				v.findViewById(R.id.ll_num_box).setVisibility(View.GONE);
			} else {
				v.findViewById(R.id.ll_num_box).setVisibility(View.VISIBLE);
			}
		}
		return v;
	}
}
