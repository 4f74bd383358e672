/*
 * Confirmation shown after a balance top-up: displays the amount from the mon extra in two places,
 * picks the payment icon from btype, and closes when the button is tapped.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;

@ContentView(R.layout.recharge_succ)
public class RechargeSuccAct extends BaseActivity {
    double mon;
    int btype;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DdUtil.setTitle(mthis, "提示");
        mon = getIntent().getDoubleExtra("mon" , 0);
        // btype defaults to 2, which, like any value other than 1 or 3, keeps the icon the layout
        // sets.
        btype = getIntent().getIntExtra("btype", 2);
        if(btype  == 1){
        	aq.id(R.id.pay_icon).image(R.drawable.bal_icon);
        }
        else if(btype == 3){
        	aq.id(R.id.pay_icon).image(R.drawable.pay_wx);
        }
        
        aq.id(R.id.pay_txt).text("您已充入搭伙余额" + DdUtil.formatMoney(mon) + "元");
        aq.id(R.id.mon).text("￥ " + DdUtil.formatMoney(mon) );
        aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
    }

   

 
}
