/*
 * After a group-buy payment, shows either a join result or a new-group result, depending on
 * whether the txt_1 extra is present. The join branch fills a summary card and its OK button
 * clears the purchase screens before opening CookDetailAct. The new-group branch shows a success
 * message and a plain back button. Both then may show a red-packet share window, driven by static
 * fields on BuyActLast, and call HpUtil.showShare.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.HpUtil;
import framework.util.ICallBack;
import framework.util.ShareUtil;

/**
 * 
 * 拼购支付成功后的页面
 * 
 *
 */
@ContentView(R.layout.hpbuysucc)
public class HpBuySuccAct extends BaseActivity{
	String  hp_pic;
	String txt_1;
	String txt_2;
	String txt_3;
	String nickname ;
	String group_id;
	String message;
	int fid;
	@Override
	protected void  onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "提示");
		String hid=getIntent().getStringExtra("hid");
		fid=getIntent().getIntExtra("fid",-1);
		
		hp_pic=getIntent().getStringExtra("hp_pic");
		txt_1=getIntent().getStringExtra("txt_1");
		group_id=getIntent().getStringExtra("group_id");
		// message goes through DdUtil.getStr, and its length is checked in the new-group branch.
		message=DdUtil.getStr(getIntent().getStringExtra("message"));
		if(txt_1!=null){
			txt_2=getIntent().getStringExtra("txt_2");
			txt_3=getIntent().getStringExtra("txt_3");
			nickname=getIntent().getStringExtra("nickname");
			
			aq.id(R.id.pic).imageRound(hp_pic, R.drawable.none);
			aq.id(R.id.txt_1).text(txt_1);
			aq.id(R.id.txt_2).getTextView().setText(Html.fromHtml(txt_2), TextView.BufferType.SPANNABLE);
			aq.id(R.id.txt_3).text(txt_3);
			aq.id(R.id.rl_food).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(mthis,OrderListAct.class);
					startActivity(intent);
				}
			});
			// The cid extra defaults to -1 and is declared final so the click listener below can
			// capture it.
			final int cid=getIntent().getIntExtra("cid", -1);
			aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This screen is finished and the purchase screens are cleared before the
					// seller page is started, so Back from it does not return into the payment
					// flow.
					finish();
					//移除一堆activity页面,只留下卖家主页面
					DdUtil.cleanAct("BuyAct1,BuyAct2,BuyActLast,CookDetailAct,FoodDetailAct,HpGroupSelAct");
					Intent it=new Intent(mthis,CookDetailAct.class);
					it.putExtra("cid", cid);
					startActivity(it);
				}
			});
			
		}else{
			//新拼
			aq.id(R.id.img1).image(R.drawable.rb_check);
			// An empty message falls back to the fixed success text.
			if(message.length()>0)
			aq.id(R.id.tip_1).text(message);
			else
				aq.id(R.id.tip_1).text("创建伙拼成功");
			
			aq.id(R.id.rl_food).gone();
			
			
			
			aq.id(R.id.img_btn).text("分享给小伙伴");
			
			aq.id(R.id.btn_ok).text("返回");
			aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		 showShareWin();
		 // group_id is used when present, otherwise the hid extra.
		 if(group_id!=null)
		 HpUtil.showShare(fid,group_id,hp_pic,aq);
		 else
			 HpUtil.showShare(fid,hid,hp_pic,aq);
	}
	public void showShareWin(){
		 // BuyActLast's static fields are shared state; they are reset after the window is set up,
		 // so the next success screen shows no stale red packet.
		 if(BuyActLast.red_money>0){
			 // The link is copied to a local first, because share_url is set to "" before the
			 // callback can run.
			 String url= BuyActLast.share_url;
			 DdUtil.showTipWin(mthis, BuyActLast.red_tit, R.layout.win_sharered, new ICallBack() {
				
				@Override
				public void OnCallBack() {
					ShareUtil.share(null, mthis, DdUtil.getUserName(mthis)+"在搭伙给你发红包了", DdUtil.getUserName(mthis)+"在搭伙下单获得了红包,邀请你一起分享,快拆开看看吧!", DdUtil.getUserPic(mthis), url);
				}
			});
			 BuyActLast.red_money=0;
			 BuyActLast.share_url="";
		 }
	}
}
