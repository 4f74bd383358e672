/*
 * Builds the day list once in onCreate. The same loop fills the days list and the label list, so
 * list position i maps to days.get(i). The screen answers the caller only through setSel, followed
 * by finish.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Booking date picker for FoodDetailAct: lists 30 days from the first bookable day (the day of the
 * extra ordertime, or tomorrow when it is not later) and returns result 77 with the long selDate
 * (the chosen day at 00:00 in ms, 0 when nothing was chosen).
 */
@ContentView(R.layout.act_calendar)
public class CalendarActivity extends BaseActivity {
	/**
	 * Start-of-day times in ms, in the same order as the list rows.
	 */
	final ArrayList<Long> days = new ArrayList<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		needAnim = false;
		super.onCreate(savedInstanceState);
		// Any way of leaving without a choice still answers 77, so the caller removes its overlay.
		setSel(0);
		long ordertime = getIntent().getLongExtra("ordertime", 0);
		Calendar c = Calendar.getInstance();
		// For example, an ordertime of 0 or of any past moment fails this test, so the first day
		// is tomorrow. An ordertime three days ahead makes that day the first one.
		if (ordertime > c.getTimeInMillis()) {
			c.setTimeInMillis(ordertime);
		} else {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Clearing the time fields makes each stored value the start of its day, so the returned
		// selDate is midnight in the device's time zone.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA);
		ArrayList<String> strs = new ArrayList<String>();
		// Adding one DAY_OF_MONTH per step lets Calendar carry over month and year boundaries by
		// itself.
		for (int i = 0; i < 30; i++) {
			days.add(c.getTimeInMillis());
			strs.add(f.format(c.getTime()));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		ListView lv = aq.id(R.id.list).getListView();
		lv.setAdapter(new ArrayAdapter<String>(mthis, android.R.layout.simple_list_item_1, strs));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes days directly, because the adapter was built from strs in the
				// same order.
				setSel(days.get(position));
				finish();
			}
		});
	}

	private void setSel(long selDate) {
		Intent it = new Intent();
		it.putExtra("selDate", selDate);
		setResult(77, it);
	}

	@OnClick(R.id.btn_cancel)
	public void btn_cancelClick(View v) {
		finish();
	}
}
