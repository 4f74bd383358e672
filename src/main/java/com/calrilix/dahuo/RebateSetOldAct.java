/*
 * Loads the cook's referral-reward settings from the server, shows them with on/off switches and
 * input fields, and sends the edited values back after a confirmation dialog. The fields hold the
 * current state: onCreate fills them from the response, the switch handlers and onActivityResult
 * change them, and btn_okClick reads them into the save request. The first-order offer is edited
 * in MjSetAct, started with request code 77, whose returned extras overwrite the matching fields.
 * rebate_new_mj_type picks which pair of amounts the summary text uses: 1 reads money1 and fee, 2
 * reads money2 and discount.
 */
package com.calrilix.dahuo;

import android.content.Intent;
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

@ContentView(R.layout.rebatesetold)
public class RebateSetOldAct extends BaseActivity {
	final  String [] strs_num = {"1" , "2" , "3" , "4" , "5" , "6" , "7", "8", "9" , "10" , "11" , "12" , 
			"13" ,"14" ,"15" ,"16" ,"17" ,"18" ,"19" ,"20" ,"21" ,"22" ,"23" ,"24" ,"25" ,"26" ,"27" ,"28" ,"29" ,"30" , "自定义"   };
    /**
     * Referral red packet flag as the server sends it: 1 means on, 0 off; the switch handler only
     * ever sets these two values.
     */
    int rebate_open = 0;
    /**
     * Minimum spend and red packet amount stay as strings because they arrive as text and are sent
     * back as text; both are "0" until the response arrives.
     */
    String rebate_red_man = "0";
    String rebate_red = "0";
    int rebate_new_mj_type = 0;  //1 满减 2 打折

  
    /**
     * Both offer pairs are stored and sent together whatever the type; only the pair matching
     * rebate_new_mj_type appears in the summary text.
     */
    String rebate_new_mj_money1 = "0";
    String rebate_new_mj_fee = "0";
    String rebate_new_mj_money2 = "0";
    String rebate_new_mj_discount = "0";

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DdUtil.setTitle(mthis, "推荐有奖");
 
        // The request is keyed by the cook id, and the fields keep their defaults until
        // onGetFinish runs; the error and progress callbacks do nothing.
        DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getRebateByCid)
                + "?cid=" + DdUtil.getCookId(mthis), DdUtil.LoadingType.PAGELOADING,  new OnCallBack() {
            @Override
            public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
      
                HashMap<String, Object> imap =  DdUtil.getInfoMap(j);
                rebate_open = DdUtil.getInt(imap.get("rebate_open"));
                rebate_red_man = DdUtil.getStr(imap.get("rebate_red_man"));
                rebate_red = DdUtil.getStr(imap.get("rebate_red"));
                rebate_new_mj_type = DdUtil.getInt(imap.get("rebate_new_mj_type"));
                rebate_new_mj_money1 =DdUtil.getStr( imap.get("rebate_new_mj_money1"));
                rebate_new_mj_fee =DdUtil.getStr( imap.get("rebate_new_mj_fee"));
                rebate_new_mj_money2 =DdUtil.getStr( imap.get("rebate_new_mj_money2"));
                rebate_new_mj_discount =DdUtil.getStr( imap.get("rebate_new_mj_discount"));
                // Panels are only revealed here, never hidden, so with rebate_open 0 they keep the
                // visibility the layout gives them.
                if(rebate_open == 1){
                	aq.id(R.id.img_red).image(R.drawable.xitong_kai);
                	rebate_open = 1;
                	aq.id(R.id.ll_red).visible();
                	aq.id(R.id.ll_new_out).visible();
                	if(rebate_new_mj_type > 0){
                		aq.id(R.id.ll_new).visible();
                	}
                	
                }
                // The inputs are filled only when the value reads as a number above zero, e.g.
                // "20" is written in, while "0" leaves the input as the layout set it.
                if(DdUtil.getDoubleZero(rebate_red_man) > 0){
                	aq.id(R.id.rebate_man).text(""+rebate_red_man);
                }
                 
                if(DdUtil.getDoubleZero(rebate_red) > 0){
                	aq.id(R.id.rebate_red).text(""+rebate_red);
                }
                
                // Any type other than 1 uses the discount wording, e.g. money2 "50" and discount
                // "8" give 满 50元 打 8折.
                if(rebate_new_mj_type > 0){
                	aq.id(R.id.img_new).image(R.drawable.xitong_kai);
                	if(rebate_new_mj_type == 1){
                		aq.id(R.id.rebate_new).text("满 " + rebate_new_mj_money1 + "元 减 " + rebate_new_mj_fee + "元");
                		 
                	}
                	else{
                		aq.id(R.id.rebate_new).text("满 " + rebate_new_mj_money2 + "元 打 " + rebate_new_mj_discount  + "折");
                	}
                	
                }
            }

            @Override
            public void onGetBinError(String errinfo) {
 
            }

            @Override
            public void onGet(int progress) {

            }
        });
    }

   


    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v_) {
    	
    	// With the reward on, both red packet inputs must be non-empty before anything is sent;
    	// with it off, blank inputs are allowed.
    	if(rebate_open == 1){
    		if(aq.id(R.id.rebate_red).getText().length() == 0 || aq.id(R.id.rebate_man).getText().length() == 0  ){
    			 DdUtil.showTip(mthis, "请输入红包金额和需消费满的金额");
    	         return;
    		}
    		 
    	}
    	// Typed values replace the loaded ones only after validation passes, so the request
    	// carries what is on screen.
    	rebate_red = DdUtil.getStr(aq.id(R.id.rebate_red).getText());
    	rebate_red_man = DdUtil.getStr(aq.id(R.id.rebate_man).getText());
    	StringBuffer info = new StringBuffer();
     	// params is final because the dialog callback sends it later; it includes the amounts of
     	// the offer type that is not selected.
     	final Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", DdUtil.getCookId(mthis));
        params.put("rebate_open",rebate_open);
        params.put("rebate_red_man",rebate_red_man);
        params.put("rebate_red",rebate_red);
        params.put("rebate_new_mj_type",rebate_new_mj_type);
        params.put("rebate_new_mj_money1",rebate_new_mj_money1);  
        params.put("rebate_new_mj_fee",rebate_new_mj_fee);  
        params.put("rebate_new_mj_money2",rebate_new_mj_money2);
        params.put("rebate_new_mj_discount", rebate_new_mj_discount);
        String tit = "";
        String txt = "";
        // For type 0 no offer clause is appended, so the summary covers only the red packet.
        if(rebate_open == 1){
        	tit = "您设置的推荐有奖是";
        
	        txt = "被推荐者下单您的美食若满" + aq.id(R.id.rebate_man).getText() + "元, "
	        		+ "您给推荐者一个" +  aq.id(R.id.rebate_red).getText() +  "元搭伙红包";
	        if(rebate_new_mj_type == 1){
	        	txt += ", 给下单者满"  +  rebate_new_mj_money1 + "元满减"  + rebate_new_mj_fee + "元";
	        }
	        else if(rebate_new_mj_type == 2){
	        	txt += ", 给下单者满"  +  rebate_new_mj_money2 + "元打"  + rebate_new_mj_discount + "折";
	        }
        }
        else
        {
        	tit = "友情提示";
        	txt = "确定要关闭推荐有奖设置吗?";
        }
        
        // Nothing is sent until the user confirms; the reply goes to dealStatus together with a
        // callback that closes this screen.
        DdUtil.showDialog(mthis, tit, txt, 3,"确认并启用", "取消", new ICallBack() {

            @Override
            public void OnCallBack() {
                DdUtil.getJson(mthis,
                        DdUtil.getUrl(mthis, R.string.setRebate),
                        params, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
                            @Override
                            public void onGetFinish(String url,
                                    JsonResult4 j,
                                    AjaxStatus status) {
                                DdUtil.dealStatus(mthis,
                                        j,
                                        new ICallBack() {

                                            @Override
                                            public void OnCallBack() {
                                            	finish();
                                                
                                            }
                                        });

                            }

                            @Override
                            public void onGetBinError(String errinfo) {

                            }

                            @Override
                            public void onGet(int progress) {

                            }
                        });

            }

        });
     
       
    }

   

    @OnClick(R.id.img_new) //控制首单优惠开关
	public void img_newClick(View v_) {
    	// toMjSet runs before the type becomes 1, so MjSetAct receives mj_type 0 on this path.
    	// Turning the offer off resets only the type and hides the row; the stored amounts are
    	// kept and still sent on save.
    	if(rebate_new_mj_type == 0){
			toMjSet();
    		aq.id(R.id.img_new).image(R.drawable.xitong_kai);
			rebate_new_mj_type = 1;  //1 满减 2 打折
			aq.id(R.id.ll_new).visible();
    	}
    	else{
    		aq.id(R.id.img_new).image(R.drawable.xitong_guan);
			rebate_new_mj_type = 0;  //1 满减 2 打折
			aq.id(R.id.ll_new).gone();
    	}
		
	}
    
    @OnClick(R.id.img_red) //控制搭伙红包开关
 	public void img_redClick(View v_) {
     	// Turning on reveals the offer row only if an offer type is already set; turning off hides
     	// all three panels but leaves rebate_new_mj_type unchanged, so it is still sent.
     	if(rebate_open == 0){
     		aq.id(R.id.img_red).image(R.drawable.xitong_kai);
 			rebate_open = 1;
 			aq.id(R.id.ll_red).visible();
 			aq.id(R.id.ll_new_out).visible();
 			if(rebate_new_mj_type >0){
 				aq.id(R.id.ll_new).visible();
 			}
     	}
     	else{
     		aq.id(R.id.img_red).image(R.drawable.xitong_guan);
 			rebate_open = 0;
 			aq.id(R.id.ll_red).gone();
 			aq.id(R.id.ll_new_out).gone();
 			aq.id(R.id.ll_new).gone();
     	}
 		
 	}
      
    
    @OnClick(R.id.ll_new)
	public void ll_newClick(View v) {
    	toMjSet();
    	
    }
    
    /**
     * Passes the current offer values so MjSetAct can prefill them; request code 77 routes its
     * answer to onActivityResult.
     */
    protected void toMjSet() {
    	Intent it = new Intent(mthis , MjSetAct.class);
    	it.putExtra("tit", "首单优惠设置");
    	it.putExtra("mj_type", rebate_new_mj_type);
    	it.putExtra("mj_money1", rebate_new_mj_money1);
    	it.putExtra("mj_fee", rebate_new_mj_fee);
    	it.putExtra("mj_money2", rebate_new_mj_money2);
    	it.putExtra("mj_discount", rebate_new_mj_discount);
    	
    	startActivityForResult(it, 77);
    
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
      // A null intent switches the offer off. A returned type above 0 keeps it on and shows the
      // txt extra; type 0 switches it off. Empty amount extras leave stored amounts unchanged,
      // e.g. returning only mj_money1 "30" and mj_fee "5" keeps the old money2 and discount.
      if( requestCode == 77){
    	  if(it != null){
    		  rebate_new_mj_type =   it.getIntExtra("mj_type", 0);
    		  if(DdUtil.getStr(it.getStringExtra("mj_money1")).length() > 0){
    			  rebate_new_mj_money1 = DdUtil.getStr(it.getStringExtra("mj_money1"));
    		  }
    		  if(DdUtil.getStr(it.getStringExtra("mj_fee")).length() > 0){
    			  rebate_new_mj_fee = DdUtil.getStr(it.getStringExtra("mj_fee"));
    		  }
    		 
    		  
    		  if(DdUtil.getStr(it.getStringExtra("mj_money2")).length() > 0){
    			  rebate_new_mj_money2 = DdUtil.getStr(it.getStringExtra("mj_money2"));
    		  }
    		  
    		  if(DdUtil.getStr(it.getStringExtra("mj_discount")).length() > 0){
    			  rebate_new_mj_discount = DdUtil.getStr(it.getStringExtra("mj_discount"));
    		  }
    		  if(rebate_new_mj_type > 0){
    		
    			  aq.id(R.id.rebate_new).text(it.getStringExtra("txt"));
    		  }else
	    	  {
	    		  aq.id(R.id.img_new).image(R.drawable.xitong_guan);
	 			  rebate_new_mj_type = 0;  //1 满减 2 打折
	 			  aq.id(R.id.ll_new).gone();
	    	  }
    	  }else
    	  {
    		  aq.id(R.id.img_new).image(R.drawable.xitong_guan);
 			  rebate_new_mj_type = 0;  //1 满减 2 打折
 			  aq.id(R.id.ll_new).gone();
    		  
    	  }
    	  
      }
		// Forwarded for every request code, including 77, after the local handling.
		super.onActivityResult(requestCode, resultCode, it);
	}
}
