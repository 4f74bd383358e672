/*
 * Shows a copyable statistics sheet for one food item's orders. It builds one row for each entry
 * in the static list CookOrderOldAct.list_view whose status is at least 1. onCreate reads the
 * intent extras and may ask the server how many other orders the first entry's user has, showing a
 * badge with that count. It then inflates the rows into ll_main. The single-row, whole-sheet and
 * ticked-row copies all go through getCopyTxtByPos, which reads text back from the row views. Tick
 * mode, toggled by btn_outall, keeps each row's 0/1 selection as a tag on its img_left view.
 */
package com.calrilix.dahuo;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.order_foodview)
public class Order_foodViewAct extends BaseActivity {
	String url;
	String fname;
	String dataurl;
	LinearLayout ll_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fname=DdUtil.getStr(getIntent().getStringExtra("fname"));
		dataurl=DdUtil.getStr(getIntent().getStringExtra("dataurl"));
		// A name containing "rest" is cleared, which later hides the heading and the model line.
		if(fname.indexOf("rest")>=0){
			fname="";
		}
		url=DdUtil.getStr(getIntent().getStringExtra("url")).replace("getCookOrderListDetail", "getCookStatShare");
		// The list is shared and static, so CookOrderOldAct must fill it before this screen opens;
		// entry 0 supplies the uid for the badge link and for the count query.
		final ArrayList<HashMap<String, Object>> list_view=CookOrderOldAct.list_view;
		// Passes only with a non-empty uid parameter: "&uid=5&x" passes, "&uid=&x" fails.
		if(url.indexOf("&uid=")>0&&url.indexOf("&uid=&")<0){
			// Any datetype other than 0 or 1 skips the badge logic entirely.
			if((url.indexOf("datetype=0")>0||url.indexOf("datetype=1")>0)){
			int ishp=1;
			// Here the badge counts the user's other kind of orders (ishp=0), and a mini
			// statistics button opens HptjMiniAct on dataurl with ismini=1.
			if(url.indexOf("hid")>0&&url.indexOf("&hid=&")<0&&url.indexOf("&uid=&")<0&&dataurl.length()>0){//看ta非伙拼单
				ishp=0;
				aq.id(R.id.img_left).gone();
				aq.id(R.id.txt_other).text("看看TA的非伙拼订单");
				ishpUser=true;
				aq.id(R.id.txt_jytj).visible();
				aq.id(R.id.txt_jytj).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it=new Intent(mthis,HptjMiniAct.class);
						it.putExtra("hname", "【"+fname+"】");
						it.putExtra("url", dataurl+"&ismini=1");
						mthis.startActivity(it);
					}
				});
				aq.id(R.id.rl_other).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				        // With an empty shared list there is no uid to link, so the tap does
				        // nothing.
				        if(list_view.size()>0){
			       		 @SuppressWarnings("unchecked")
						HashMap<String, Object> map_isp=list_view.get(0);
			       		 Intent it=new Intent(mthis,WebViewActivity.class);
			       		 it.putExtra("url", "http://shop.example/ffood/rest/getCookStatShare.do?cid="+DdUtil.getCookId(mthis)+"&datetype=1"+"&uid="+map_isp.get("uid"));
			       		 it.putExtra("tit","Ta的非伙拼订单(未出货)");
			       		 it.putExtra("btn","全部复制");
			       		 mthis.startActivity(it);
				        }
					}
				});
				
			}else{
				ishp=1;
				aq.id(R.id.rl_other).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				        if(list_view.size()>0){
			       		 @SuppressWarnings("unchecked")
						HashMap<String, Object> map_isp=list_view.get(0);
			       		 Intent it=new Intent(mthis,WebViewActivity.class);
			       		 // Differs from the other branch only by hid=-8 and the title.
			       		 it.putExtra("url", "http://shop.example/ffood/rest/getCookStatShare.do?cid="+DdUtil.getCookId(mthis)+"&datetype=1"+"&uid="+map_isp.get("uid")+"&hid=-8");
			       		 it.putExtra("tit","Ta的伙拼订单(未出货)");
			       		 it.putExtra("btn","全部复制");
			       		 mthis.startActivity(it);
				        }
					}
				});
			}
			
			if(list_view.size()>0){
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map=list_view.get(0);
			// Counts this uid's orders of the other kind (ishp 0 or 1) without a loading
			// indicator; errors and progress are ignored.
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getOrderNumByUser)+"?cid="+DdUtil.getCookId(mthis)+"&uid="+map.get("uid")+"&ishp="+ishp, DdUtil.LoadingType.NOLOADING, new OnCallBack() {

				@Override
				public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
					HashMap<String, Object> imap=DdUtil.getInfoMap(j);
					if(DdUtil.getInt(imap.get("status"))==1){
						int num=DdUtil.getInt(imap.get("num"));
						// Only a positive count reveals rl_other and its red dot. The count is
						// appended to the current label, so num=3 adds " (3份)".
						if(num>0){
							aq.id(R.id.rl_other).visible();
							aq.id(R.id.red_other).visible();
							aq.id(R.id.txt_other).text(aq.id(R.id.txt_other).getText()+" ("+num+"份)");
						}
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
			
		}
		ll_main=(LinearLayout) findViewById(R.id.ll_main);
		// The title button copies the whole sheet. allStr is built on the first press only and
		// reused after that.
		DdUtil.setTitle(mthis, "统计表", "全部复制", new ICallBack() {
			
			@Override
			public void OnCallBack() {
				if(allStr.length()==0){
					for(int i=0;i<ll_main.getChildCount();i++){
						allStr.append(getCopyTxtByPos(i)+"\n");
					}
				}
				ShareUtil.CopyOrshareTxt(mthis, allStr.toString());
			}
		});
		// An exception while building rows is printed and ends the loop, so rows added before it
		// stay on screen.
		try{
			if(fname.length()>0){
				aq.id(R.id.txt_1).text("【"+fname+"】的订单统计:");
				String food_kind=DdUtil.getStr(getIntent().getStringExtra("food_kind"));
				if(food_kind.length()>0){
					aq.id(R.id.food_kind).visible();
					aq.id(R.id.food_kind).text("型号: "+food_kind);
				}else{
					aq.id(R.id.food_kind).gone();
				}
			}else{
				aq.id(R.id.txt_1).gone();
				aq.id(R.id.food_kind).gone();
			}
			// pos counts only the rows shown, so numbers stay consecutive when entries below
			// status 1 are skipped; pos-1 equals the row's child index in ll_main.
			int pos=1;
			for (int i = 0; i < list_view.size(); i++) {
				 @SuppressWarnings("unchecked")
				final HashMap<String, Object> map=list_view.get(i);
				int status=DdUtil.getInt(map.get("status"));
				if(status>=1){
					View v=aq.inflate(null, R.layout.order_foodview_item, null);
					aq.id(v.findViewById(R.id.num)).getTextView().setText(pos+".");
					 final String oid=DdUtil.getStr(map.get("oid"));
				    String uname=DdUtil.getStr(map.get("uname"));
				    String phone=DdUtil.getStr(map.get("phone"));
				    // The address-book name and phone replace the order's own only when both are
				    // non-empty.
				    if(DdUtil.getStr(map.get("uaname")).length()>0&&DdUtil.getStr(map.get("uaphone")).length()>0){
				    	uname=DdUtil.getStr(map.get("uaname"));
				    	phone=DdUtil.getStr(map.get("uaphone"));
				    }
					String fname=DdUtil.getStr(map.get("fname"));
					// The quantity is appended unless the name already holds 份, e.g. "A" with num
					// 2 becomes "A 2份".
					if(uname.indexOf("份")<0){
						uname+=" "+DdUtil.getStr(map.get("num"))+"份";
					}
				    // The name is parsed as HTML, so markup in it is rendered, not shown
				    // literally.
				    aq.id(v.findViewById(R.id.fname)).getTextView().setText(Html.fromHtml(uname), TextView.BufferType.SPANNABLE);
				    aq.id(v.findViewById(R.id.phone)).getTextView().setText(phone);
				    String remark=DdUtil.getStr(map.get("remark"));
				    if(remark.length()>0){
				    	String remarkText=remark;
				    	aq.id(v.findViewById(R.id.remark)).getTextView().setText(remarkText);
				    }else{
				    	aq.id(v.findViewById(R.id.ll_remark)).gone();
				    }
				    String remark_my=DdUtil.getStr(map.get("c_remark"));
				    if(remark_my.length()>0){
				    	String remarkText=remark_my;
				    	aq.id(v.findViewById(R.id.remark_my)).getTextView().setText(remarkText);
				    }else{
				    	aq.id(v.findViewById(R.id.ll_remark_my)).gone();
				    }
				    String put_type=DdUtil.getStr(map.get("put_type"));
				    if(put_type.length()>0){
				    	v.findViewById(R.id.ll_put_type).setVisibility(View.VISIBLE);
				    	String putTypeText;
				    	// Delivery entries relabel the field and strip the 快递地址 prefix; other
				    	// types strip the 出货方式 prefix.
				    	if(put_type.indexOf("快递")>=0){
				    		aq.id(v.findViewById(R.id.label_put_type)).text("快递地址");
				    		putTypeText=put_type.replace("快递地址: ", "");
				    	}else{
				    		putTypeText=put_type.replace("出货方式: ", "");
				    	}
						aq.id(v.findViewById(R.id.put_type)).getTextView().setText(putTypeText);
				    }else{
				    	aq.id(v.findViewById(R.id.ll_put_type)).gone();
				    }
					aq.id(v.findViewById(R.id.timestr)).getTextView().setText(DdUtil.getStr(map.get("timestr")));
				    
				    // A long press asks for confirmation, then copies the text that the pressed
				    // view displays.
				    aq.id(v.findViewById(R.id.put_type)).getView().setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							DdUtil.showDialog(mthis, "要复制取货地点到剪贴板吗?", new ICallBack() {
									
									@Override
									public void OnCallBack() {
										 ClipboardManager cmb = (ClipboardManager)mthis. getSystemService(Context.CLIPBOARD_SERVICE);
										 cmb.setText(aq.id(v).getText());
										 DdUtil.showTip(mthis, "已复制到剪贴板!");
									}
								});
							return false;
						}
					});
				    aq.id(v.findViewById(R.id.phone)).getView().setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							DdUtil.showDialog(mthis, "要复制手机号到剪贴板吗?", new ICallBack() {
								
								@Override
								public void OnCallBack() {
									 ClipboardManager cmb = (ClipboardManager)mthis. getSystemService(Context.CLIPBOARD_SERVICE);
									 cmb.setText(aq.id(v).getText());
									 DdUtil.showTip(mthis, "已复制到剪贴板!");
								}
							});
							return false;
						}
					});
				    // tag holds the row's child index in ll_main
				    v.findViewById(R.id.copy).setTag(pos-1);
				    // Copies one row with its leading number removed: "\n3.A 2份..." has its first
				    // dot at index 2 and becomes "A 2份...". The bracketed item name, plus the
				    // model line when it is shown, are put in front.
				    aq.id(v.findViewById(R.id.copy)).getView().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String txt="";
							int pos=DdUtil.getInt(v.getTag());
							txt=getCopyTxtByPos(pos);
							if(txt.indexOf(".")>0){
								txt=txt.substring(txt.indexOf(".")+1);
							}
							String shareText="";
							if(DdUtil.getStr(aq.id(R.id.food_kind).getText()).length()>0){
								shareText="【"+map.get("fname")+"】\n"+aq.id(R.id.food_kind).getText()+"\n"+txt;
							}else{
								shareText="【"+map.get("fname")+"】\n"+txt;
							}
							ShareUtil.CopyOrshareTxt(mthis, shareText);
						}
					});
				    // A tap flips the row's img_left tag between 1 and 0 and swaps the check
				    // image; the tag flips even outside tick mode.
				    v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							View img_left = v.findViewById(R.id.img_left);
							int itemSel=DdUtil.getInt(img_left.getTag());
							if(itemSel==1){
								aq.id(img_left).image(R.drawable.rb_uncheck);
								img_left.setTag(0);
							}else{
								img_left.setTag(1);
								aq.id(img_left).image(R.drawable.rb_check);
							}
						
						}
					});
					ll_main.addView(v);
					pos++;
				}
			}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}

	/**
	 * Builds the text from the views, not from the data map, so it copies exactly what is
	 * displayed. That covers number, name with quantity, phone, delivery text without " · ", and
	 * the remark if one exists. The shop's own remark is not included. The leading newline
	 * separates rows when texts are joined.
	 */
	protected String getCopyTxtByPos(int pos) {
		StringBuffer sb=new StringBuffer();
		View v=ll_main.getChildAt(pos);
		sb.append(aq.id(v.findViewById(R.id.num)).getText());
		sb.append(aq.id(v.findViewById(R.id.fname)).getText());
		sb.append("   "+aq.id(v.findViewById(R.id.phone)).getText());
		sb.append("\n"+DdUtil.getStr(aq.id(v.findViewById(R.id.put_type)).getText().toString()).replace(" · ", ""));
		String remark=DdUtil.getStr(aq.id(v.findViewById(R.id.remark)).getText());
		if(remark.length()>0){
			sb.append("\n备注: "+remark);
		}
		
		return "\n"+sb.toString();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey=false;
		// While the button reads 选中的复制 (tick mode), back leaves tick mode and returns false
		// instead of passing the key on.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if("选中的复制".equals(aq.id(R.id.btn_outall).getText())){
				isKey=false;
				btn_outall_caneclClick(null);
			}else{
				isKey=super.onKeyDown(keyCode, event);
			}
		}else{
			isKey=super.onKeyDown(keyCode, event);
		}
		return isKey;
		
	}
	
	@OnClick({R.id.btn_outall})
	public void btn_outallClick(View v){
		// The first press enters tick mode, untickng every row and showing the icons. The second
		// press copies the ticked rows in list order and leaves the mode through the share
		// callback. If nothing is ticked, a tip appears and the mode stays on.
		if("勾选复制".equals(aq.id(R.id.btn_outall).getText())){
			aq.id(R.id.btn_outall).text("选中的复制");
			aq.id(R.id.btn_outall_all).visible();
			aq.id(R.id.btn_outall_canecl).visible();
			for(int i=0;i<ll_main.getChildCount();i++){
				View view=ll_main.getChildAt(i);
				view.findViewById(R.id.img_left).setTag(0);
				aq.id(view.findViewById(R.id.img_left)).image(R.drawable.rb_uncheck);
				view.findViewById(R.id.img_left).setVisibility(View.VISIBLE);
			}
		}else{
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<ll_main.getChildCount();i++){
				View view=ll_main.getChildAt(i);
				View img_left = view.findViewById(R.id.img_left);
				int itemSel=DdUtil.getInt(img_left.getTag());
				if(itemSel==1){
					sb.append(getCopyTxtByPos(i)+"\n");
				}
			}
			if(sb.length()>0){
				ShareUtil.CopyOrshareTxt(mthis, sb.toString(),new ICallBack() {
					
					@Override
					public void OnCallBack() {
						btn_outall_caneclClick(null);
					}
				});
			}else{
				DdUtil.showTip(mthis, "请先勾选再复制");
			}
			
		}
	}
	@OnClick({R.id.btn_outall_all})
	public void btn_outall_allClick(View v){
		for(int i=0;i<ll_main.getChildCount();i++){
			View view=ll_main.getChildAt(i);
			// Ticks every row without changing the mode label.
			view.findViewById(R.id.img_left).setTag(1);
			aq.id(view.findViewById(R.id.img_left)).image(R.drawable.rb_check);
			view.findViewById(R.id.img_left).setVisibility(View.VISIBLE);
		}
	}
	@OnClick({R.id.btn_outall_canecl})
	public void btn_outall_caneclClick(View v){
		// The button label doubles as the mode flag that btn_outallClick and onKeyDown test.
		aq.id(R.id.btn_outall).text("勾选复制");
		aq.id(R.id.btn_outall_all).gone();
		aq.id(R.id.btn_outall_canecl).gone();
		for(int i=0;i<ll_main.getChildCount();i++){
			View view=ll_main.getChildAt(i);
			view.findViewById(R.id.img_left).setTag(0);
			aq.id(view.findViewById(R.id.img_left)).image(R.drawable.rb_uncheck);
			view.findViewById(R.id.img_left).setVisibility(View.GONE);
		}
	}
	
		/**
		 * Cache for the whole-sheet text, empty until the title button is first pressed.
		 */
		StringBuffer allStr=new StringBuffer();
		boolean ishpUser=false;
}
