/*
 * Reads type, buytime_lastest, bhour1 and bmin1 from the starting intent. Two choice dialogs
 * change them, and show redraws both labels after each change. The title button's callback copies
 * the four current values into the result, so leaving any other way sets no result here.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;

import java.util.Calendar;

/**
 * "更多设置" of PublishFoodAct2: how long the dish is offered (type 16..11) and the daily order
 * deadline (buytime_lastest, -1 = 不限). "确定" returns result 77 with type, buytime_lastest, bhour1
 * and bmin1.
 */
@ContentView(R.layout.act_publish_food_more)
public class PublishFoodAct2More extends BaseActivity {
	// Same labels and order as PublishFoodAct3: index 16 - type.
	final String[] strs1 = new String[] { "长期提供", "一个月都做", "一周都做", "三天都做", "今明两天", "今天" };
	/**
	 * Index 0 is 不限, and indexes 1 to 48 are the half hours of a day, filled in onCreate.
	 */
	final String[] strs_time = new String[49];
	int type;
	long buytime_lastest;
	int bhour1, bmin1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "更多设置", "确定", new ICallBack() {
			@Override
			public void OnCallBack() {
				Intent it = new Intent();
				it.putExtra("type", type);
				it.putExtra("buytime_lastest", buytime_lastest);
				it.putExtra("bhour1", bhour1);
				it.putExtra("bmin1", bmin1);
				setResult(77, it);
				finish();
			}
		});
		type = getIntent().getIntExtra("type", 16);
		// Values outside 11..16 would index strs1 out of range in show, which uses 16 - type, so
		// they fall back to 16.
		if (type < 11 || type > 16) {
			type = 16;
		}
		buytime_lastest = getIntent().getLongExtra("buytime_lastest", -1);
		bhour1 = getIntent().getIntExtra("bhour1", 18);
		bmin1 = getIntent().getIntExtra("bmin1", 0);
		strs_time[0] = "不限";
		for (int i = 1; i < strs_time.length; i++) {
			// For example, i = 1 gives 00:00, i = 2 gives 00:30 and i = 48 gives 23:30.
			strs_time[i] = time((i - 1) / 2, (i - 1) % 2 * 30);
		}
		show();
	}

	private String time(int h, int m) {
		// Zero-pads both parts; for example, time(9, 30) gives 09:30.
		return (h < 10 ? "0" + h : "" + h) + ":" + (m < 10 ? "0" + m : "" + m);
	}

	private void show() {
		aq.id(R.id.txt_type).text(strs1[16 - type]);
		// Only -1 means no limit. Any other value is shown as bhour1:bmin1, not as the stored
		// timestamp.
		aq.id(R.id.txt_buytime_lastest).text(buytime_lastest == -1 ? "不限" : time(bhour1, bmin1));
	}

	@OnClick(R.id.rl_type)
	public void rl_typeClick(View v) {
		DdUtil.showChoiceDialogAndroid(mthis, strs1, new IChoiceCallBack() {
			@Override
			public void OnCallBack(int which) {
				// This is the inverse of show's mapping: dialog row 0 becomes type 16 and row 5
				// becomes type 11.
				type = 16 - which;
				show();
			}
		});
	}

	@OnClick(R.id.rl_buytime_lastest)
	public void rl_buytime_lastestClick(View v) {
		DdUtil.showChoiceDialogAndroid(mthis, strs_time, new IChoiceCallBack() {
			@Override
			public void OnCallBack(int which) {
				if (which == 0) {
					buytime_lastest = -1;
				} else {
					// Uses the same mapping as the labels: which = 19 gives 09:00 and which = 20
					// gives 09:30.
					bhour1 = (which - 1) / 2;
					bmin1 = (which - 1) % 2 * 30;
					// Today at the chosen time; PublishFoodAct2 reads only its hour and minute.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.HOUR_OF_DAY, bhour1);
					c.set(Calendar.MINUTE, bmin1);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					buytime_lastest = c.getTimeInMillis();
				}
				show();
			}
		});
	}
}
