/*
 * Shows a date picker above a 24-hour time picker, both seeded from initDateTime. On confirm it
 * writes the chosen minute into the target TextView, then runs onOk if one was set. The dialog is
 * already showing when dateTimePicKDialog returns it. Cancel only closes it.
 */
package framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期+时间选择框: 初始值形如 "2016年5月3日 14:30", 确定后把 "yyyy-MM-dd HH:mm" 写入目标 TextView
 */
public class DateTimePickDialogUtil {
	private Activity act;
	private String initDateTime;
	private ICallBack onOk;

	public DateTimePickDialogUtil(Activity act, String initDateTime) {
		this.act = act;
		this.initDateTime = initDateTime;
	}

	public void setOnOk(ICallBack cb) {
		onOk = cb;
	}

	public AlertDialog dateTimePicKDialog(final TextView target) {
		Calendar c = Calendar.getInstance();
		// Text that does not match the pattern leaves c at the current time, so the pickers open
		// on now. Single pattern letters still accept two-digit fields such as 05.
		try {
			c.setTime(new SimpleDateFormat("yyyy年M月d日 H:m").parse(initDateTime));
		} catch (Exception e) {
		}
		LinearLayout ll = new LinearLayout(act);
		ll.setOrientation(LinearLayout.VERTICAL);
		final DatePicker dp = new DatePicker(act);
		dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker tp = new TimePicker(act);
		tp.setIs24HourView(true);
		tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(c.get(Calendar.MINUTE));
		ll.addView(dp);
		ll.addView(tp);
		AlertDialog dlg = new AlertDialog.Builder(act).setTitle(initDateTime).setView(ll)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar sel = Calendar.getInstance();
						// Seconds are set to zero; the leftover milliseconds from getInstance are
						// dropped by the minute format.
						sel.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute(), 0);
						target.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sel.getTime()));
						if (onOk != null)
							onOk.OnCallBack();
					}
				}).setNegativeButton("取消", null).show();
		return dlg;
	}
}
