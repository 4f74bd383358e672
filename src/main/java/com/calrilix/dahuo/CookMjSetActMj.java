/*
 * Edits tiered offers for the whole shop or, when the fid extra is positive, for one item whose
 * name and picture come from the fname and pic extras. It starts from the static
 * CookMjSetListAct.mjMap, replaying its first two mode-1 entries through the same click handlers a
 * user would tap, so the views end as a manual setup would leave them. mj_type is 0 (off) or 1
 * (on); tier 1 appears with the switch and tier 2 is revealed by rl_add. btn_okClick checks the
 * visible tiers, shows a summary dialog, and its callback posts to setCookMj and finishes through
 * DdUtil.dealStatus.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.cookmjset_mj)
public class CookMjSetActMj extends BaseActivity{
	int fid;
	String fname,pic;
	EditText mj_money1,mj_fee,mj_money1_2,mj_fee_2;
	/**
	 * Starts at 0 so the first replayed img_kg1CLick turns the offer on.
	 */
	int mj_type=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "满减设置");
		fid=this.getIntent().getIntExtra("fid", 0);
		fname=this.getIntent().getStringExtra("fname");
		pic=this.getIntent().getStringExtra("pic");
		mj_money1=(EditText)this.findViewById(R.id.mj_money1);
		mj_fee=(EditText)this.findViewById(R.id.mj_fee);
		mj_money1_2=(EditText)this.findViewById(R.id.mj_money1_2);
		mj_fee_2=(EditText)this.findViewById(R.id.mj_fee_2);
		// Everything is hidden before intiSet so that the replayed clicks alone decide what is
		// shown.
		hideAll();
		intiSet();
	}
	
	private void hideAll()
	{
		aq.id(R.id.txt_tip1).gone();
		aq.id(R.id.rl_1).gone();
		aq.id(R.id.txt_tip2).gone();
		aq.id(R.id.rl_2).gone();
		aq.id(R.id.rl_add).gone();
		aq.id(R.id.btn_ok).gone();
	}
	
	private void intiSet()
	{
		if(fid>0)
		{
			aq.id(R.id.ll_food).visible();
			aq.id(R.id.fname).text(fname);
			aq.id(R.id.pic).image(pic);
		}
		
		if(CookMjSetListAct.mjMap!=null)
		{
			ArrayList<HashMap<String, Object>> sets=DdUtil.getList(CookMjSetListAct.mjMap.get("sets"));
			if(sets!=null && sets.size()>0)
			{
				int i=0;
				for (Map<String, Object> map : sets) {
					// This local shadows the field, so reading saved entries never changes the
					// screen's mode directly.
					int mj_type=DdUtil.getInt(map.get("mj_type"));
					if(mj_type==1)
					{
						// Only the first two mode-1 entries are used, filling tier 1 then tier 2;
						// later ones are counted but ignored, and entries of other types do not
						// advance i.
						if(i==0)
						{
							aq.id(mj_money1).text(DdUtil.formatMoney(map.get("mj_money1")));
							aq.id(mj_fee).text(DdUtil.formatMoney(map.get("mj_fee")));
							img_kg1CLick(null);
						}else if(i==1){
							aq.id(mj_money1_2).text(DdUtil.formatMoney(map.get("mj_money1")));
							aq.id(mj_fee_2).text(DdUtil.formatMoney(map.get("mj_fee")));
							rl_addCLick(null);
						}
						i++;
					}
				}
			}
		}
	}
	
	@OnClick(R.id.img_kg1)
	public void img_kg1CLick(View v)
	{
		if(mj_type==0)
		{
			aq.id(R.id.img_kg1).image(R.drawable.xitong_kai);
			mj_type=1;
			// img_bynum is lit together with the switch and is not turned off anywhere in this
			// class.
			aq.id(R.id.img_bynum).image(R.drawable.xitong_kai);
			aq.id(R.id.txt_tip1).visible();
			aq.id(R.id.rl_1).visible();
			aq.id(R.id.rl_add).visible();
			aq.id(R.id.btn_ok).visible();
		}else{
			aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
			mj_type=0;
			hideAll();
			// With mj_type now 0, btn_okClick skips the checks and asks to confirm turning the
			// offer off.
			btn_okClick(v);
		}
	}
	
	@OnClick(R.id.rl_add)
	public void rl_addCLick(View v)
	{
		aq.id(R.id.ll_right1).visible();
		aq.id(R.id.rl_add).gone();
		aq.id(R.id.txt_tip2).visible();
		aq.id(R.id.rl_2).visible();
	}
	
	@OnClick(R.id.img_del1)
	public void img_del1CLick(View v)
	{
		// Removing tier 1 shifts tier 2's values up before hideSet2 clears tier 2, so the
		// remaining tier keeps its numbers.
		mj_money1.setText(aq.id(mj_money1_2).getText().toString());
		mj_fee.setText(aq.id(mj_fee_2).getText().toString());
		hideSet2();
	}
	
	@OnClick(R.id.img_del2)
	public void img_del2CLick(View v)
	{
		hideSet2();
	}
	
	private void hideSet2()
	{
		aq.id(R.id.rl_add).visible();
		aq.id(R.id.ll_right1).gone();
		aq.id(R.id.txt_tip2).gone();
		aq.id(R.id.rl_2).gone();
		
		// Clearing matters: btn_okClick adds a second summary line only when mj_money1_2 has text,
		// and these empty strings are what gets sent for tier 2.
		aq.id(mj_money1_2).text("");
		aq.id(mj_fee_2).text("");
	}
	
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v)
	{
		if(mj_type>0 && aq.id(mj_money1).getText().length()==0)
		{
			DdUtil.showTip(mthis, "请输入满的金额");
			return;
		}
		if(mj_type>0 && aq.id(mj_fee).getText().length()==0)
		{
			DdUtil.showTip(mthis, "请输入满减的金额");
			return;
		}
		
		// Tier 2 is checked only while rl_2 is visible, so a hidden second tier never blocks
		// saving.
		if(mj_type>0 && aq.id(R.id.rl_2).isVisible() && aq.id(mj_money1_2).getText().length()==0)
		{
			DdUtil.showTip(mthis, "请输入满的金额");
			return;
		}
		if(mj_type>0 && aq.id(R.id.rl_2).isVisible() && aq.id(mj_fee_2).getText().length()==0)
		{
			DdUtil.showTip(mthis, "请输入满减的金额");
			return;
		}
		
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("mj_type", mj_type);
		params.put("cid", DdUtil.getCookId(mthis));
		if(fid>0)
		{
			params.put("fid", fid);
		}
		// Raw field text is sent; DdUtil.formatMoney is applied only to the dialog summary.
		params.put("mj_money1", aq.id(mj_money1).getText());
		params.put("mj_fee", aq.id(mj_fee).getText());
		params.put("mj_money1_2", aq.id(mj_money1_2).getText());
		params.put("mj_fee_2", aq.id(mj_fee_2).getText());
	
		
		String tit="";
		if(fid>0)
		{
			tit=fname;
		}else{
			tit="您小铺所有商品的优惠是:";
		}
		String txt="";
		if(mj_type==1)
		{
			txt=tit+"<br>满<font color='#FF5600'><big>"+DdUtil.formatMoney(aq.id(mj_money1).getText())+"</big></font>元减<font color='#FF5600'><big>"+DdUtil.formatMoney(aq.id(mj_fee).getText())+"</big></font>元";
			
			if(aq.id(mj_money1_2).getText().length()>0)
			{
				txt+="<br>满<font color='#FF5600'><big>"+DdUtil.formatMoney(aq.id(mj_money1_2).getText())+"</big></font>元减<font color='#FF5600'><big>"+DdUtil.formatMoney(aq.id(mj_fee_2).getText())+"</big></font>元";
			}
			
		}else{				
			txt=tit+"<br>确定要关闭优惠设置吗?";
		}
		
		// The request is made only from the dialog's callback, which uses the params built above.
		DdUtil.showDialog(mthis, "友情提示", txt,Gravity.CENTER, null, "修改", new ICallBack() {
			@Override
			public void OnCallBack() {
				DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setCookMj),params, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
					@Override
					public void onGet(int percent) {
						
					}
					
					@Override
					public void onGetFinish(String url, JsonResult4 j,AjaxStatus status) {
						DdUtil.dealStatus(mthis, j, new ICallBack() {
							  
							@Override
							public void OnCallBack() {
								CookMjSetActMj.this.finish();
							}
						});
					}
					
					@Override
					public void onGetBinError(String err) {
						
					}
				});
			}
		});
	}
}
