/*
 * Lets a shop owner edit and publish the shop notice. The text box is prefilled from the stored
 * notice. The title's confirm button checks the length, asks for confirmation, then posts the text
 * with the stored cook id and password. That same confirm callback also requests the shop
 * description by the intent's cid, and on reply it fills the text box and appends one image row
 * per comma-separated picture. A separate tap target opens a dialog with an example image, and a
 * successful publish stores the whole server response under the "cook" preference and closes the
 * page.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.HashMap;
import java.util.Map;

public class CookInfoAct extends BaseActivity {

	EditText txt_info;
	/**
	 * Shop id taken from the launching intent's "cid" extra, or -1 when the extra is absent; it is
	 * used only for the description request.
	 */
	private int cid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cookinfo);
		super.onCreate(savedInstanceState);
		cid=this.getIntent().getIntExtra("cid", -1);
		
		txt_info=aq.id(R.id.txt_info).getEditText();
		DdUtil.setTitle(mthis, "小铺公告", "确定", new ICallBack(){
			@Override
			public void OnCallBack() {
					// Read once per confirm tap and captured as final so the later dialog callback
					// posts exactly the text that passed the length check.
					final String content = txt_info.getText().toString();
					// Limit is exclusive: 499 characters are accepted, while 500 shows the tip
					// with the current count, e.g. "...现在的字数为:500", and nothing is sent.
					if(content.length()>=500)
					{
						DdUtil.showTip(mthis, "请不要输入超过500个字哦,现在的字数为:"+content.length());
					}else
					{
						DdUtil.showDialog(mthis,"此公告将会出现在您的小铺中,\n被买家看到, 是否发布?", Gravity.CENTER, null ,null , new ICallBack(){
							@Override
							public void OnCallBack() {
								Map<String, Object> parm = new HashMap<String, Object>();
								// Identity comes from the stored cook login, not from the intent's
								// cid field.
								parm.put("cid", DdUtil.getCookId(mthis));
								parm.put("cpass", DdUtil.getCookPass(mthis));
								parm.put("content",content);
								DdUtil.getJson(mthis, DdUtil.getUrl(mthis,
										R.string.setCookNotic), parm,DdUtil.LoadingType.SYSTEMLOADING,
										new OnCallBack() {
											@Override
											public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
												
												HashMap<String, Object> imap = DdUtil.getInfoMap(j);
												// Only a status of 1 counts as success; any other
												// value shows the server's message and keeps the
												// page open for another try.
												if (DdUtil.getInt(imap.get("status")) == 1) {
													DdUtil.showTipNew(mthis, DdUtil.getStr(imap.get("message")), true);
													// The full response is serialized and replaces the
													// stored "cook" record, so later reads of cook data
													// see the updated notice.
													DdUtil.writePreferences(mthis, "cook", JSON.toJSONString(j));
													finish();
												}else
												{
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
							}
						});
					}
				
				// Runs inside the confirm callback after the length branch, so every confirm tap
				// issues this request whichever branch ran; the cid goes in the query string and
				// is -1 if the intent carried none.
				DdUtil.getJson(mthis, DdUtil.getUrl(mthis,R.string.getCookDesc)+"?cid="+cid,DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						HashMap<String, Object> imap = DdUtil.getInfoMap(j);
						if (imap.get("info") != null)
						{
							HashMap<String, Object> info=DdUtil.getHashMap(imap.get("info"));
							String desc=DdUtil.getStr(info.get("desc"));
							// An empty description leaves the current text box content in place.
							if (desc.length()>0)
							{
								aq.id(R.id.txt_info).text(desc);
							}
							String pics=DdUtil.getStr(info.get("pics"));
							if (pics.length()>0)
							{
								// A value like "a.jpg,b.jpg" yields two entries and so two
								// inflated image rows; rows are added to ll_imgs without removing
								// earlier ones.
								String[] arr=pics.split(",");
								if (arr.length>0)
								{
									LinearLayout imgll=(LinearLayout) aq.id(R.id.ll_imgs).getView();
									for (String imgsrc : arr) {
									    // Each picture gets its own inflated row so several images
									    // can stack inside the same LinearLayout.
									    View imageViewRl = LayoutInflater.from(mthis).inflate(R.layout.fooddetail_image, null, false);
							        	ImageView img =(ImageView) imageViewRl.findViewById(R.id.img);
							        	aq.id(img).image(DdUtil.dealpic(imgsrc));
							        	DdUtil.setFillView(mthis,img, 480.0F, 480.0F); 
							        	imgll.addView(imageViewRl);
									}
								}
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
		});
		// Prefill happens during onCreate, before any confirm tap, so the user starts from the
		// currently stored notice.
		txt_info.setText(DdUtil.getCookNotice(mthis));
		this.findViewById(R.id.ll_exp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		 		// Any exception while building or showing the example dialog is only printed, and
		 		// no dialog appears.
		 		try {
		 			 final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
		 			 View layout = mthis.aq.inflate(null,R.layout.dlg_notice_img, null);
		 			 ImageView put_log_img_v = (ImageView) layout.findViewById(R.id.put_log_img);
					 mthis.aq.id(put_log_img_v).image("http://images.example/FkKuWk36_l3YFZymqSQgkZEvXD_0?imageView2/1/q/75");
		 			 layout.findViewById(R.id.img_c).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
		 			 });
					 DdUtil.setFillView(mthis, put_log_img_v,638.0F,1135.0F);
		 			 layout.setMinimumWidth(300);
		 			 Window w = dlg.getWindow();
		 			 WindowManager.LayoutParams lp = w.getAttributes();
		 			 lp.gravity = Gravity.CENTER;
		 			 dlg.onWindowAttributesChanged(lp);
		 			 dlg.setCanceledOnTouchOutside(true);
		 			 dlg.setContentView(layout);
		 			 dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		 			 // Height scales with screen density, e.g. a density of 2.0 gives a 1000-pixel
		 			 // tall window, while the width wraps its content.
		 			 dlg.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,(int)(500.0F*MainAct.density));
		 			 dlg.show();
		 		} catch (Exception e) {
					e.printStackTrace();
		 		}
			}
		});
	}
}
