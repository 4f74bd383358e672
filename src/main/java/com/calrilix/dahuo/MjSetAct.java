/*
 * Lets the user choose one of two mutually exclusive modes, enter amounts for it, and hands the
 * values back to the caller. Mode 0 is neither, 1 is spend-X-take-off-Y and 2 is
 * spend-X-at-a-discount-rate. onCreate fills the two wheels and restores the mode and field values
 * from intent extras. The two switch rows route through setType, which keeps both switch images,
 * the wheel panel and mj_type in step. btn_okClick validates the active mode's fields and finishes
 * with result code 77, carrying every field plus a readable summary.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.WlAdapter;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

@ContentView(R.layout.cookmjset)
public class MjSetAct extends BaseActivity {
	WheelView wl1;
	WheelView wl2;
	private boolean scrolling;
	/**
	 * Index i holds the digit 9 - i, so index 1 reads "8."; onCreate relies on this to turn a
	 * saved digit back into a wheel position.
	 */
	private String[] wl1_list = new String[] { "9.", "8.", "7.", "6.", "5.",
			"4.", "3.", "2.", "1.", "0." };
	/**
	 * Same ordering as wl1_list; the label is the wl1 entry followed by the wl2 entry, e.g.
	 * indexes 1 and 5 give "8.4折".
	 */
	private String[] wl2_list = new String[] { "9折", "8折", "7折", "6折", "5折",
			"4折", "3折", "2折", "1折", "0折" };
	/**
	 * Current mode: 0 both switches off, 1 first switch on (amount off), 2 second switch on
	 * (discount rate, with the wheels shown).
	 */
	int mj_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, getIntent().getStringExtra("tit"));

		wl1 = (WheelView) findViewById(R.id.wl1);
		wl2 = (WheelView) findViewById(R.id.wl2);
		wl1.setVisibleItems(3);
		wl2.setVisibleItems(3);
		wl1.setViewAdapter(new WlAdapter(MjSetAct.this, R.layout.wl_layout_right,
				wl1_list));
		wl2.setViewAdapter(new WlAdapter(MjSetAct.this, R.layout.wl_layout,
				wl2_list));
		// Each listener rebuilds the whole label from both wheels' current items, so turning
		// either wheel keeps mj_discount consistent with the other.
		wl1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				aq.id(R.id.mj_discount).text(
						wl1_list[wl1.getCurrentItem()]
								+ wl2_list[wl2.getCurrentItem()]
						);
			}
		});
		wl2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				aq.id(R.id.mj_discount).text(
						wl1_list[wl1.getCurrentItem()]
								+ wl2_list[wl2.getCurrentItem()]
						);
			}
		});
		// With mj_type still 0, this runs setType(1), which leaves mj_type at 1, the first switch
		// on and ll_wl gone. The switch below then overwrites mj_type and the images from the
		// extra, and only case 2 shows ll_wl again.
		img_kg1Click(null);
		mj_type = getIntent().getIntExtra("mj_type", 0);
		// 0,1,2
		switch (mj_type) {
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
		// Each field is filled only when DdUtil.getDoubleZero of its extra is above zero, so a
		// zero amount leaves the field at its layout default.
		if (DdUtil.getDoubleZero(getIntent().getStringExtra("mj_money1")) > 0) {
			aq.id(R.id.mj_money1).text(
					DdUtil.getStr(getIntent().getStringExtra("mj_money1")));
		}
		if (DdUtil.getDoubleZero(getIntent().getStringExtra("mj_fee")) > 0) {
			aq.id(R.id.mj_fee).text(
					DdUtil.getStr(getIntent().getStringExtra("mj_fee")));
		}
		if (DdUtil.getDoubleZero(getIntent().getStringExtra("mj_money2")) > 0) {
			aq.id(R.id.mj_money2).text(
					DdUtil.getStr(getIntent().getStringExtra("mj_money2")));
		}
		if (DdUtil.getDoubleZero(getIntent().getStringExtra("mj_discount")) > 0) {
			String mj_discount = DdUtil.getStr(getIntent().getStringExtra(
					"mj_discount"));
			aq.id(R.id.mj_discount).text(mj_discount);
			// A saved value such as "8.4" splits into "8" and "4", which map back to positions
			// 9-8=1 and 9-4=5; a value without a dot leaves the wheels where they start.
			String[] strs = mj_discount.split("\\.");
			if (strs.length > 1) {
				wl1.setCurrentItem(9 - DdUtil.getInt(strs[0]));
				wl2.setCurrentItem(9 - DdUtil.getInt(strs[1]));
			}
		}

	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View btn) {
		// Checks run in this order and stop at the first empty field of the active mode; mode 0
		// skips them all.
		if (mj_type == 1&&aq.id(R.id.mj_money1).getText().length() ==0) {
			DdUtil.showTip(mthis, "请输入满的金额");
		}else if (mj_type == 1&&aq.id(R.id.mj_fee).getText().length() ==0) {
			DdUtil.showTip(mthis, "请输入折的金额");
		}else if (mj_type == 2&&aq.id(R.id.mj_money2).getText().length() ==0) {
			DdUtil.showTip(mthis, "请输入满的金额");
		}else if (mj_type == 2&&aq.id(R.id.mj_discount).getText().length() ==0) {
			DdUtil.showTip(mthis, "请选择折扣率");
		} else {
			String str;
			if (mj_type == 1) {
				str = "满 " + aq.id(R.id.mj_money1).getText() + "元 减 "
						+ aq.id(R.id.mj_fee).getText() + "元";
			} else {
				// Modes 0 and 2 both build this string, but mode 0 discards it below.
				str = "满 " + aq.id(R.id.mj_money2).getText() + "元 打 "
						+ aq.id(R.id.mj_discount).getText();
			}
			str = ""+str;
			// Turning both switches off yields an empty summary, while the amount fields are still
			// returned as typed.
			if(mj_type==0)str="";
			Intent it = new Intent();
			it.putExtra("txt", str);
			it.putExtra("mj_type", mj_type);
			// All four fields go back whatever the mode, so the caller also receives the inactive
			// mode's values.
			it.putExtra("mj_money1", aq.id(R.id.mj_money1).getText().toString());
			it.putExtra("mj_fee", aq.id(R.id.mj_fee).getText().toString());
			it.putExtra("mj_money2", aq.id(R.id.mj_money2).getText().toString());
			// The "折" suffix from the wheel label is dropped, so the caller gets e.g. "8.4", the
			// same dotted form onCreate splits when restoring.
			it.putExtra("mj_discount", aq.id(R.id.mj_discount).getText()
					.toString().replace("折", ""));
			setResult(77, it);
			finish();
		}
	}

	/**
	 * Ends with mj_type equal to totype when mj_type starts in 0..2 and differs from totype. From
	 * 0 it first jumps to the opposite mode so the toggle below lands on totype, e.g. 0 with
	 * totype 1 becomes 2, then 1. The switch images and wheel panel are updated to match.
	 */
	public void setType(int totype) {//要打开的位置  1:减   ，2：打
		if (mj_type == 0) {
			if (totype == 1) {
				mj_type = 2;
			} else {
				mj_type = 1;
			}
		}
		if (mj_type == 1) {// 当前减打开状态
			mj_type = 2;
			aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
			aq.id(R.id.img_kg2).image(R.drawable.xitong_kai);
			aq.id(R.id.ll_wl).visible();
		} else {
			mj_type = 1;
			aq.id(R.id.img_kg1).image(R.drawable.xitong_kai);
			aq.id(R.id.img_kg2).image(R.drawable.xitong_guan);
			aq.id(R.id.ll_wl).gone();
		}
	}

	@OnClick(R.id.rl_kg1)
	public void img_kg1Click(View v) {
		// Tapping the active switch turns it off and sets mode 0; tapping the inactive one
		// switches to its mode and turns the other off.
		if (mj_type != 1) {
			setType(1);
		} else {
			aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
			mj_type = 0;
		}
	}

	@OnClick(R.id.rl_kg2)
	public void img_kg2Click(View v) {
		if (mj_type != 2) {
			setType(2);
		} else {
			// Unlike the first switch, turning this one off also hides the wheel panel it shows.
			aq.id(R.id.img_kg2).image(R.drawable.xitong_guan);
			mj_type = 0;
			aq.id(R.id.ll_wl).gone();
		}
	}

	@OnClick(R.id.rl_mj_discount)
	public void rl_mj_discountClick(View v) {

	}

}
