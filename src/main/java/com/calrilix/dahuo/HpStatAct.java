/*
 * Shows a summary of unshipped order items and hands off to per-user, per-food and
 * spreadsheet-export flows. onCreate builds a detail query, fetches it, fills a list of item rows
 * plus a copyable text summary, and wires buttons that open the by-user or by-food screens. The
 * query address and the fetched rows are kept in static fields, so other screens and
 * selFoodsToExcel read the most recent values. selFoodsToExcel fetches the items again and shows a
 * check-list dialog; the chosen food ids and kinds are posted to an export request whose result
 * opens in a browser.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the intent extras for later hand-offs, plus the container that receives one inflated row
 * per item.
 */
public class HpStatAct extends BaseActivity {
	String hname, hid, ishg;
	LinearLayout ll_infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hname = DdUtil.getStr(getIntent().getStringExtra("hname"));
		setContentView(R.layout.no_out_stat);
		super.onCreate(savedInstanceState);
		hid = getIntent().getStringExtra("hid");
		ishg = getIntent().getStringExtra("ishg");
		ll_infos = (LinearLayout) findViewById(R.id.ll_infos);
		// Strips a fixed suffix from the name and wraps the rest in brackets; this header text is
		// reused as the first line of the copied summary.
		aq.id(R.id.hname).text(
				"【" + hname.replace("的伙拼订单", "") + "】");

		String reqUrl = DdUtil.getUrl(mthis, R.string.getCookOrderListDetail)
				+ "?hid=" + hid + "&ishg=" + ishg + "&ismini=1";
		// An empty name means no specific order was passed in, so the hid/ishg query is replaced
		// by a query on the current cook id with isAll=0.
		if (hname.length() == 0) {
			reqUrl = DdUtil.getUrl(mthis, R.string.getCookOrderListDetail)
					+ "?cid=" + DdUtil.getCookId(mthis) + "&ismini=1&isAll=0";
		}
		// Stored in the static field, so selFoods, the by-food button and any later instance all
		// read this last value.
		url=reqUrl;
		DdUtil.getJson(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnCallBack() {

			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				HashMap<String, Object> imap = DdUtil.getInfoMap(j);
				aq.id(R.id.sum_money).text(
						DdUtil.getStr(imap.get("sum_money")));
				aq.id(R.id.user_num).text(DdUtil.getStr(imap.get("user_num")));
				// Accumulates the same data shown on screen as plain text, so the copy button can
				// share the whole list.
				StringBuffer sb=new StringBuffer();
				sb.append(DdUtil.getStr(aq.id(R.id.hname).getText())+"\n");
				// Kept in the static list; a later selFoodsToExcel call overwrites it.
				list = DdUtil.getResultList(j);
				int i = 1;
				// Items are numbered from 1 in both the row label and the text, for example "1,"
				// then "2,".
				for (HashMap<String, Object> map : list) {
					View v = aq.inflate(null, R.layout.hptjmini_item, null);
					aq.id(v.findViewById(R.id.txt_i)).text(i + ",");
					aq.id(v.findViewById(R.id.fname)).text(
							DdUtil.getStr(map.get("fname_o")));
					sb.append(i + ","+ map.get("fname_o")+"\n");
					String food_kind=DdUtil.getStr(map.get("food_kind"));
					// A blank kind hides its field in the row and adds no line to the text.
					if(food_kind.trim().length()>0){
					aq.id(v.findViewById(R.id.food_kind)).text(food_kind);
					sb.append(food_kind+"\n");
					}else{
						aq.id(v.findViewById(R.id.food_kind)).gone();
					}
					aq.id(v.findViewById(R.id.sum_num)).text(
							"(共：" + DdUtil.getStr(map.get("sum_num")) + "份)");
					ll_infos.addView(v);
					i++;
					sb.append("(共：" + DdUtil.getStr(map.get("sum_num")) + "份)\n\n");
				}
				 // Attached only after the fetch completes, so the copy button has no handler
				 // until the data has loaded.
				 aq.id(R.id.btn_copy).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareUtil.CopyOrshareTxt(mthis, sb.toString());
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

		aq.id(R.id.t_btn_2).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selFoods(mthis);
			}
		});

		aq.id(R.id.t_btn_3).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the by-food view with byfood=1 and datetype=1 appended, passes the plain
				// query as url_all, and then finishes this screen without a transition animation.
				Intent it = new Intent(mthis, HptjByFoodAct.class);
				it.putExtra("url", url+ "&byfood=1&datetype=1");
				it.putExtra("url_all", url);
				it.putExtra("hid", hid);
				it.putExtra("hname", hname);
				it.putExtra("ishg", ishg);
				it.putExtra("datetype", 1);
				mthis.startActivity(it);
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	public static String url;

	/**
	 * Opens the by-user view with byuser=1 appended to the static url and closes the given
	 * activity; the parameter hides the inherited field of the same name.
	 */
	public void selFoods(final BaseActivity mthis) {
		 Intent it = new Intent(mthis, HptjByUserAct.class);
		 it.putExtra("url", url + "&byuser=1");
		 it.putExtra("url_all", url);
		 it.putExtra("hid", hid);
		 it.putExtra("hname", hname);
		 it.putExtra("ishg", ishg);
		 it.putExtra("datetype", 1);
		 mthis.startActivity(it);
		 mthis.finish();
		 mthis.overridePendingTransition(0, 0);
	}
	
	public static ArrayList<HashMap<String, Object>> list;

	/**
	 * Fetches the items with isAll=0 and, if there are any, shows a dialog of checkable rows; hid
	 * and ishg decide which order parameter the export request receives.
	 */
	public static void selFoodsToExcel(final BaseActivity mthis,String url_all,final String hid,final String ishg) {

		DdUtil.getJson(mthis, url_all + "&isAll=0",
				DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						list = DdUtil.getResultList(j);
						if (list.size() > 0) {
							final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
							dlg.setCancelable(true);
							dlg.setCanceledOnTouchOutside(true);
							View layout = mthis.aq.inflate(null, R.layout.tipwin_buyers, null);
							((TextView)layout.findViewById(R.id.tit)).setText("请选择哪些商品形成表格");
							final LinearLayout ll_list = (LinearLayout) layout.findViewById(R.id.ll_list); 
							// A synthetic select-all row with fid -1 is placed first, so it is
							// always child 0 of ll_list.
							HashMap<String, Object> map0 = new HashMap<String, Object>();
							map0.put("fid", -1);
							map0.put("fname_o", "全选");
							map0.put("food_kind", "");
							ArrayList<HashMap<String, Object>> list_new = new ArrayList<HashMap<String, Object>>();
							list_new.add(map0);
							list_new.addAll(list);
							StringBuffer sb_fid = new StringBuffer();
							StringBuffer sb_fk = new StringBuffer();
							if(list_new.size()>1){							
							for(HashMap<String, Object> map :list_new){
							int fid=DdUtil.getInt(map.get("fid"));
							String food_kind=DdUtil.getStr(map.get("food_kind"));
							// A blank kind becomes a single space so the tag "fid┴kind" always
							// splits into two parts. With "5┴", split would drop the trailing
							// empty part and arr1[1] would fail.
							if(food_kind.length()==0){
								food_kind=" ";
							}
							if(sb_fid.length()>0){
								sb_fid.append(",");
							}
							if(sb_fk.length()>0){
								sb_fk.append("┴");
							}
							sb_fid.append(fid);
							sb_fk.append(food_kind);
							final View view_ = mthis.aq.inflate(null, R.layout.sel_food_item, null);
							view_.setTag(fid+"┴"+food_kind);
							mthis.aq.id(view_.findViewById(R.id.fname)).getTextView().setText(DdUtil.getStr(map.get("fname_o")));
							if(food_kind.trim().length()>0){
								mthis.aq.id(view_.findViewById(R.id.food_kind)).visible();
								mthis.aq.id(view_.findViewById(R.id.food_kind)).getTextView().setText("型号："+food_kind);
								}
							ImageView img_ck = mthis.aq.id(view_.findViewById(R.id.img_ck)).getImageView();
							img_ck.setVisibility(View.VISIBLE);
							// The image tag holds the check state (1 checked, 0 unchecked); every
							// row starts checked.
							img_ck.setTag(1);
							final ImageView img_ck_=img_ck;
							mthis.aq.id(view_).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The state is read before the toggle. Unchecking any row also
									// unchecks the select-all row, but checking a row does not
									// re-check it.
									int tag = DdUtil.getInt(img_ck_.getTag());
									if(tag==1){
										img_ck_.setTag(0);
										mthis.aq.id(img_ck_).image(R.drawable.rb_uncheck);
										ImageView img_ck_0 = mthis.aq.id(ll_list.getChildAt(0).findViewById(R.id.img_ck)).getImageView();
										img_ck_0.setTag(0);
										mthis.aq.id(img_ck_0).image(R.drawable.rb_uncheck);
									}else {
										img_ck_.setTag(1);
										mthis.aq.id(img_ck_).image(R.drawable.rb_check);
									}
									// For the select-all row, the old state is applied in reverse
									// to every row: if it was checked, all rows become unchecked,
									// and otherwise all become checked.
									if("-1".equals(DdUtil.getStr(v.getTag()).split("┴")[0])){
										if(tag==1){
											for(int i=0;i<ll_list.getChildCount();i++){
												ImageView img_ck_i = mthis.aq.id(ll_list.getChildAt(i).findViewById(R.id.img_ck)).getImageView();
												img_ck_i.setTag(0);
												mthis.aq.id(img_ck_i).image(R.drawable.rb_uncheck);
											}
										}else{
											for(int i=0;i<ll_list.getChildCount();i++){
												ImageView img_ck_i = mthis.aq.id(ll_list.getChildAt(i).findViewById(R.id.img_ck)).getImageView();
												img_ck_i.setTag(1);
												mthis.aq.id(img_ck_i).image(R.drawable.rb_check);
											}
										}
									}
								}
							});
							ll_list.addView(view_);
							}
							View btn_ok = layout.findViewById(R.id.btn_ok);
							btn_ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});
							View btn_sure = layout.findViewById(R.id.btn_sure);//表格
							mthis.aq.id(btn_sure).visible();
							btn_sure.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									StringBuffer sb = new StringBuffer();
									// Collects the tags of checked rows, skipping select-all, and
									// joins them with "├", for example "3┴ ├7┴L".
									for(int i=0;i<ll_list.getChildCount();i++){
										View view_ = ll_list.getChildAt(i);
										ImageView img_ck = mthis.aq.id(view_.findViewById(R.id.img_ck)).getImageView();
										String[] arr = DdUtil.getStr(view_.getTag()).split("┴");
										if(DdUtil.getInt(img_ck.getTag())==1 && !"-1".equals(arr[0])){
											String str = DdUtil.getStr(view_.getTag());
											if(sb.length()>0){
												sb.append("├");
											}
											sb.append(str);
										}
									}
									if(sb.length()>0){
										String[] arr = sb.toString().split("├");
										StringBuffer fids = new StringBuffer(); 
										StringBuffer fks = new StringBuffer(); 
										// Splits each tag into its id and kind; the example above
										// gives fids "3,7" and fks " ┴L".
										for(String str:arr){
											if(fids.length()>0){
												fids.append(",");
												fks.append("┴");
											}
											String[] arr1 = str.split("┴");
											fids.append(arr1[0]);
											fks.append(arr1[1]);
										}
										Map<String, Object> pm = new HashMap<String, Object>();
										pm.put("cid", DdUtil.getCookId(mthis));
										// An empty hid sends no order parameter. Otherwise ishg
										// "0" sends it as hid, and any other value sends it as
										// hgid.
										if(hid.length()>0){
											if("0".equals(ishg)){
												pm.put("hid", hid);
											}else{
												pm.put("hgid", hid);
											}
										}
										if(fids.length()>0 && fks.length()>0){
											pm.put("fids", fids);
											pm.put("fks", fks);
										}else{
											pm.put("datetype", 1);
										}
										DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getExcelUrl), pm, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
											@Override
											public void onGetFinish(String url,
													JsonResult4 j, AjaxStatus status) {
												HashMap<String, Object> imap = DdUtil.getInfoMap(j);
												// Status 1 means the export succeeded: an address
												// carrying the returned exid is opened with a VIEW
												// intent, and the dialog closes. Any other status
												// shows the server message.
												if(DdUtil.getInt(imap.get("status"))==1){
													String url2 = "http://dahuo.example/ffood/crm/login.html?p="+DdUtil.getCookPhone(mthis)+"&s="+Uri.encode(DdUtil.getCookPass(mthis))+"&exl=1&plat=A&exid="+imap.get("exid");
													if(DdUtil.ISDEBUG){
														// the password is masked in the debug output
														System.out.println(url2.replace("&s="+Uri.encode(DdUtil.getCookPass(mthis)), "&s=***"));
													}												
													Intent intent = new Intent();        
													intent.setAction("android.intent.action.VIEW");    
													Uri content_url = Uri.parse(url2);   
													intent.setData(content_url);  
													mthis.startActivity(intent);
													dlg.dismiss();
												}else{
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
									}else{
										DdUtil.showTip(mthis, "对不起,请至少选择一项");
									}
								}
							});
							// Asks for a width larger than any screen, so the content stretches to
							// the widest the dialog window allows.
							layout.setMinimumWidth(10000);
							WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
							lp.gravity = Gravity.CENTER;
							// Reapplies the window attributes so the centered gravity takes effect
							// before the dialog is shown.
							dlg.onWindowAttributesChanged(lp);
							dlg.setCanceledOnTouchOutside(true);
							dlg.setContentView(layout);
							dlg.show();
							}else{
								DdUtil.showTip(mthis, "对不起,无未出货商品");
							}
						}else{
							// Reached when the fetch returns no rows, so no dialog is built.
							DdUtil.showTip(mthis, "对不起,无未出货商品");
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
}
