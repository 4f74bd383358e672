/*
 * Shows a shop background image, lets the cook who owns the shop replace it with a new picture,
 * and lets any viewer save the shown image to the gallery. The image loads asynchronously into
 * bmp, which the save button needs. A replacement starts with the inherited takePicture. The
 * server reply then arrives in submitFinishCallback, which builds the full image URL into cimg,
 * displays it and reports it to the server. Every exit path goes through setfinish, which hands
 * cimg back to the caller.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import framework.util.DdUtil;

import java.util.HashMap;

@ContentView(R.layout.cookheadchange)
public class CookHeadChangeAct extends CameraActivity {
	/**
	 * Stays null until the image listener reports completion; the save button checks it to decide
	 * between a wait tip and saving.
	 */
	Bitmap bmp;
	String back_pic;
	int cid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The upload endpoint is configured before the parent's onCreate runs.
		setUploadUrl(mthis.getResources().getString(DdUtil.surl) + "UploadHeadController");
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "小铺背景");
		DdUtil.setFillView(this, R.id.img_head, 300f, 300f);
		// Defaults to -1 when the caller passes no cid, so the ownership check below fails and the
		// change button is hidden.
		cid = getIntent().getIntExtra("cid", -1);
		back_pic = getIntent().getStringExtra("back_pic");
		if (DdUtil.getStr(back_pic).length() == 0) {
			// 未设置背景时使用默认图片
			back_pic = "http://img.example/Fpobc1Pc3TRF6MP3Iaz0b8NNuTD_";
		} else {
			back_pic = back_pic;
		}
		aq.id(R.id.img_head).image(back_pic, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Only a completed load sets bmp; a failed or cancelled load leaves it null, so
                // saving keeps showing the wait tip.
                bmp = bitmap;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
		// The int is turned into a string for the comparison, e.g. cid 12 becomes "12" and must
		// equal the stored cook id exactly.
		if (!((cid + "").equals(DdUtil.getCookId(mthis)))) {
			aq.id(R.id.btn_change).gone();
		}else{
			aq.id(R.id.btn_change).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePicture();
				}
			});
		}
		aq.id(R.id.btn_save).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bmp==null){
					DdUtil.showTip(mthis, "请稍等,图片还在加载中");
				}else{
					DdUtil.saveImgToGallery(mthis, bmp);
				}
			}
		});
		
		if(findViewById(R.id.img_back)!=null){
			findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {					
					setfinish();
				}
			});
		}
			
		aq.id(R.id.btn_cancel).clicked(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setfinish();
			}
		});
	

	}

	/**
	 * Result code 77 carries "cimg", which is still null unless an upload finished and its image
	 * was accepted.
	 */
	private void setfinish() {
		Intent it = new Intent();
		it.putExtra("cimg", cimg);
		setResult(77, it);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void selPicCallback() {
		
	}
	
	String cimg;
	@Override
	public void submitFinishCallback(String pbrs) {
		try{		
			JSONObject jo = JSON.parseObject(pbrs);
			if (jo.get("infoMap") != null) {				
				String img = ((JSONObject)jo.get("infoMap")).getString("img");
				if(!"-1".equals(img)){
					cimg = DdUtil.getImgBaseUrl(mthis)+img;
					String img_ = cimg;
	    			aq.id(R.id.img_head).image(img_);
	    			String burl = DdUtil.getUrl(mthis, R.string.setCookBack_pic) + "?cid=" + DdUtil.getCookId(mthis) + "&back_pic=" + cimg;
	    			DdUtil.getJson(mthis, burl, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
	    				@Override
	    				public void onGetFinish(String url,JsonResult4 j, AjaxStatus status) {
	    					HashMap<String, Object> hmap = DdUtil.getInfoMap(j);              
	    	                if (DdUtil.getInt(hmap.get("status")) == 1) {
	    	                	DdUtil.showTipNew(mthis, DdUtil.getStr(hmap.get("message")),true);	    	                
	    	                	setfinish();
	    	                } else {
	    	                	DdUtil.showTip(mthis, DdUtil.getStr(hmap.get("message")));
	    	                }
	    				}

	    				@Override
	    				public void onGet(int percent) {									
	    				}

	    				@Override
	    				public void onGetBinError(String msg) {
	    				}
	    			});	
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void submitFailCallback() {
		
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// setfinish has already called finish(), so returning false does not keep the activity
		// open; the result is set before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setfinish();
			ret=false;
		} else {
			ret=super.onKeyDown(keyCode, event);
		}
		
		return ret;
    }

}
