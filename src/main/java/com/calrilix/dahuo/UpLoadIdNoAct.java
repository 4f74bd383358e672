/*
 * Lets the user photograph an ID card through the inherited camera flow, upload it and hand the
 * resulting image URL back to the caller. The pic field holds the current URL. It starts from the
 * idno_pic extra, is set by the upload callback, and is cleared by deletion or a failed upload.
 * Both the confirm and back paths finish with result code 88; only confirm requires a picture and
 * passes it back.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldario.util.DDAlert;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;

@ContentView(R.layout.uploadidno)
public class UpLoadIdNoAct extends CameraActivity {
	private String pic;
	ImageView img;
	String imgpath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isNeedCut = false;
		isNeedOri = true;
		pic = getIntent().getStringExtra("idno_pic");
		super.onCreate(savedInstanceState);
		
		DdUtil.setTitle(mthis, "身份证上传", "确定", new ICallBack() {
			@Override
			public void OnCallBack() {
				btn_okClick(null);
			}
		});
		
		if (DdUtil.getStr(pic).length() > 0) {
			aq.id(R.id.pic).image(pic);
		}
		// Back returns the same result code 88 as confirm, but with an empty pic, so the caller
		// cannot tell the two apart by code alone.
		if (findViewById(R.id.img_back) != null) {
			findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent();
					it.putExtra("pic", "");
					setResult(88, it);
					finish();
				}
			});
		}
		
		intiNewFun();
		
	}
	

	/**
	 * A tap with no pic starts takePicture. With a pic it opens ImageBrower: a URL without "?"
	 * gets "?imageView2/1/q/75" appended ("a.jpg" becomes "a.jpg?imageView2/1/q/75"), and one that
	 * already has a query is passed unchanged.
	 */
	private void intiNewFun() {
		aq.id(R.id.rl_pic).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DdUtil.getStr(pic).length() == 0) {
					takePicture();
				} else {
					String s = "";
					if (pic.indexOf("?") < 0) {
						s = pic + "?imageView2/1/q/75";
					} else {
						s = pic;
					}
					Intent it = new Intent(mthis, ImageBrower.class);
					it.putExtra("urls", s);
					it.putExtra("url", s);
					startActivity(it);
				}
			}
		});
		
		aq.id(R.id.rl_pic).longClicked(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Deleting (choice 0) clears pic locally and restores the add icon. Returning
				// true consumes the long press.
				if (DdUtil.getStr(pic).length() > 0) {
					IChoiceCallBack iccb = new IChoiceCallBack() {
						@Override
						public void OnCallBack(int whichButton) {
							if (whichButton == 0) {
								pic = null;
								aq.id(R.id.pic).image(R.drawable.add_icon);
							}
						}
					};
					// The single option sits at index 0, which is the index the choice callback
					// checks for deletion.
					String[] ss = new String[] {"删除照片"};
					DDAlert.showAlert(mthis, "", ss, null, iccb);
				}
				return true;
			}
		});
	}
	
	
	/**
	 * Expects a JSON reply whose "list" array holds the upload result in its first element. A
	 * non-empty "img" is joined to DdUtil.getImgBaseUrl to form pic. An empty "img" clears pic and
	 * shows a retry tip. A missing or empty list leaves pic unchanged, and a parse error clears
	 * pic with no message.
	 */
	@Override
	public void submitFinishCallback(String pbrs) {
		try {
			JSONObject jo = JSON.parseObject(pbrs);
			if (jo.get("list") != null) {
				JSONArray arr = jo.getJSONArray("list");
				if (arr.size() > 0) {
					JSONObject infomap = arr.getJSONObject(0);
					if (DdUtil.getStr(infomap.getString("img")).length() > 0) {
						pic = DdUtil.getImgBaseUrl(mthis) + infomap.getString("img");
						aq.id(R.id.pic).image(pic);
						DdUtil.showTipWinCenter(mthis, "上传成功!\n您可以在“小铺设置”中更新认证资料");
					} else {
						pic = null;
						DdUtil.showTip(mthis, "上传失败, 请重试");
					}
				}
			}
		} catch (Exception e) {
			pic = null;
			e.printStackTrace();
		}
	}
	
	@Override
	public void submitFailCallback() {
	}

	@Override
	public void selPicCallback() {

	}
	
	/**
	 * Only a non-empty pic passes; a failure shows a tip and keeps the screen open.
	 */
	private boolean checkForm() {
		if (DdUtil.getStr(pic).length() == 0) {
			DdUtil.showTip(mthis, "身份证图片不能为空!");
			return false;
		}
		return true;
	}
	
	/**
	 * Also called from the title button with a null view. The result is sent only when checkForm
	 * passes.
	 */
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if (checkForm()) {
			Intent it = new Intent();
			it.putExtra("pic", pic);
			setResult(88, it);
			finish();
		}
	}
}
