/*
 * Loads and edits a cook's shop-wide offer, held in type as 0 off, 1 using mj_money1 and mj_fee,
 * or 2 using mj_money2 and a rate picked on two wheels. onCreate binds the wheels, whose picks are
 * joined into the mj_discount text, then fetches the current setting and sets the switches and
 * wheels from it. Tapping a switch calls setType, or, if that switch is already lit, drops type to
 * 0 and goes straight to btn_okClick. btn_okClick checks the active mode's fields and shows a
 * confirmation dialog whose callback posts every field to setCookManj.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.WlAdapter;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

@ContentView(R.layout.cookmjset)
public class CookMjSetAct extends BaseActivity {
	WheelView wl1,wl2;
	private boolean scrolling;
	/**
	 * Both lists run from 9 down to 0, so an index equals 9 minus the digit; wl1 supplies the
	 * whole part with its point and wl2 the tenth with the rate suffix.
	 */
	private String[] wl1_list={"9.","8.","7.","6.","5.","4.","3.","2.","1.","0."};
	private String[] wl2_list={"9折","8折","7折","6折","5折","4折","3折","2折","1折","0折"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis,"优惠设置");
	
		wl1 = (WheelView) findViewById(R.id.wl1);
		wl2 = (WheelView) findViewById(R.id.wl2);
		
		wl1.setVisibleItems(3);
		wl2.setVisibleItems(3);
		wl1.setViewAdapter(new WlAdapter(this, R.layout.wl_layout_right,wl1_list));
		wl2.setViewAdapter(new WlAdapter(this, R.layout.wl_layout,wl2_list));

		// Both listeners rebuild the same text from both wheels, e.g. index 1 on wl1 and 4 on wl2
		// give "8." + "5折" = "8.5折".
		wl1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				aq.id(R.id.mj_discount).text(wl1_list[wl1.getCurrentItem()]+wl2_list[wl2.getCurrentItem()]);
			}
		});
		
		wl2.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				aq.id(R.id.mj_discount).text(wl1_list[wl1.getCurrentItem()]+wl2_list[wl2.getCurrentItem()]);
			}
		});
		
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getCookMjset)+"?cid="+DdUtil.getCookId(mthis), DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
			@Override
			public void onGet(int percent) {
			}

			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				DdUtil.getResultList(j);
				HashMap<String, Object> imap=DdUtil.getInfoMap(j);
				// Values other than 0, 1 or 2 leave the switch images as laid out; ll_wl is
				// revealed only for mode 2.
				type=DdUtil.getInt(imap.get("mj_type"));
				switch(type)
				{
					case 0:
						aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
						aq.id(R.id.img_kg2).image(R.drawable.xitong_guan);
						break;
					case 1:
						aq.id(R.id.img_kg1).image(R.drawable.xitong_kai);
						aq.id(R.id.img_kg2).image(R.drawable.xitong_guan);
						break;
					case 2:
						aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
						aq.id(R.id.img_kg2).image(R.drawable.xitong_kai);
						aq.id(R.id.ll_wl).visible();
						break;
				}
				
				aq.id(R.id.mj_money1).text(DdUtil.getStr(imap.get("mj_money1")));
				aq.id(R.id.mj_money2).text(DdUtil.getStr(imap.get("mj_money2")));
				aq.id(R.id.mj_fee).text(DdUtil.getStr(imap.get("mj_fee")));
				String mj_discount=DdUtil.getStr(imap.get("mj_discount"));
				
				if(mj_discount.length()>0)
				{
					aq.id(R.id.mj_discount).text(mj_discount);
					// e.g. "8.5": integer part selects wl1, decimal part selects wl2
					String[] strs=mj_discount.split("\\.");
					if(strs.length>1)
					{
						// Reverses the list order: "8.5" gives wl1 index 9-8=1 and wl2 index
						// 9-5=4; a value without a point, such as "8", leaves both wheels where
						// they were.
						wl1.setCurrentItem(9-DdUtil.getInt(strs[0]));
						wl2.setCurrentItem(9-DdUtil.getInt(strs[1]));
					}
				}
			}

			@Override
			public void onGetBinError(String err) {
				
			}
		});
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View btn)
	{
		// Only the active mode's fields are checked; with type 0 every check is skipped and the
		// dialog asks to cancel instead.
		if(type==1 && aq.id(R.id.mj_money1).getText().length()==0)
		{
			DdUtil.showTip(mthis, "请输入满的金额");
			return;
		}
		
		if(type==1 && aq.id(R.id.mj_fee).getText().length()==0)
		{
			DdUtil.showTip(mthis, "请输入折的金额");
			return;
		}
		
		if(type==2 && aq.id(R.id.mj_money2).getText().length()==0)
		{
			DdUtil.showTip(mthis, "请输入满的金额");
			return;
		}
		
		if(type==2 && aq.id(R.id.mj_discount).getText().length()==0)
		{
			DdUtil.showTip(mthis, "请选择折扣率");
			return;
		}
		
		String str="";
		if(type==1)
		{
			str="满 "+aq.id(R.id.mj_money1).getText()+"元 减 "+aq.id(R.id.mj_fee).getText()+"元";
		}else{
			str="满 "+aq.id(R.id.mj_money2).getText()+"元 打 "+aq.id(R.id.mj_discount).getText()+"折";
		}
	
		str="<big>"+str+"</big>";
		String tit="";
		if(type==0)
		{
			tit="友情提示";
			str="<big>确定要取消优惠?</big>";
		}else{
			tit="您设置的优惠是";
		}
		DdUtil.showDialog(mthis, tit, str, Gravity.CENTER, null, "修改", new ICallBack() {
			@Override
			public void OnCallBack() {
				Map<String, Object> params=new HashMap<String, Object>();
				params.put("cid", DdUtil.getCookId(mthis));
				params.put("mj_money1", aq.id(R.id.mj_money1).getText());
				params.put("mj_fee", aq.id(R.id.mj_fee).getText());
				params.put("mj_money2", aq.id(R.id.mj_money2).getText());
				// Wheel picks carry a trailing 折, so it is stripped before sending: "8.5折" goes
				// out as "8.5". All four fields are sent whatever the mode.
				params.put("mj_discount", aq.id(R.id.mj_discount).getText().toString().replace("折", ""));
				params.put("type", type);
				
				DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setCookManj),params, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
					@Override
					public void onGet(int percent) {
						
					}
					
					@Override
					public void onGetFinish(String url, JsonResult4 j,AjaxStatus status) {
						DdUtil.dealStatus(mthis, j, new ICallBack() {
							  
							@Override
							public void OnCallBack() {
								// Closing is left to the callback handed to DdUtil.dealStatus, so
								// the screen stays open unless dealStatus invokes it.
								CookMjSetAct.this.finish();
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
	/**
	 * Set by the load callback and the switch handlers, and read by btn_okClick to pick the
	 * checks, the summary and the posted type.
	 */
	int type=0;
	/**
	 * Reaches the requested mode through a flip: from 0, type is first set to the opposite of
	 * totype, so the flip below lands on totype, e.g. totype 1 gives 0 → 2 → 1. Both callers call
	 * it only when type differs from totype, so from 1 or 2 the flip alone reaches the other mode.
	 */
	public void setType(int totype)
	{
		if(type==0)
		{
			if(totype==1)type=2;else type=1;
		}
		if(type==1)
		{
			type=2;
			aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
			aq.id(R.id.img_kg2).image(R.drawable.xitong_kai);
			aq.id(R.id.ll_wl).visible();
		}else{
			type=1;
			aq.id(R.id.img_kg1).image(R.drawable.xitong_kai);
			aq.id(R.id.img_kg2).image(R.drawable.xitong_guan);
			aq.id(R.id.ll_wl).gone();
		}
	}
	
	@OnClick(R.id.img_kg1)
	public void img_kg1Click(View v)
	{
		// Tapping the lit switch turns the offer off and sends the user straight to the cancel
		// confirmation.
		if(type!=1)
		{
			setType(1);
		}else{
			aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
			type=0;
			btn_okClick(null);
		}
	}
	
	@OnClick(R.id.img_kg2)
	public void img_kg2Click(View v)
	{
		if(type!=2)
		{
			setType(2);
		}else{
			// Also hides the wheels, which only mode 2 shows.
			aq.id(R.id.img_kg2).image(R.drawable.xitong_guan);
			type=0;
			aq.id(R.id.ll_wl).gone();
			btn_okClick(null);
		}
	}
	
	
	@OnClick(R.id.rl_mj_discount)
	public void rl_mj_discountClick(View v)
	{
		
	}
}
