/*
 * Sends user feedback: the button handler checks that the content and contact fields are filled,
 * in that order, and shows a tip for the first empty one. It then posts uid, uname and content to
 * the feedback URL. The page closes only through the dealStatus callback.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.feedback)
public class FeedbackAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "意见反馈");

	}
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v){
		// Content is checked before contact, so with both fields empty only the content tip is
		// shown.
		if(aq.id(R.id.content).getText().length()==0){
			 DdUtil.showTip(mthis, "请填写吐槽内容!");
		 }else if(aq.id(R.id.uname).getText().length()==0){
			 DdUtil.showTip(mthis, "请填写联系方式!");
		 }else{
			 Map<String, Object> pram=new HashMap<String, Object>();
			 // The contact field is sent under the key "uname", next to the logged-in user id.
			 pram.put("uid", DdUtil.getUserId(mthis));
			 pram.put("uname", aq.id(R.id.uname).getText().toString());
			 pram.put("content", aq.id(R.id.content).getText().toString());
			 DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.addFeedback),pram,DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
						// dealStatus decides from the server result whether to run the callback,
						// so finish happens only when it does.
						DdUtil.dealStatus(mthis, j, new ICallBack() {
							@Override
							public void OnCallBack() {
								finish();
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
		 }
	}
}
