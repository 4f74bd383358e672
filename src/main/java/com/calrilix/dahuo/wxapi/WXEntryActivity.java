/*
 * Handles the reply the WeChat SDK sends after a share. onCreate registers the app and hands the
 * launching intent to the API, and the API then calls onResp, which closes the activity according
 * to the error code. A successful share flagged by the static isCircle shows a toast, sends a
 * statistics request and closes the static-flagged FoodShareQrAct screen. The static stime limits
 * that work to once every ten seconds, across all instances.
 */
package com.calrilix.dahuo.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import framework.util.DdUtil;

import java.util.Date;

public class WXEntryActivity extends WXCallbackActivity 
{
    public static boolean isCircle = false;
    public static long stime = 0; //上次请求时间
    public static boolean isFoodShareQrAct = false;//是否是分享晒美食二维码，有此标识，分享成功后要手动关掉
    
    private IWXAPI api;
    private String APP_ID = "YOUR_WX_APP_ID";
  
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);
        // Passing this as the handler is what makes onResp run for the reply carried by the
        // intent.
        api.handleIntent(getIntent(), this);
    }
       
    @Override
    public void onResp(BaseResp resp) 
    {
         switch (resp.errCode) 
         {
         	case BaseResp.ErrCode.ERR_AUTH_DENIED:
         		Toast.makeText(this, "分享被拒绝",Toast.LENGTH_LONG).show();
         		finish();
         		break;
             case BaseResp.ErrCode.ERR_USER_CANCEL:
                 finish();            
                 break;
             // Codes other than the three handled here match no case, so onResp does not finish
             // the activity for them.
             case BaseResp.ErrCode.ERR_OK:
            	 // isCircle is cleared before the time check, so a throttled success does not
            	 // leave it set for the next reply.
            	 if(isCircle)
            	 {
            		 isCircle = false;
            		 long etime = new Date().getTime();
            		 // Example: stime starts at 0, so the first success always passes; a second
            		 // success 5000 ms later gives 5000, which is not above 10000, so the activity
            		 // only finishes.
            		 if((etime - stime) > (10 * 1000))
            		 {
            			 stime = etime;
            			 Toast.makeText(this, "分享成功",Toast.LENGTH_LONG).show();
                    	 // On this path the activity is finished inside the callback, whether the
                    	 // request succeeds or fails, not right away.
                    	 DdUtil.getJson(this, DdUtil.getUrl(this, R.string.wxcirlce_stat) + "?uid=" + DdUtil.getUserId(this), DdUtil.LoadingType.NOLOADING, new OnCallBack() 
         				{
         					@Override
         					public void onGetFinish(String url, JsonResult4 j,AjaxStatus status) 
         					{
         						WXEntryActivity.this.finish();
         					}
         					
         					@Override
         					public void onGetBinError(String str) 
         					{
         						WXEntryActivity.this.finish();
         					}
         					
         					@Override
         					public void onGet(int length) {}
         				});
                    	 //分享成功后要手动关掉二维码
                         if(isFoodShareQrAct)
                         {
                        	 isFoodShareQrAct = false;
                             DdUtil.cleanAct("FoodShareQrAct");                          
                         }
            		 }
            		 else
            			 finish();
            	 }
            	 else
            		 finish();
            	 break;
         }
     }
 }
