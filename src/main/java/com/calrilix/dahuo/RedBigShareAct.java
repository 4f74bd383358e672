/*
 * Share prompt for an order's red packet: tapping the main area requests share data for the
 * ordersn extra and hands it to ShareUtil, and the close button finishes the screen. Each tap
 * sends a fresh request, since nothing from an earlier response is kept.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ShareUtil;

import java.util.HashMap;

@ContentView(R.layout.redbigshare)
public class RedBigShareAct extends BaseActivity {
      String ordersn;
     

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once when the screen is created; doShare appends it to the request url as it is.
        ordersn = getIntent().getStringExtra("ordersn");  
        aq.id(R.id.rl_main).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doShare();
				
			}
		});
        aq.id(R.id.btn_close).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
    }

    private void doShare() {
    	 DdUtil.getJson(mthis,
                 DdUtil.getUrl(mthis, R.string.getRedLink) + "?ordersn=" + ordersn , DdUtil.LoadingType.SYSTEMLOADING,
                 new OnCallBack() {
                     @Override
                     public void onGetFinish(String url,
                             JsonResult4 j,
                             AjaxStatus status) {
                         // Title, description, picture and link are all read from the response's
                         // info map and passed on without checks.
                         HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                         String tit = DdUtil.getStr(imap.get("tit"));
                         String desc = DdUtil.getStr(imap.get("desc"));
                         String pic = DdUtil.getStr(imap.get("pic"));
                         String red_url = DdUtil.getStr(imap.get("red_url"));
                       
                         // red_url is passed twice, in the first and the last position, so both
                         // take the link the server returned.
                         ShareUtil.share(red_url,
                                 mthis ,
                                 tit,
                                 desc,
                                 pic,
                                 red_url);

                        
                         
                     }

                     // A failed request starts no share and leaves the screen unchanged.
                     @Override
                     public void onGetBinError(String errinfo) {
                     }

                     @Override
                     public void onGet(int progress) {
                     }
                 });
        
        
        
        
    
    }
   

   

}
