/*
 * Collects the settings for a product red packet, asks the user to confirm a text summary, and
 * then posts the values to the setRedProduct URL. Most fields are read from the views only when
 * the summary or the request is built. The pickers write labelled text into TextViews, and that
 * text is checked against its placeholder and stripped again at submit. The scope of the packet
 * lives in the static fids and fids_txt, which RedMakeAct_p also uses. onResume re-reads fids each
 * time this screen returns to the front.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DateTimePickDialogUtil;
import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ICallBackStr;
import framework.util.IChoiceCallBack;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.red_make)
public class RedMakeAct extends com.taldario.act.BaseActivity {
	/**
	 * Comma-separated product ids, or the sentinel "-1" for the whole shop. Being static, it
	 * outlives this instance and is sent unchanged as the "fids" parameter.
	 */
	public static String fids = "-1";
	/**
	 * Scope label used in the summary. onResume resets it only when fids is "-1"; for a list it
	 * keeps whatever value it already had.
	 */
	public static String fids_txt = "整个小铺";
	/**
	 * Minimum-spend switch, 0 for off and 1 for on. It is flipped only by
	 * check_need_money_minClick and read by validateForm and btn_okClick.
	 */
	int check_need_money_min=0;
	String need_money_min = "-1";
	TextView expday_time;

	String[] strs_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts each new form at whole-shop scope, whatever selection an earlier screen left in
		// the shared static.
		fids = "-1";

		DdUtil.setTitle(mthis, "制作商品红包");
		// Index 0 is the custom-entry option and indexes 1 to 90 hold their own number, so a
		// picked index of 7 yields "7".
		strs_num = new String[91];
		strs_num[0] = "自定义";
		for (int i = 1; i <= 90; i++) {
			strs_num[i] = i + "";
		}
		expday_time = (TextView) findViewById(R.id.expday_time);

		findViewById(R.id.rl_expday_time).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar c = Calendar.getInstance();
						// The picker defaults to one month from now; MONTH is zero-based, hence
						// the +1 for display. Minutes are not padded, so 9:05 shows as "9:5".
						c.add(c.MONTH, 1);
						String initDateTime = c.get(c.YEAR) + "年"
								+ (c.get(c.MONTH) + 1) + "月" + c.get(c.DATE)
								+ "日 " + c.get(c.HOUR_OF_DAY) + ":"
								+ c.get(c.MINUTE);
						DateTimePickDialogUtil d = new DateTimePickDialogUtil(
								RedMakeAct.this.mthis, initDateTime);
						d.dateTimePicKDialog(expday_time);
					}
				});
	}

	private boolean validateForm() {
		// Checks run in screen order and stop at the first failure, so only one tip is ever shown.
		if (aq.id(R.id.money_sum_ori).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写红包总金额");
			return false;
		} else if (aq.id(R.id.per_money_min).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写红包金额最小值");
			return false;
		} else if (aq.id(R.id.per_money_max).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写红包金额最大值");
			return false;
		} else if (aq.id(R.id.tit).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写红包标题");
			return false;
		} else if (aq.id(R.id.des).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写红包描述");
			return false;
		} else if ("请选择".equals(aq.id(R.id.expday).getText())) {
			DdUtil.showTip(mthis, "请选择红包领取后几天内有效");
			return false;
		} else if ("请选择".equals(aq.id(R.id.expday_time).getText())) {
			DdUtil.showTip(mthis, "请选择红包截止使用时间");
			return false;
		}else if (check_need_money_min==1 && aq.id(R.id.need_money_min).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写需要消费满金额");
			return false;
		}
		return true;
	}

	@OnClick(R.id.rl_expday)
	public void rl_expdayClick(View v) {
		DdUtil.showChoiceDialogAndroid(mthis, strs_num,
				new IChoiceCallBack() {
					@Override
					public void OnCallBack(int witch) {
						final String str = strs_num[witch];
						if ("自定义".equals(str)) {
							DdUtil.showInputDlg(mthis, "请输入份数", "",
									new ICallBackStr() {
										@Override
										public void OnCallBack(EditText et) {
											// A custom value is accepted if it is non-empty, with
											// no numeric check. It gets the "天" suffix, which is
											// stripped again before sending.
											if (DdUtil.getStr(et.getText())
													.length() > 0) {
												aq
														.id(R.id.expday)
														.text(et.getText()
																+ "天");
											}
										}
									}, new ICallBackStr() {
										// Cancelling the input dialog leaves the previous value in
										// place.
										@Override
										public void OnCallBack(EditText et) {
										}
									});
						} else {
							aq.id(R.id.expday)
									.text(str + "天");
						}
					}
				});
	}
	@OnClick(R.id.check_need_money_min)
	public void check_need_money_minClick(View v_) {
		// The flag, the switch icon and the visibility of the amount row change together, so they
		// always agree.
		if (check_need_money_min==0) {
			aq.id(R.id.check_need_money_min).image(R.drawable.xitong_kai);
			check_need_money_min=1;
			aq.id(R.id.rl_need_money_min).visible();
		}else {
			aq.id(R.id.check_need_money_min).image(R.drawable.xitong_guan);
			check_need_money_min=0;
			aq.id(R.id.rl_need_money_min).gone();
		}
	}

	@OnClick(R.id.rl_range)
	public void rl_rangeClick(View v) {
		// No result is read back here; the new scope is shown by onResume through the static fids.
		DdUtil.toIntent(mthis, RedRangeSetAct.class);
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if (!validateForm()) {
			return;
		}

		final StringBuffer sb = new StringBuffer();
		// The summary uses a font tag and newlines as markup for the confirmation dialog.
		sb.append("<font size=8><b>"
				+ DdUtil.getCookNickname(mthis)
				+ "给您发搭伙红包啦!</b></font>\n\n");
		sb.append("红包总额: "
				+ aq.id(R.id.money_sum_ori)
						.getText() + "元\n");
		sb.append("红包金额范围: "
				+ aq.id(R.id.per_money_min)
						.getText()
				+ " ~ "
				+ aq.id(R.id.per_money_max)
						.getText() + "元\n");
		sb.append("有效期: 截止"
				+ aq.id(R.id.expday_time)
						.getText() + "\n");
		sb.append("适用范围: " + fids_txt + "\n");
		if (check_need_money_min==1) {
			// need_money_min is read only here, when the switch is on. While the switch is off,
			// "-1" is sent.
			need_money_min=aq.id(R.id.need_money_min).getText().toString();
			sb.append("需满足金额: "
					+ need_money_min + "元\n");
		} else {
			need_money_min = "-1";
		}

		// Nothing is sent until the user confirms. At that point the fields are read again rather
		// than taken from the summary.
		DdUtil.showDialog(mthis, R.drawable.coupon_icon, "",
				sb.toString(), 3, "确定生成", "取消",
				new ICallBack() {
					@Override
					public void OnCallBack() {
						// Amounts and texts are sent as raw field text; nothing is parsed into
						// numbers here.
						Map<String, Object> pm = new HashMap<String, Object>();
						pm.put("cid", DdUtil.getCookId(mthis));
						pm.put("money_sum_ori",
								aq.id(R.id.money_sum_ori).getText());
						pm.put("per_money_min",
								aq.id(R.id.per_money_min).getText());
						pm.put("per_money_max",
								aq.id(R.id.per_money_max).getText());
						pm.put("tit",
								aq.id(R.id.tit).getText());
						pm.put("des",
								aq.id(R.id.des).getText());
						pm.put("expday_time", aq.id(R.id.expday_time)
								.getText().toString());
						// Removes the day suffix, so "30天" is sent as "30".
						pm.put("expday", aq.id(R.id.expday).getText().toString().replace("天", ""));
						pm.put("fids", fids);
						// This value was fixed before the dialog opened, as the typed amount or
						// "-1".
						pm.put("need_money_min", need_money_min);
						DdUtil.getJson(
								mthis,
								DdUtil.getUrl(mthis, R.string.setRedProduct),
								pm,
								DdUtil.LoadingType.SYSTEMLOADING,
								new OnCallBack() {
									@Override
									public void onGetFinish(String url,
											JsonResult4 j, AjaxStatus status) {
										// The callback given to dealStatus flags the list screen
										// to refresh and closes this form.
										DdUtil.dealStatus(mthis, j,
												new ICallBack() {
													@Override
													public void OnCallBack() {
														RedMakeListAct.isRf = true;
														finish();
													}
												});
									}

									@Override
									public void onGetBinError(String result) {
									}

									@Override
									public void onGet(int percent) {
									}
								});
					}
				});
	}

	@Override
	protected void onResume() {
		// A list such as "3,8,12" splits into 3 entries and is shown as 3 selected products.
		if ("-1".equals(fids)) {
			fids_txt = "整个小铺";
			aq.id(R.id.txt_range).text(fids_txt);
		} else {
			String[] fids_arr = fids.split(",");
			aq.id(R.id.txt_range).text("已选择 "
					+ fids_arr.length + " 个商品");
		}

		super.onResume();
	}
}
