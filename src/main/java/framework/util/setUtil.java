/*
 * Shows or hides a page's commission-rate tip from a shop's settings map, and gives a placeholder
 * image URI built on the app's own drawable resource.
 */
package framework.util;

import android.app.Activity;

import com.calrilix.dahuo.R;

import java.util.Map;

/**
 * 店铺设置相关的显示
 */
public class setUtil {
	/** "看看所有" 格子的占位图 */
	public static String none_url = "android.resource://com.calrilix.dahuo/" + R.drawable.none;

	/** 开启了"转发销售得佣金"时在页面上显示佣金比例提示 */
	public static void intiRebate_tip(Activity act, Map<String, Object> imap) {
		MyQuery aq = new MyQuery(act);
		double rate = DdUtil.getDoubleZero(imap.get("rate"));
		// The switch alone is not enough: with rebate_open 1 but a rate of 0 the tip stays hidden.
		// The rate is a fraction, so 0.05 is shown as 5 via rate * 100.
		if (DdUtil.getInt(imap.get("rebate_open")) == 1 && rate > 0) {
			aq.id(R.id.ll_rebate_tip).visible();
			aq.id(R.id.txt_rebate_tip).text("转发销售得佣金" + DdUtil.formatMoney(rate * 100) + "%");
		} else {
			aq.id(R.id.ll_rebate_tip).gone();
		}
	}
}
