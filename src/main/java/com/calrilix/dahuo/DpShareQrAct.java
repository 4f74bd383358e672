/*
 * Shows a shareable card for a dish review and lets the user save it or send it to WeChat.
 * onCreate fills the reviewer part of the card from Intent extras, then requests the dish's share
 * info with fidQuery. On success it fills the dish part and loads a QR image from a second URL
 * that uses the same fidQuery. Each of the three buttons calls doShare, which snapshots rl_main
 * into one file. Option 3 only keeps that file; options 1 and 2 upload it and share the uploaded
 * image.
 */
package com.calrilix.dahuo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.wxapi.WXEntryActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ICallBackString;
import framework.util.imgUtl;

import java.util.HashMap;

/**
 * @Filename DpShareQrAct.java
 *
 * 分享带二维码的页面
 */

@ContentView(R.layout.dpshareqr)
public class DpShareQrAct extends BaseActivity {
	/**
	 * Filled once in onCreate from the launching Intent; a missing fid defaults to -1 and a
	 * missing star_rating to 5.
	 */
	String upic,uname,dianpin;
	int fid,hid,ishg,star_rating,bint;
	String fidQuery;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		upic=getIntent().getStringExtra("upic");
		fid=getIntent().getIntExtra("fid", -1);
		hid=getIntent().getIntExtra("hid", -1);	
		ishg=getIntent().getIntExtra("ishg", 0);	
		star_rating=getIntent().getIntExtra("star_rating", 5);
		uname=getIntent().getStringExtra("uname");
		dianpin=getIntent().getStringExtra("dianpin");
		
		aq.id(R.id.uname).text(uname);
		aq.id(R.id.dianpin).text(dianpin);
		aq.id(R.id.upic).image(upic,R.drawable.none);
		HashMap<String, Object> smap=new HashMap<String, Object>();
		// The rating goes under the "rate" key that setStarsAndSellNum reads; with no extra, five
		// stars are shown.
		smap.put("rate", star_rating);
		DdUtil.setStarsAndSellNum(aq, smap, findViewById(R.id.ll_2));
		// Built once and reused for both the share-info URL and the QR image URL; for example, fid
		// 12 gives "?fid=12".
		fidQuery="?fid="+fid;
		String url=DdUtil.getUrl(mthis, R.string.getFoodShareWord)+fidQuery;

	    // Tapping the outer area closes the page, even before the request below returns.
	    aq.id(R.id.rl_main_out).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  finish();
			}
		});
	    DdUtil.getJson(mthis, url,DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
			@Override
			public void onGetFinish(String url, JsonResult4 result, AjaxStatus status) {
				HashMap<String, Object> imap=DdUtil.getInfoMap(result);
				// Only status 1 fills the card; any other status shows the server's message and
				// closes the page.
				if(DdUtil.getInt(imap.get("status"))==1){
					String wxtit=DdUtil.getStr(imap.get("tit")).replace("搭伙 | ", "");
					View qrimg = findViewById(R.id.qrimg);
					aq.id(R.id.fpic).image(DdUtil.getStr(imap.get("pic"))	);
					aq.id(R.id.fname).text(DdUtil.getStr(imap.get("tit"))	);
					aq.id(R.id.price_info).text(DdUtil.getStr(imap.get("price_info"))	);
					aq.id(qrimg).image(DdUtil.getUrl(mthis, R.string.getQrOfFood)+fidQuery,R.drawable.none);
					// Once the card is filled, a tap on it closes the page and a long press asks
					// before saving it.
					aq.id(R.id.rl_main).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					aq.id(R.id.rl_main).longClicked(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							DdUtil.showDialog(mthis, "确定要保存二维码吗?", new ICallBack() {
								@Override
								public void OnCallBack() {
									aq.id(R.id.rl_main).GetandSaveCurrentImage("dahuo_cookQr");
								}
							});
							// Returning true consumes the long press, so the click listener above
							// does not also fire and close the page.
							return true;
						}
					});
				}else{
					DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
					finish();
				}
			}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGet(int percent) {
			}
		});
	    // The button ids map to doShare choices: ll1 shares to WeChat moments, ll2 to a WeChat
	    // chat, and ll3 saves only.
	    aq.id(R.id.ll1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(1);
			}
		});
		aq.id(R.id.ll2).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(2);
			}
		});
		aq.id(R.id.ll3).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(3);
			}
		});	    
	}
	/**
	 * Captures rl_main as a bitmap and writes it to one fixed file, which each call overwrites. p
	 * 3 ends there; p 1 or 2 then uploads the file and shares it.
	 */
	private void doShare(int p){
		  aq.id(R.id.btn_close).gone();//截图前先隐藏关闭按钮
		  View view = mthis.findViewById(R.id.rl_main);  
		  // The drawing cache has to be enabled and built before getDrawingCache returns the
		  // rendered bitmap.
		  view.setDrawingCacheEnabled(true);  
		  view.buildDrawingCache();  
		  Bitmap bitmap = view.getDrawingCache();  
		  final String path = "/sdcard/dhshare.jpg";  
		 DdUtil.SaveStream(mthis, bitmap, path, false);
		 if(p==3){
			 DdUtil.showTip(mthis, "已保存到SD卡根目录");
			 finish();
		 }else{
			 // Any p other than 1 reaching here, in practice 2, picks a chat share.
			 final SHARE_MEDIA shareMedia=(p==1)?SHARE_MEDIA.WEIXIN_CIRCLE:SHARE_MEDIA.WEIXIN;
			 if(p==1){
				 // These static flags are set only for moments shares and are never cleared in
				 // this class.
				 WXEntryActivity.isCircle=true;
				 WXEntryActivity.isFoodShareQrAct=true;
			 }
			 // The upload callback returns the uploaded image URL, and imgUtl.getOri converts it
			 // before the share is built. Only a completed share closes the page; an error or a
			 // cancel leaves it open.
			 aq.upload(path, new ICallBackString() {
			     public void OnCallBack(String imgurl) {   
			    	 UMImage image = new UMImage(mthis,imgUtl.getOri(imgurl));
			 		new ShareAction(mthis).setPlatform(shareMedia).withMedia(image).withText("hello")
				  .setCallback(new UMShareListener() {
			          @Override
			          public void onResult(SHARE_MEDIA platform) {
			        	 finish();
			          }
			          @Override
			          public void onError(SHARE_MEDIA platform, Throwable t) {
			          }
			          @Override
			          public void onCancel(SHARE_MEDIA platform) {
			          }
			      }).share();
		    } });
		 }
	}
}
