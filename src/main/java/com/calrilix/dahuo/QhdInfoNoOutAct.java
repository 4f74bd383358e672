/*
 * Shows the number of unshipped foods or goods for the cook, optionally narrowed by the sel_addr,
 * sel_addr_s and sel_uid_s filters passed in the intent. onCreate picks a title from those filters
 * and adds a copy action. It then requests getQhdInfoNoOut and renders the returned stat_map into
 * two text views as HTML: a summary line and a per-food list. The copy action reads those views
 * when it is tapped, so it copies whatever has been rendered so far.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ShareUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.qhdinfo_noout)
public class QhdInfoNoOutAct extends BaseActivity {

	String sel_addr;
	String sel_addr_s;
	String sel_uid_s;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStr is applied to each extra, and every later check is a length test, so an absent
		// extra is treated the same as no filter.
		sel_addr = DdUtil.getStr(getIntent().getStringExtra("sel_addr"));
		sel_addr_s = DdUtil.getStr(getIntent().getStringExtra("sel_addr_s"));
		sel_uid_s = DdUtil.getStr(getIntent().getStringExtra("sel_uid_s"));

		final TextView txt_stat1 = aq.id(findViewById(R.id.txt_stat1)).getTextView();
		final TextView txt_stat2 = aq.id(findViewById(R.id.txt_stat2)).getTextView();

		// Title choice: a non-empty sel_addr_s gives the fixed multi-point title; otherwise
		// sel_addr is used if present, else the default label.
		String s0 = (sel_addr.length() > 0) ? sel_addr : "未出货美食/商品数量";
		String s1 = (sel_addr_s.length() > 0) ? "所选取货点未出货美食/商品数量" : s0;
		DdUtil.setTitle(mthis, s1, "复制", new ICallBack() {
			@Override
			public void OnCallBack() {
				// Built at tap time from the views' current text; the address line is prefixed
				// only when sel_addr is set.
				String str = ((sel_addr.length() > 0) ? sel_addr + "\n" : "") + txt_stat1.getText() + "\n\n美食列表:\n" + txt_stat2.getText();
				ShareUtil.CopyOrshareTxt(mthis, str);
			}
		});
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("cid", DdUtil.getCookId(mthis));
		// Only non-empty filters are sent, so an unfiltered request carries just cid.
		if (sel_addr.length() > 0) {
			pmap.put("sel_addr", sel_addr);
		}
		if (sel_addr_s.length() > 0) {
			pmap.put("sel_addr_s", sel_addr_s);
		}
		if (sel_uid_s.length() > 0) {
			pmap.put("sel_uid_s", sel_uid_s);
		}

		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getQhdInfoNoOut), pmap, new OnCallBack() {

			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				HashMap<String, Object> imap = DdUtil.getInfoMap(j);
				HashMap<String, Object> stat_map = DdUtil.getHashMap(imap.get("stat_map"));

				String sum_price = DdUtil.getStr(stat_map.get("sum_price"));
				// A sum_price of "-1" marks no data; that branch hides the stats block and shows
				// the empty tip instead.
				if (!"-1".equals(sum_price)) {
					String buy_count = DdUtil.getStr(stat_map.get("buy_count"));
					String sum_num = DdUtil.getStr(stat_map.get("sum_num"));
					String sum_person = DdUtil.getStr(stat_map.get("sum_person"));
					String s1 = "<big><font color='#ff5500'> ";
					String s2 = " </font></big>";
					// The summary sentence is skipped when the request URL contains an empty fid
					// parameter, leaving txt_stat1 as laid out.
					if (url.indexOf("&fid=&") < 0) {
						txt_stat1.setText(Html.fromHtml("总下单金额" + s1 + sum_price + s2 + "元,被" + s1 + sum_person + s2 + "名客人下单, 共" + s1
								+ sum_num + s2 + "份 "), TextView.BufferType.SPANNABLE);
					}
					List<HashMap<String, Object>> sum_foods = DdUtil.getList(stat_map.get("sum_foods"));
					if (sum_foods.size() > 0) {
						aq.id(findViewById(R.id.ll_stat_2)).visible();
						StringBuffer sb = new StringBuffer();
						for (HashMap<String, Object> map : sum_foods) {
							// Each entry ends with "<br>"; for two foods the buffer is "◆ A…份<br>◆
							// B…份<br>".
							sb.append("<font color='#ff5500'>◆ </font>" + map.get("fname") + s1 + map.get("num") + s2 + "份<br>");
						}
						if (sb.length() > 0) {
							// Drops the final four characters, the trailing "<br>", so no blank
							// line follows the last food.
							txt_stat2.setText(Html.fromHtml(sb.substring(0, sb.length() - 4)), TextView.BufferType.SPANNABLE);
						}
					}

				} else {
					aq.id(R.id.rl_stat).gone();
					aq.id(R.id.tip_nodata).visible();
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
}
