/*
 * Loads one order's details from the server, using the order id passed in the launching Intent,
 * and fills the layout inside the response callback. The callback also sets fields (cid, fsid,
 * phone, cname, fname, imap_main) that the @OnClick handlers below read later, so those handlers
 * see defaults until the response has arrived. Row visibility depends on the order's numeric
 * status, its supply type and whether it has a delivery address. Confirming receipt calls the
 * server, patches the selected row of a live OrderListAct in place, then opens UserOutSuccAct and
 * closes this screen.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;
import framework.util.MyQuery;
import framework.util.ShareUtil;
import framework.util.imgUtl;

import java.util.HashMap;

@ContentView(R.layout.orderdetail)
public class OrderDetailAct extends BaseActivity {
	/**
	 * oid and hasRed come from the Intent, while cid and fsid are set only by the detail callback,
	 * so they hold 0 before it runs. hasRed equal to 1 shows the share button.
	 */
	int oid,cid,fsid,hasRed;
	String phone,fname;
	float price;
	String cname;
	private Dialog dlg;
	private View layout;
	HashMap<String, Object> imap_main;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no "oid" extra this is -1, and the request below is still sent with oid=-1.
		oid= getIntent().getIntExtra("oid", -1);
		hasRed= getIntent().getIntExtra("hasRed", 0);
		DdUtil.setTitle(mthis, "订单信息");

		// All view population happens in this callback. The error and progress callbacks are
		// empty, so a failed load leaves the layout unfilled and shows no message.
		DdUtil.getJson(mthis,
				DdUtil.getUrl(mthis, R.string.getOrderDetailByOid)
						+ "?oid=" + oid, LoadingType.PAGELOADING, new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j,
											AjaxStatus status_) {

						// Kept in a field because btn_outClick later reads "cname" and "phone"
						// from this same map.
						imap_main = DdUtil.getInfoMap(j);
						cname=DdUtil.getStr(imap_main.get("cname"));
						fsid=DdUtil.getInt(imap_main.get("fsid"));
						phone=DdUtil.getStr(imap_main.get("phone"));
						price=DdUtil.getFloat(imap_main.get("price"));
						String isCanCancel=DdUtil.getStr(imap_main.get("isCanCancel"));
						final String fapic =DdUtil.getStr(imap_main.get("fapic"));
						ImageView fapic_v= (ImageView) findViewById(R.id.fapic);
						// A non-empty fapic shows a 200-size thumbnail that opens the full image
						// on tap; an empty value hides the view.
						if(DdUtil.getStr(fapic).length()>0){
							aq.id(fapic_v).image(imgUtl.getS200(fapic));
							fapic_v.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View v) {
									DdUtil.toImageBig(mthis,fapic);
								}
							});
						}else {
							fapic_v.setVisibility(View.GONE);
						}


						final TextView txt_qhdpic= (TextView) findViewById(R.id.txt_qhdpic);
						final String put_log_img=DdUtil.getStr(imap_main.get("put_log_img"));
						final String sel_id=DdUtil.getStr(imap_main.get("sel_id"));
						// The shipment-image link appears only when put_log_img is non-empty. A
						// tap fetches the image info on demand using oid and sel_id rather than
						// using put_log_img directly.
						if (DdUtil.getStr(put_log_img).length() > 0) {
							txt_qhdpic.setVisibility(View.VISIBLE);
							txt_qhdpic.setText(Html.fromHtml("<u>查看出货图</u>"));
							OnClickListener qhdimg_ol= new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									DdUtil.getJson(mthis, DdUtil.getUrl(mthis,R.string.appfun)+"?op=getQhdInfo&oid="+oid+"&sel_id="+sel_id,LoadingType.SYSTEMLOADING,new OnCallBack() {
										@Override
										public void onGetFinish(String url,JsonResult4 j,AjaxStatus status) {
											imgUtl.toQhdImageBig(mthis,j);
										}
										@Override
										public void onGetBinError(String msg) {}
										@Override
										public void onGet(int percent) {}
									});
								}
							};
							txt_qhdpic.setOnClickListener(qhdimg_ol);
						}else {
							txt_qhdpic.setVisibility(View.GONE);
						}
						aq.id(R.id.cname).text(cname);
						aq.id(R.id.phone).text(phone);
						aq.id(R.id.pic).imageRound(DdUtil.getStr(imap_main.get("pic")),R.drawable.none_cook);
						final int supply_type=DdUtil.getInt(imap_main.get("supply_type"));
						final int status=DdUtil.getInt(imap_main.get("status"));
						// For an int, this range means status == 1. Then the delay and cancel rows
						// stay unless isCanCancel is exactly "false". Any other status hides both
						// rows, and status 2 also shows the confirm button that opens DianpingAct.
						// For example, status 3 hides both rows and shows no button.
						if (status>=1&&status<2)
						{
							if("false".equals(isCanCancel)){
								aq.id(R.id.rl_delay).gone();
								aq.id(R.id.rl_cancel).gone();
							}
						}else {
							if(status==2)
								aq.id(R.id.rl_sure).visible().id(R.id.btn_sure).clicked(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent it=new Intent(mthis,DianpingAct.class);
										// cid is assigned further down in this same callback, so
										// it is already set by the time the user can tap.
										it.putExtra("cid", cid);
										it.putExtra("oid", oid);
										it.putExtra("fsid", fsid);
										it.putExtra("cname", cname);
										// The same cname value is sent under both "cname" and
										// "cookname".
										it.putExtra("cookname", cname);
										it.putExtra("cphone", phone);
										startActivity(it);
									}
								});
							aq.id(R.id.rl_delay).gone();
							aq.id(R.id.rl_cancel).gone();

						}
						// Status 4 reveals the row whose btn_out triggers btn_outClick.
						if(status==4)	aq.id(R.id.rl_out).visible();		
						cid=DdUtil.getInt(imap_main.get("cid"));
						// fname is passed later to UserOutSuccAct under the "cname" key.
						fname=imap_main.get("fname").toString();

						aq.id(R.id.txt_type_fname).text(fname);
						aq.id(R.id.rl_food).clicked(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent it=new Intent(mthis, FoodDetailAct.class);
								it.putExtra("fsid", fsid);
								mthis.startActivity(it);
							}
						});
						String food_kind=DdUtil.getStr(imap_main.get("food_kind"));
						if(food_kind.length()>0){
							aq.id(R.id.food_kind).visible().text("型号: "+food_kind);
						}
						aq.id(R.id.num).text(DdUtil.getStr(imap_main.get("num")));
						aq.id(R.id.price).text(DdUtil.getStr(imap_main.get("price")));
						aq.id(R.id.gettime).text(DdUtil.getStr(imap_main.get("gettime")));

						// Both branches hide ll2. Supply type 1 fills the recipient fields with
						// the order's cname and phone, and any other type also hides img_line. The
						// uaddr block below may overwrite these recipient fields.
						if(supply_type==1){
							aq.id(R.id.uaname).text(DdUtil.getStr(imap_main.get("cname")));
							aq.id(R.id.uaphone).text(DdUtil.getStr(imap_main.get("phone")));
							aq.id(R.id.ll2).gone();
						}else{
							aq.id(R.id.ll2).gone();
							aq.id(R.id.img_line).gone();
						}
						// An empty remark shows a placeholder instead of a blank.
						aq.id(R.id.remark).text("备注 : "+(DdUtil.getStr(imap_main.get("remark")).length() == 0?"暂无":DdUtil.getStr(imap_main.get("remark"))));
						aq.id(R.id.status_name).text(DdUtil.getStr(imap_main.get("status_name")));
						final String ordersn=DdUtil.getStr(imap_main.get("ordersn"));
						aq.id(R.id.oid).text("订单号码 : "+ordersn);
						aq.id(R.id.ctime).text(DdUtil.FormatDate(imap_main.get("ctime")));
						
						// The icon goes through callCookOrUser. Tapping the phone text instead
						// offers a two-item choice: 0 dials and 1 opens SMS.
						aq.id(R.id.img_phone).clicked(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								DdUtil.callCookOrUser(mthis, cid, phone, cname, 1, -1);
							}
						});
						aq.id(R.id.phone).clicked(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								DdUtil.showChoiceDialog(mthis, new String[] { "拨打电话", "发送短信" }, new IChoiceCallBack() {
									@Override
									public void OnCallBack(int which) {
										switch (which) {
										case 0:
											// ACTION_CALL places the call directly without showing
											// the dialer, which needs the CALL_PHONE permission.
											Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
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

						String uaddr=DdUtil.getStr(imap_main.get("uaddr"));
						// A non-empty uaddr switches to the courier layout (ll_kd shown, ll_ps
						// hidden) and overwrites the recipient name and phone. The logistics row
						// appears only when status > 1.
						if(uaddr.length()>0){
							aq.id(R.id.ll_kd).visible();
							aq.id(R.id.line_kd).visible();
							aq.id(R.id.ll_ps).gone();
							String uaname=DdUtil.getStr(imap_main.get("uaname"));
							aq.id(R.id.uaname).text("收货人："+uaname);

							aq.id(R.id.uaphone).text(DdUtil.getStr(imap_main.get("uaphone")));
							aq.id(R.id.uaddr).text("收货地址："+uaddr);
							if (status>1){ // 看物流
								final String kd_num=DdUtil.getStr(imap_main.get("kd_num"));
								aq.id(R.id.ll_wl).visible();
								// With a tracking number, the button opens a web tracking page for
								// that number. Without one, the number row is hidden and the
								// company line shows a seller-delivered message.
								if(kd_num.length()>0){
									aq.id(R.id.kd_company).text("快递公司："+DdUtil.getStr(imap_main.get("kd_company")));
									aq.id(R.id.kd_num).text("快递单号："+kd_num);

									aq.id(R.id.btn_kd).clicked(new OnClickListener() {
										@Override
										public void onClick(View v) {
											DdUtil.toWeb(mthis, "物流查看",  "http://shop.example/ffood/app/kdquery.jsp?q="+ kd_num);
										}
									});
								}else{
									aq.id(R.id.rl_kd_num).gone();
									String str= "卖家自己安排送上门<font color='#888888'>（送达时间双方约定）</font>";
									// SPANNABLE keeps the font-color span produced by
									// Html.fromHtml.
									aq.id(R.id.kd_company).getTextView().setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);
								}
							}
						}


						// hasRed comes from the Intent, not from the response. A tap fetches share
						// data keyed by ordersn and passes red_url as both the link and the last
						// argument of ShareUtil.share.
						if(hasRed==1){
							findViewById(R.id.red_send_pic_od).setVisibility(View.VISIBLE);
							aq.id(findViewById(R.id.red_send_pic_od)).clicked(new OnClickListener() {
								@Override public void onClick(View v) {
									DdUtil.getJson(mthis,DdUtil.getUrl(mthis,R.string.getRedLink)+"?ordersn="+ordersn, LoadingType.SYSTEMLOADING,new OnCallBack() {
										@Override
										public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
											HashMap<String, Object> imap =DdUtil.getInfoMap(j);
											String tit=DdUtil.getStr(imap.get("tit"));
											String desc=DdUtil.getStr(imap.get("desc"));
											String pic=DdUtil.getStr(imap.get("pic"));
											String red_url=DdUtil.getStr(imap.get("red_url"));
											ShareUtil.share(red_url,mthis,tit,desc,pic, red_url);
										}

										@Override public void onGetBinError(String msg) {}

										@Override public void onGet(int percent) {}
									});
								}
							});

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
	@OnClick(R.id.ll1)
	public void ll1Click(View v){
			Intent it=new Intent(mthis,CookDetailAct.class);
			it.putExtra("cid", cid);
			startActivity(it);
	}
	@OnClick(R.id.rl_again)
	public void rl_againClick(View v){
		Intent it=new Intent(mthis, FoodDetailAct.class);
		it.putExtra("fsid", fsid);
		mthis.startActivity(it);
	}	
	@OnClick(R.id.rl_cancel)
	public void rl_cancelClick(View v){
		Intent it = new Intent(mthis,ApplyCancelAct.class);
		it.putExtra("oid", oid);
		it.putExtra("cid", cid);
		it.putExtra("cname", cname);
		it.putExtra("cphone", phone);
		startActivity(it);
	}
	@OnClick(R.id.rl_delay)
	public void rl_delayClick(View v){
		// Delay handling is delegated entirely to DdUtil with the order's phone.
		DdUtil.callDelay(mthis,phone);
	}
	@OnClick(R.id.btn_out)
	public void btn_outClick(View v){
		// The request runs only after the user accepts the confirmation dialog, and it sends oid
		// with the current user id. A response status of 1 means success.
		DdUtil.showDialog(mthis,"确定已收货吗?",new ICallBack(){
			@Override public void OnCallBack() {
				DdUtil.getJson(mthis, DdUtil.getUrl(mthis,R.string.userSureGet)+"?oid="+oid+"&uid="+DdUtil.getUserId(mthis),LoadingType.SYSTEMLOADING,new OnCallBack() {
					@Override
					public void onGetFinish(String url,JsonResult4 j,AjaxStatus status) {
						HashMap<String, Object> imap=DdUtil.getInfoMap(j);
						if(DdUtil.getInt(imap.get("status"))==1){
							// When OrderListAct is alive and has a selected row map, that map's
							// status becomes 2 with its label and the list adapter is refreshed,
							// so the list updates without reloading. This relies on sel_map being
							// the row for this order.
							if(DdUtil.getAct("OrderListAct")!=null&&OrderListAct.sel_map!=null){
								OrderListAct.sel_map.put("status", 2);
								OrderListAct.sel_map.put("status_name", "待点评");
								((OrderListAct) DdUtil.getAct("OrderListAct")).adapter.notifyDataSetChanged();
							}
							Intent it=new Intent(mthis,UserOutSuccAct.class);
							it.putExtra("cid", cid);
							it.putExtra("oid", oid);
							it.putExtra("fsid", fsid);
							// The food name goes under "cname", while the order's cname from
							// imap_main goes under "cookname".
							it.putExtra("cname", fname);
							it.putExtra("cookname", DdUtil.getStr(imap_main.get("cname")));
							it.putExtra("cphone", DdUtil.getStr(imap_main.get("phone")));
							startActivity(it);
							// Closing here means Back does not return to a detail screen that
							// still shows the old status.
							finish();
						}else{
							// Any other status shows the server's message and leaves the screen
							// open.
							DdUtil.showTip(mthis,DdUtil.getStr(imap.get("message")));
						}
					}
					@Override public void onGetBinError(String msg) {}
					@Override public void onGet(int percent) {}
				});
			}
		});

	}
	@OnClick(R.id.rl_complain)
	public void rl_complainClick(View v){
		// Only the cook id is passed to the complaint screen.
		Intent it=new Intent(mthis,ComplainCookToDhAct.class);
		it.putExtra("cid", cid);
		startActivity(it);
	}
}
