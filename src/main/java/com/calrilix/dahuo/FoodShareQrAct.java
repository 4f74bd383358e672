/*
 * Builds a share card for a food, or for the item given by a positive hid: a picture, a
 * description, the cook's avatar and nickname, and a QR image. onCreate fetches the share text; on
 * status 1 it fills the card and wires tap-to-close and long-press-to-save, otherwise it shows the
 * server message and closes. doShare snapshots the card into a file, then either stops there (type
 * 3) or uploads it and shares the uploaded image to the WEIXIN_CIRCLE or WEIXIN platform.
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

@ContentView(R.layout.foodshareqr)
public class FoodShareQrAct extends BaseActivity{

	/**
	 * fid and hid default to -1 when the extras are missing, and ishg defaults to 0.
	 */
	int fid,hid,ishg,bint;
	/**
	 * str is the query reused for the QR image: fid=12 gives "?fid=12", while hid=5 and ishg=1
	 * give "?hid=5&ishg=1". In that case the share-text request also carries fid.
	 */
	String fpic,str;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fpic=getIntent().getStringExtra("fpic");
		fid=getIntent().getIntExtra("fid", -1);
		hid=getIntent().getIntExtra("hid", -1);
		ishg=getIntent().getIntExtra("ishg", 0);
		
		str="?fid="+fid;
		String url = DdUtil.getUrl(mthis, R.string.getFoodShareWord) +str;
		if(hid>0){
			str="?hid="+hid+"&ishg="+ishg;
			url = DdUtil.getUrl(mthis, R.string.getHpShareWord) +"?hid="+hid+"&fid="+fid+"&ishg="+ishg;
		}
		DdUtil.getJson(mthis, url, DdUtil.LoadingType.SYSTEMLOADING,new OnCallBack() {
			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				HashMap<String, Object> imap = DdUtil.getInfoMap(j);
				if(DdUtil.getInt(imap.get("status"))==1){
					String tit=DdUtil.getStr(imap.get("tit")).replace("搭伙 | ", "");
					// With ishg 0 the card uses the title and the passed picture; otherwise it
					// uses the server's desc and pic.
					if(ishg==0){
						aq.id(R.id.desc).text(tit);
						aq.id(R.id.foodimg).image(fpic,R.drawable.none);
					}else{
						String desc=DdUtil.getStr(imap.get("desc"));
						aq.id(R.id.desc).text(desc);
						aq.id(R.id.foodimg).image(DdUtil.getStr(imap.get("pic")),R.drawable.none);
					}
					View qrimg = findViewById(R.id.qrimg);
					aq.id(R.id.pic).imageRound(DdUtil.getCookPic(mthis),R.drawable.none_user,10);
					aq.id(R.id.nickname).text(DdUtil.getCookNickname(mthis));
					aq.id(qrimg).image(DdUtil.getUrl(mthis, R.string.getQrOfFood)+str,R.drawable.none);
					DdUtil.setFillView(mthis, R.id.foodimg, 500.0F, 400.0F);
					
					// A tap on either layer closes the screen, and a long press saves the card as
					// an image after confirmation.
					aq.id(R.id.rl_main).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					aq.id(R.id.rl_main_out).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					aq.id(R.id.rl_main).longClicked(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							DdUtil.showDialog(mthis, "确定要保存小铺二维码吗?", new ICallBack() {
								@Override
								public void OnCallBack() {
									aq.id(R.id.rl_main).GetandSaveCurrentImage("dahuo_cookQr");
								}
							});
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
		
		
		// The three buttons map to share types 1, 2 and 3.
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
	 * 
	 * doShare:分享操作. <br/>
	 */
	private void doShare(int shareType) {
		// Hides the close button before rl_main's drawing cache is captured as a bitmap.
		aq.id(R.id.btn_close).gone();
		View view = mthis.findViewById(R.id.rl_main);
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		// The fixed path means each share overwrites the previous image.
		String path = "/sdcard/dhshare.jpg";
		DdUtil.SaveStream(mthis, bitmap, path, false);
		
		// Type 3 only keeps the saved file and closes.
		if(shareType == 3){
			DdUtil.showTip(mthis, "已保存到SD卡根目录");
			finish();
		}else{
			SHARE_MEDIA platform = null;
			if(shareType == 1){
				platform =  SHARE_MEDIA.WEIXIN_CIRCLE;
				// These static flags are set only for moments sharing.
				WXEntryActivity.isCircle=true;
				WXEntryActivity.isFoodShareQrAct=true;
			}else{
				platform = SHARE_MEDIA.WEIXIN;
			}
			
			final SHARE_MEDIA fplatform = platform;
			// The image is shared from its uploaded URL. The screen closes only on onResult, so an
			// error or a cancel leaves it open.
			aq.upload(path, new ICallBackString() {
				@Override
				public void OnCallBack(String imgurl) {
					UMImage image = new UMImage(mthis,imgUtl.getOri(imgurl));
					new ShareAction(mthis).setPlatform(fplatform).withMedia(image).withText("hello").setCallback(new UMShareListener() {
						@Override
						public void onResult(SHARE_MEDIA share_media) {
							finish();
						}
						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
						}
						@Override
						public void onCancel(SHARE_MEDIA share_media) {
						}
					}).share();
				}
			});
			
		}
	}
}
