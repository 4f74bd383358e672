/*
 * Lets the user send a short message about a cook, identified by the cid passed in the intent.
 * Empty text is rejected; otherwise uid, cid and content are posted. The underlined link opens the
 * full complaint screen with the same cid.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

@ContentView(R.layout.complainmess)
public class ComplainMessAct extends BaseActivity{
    int cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when absent and is forwarded unchanged to both the message request and
        // the complaint screen.
        cid = getIntent().getIntExtra("cid", -1);
        aq.id(R.id.txt_ts).text(Html.fromHtml("<u>还是要投诉</u>"));
        DdUtil.setTitle(mthis, "投诉");
    }
    
    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v){
        if(aq.id(R.id.content).getText().length()==0){
            DdUtil.showTip(mthis, "吐槽内容不能为空!");
        }else{
            Map <String,Object> pram = new HashMap<String,Object>();
            pram.put("cid", cid);
            pram.put("uid", DdUtil.getUserId(mthis));
            pram.put("content", aq.id(R.id.content).getText().toString());
            DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.sendMsgToCook), pram, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
                @Override
                public void onGetFinish(String url, JsonResult4 j, AjaxStatus arg2) {
                    // finish is handed to dealStatus as its callback, so the screen closes only
                    // when dealStatus calls it.
                    DdUtil.dealStatus(mthis, j, new ICallBack() {
                        @Override
                        public void OnCallBack() {
                            finish();
                        }
                    });
                }

                @Override
                public void onGetBinError(String url) {
                }

                @Override
                public void onGet(int percent) {
                }
            });
        }
    }
    
    @OnClick(R.id.txt_ts)
    public void txt_tsClick(View v){
        Intent it= new Intent(mthis,ComplainCookToDhAct.class);
        it.putExtra("cid", cid);
        startActivity(it);
    }
    
}
