/*
 * Runs a real-name form on top of CameraActivity, with name and ID number prefilled from
 * CookAurhAct.cook_auth. Tapping the photo slot takes a picture or, once one exists, opens it
 * full-screen; a long press offers to delete it. The upload result reaches submitFinishCallback,
 * which sets pic. On OK, checkForm requires both fields, then a dialog confirms them. With isSel 1
 * the values go back to the caller as result code 88; otherwise they are sent to
 * updateCookRealInfo, and a successful save closes the screen and flags CookAurhAct to refresh.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.util.DDAlert;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;

@ContentView(R.layout.cookauthrealname) public class CookAurhRealNameAct extends CameraActivity {
	String imgpath;
	int isSel;
	private String pic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isNeedCut = false;//强行不裁
		isNeedOri = true;
		super.onCreate(savedInstanceState);
		// If the extra is missing, isSel is -1; only the value 1 switches to return-to-caller
		// mode.
		isSel = getIntent().getIntExtra("isSel", -1);
		if(isSel ==1){
			DdUtil.setTitle(mthis, "填写身份证");
		}else{
			DdUtil.setTitle(mthis, "实名认证");
		}
		if(CookAurhAct.cook_auth.getRealname() != null){
			aq.id(R.id.realname).text(DdUtil.getStr(CookAurhAct.cook_auth.getRealname()));
		}
		if(CookAurhAct.cook_auth.getIdno() != null){
			aq.id(R.id.idno).text(DdUtil.getStr(CookAurhAct.cook_auth.getIdno()));
		}
		
		intiNewFun();
		
	}
	
	private void intiNewFun(){
		aq.id(R.id.rl_pic).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no photo stored, a tap opens the camera; otherwise it opens ImageBrower on
				// the current URL.
				if (DdUtil.getStr(pic).length()==0)  takePicture();
				else {//全屏了
					String s="";
					// The imageView2 quality suffix is added only when the URL has no query yet.
					// So "a.jpg" becomes "a.jpg?imageView2/1/q/75", while "a.jpg?x=1" is passed on
					// unchanged.
					if(pic.indexOf("?")<0){
						s=pic+"?imageView2/1/q/75";
					}else{
						s=pic;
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
				// The delete menu appears only when a photo exists; the long press is consumed
				// either way by returning true.
				if(DdUtil.getStr(pic).length()>0){
					IChoiceCallBack iccb = new IChoiceCallBack() {
						@Override
						public void OnCallBack(int whichButton) {
							// Index 0 is the menu's only entry, the delete option.
							if(whichButton == 0){
								// 删除图片
								pic = null;
								aq.id(R.id.pic).image(R.drawable.add_icon);
							}
						}
					};
					DDAlert.showAlert(mthis, "", new String[]{"删除照片"},null, iccb);
				}
				return true;
			}
		});
	}
	
	@Override 
	public void submitFinishCallback(String pbrs) {
		try {
			JSONObject jo = JSON.parseObject(pbrs);
			JSONObject infomap;
			if (jo.get("list")!=null) {
				JSONArray arr = jo.getJSONArray("list");
				if (arr.size() > 0) {
					infomap = arr.getJSONObject(0);
					if(DdUtil.getStr(infomap.getString("img")).length()>0){
						pic = DdUtil.getImgBaseUrl(mthis)+infomap.getString("img");
						aq.id(R.id.pic).image(pic);
					}else {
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
	 * Checks the name before the ID number and stops at the first empty field, showing only that
	 * field's tip.
	 */
	private boolean checkForm(){
		boolean rs=true;
		if(aq.id(R.id.realname).getText().length()==0){
			DdUtil.showTip(mthis, "真实姓名不能为空!");
			rs=false;
			return rs;
		}
		if(aq.id(R.id.idno).getText().length()==0){
			DdUtil.showTip(mthis, "身份证号不能为空!");
			rs=false;
			return rs;
		}
		return rs;
	}
	
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if(checkForm()){
			final String realname=aq.id(R.id.realname).getText().toString();
			final String idno=aq.id(R.id.idno).getText().toString();
			final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(true);
			
			View layout = aq.inflate(null,  R.layout.realname_idno_sure, null);
			((TextView)layout.findViewById(R.id.tit)).setText(realname);
			((TextView)layout.findViewById(R.id.content)).setText(idno);
			
			Button btn_no =  (Button)layout.findViewById(R.id.btn_no);
			btn_no.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					dlg.dismiss();
				}
			});
			Button btn_ok = (Button)layout.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In isSel 1 mode nothing is sent to the server; the caller gets the typed
					// values under result code 88.
					if(isSel==1){
						Intent it=new Intent();
						it.putExtra("realname", realname);
						it.putExtra("idno", idno);
						setResult(88, it);
						finish();
					}else{
						// Sends cid, cpass, realname, idno and pic as query parameters, with the
						// loader shown while the request runs.
						DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.updateCookRealInfo)+"?cid="+DdUtil.getCookId(mthis)+"&cpass="+Uri.encode(DdUtil.getCookPass(mthis))+"&realname="+Uri.encode(realname)+"&idno="+idno+"&pic="+pic,  DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
							@Override public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
								DdUtil.dealStatus(mthis, j, new ICallBack() {
									@Override
									public void OnCallBack() {
										finish();
										// Setting the flag makes CookAurhAct's next onResume
										// reload with the page loader, which picks up the saved
										// data.
										CookAurhAct.isNeedRefresh = true;
									}
								});
							}
							@Override public void onGetBinError(String msg) {
							}
							@Override
							public void onGet(int p) {
							}
						});
					}
					// The dialog closes right away in both modes, without waiting for the server
					// response.
					dlg.dismiss();
				}
			});
			// A minimum width far above any screen makes the content fill the dialog window as
			// wide as it allows.
			layout.setMinimumWidth(10000);
			//定义Dialog布局和参数
			Window w = dlg.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.gravity = Gravity.CENTER;
			
			dlg.onWindowAttributesChanged(lp);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(layout);	
			dlg.show();
		}
		
	}
	
}
