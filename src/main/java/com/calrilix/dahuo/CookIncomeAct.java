/*
 * Shows a cook's income summary and drives the withdrawal request. onResume builds the summary URL
 * from the stored cook id and password, then fetches it: through netErrorFun on the first resume
 * and directly on later ones. OnGetJson writes the four amounts and the tips text into the views.
 * btn_txClick later reads that stored tips text and runs a two-step exchange: a query for the
 * withdrawable amount, then an apply request once the user confirms. The other handlers only open
 * screens, web pages or help popups.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.messUtil;

import java.util.HashMap;

public class CookIncomeAct extends CookMainBaseAct {
	/**
	 * Amounts parsed from the summary response by OnGetJson and written straight to their matching
	 * views.
	 */
	private double money_day;
	private double money_sum;
	private double money_pay;
	private double money_nopay;
	/**
	 * Summary request address, rebuilt on every onResume; netErrorFun reads it, so it must be set
	 * before that call.
	 */
	private String url;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and before the view lookups below, so those
        // lookups find this screen's views.
        setContentView(R.layout.cookincome);
		super.onCreate(savedInstanceState);
		// Tapping the tips banner opens the account binding screen; OnGetJson makes the banner
		// visible only when the server sends tips text.
		aq.id(R.id.tips).clicked(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mthis, BindAlipayAct.class);
				mthis.startActivity(it);
			}
		});
		// The title's right-hand action first sets the shared new-message flag to "false" and
		// hides the red dot. It then opens recent contacts for the id "c" plus the cook id;
		// onResume reads the same flag.
		DdUtil.setTitle(mthis,"收入","消息",new ICallBack() {		
			@Override
			public void OnCallBack() {				
				PublishFoodListAct.hasNewMessage = "false";
          	    aq.id(R.id.red_mess).invisible();
          	    messUtil.toRecentContact(mthis, "c"+DdUtil.getCookId(mthis));
			}
		});
	    // Highlights the fourth bottom tab as the current one.
	    aq.id(R.id.img_main4).image(R.drawable.ct3_);
	    aq.id(R.id.btn_main4).textColorId(R.color.orange);	    
	    
	    // Rendered as HTML so the trailing rule link is underlined and coloured; tapping anywhere
	    // on the text goes through txt_roleClick.
	    aq.id(R.id.txt_role).getTextView().setText(Html.fromHtml("收款账户为银行卡的卖家，" +
	    		"已出货待打款金额满100元可申请打款。" +
	    		"支付宝的账户则不受限制。 " +
	    		"若您的铺子暂不再经营但又未满百元, 可在主页留言给客服要求打款, 谢谢! " +
	    		"<u><font color='#2294FF'>查看打款规则</font></u>")
	    		,TextView.BufferType.SPANNABLE);
	    aq.id(R.id.txt_gf).getTextView().setText(Html.fromHtml("<u>我要购买搭伙包装袋和贴纸</u>")
	    		,TextView.BufferType.SPANNABLE);

	}
	
	/**
	 * Tips text from the last summary response; it is null until the first response arrives, which
	 * btn_txClick checks before using it.
	 */
	String tips;
	/**
	 * Maps the summary response onto the screen. Each amount is turned into text and a ".00" is
	 * stripped, so 12.00 shows as 12 while 12.50 stays 12.50.
	 */
	public void OnGetJson(JsonResult4 j){
		
		
		DdUtil.getResultList(j);		  
        HashMap<String, Object> imap = DdUtil.getInfoMap(j);
        money_day = DdUtil.getDouble(imap.get("money_day"));
        money_sum = DdUtil.getDouble(imap.get("money_sum"));
        money_pay = DdUtil.getDouble(imap.get("money_pay"));
        money_nopay = DdUtil.getDouble(imap.get("money_nopay"));
        aq.id(R.id.money_day).text(DdUtil.getStr(money_day).replace(".00", ""));	
        //避免显示 -0.0
        aq.id(R.id.money_nopay).text(DdUtil.getStr(money_nopay).replace(".00", "")
        		.replace("-0.0", "0.0"));
        aq.id(R.id.money_sum).text(DdUtil.getStr(money_sum).replace(".00", ""));        
        aq.id(R.id.money_pay).text(DdUtil.getStr(money_pay).replace(".00", ""));

        // Non-empty tips make the withdrawal flow send the user to bind a payment account first;
        // empty tips remove the banner entirely.
        tips = DdUtil.getStr(imap.get("tips"));
        if(tips.length()>0){
            aq.id(R.id.tips).visible();
            aq.id(R.id.tips).text(tips);
        }else{
        	aq.id(R.id.tips).gone();
        }   		        
	}


	/**
	 * The first and third rows both open the income detail screen; the middle row opens the
	 * payment list.
	 */
	@OnClick(2131755479)
	public void rl_1Click(View v){
		DdUtil.toIntent(mthis, CookIncomeDetailAct.class);						
	}
	@OnClick(2131755481)
	public void rl_2Click(View v){
		DdUtil.toIntent(mthis, CookPayListAct.class);						
	}
	@OnClick(2131755482)
	public void rl_3Click(View v){
		DdUtil.toIntent(mthis, CookIncomeDetailAct.class);						
	}
	@OnClick(R.id.txt_role)
	public void txt_roleClick(View v){
		DdUtil.toWeb(mthis, "打款规则", "http://app.example/htmls/moneyrole.jsp");
	}
	@OnClick(R.id.txt_gf)
	public void txt_gfClick(View v){
		DdUtil.toCook(mthis, 104);
	}
	@OnClick(R.id.img_q1)
	public void img_q1Click(View v){
		DdUtil.showTipWinClose(mthis, "什么是已出货可提现金额", "待打款额是指您已经出货了的订单金额,满100元提出申请后我们就会在一个工作日内吧款打到您的收款帐号上。");
	}
	@OnClick(R.id.img_q2)
	public void img_q2Click(View v){
		DdUtil.showTipWinClose(mthis, "什么是尚未出货订单总额", "尚未出货订单总额是指你收到的所有订单中,尚未完成出货的订单总金额。");		
	}
	@OnClick(R.id.btn_BalAddCookAct)
	public void btn_BalAddCookActClick(View v){
		DdUtil.toIntent(mthis, BalInfoAct.class);				
	}
	@OnClick(R.id.btn_tx)
	public void btn_txClick(View v){
		// Step one asks the server how much this cook can withdraw, before any confirmation is
		// shown.
		String burl = DdUtil.getUrl(mthis, R.string.getCookWithdrawMoney) + "?cid=" + DdUtil.getCookId(mthis) ;
		DdUtil.getJson(mthis, burl, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {			
			@Override
			public void onGetFinish(String url,JsonResult4 j, AjaxStatus status) {				
		        HashMap<String, Object> imap = DdUtil.getInfoMap(j);
		        // income_all is the amount shown in the confirmation dialog.
		        double income_all = DdUtil.getDoubleZero(imap.get("income_all"));
		        DdUtil.getDoubleZero(imap.get("fee"));
		        DdUtil.getDoubleZero(imap.get("income_pay"));
		        // Status 1 lets the withdrawal continue; any other status only shows the server's
		        // message.
		        if(DdUtil.getInt(imap.get("status"))==1){
		        	// Non-empty tips from the last summary send the user to the binding screen
		        	// instead of applying.
		        	if(tips!=null && tips.length()>0){
		        		DdUtil.showDialog(mthis, "您还未填写收款帐号",
		        				17,
		        				"马上填写", 
		        				null, new ICallBack() {							
									@Override
									public void OnCallBack() {
										DdUtil.toIntent(mthis, BindAlipayAct.class);									
									}
								});
		        	}else{
		        		String str;
		        		// The amount is wrapped in a coloured, enlarged span and followed by the
		        		// server's info text; for example, 150.0 appears as a highlighted 150.0元.
		        		str = "您本次申请打款金额为<font color='#FF5600'> <big>"+income_all+"元</big></font>"+DdUtil.getStr(imap.get("info"));
		        		DdUtil.showDialog(mthis, str,"以后再申请","确定申请", new ICallBack() {			
							@Override
							public void OnCallBack() {							
								// Step two runs only after the user taps confirm; the apply
								// request sends the cook id again and reports its outcome in
								// message.
								String burl = DdUtil.getUrl(mthis, R.string.cookWithdrawApply) + "?cid=" + DdUtil.getCookId(mthis);
								DdUtil.getJson(mthis, burl, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {			
									@Override
									public void onGetFinish(String url,JsonResult4 j, AjaxStatus status) {				
								        HashMap<String, Object> imap = DdUtil.getInfoMap(j);								
								        // A status of 1 shows the message through showTipNew; any
								        // other status shows it in the showTipWin popup.
								        if(DdUtil.getInt(imap.get("status"))==1){
								        	DdUtil.showTipNew(mthis, DdUtil.getStr(imap.get("message")),true);	    	                
								        }else{
								        		DdUtil.showTipWin(mthis, DdUtil.getStr(imap.get("message")));
								        }
									}

									@Override
									public void onGet(int percent) {									
									}

									@Override
									public void onGetBinError(String msg) {
									}
								});	
							}
						});
		        	}
		        }else{
		        	DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
		        }
			}

			@Override
			public void onGet(int percent) {									
			}

			@Override
			public void onGetBinError(String msg) {
			}
		});			
	}
	
    /**
     * Refetches the summary from url without a loading indicator and feeds it to OnGetJson. Parse
     * exceptions are caught and printed, so a bad response leaves the previous values on screen.
     * The base class handler runs after the request is started.
     */
    @Override
    public void netErrorFun(){
    	
  	  DdUtil.getJson(mthis, url, -1L,DdUtil.LoadingType.NOLOADING, new OnCallBack() {
			@Override
			public void onGetFinish(String url,JsonResult4 j, AjaxStatus status) {
                try {
              	 	  DdUtil.getInfoMap(j);
              	 	  OnGetJson(j); 	 
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			@Override
			public void onGet(int percent) {									
			}
			@Override
			public void onGetBinError(String msg) {
				DdUtil.log(msg);
			}			
		});	        	
       super.netErrorFun();
    }
    
    /**
     * Counts onResume calls, so the first resume loads through netErrorFun and later ones fetch
     * directly.
     */
    int count = 0;
	@Override
	protected void onResume() {
        // Any value of the shared flag other than "true" or "false", including null, leaves the
        // red dot as it is.
        if("true".equals(PublishFoodListAct.hasNewMessage)){
	        mthis.aq.id(mthis.findViewById(R.id.red_mess)).visible();
        }else if("false".equals(PublishFoodListAct.hasNewMessage)){
	        mthis.aq.id(mthis.findViewById(R.id.red_mess)).invisible();
        }
		// The password is URI-encoded so characters such as & or = cannot break the query string.
		url = DdUtil.getUrl(mthis, R.string.getCookIncomeSum) + "?cid=" + DdUtil.getCookId(mthis)
				 + "&cpass=" + Uri.encode(DdUtil.getCookPass(mthis));
	      
        if(count==0){
			netErrorFun();        	
        }else{
	        // On later resumes the no-data tip is hidden, then the summary is fetched the same way
	        // netErrorFun does it.
	        findViewById(R.id.tip_nodata).setVisibility(View.GONE);
	        DdUtil.getJson(mthis, url, -1L,DdUtil.LoadingType.NOLOADING, new OnCallBack() {
	    		@Override
	    		public void onGetFinish(String url,JsonResult4 j, AjaxStatus status) {
	                try {
	              	 	  DdUtil.getInfoMap(j);
	              	 	  OnGetJson(j); 	 
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		@Override
	    		public void onGet(int percent) {									
	    		}
	    		@Override
	    		public void onGetBinError(String msg) {
	    			DdUtil.log(msg);
	    		}			
	    	});	  	  

        }
        count++;
		super.onResume();
	}

}
