/*
 * Lets the signed-in user change their nickname from the title bar's confirm button. The trimmed
 * name must pass checkLength and checkValidate before it is sent with the user id to the save-name
 * URL; both checks return true to reject. A reply with status 1 stores the new name and the whole
 * reply in preferences, shows the server message and closes the screen. Any other status only
 * shows the message.
 */
package com.calrilix.dahuo;

import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.HashMap;

@ContentView(R.layout.user_nickname)
public class UserNickNameActivity extends BaseActivity{
	    

		private EditText nikname_et;
	    Animation butanimation;
	    private Button commit_but;
	    Animation shake;
		private String url="";

	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // The callback runs on a later tap, so shake and nikname_et, which are assigned below,
	        // are already set by then.
	        DdUtil.setTitle(mthis, "修改昵称", "确定",new ICallBack() {
				@Override
				public void OnCallBack() {
			        if(nikname_et.getText()!=null&&!"".equals(nikname_et.getText().toString().trim())&&nikname_et.getText().toString().trim().length()>0)
			        {
			        	String newnickname = nikname_et.getText().toString().trim();
						// Uri.encode keeps Chinese or reserved characters in the name from
						// breaking the query string.
						url = DdUtil.getUrl(mthis, R.string.saveUserName)+"?uid="+DdUtil.getUserId(mthis)+"&uname="+Uri.encode(newnickname);
					 	DdUtil.log("url->"+url);
				        if(checkLength(newnickname)){	
				        	DdUtil.showTip(mthis, "昵称必须是2-18位字符！");
				        	return;
				        }
				        else if(checkValidate(newnickname))
				        {
				        	DdUtil.showTip(mthis, "昵称仅限中文，字母，数字，下划线！");
				        	return;
				        }
				        else {

							try {
									DdUtil.getJson(mthis, url, DdUtil.LoadingType.SYSTEMLOADING,new OnCallBack() {
									@Override
							    		public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
											HashMap<String, Object> imap = DdUtil.getInfoMap(j);
											if (DdUtil.getInt(imap.get("status")) == 1) {
												HashMap<String, Object> usermap = DdUtil.getHashMap(imap.get("user"));
												DdUtil.writePreferences(mthis, "user_name",usermap.get("uname").toString());
												DdUtil.writePreferences(mthis, "user",JSON.toJSONString(j));
												DdUtil.showTipNew(mthis, DdUtil.getStr(imap.get("message")),true);
												finish();											
											} else {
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
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
			        }
			        else {
						DdUtil.showTip(mthis, "请输入新昵称后确定！");
						// An empty or all-space entry shakes the field and sends nothing.
						nikname_et.startAnimation(shake);
			        	return;
					}
				}
			});
	        
	        shake = AnimationUtils.loadAnimation(mthis, R.anim.shake);
	        
	        nikname_et = (EditText) findViewById(R.id.nickname_et);
	    }
	    
	    /**
	     * Compares byte length with char length to tell ASCII-only names from names with
	     * multi-byte characters; under Android's default UTF-8, a Chinese character takes three
	     * bytes. Names with multi-byte characters allow up to 27 bytes, so nine Chinese characters
	     * pass and ten (30 bytes) fail. ASCII-only names need 2 to 18 characters.
	     */
	    private boolean checkLength(String nickname){
	    	boolean b = false;
	    	if(nickname!=null&&!"".equals(nickname))
	    	{
	    		int len = nickname.getBytes().length;
	    		int tmp_len = nickname.length();
	    		if(len>tmp_len&&len>27)
	    			b = true;
	    		else if(len==tmp_len&&(len<2||len>18))
	    			b = true;
	    	}
	    		
	    	return b;    	
	    }
	    /**
	     * Rejects only names that contain one of the nine listed characters, some given in both
	     * ASCII and full-width form; every other character passes.
	     */
	    private boolean checkValidate(String nickname){
	    	boolean b = false;
	    	try {
		    	if(nickname.contains("!")||nickname.contains("！")||nickname.contains("@")||nickname.contains("#")
		    			||nickname.contains("¥")||nickname.contains("%")||nickname.contains("。")||nickname.contains(".")||nickname.contains("&"))
		    		b = true;
			} catch (Exception e) {
			}
	    	
	    	return b;    	
	    }
	    
	    

}
