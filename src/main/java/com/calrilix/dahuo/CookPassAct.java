/*
 * Lets the cook change their password. The button validates the three fields and posts the cook id
 * with the old and new passwords; on success it stores the new password under cpass and closes the
 * screen.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.HashMap;
import java.util.Map;

public class CookPassAct extends BaseActivity{
	EditText edit1;
	EditText edit2;
	EditText edit3;
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.cookpass);
    	super.onCreate(savedInstanceState);
    	DdUtil.setTitle(mthis, "修改密码", null, null);
    	edit1 = (EditText) findViewById(R.id.pwd_et1);//原密码
		edit2 = (EditText) findViewById(R.id.pwd_et2);//新密码
		edit3 = (EditText) findViewById(R.id.pwd_et3);//再次输入新密码
		aq.id(R.id.pwd_but).getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd=edit1.getText().toString().trim();
				// The new password comes from the trimmed confirmation field; once the checks pass
				// it equals the trimmed first entry.
				String newPwd=edit3.getText().toString().trim();
				String password = edit2.getText().toString();
				// Checks run in this order and stop at the first failure: empty old password,
				// either new field empty, the two new entries differing, then the new password
				// equal to the old one.
				if(edit1.getText().length()==0)//原密码不能为空
				{
					DdUtil.showTip(mthis, "原始密码不能为空");
					return;
				}
				if(edit2.getText().length()==0||edit3.getText().length()==0)//新密码不能为空
				{
					DdUtil.showTip(mthis, "新密码不能为空");
					return;
				}
				if(!edit3.getText().toString().equals(edit2.getText().toString().trim())){
					DdUtil.showTip(mthis, "新密码再次输入有误请重新输入！");
					return;
				}
				if(edit1.getText().toString().equals(
						edit3.getText().toString().trim())){
					DdUtil.showTip(mthis, "新密码不能与原密码相同请重新输入！");
					return;
				}
				else{
					String url=DdUtil.getUrl(mthis, R.string.UpdateCookPass);
					Map<String, Object> pmap = new HashMap<String, Object>();
					pmap.put("cid", DdUtil.getCookId(mthis));
					pmap.put("cpass_old", oldPwd);
					pmap.put("cpass_new", newPwd);
	
            		DdUtil.getJson(mthis,url,pmap,DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {							
						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							DdUtil.dealStatus(mthis, j, new ICallBack() {							
								@Override
								public void OnCallBack() {
									// The new password is saved locally only after dealStatus
									// reports success, and the screen closes right after.
									DdUtil.writePreferences(mthis, "cpass", newPwd);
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
		});
    }
}
