/*
 * Shows a guide screen for the web order management system and, when the OK button is tapped,
 * opens that system in an external app, passing the stored phone and password as query parameters.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;

@ContentView(R.layout.crm_guide)
public class CrmGuideAct extends BaseActivity{

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis,"搭伙网页订单管理");
		DdUtil.setFillView(mthis,R.id.crm_top,1187f,564f);
		// The HTML is parsed so the big tag renders larger, and SPANNABLE keeps those styled spans
		// on the text.
		aq.id(R.id.txt_main).getTextView().setText(Html.fromHtml("<big>亲</big>，您可以点击进入搭伙网页订单管理系统查看未出货订单、快递订单并点击“生成excel清单表格”。如果您在电脑端登录搭伙网页订单管理系统，将可以吧excel表单打印出来。"),TextView.BufferType.SPANNABLE); 
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent();  
		        // An implicit VIEW intent, so the system picks whichever app handles the http URI.
		        intent.setAction("android.intent.action.VIEW");    
		        // The password is URL-encoded so characters such as & or = cannot break the query,
		        // while the phone is appended as stored.
		        Uri content_url = Uri.parse("http://orders.example?p="+DdUtil.getCookPhone(mthis)+"&s="+Uri.encode(DdUtil.getCookPass(mthis)));   
		        intent.setData(content_url);  
		        startActivity(intent);
			}
		});
	}
}
