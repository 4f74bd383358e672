/*
 * Sends red packets to chosen customers. The recipients come either from VipUsersListAct, via
 * request 777 and the "uids" and "unames" extras, or from a typed phone number. The two sources
 * exclude each other: typing a phone clears the picked customers, and picking customers clears the
 * phone field. The flow otherwise matches RedMakeAct: fill and validate the form, confirm a
 * summary, then post to the setRedPerson URL. The product scope is shared through the statics
 * RedMakeAct.fids and RedMakeAct.fids_txt.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

@ContentView(R.layout.red_make_p)
public class RedMakeAct_p extends com.taldario.act.BaseActivity {

	/**
	 * Comma-separated ids of the picked customers. While it is empty, the typed phone number is
	 * used instead.
	 */
	String uids = "";
	/**
	 * Names returned with the selection. The "┴" separators are turned into commas for the
	 * summary.
	 */
	String uname="";
	EditText tophone;
	int check_need_money_min=0;
	String need_money_min = "-1";
	TextView expday_time;

	String[] strs_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Resets the shared scope held in RedMakeAct, so this form also opens at whole-shop scope.
		RedMakeAct.fids = "-1";
		DdUtil.setTitle(mthis, "给指定客人送红包");
		strs_num = new String[91];
		strs_num[0] = "自定义";
		for (int i = 1; i <= 90; i++) {
			strs_num[i] = i + "";
		}
		expday_time = (TextView) findViewById(R.id.expday_time);
		tophone = (EditText) findViewById(R.id.tophone);

		tophone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only non-empty text clears the selection. Setting the field to "" (as
				// onActivityResult does) therefore leaves the picked customers intact.
				if (s.length() > 0) {
					if (uids.length() > 0) {
						uids = "";
						aq.id(R.id.btn_sel).text("选择客人");
					}
				}
			}
		});

		findViewById(R.id.rl_expday_time).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar c = Calendar.getInstance();
						c.add(c.MONTH, 1);
						String initDateTime = c.get(c.YEAR) + "年"
								+ (c.get(c.MONTH) + 1) + "月" + c.get(c.DATE)
								+ "日 " + c.get(c.HOUR_OF_DAY) + ":"
								+ c.get(c.MINUTE);
						DateTimePickDialogUtil d = new DateTimePickDialogUtil(
								RedMakeAct_p.this.mthis, initDateTime);
						d.dateTimePicKDialog(expday_time);
					}
				});
	}

	private boolean validateForm() {
		// At least one recipient source is required; if both are present, uids takes precedence
		// later.
		if ((aq.id(R.id.tophone).getText().length() == 0 && uids.length() == 0)) {
			DdUtil.showTip(mthis, "请选择客人或输入手机号");
			return false;
		} else if (aq.id(R.id.money_sum_ori).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写红包总金额");
			return false;
		} else if ("请选择".equals(aq.id(R.id.num).getText())) {
			DdUtil.showTip(mthis, "请选择红包的个数");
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

	@OnClick(R.id.btn_sel)
	public void btn_selClick(View v) {
		Intent it = new Intent(mthis, VipUsersListAct.class);
		it.putExtra("uids", uids);
		// The request code 777 must match the check in onActivityResult.
		startActivityForResult(it, 777);
	}

	@OnClick(R.id.rl_num)
	public void rl_numClick(View v) {
		DdUtil.showChoiceDialogAndroid(mthis, strs_num,
				new IChoiceCallBack() {
					@Override
					public void OnCallBack(int witch) {
						final String str = strs_num[witch];
						if ("自定义".equals(str)) {
							DdUtil.showInputDlg(mthis, "请输入个数", "",
									new ICallBackStr() {
										@Override
										public void OnCallBack(EditText et) {
											// A custom count is not checked as a number. The "个"
											// suffix is removed at submit.
											if (DdUtil.getStr(et.getText())
													.length() > 0) {
												aq
														.id(R.id.num)
														.text(et.getText()
																+ "个");
											}
										}
									}, new ICallBackStr() {
										@Override
										public void OnCallBack(EditText et) {
										}
									});
						} else {
							aq.id(R.id.num)
									.text(str + "个");
						}
					}
				});
	}

	@OnClick(R.id.rl_expday)
	public void rl_expdayClick(View v) {
		DdUtil.showChoiceDialogAndroid(mthis, strs_num,
				new IChoiceCallBack() {
					@Override
					public void OnCallBack(int witch) {
						final String str = strs_num[witch];
						if ("自定义".equals(str)) {
							// Same custom-entry flow as the count picker, but for days with the
							// "天" suffix.
							DdUtil.showInputDlg(mthis, "请输入份数", "",
									new ICallBackStr() {
										@Override
										public void OnCallBack(EditText et) {
											if (DdUtil.getStr(et.getText())
													.length() > 0) {
												aq
														.id(R.id.expday)
														.text(et.getText()
																+ "天");
											}
										}
									}, new ICallBackStr() {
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
		// Flag, icon and row visibility switch together; validateForm and btn_okClick read the
		// flag.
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
		// The chosen scope comes back through RedMakeAct.fids and is shown in onResume.
		DdUtil.toIntent(mthis, RedRangeSetAct.class);
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if (!validateForm()) {
			return;
		}

		final StringBuffer sb = new StringBuffer();
		// Here money_sum_ori is labelled as the amount of each packet. With picked customers the
		// count line shows the count per customer times the number of customers; with num "2个" and
		// uids "4,9" it reads "2个 x 2", and no total is computed.
		if (uids.length() > 0) {
			String[] strs = uids.split(",");
			sb.append("<font size=8><b>你给" + uname.replace("┴", ",") + "赠送了红包</b></font>\n\n");
			sb.append("单个红包金额: "
					+ aq.id(R.id.money_sum_ori).getText() + "元\n");
			sb.append("红包个数: "
					+ aq.id(R.id.num).getText() + " x " + strs.length + "\n");
		} else {
			sb.append("<font size=8><b>你给"+aq.id(R.id.tophone).getText()+"赠送了红包</b></font>\n\n");
			sb.append("单个红包金额: "
					+ aq.id(R.id.money_sum_ori)
							.getText() + "元\n");
			sb.append("红包个数: "
					+ aq.id(R.id.num).getText() + "\n");
		}
		
		sb.append("有效期: 截止"
				+ aq.id(R.id.expday_time)
						.getText() + "\n");
		sb.append("适用范围: " + RedMakeAct.fids_txt + "\n");
		// The typed minimum is captured here; with the switch off, "-1" is sent instead.
		if (check_need_money_min==1) {
			// need_money_min is read only when the switch is on. Otherwise "-1" is
			// sent.
			need_money_min=aq.id(R.id.need_money_min).getText().toString();
			sb.append("需满足金额: "
					+ need_money_min + "元\n");
		} else {
			need_money_min = "-1";
		}

		DdUtil.showDialog(mthis, R.drawable.coupon_icon, "",
				sb.toString(), 3, "确定生成", "取消",
				new ICallBack() {
					@Override
					public void OnCallBack() {
						Map<String, Object> pm = new HashMap<String, Object>();
						pm.put("cid", DdUtil.getCookId(mthis));
						// The shop nickname travels as a parameter in this request instead of
						// appearing in the summary title.
						pm.put("nickname", DdUtil.getCookNickname(mthis));
						// Only one recipient key is sent, uids when any are picked and the phone
						// number otherwise.
						if (uids.length() > 0) {
							pm.put("uids", uids);
						} else {
							pm.put("tophone",aq.id(R.id.tophone).getText().toString());
						}						
						pm.put("money_sum_ori",
								aq.id(R.id.money_sum_ori).getText());
						// Removes the count suffix, so "5个" is sent as "5".
						pm.put("num", aq.id(R.id.num).getText().toString().replace("个", ""));
						pm.put("expday_time", aq.id(R.id.expday_time)
								.getText().toString());
						pm.put("expday", aq.id(R.id.expday).getText().toString().replace("天", ""));
						pm.put("fids", RedMakeAct.fids);
						pm.put("need_money_min", need_money_min);
						DdUtil.getJson(
								mthis,
								DdUtil.getUrl(mthis, R.string.setRedPerson),
								pm,
								DdUtil.LoadingType.SYSTEMLOADING,
								new OnCallBack() {
									@Override
									public void onGetFinish(String url,
											JsonResult4 j, AjaxStatus status) {
										// On the dealStatus callback the list is flagged for
										// refresh and this form closes.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		// Other request codes, a null intent or a missing "uids" extra leave the selection
		// unchanged. An empty returned list clears uids but keeps the button label and phone field
		// as they were.
		if (requestCode == 777) {
			if (it != null && it.getStringExtra("uids") != null) {
				uids = it.getStringExtra("uids");
				if (uids.length() > 0) {
					String[] strs = uids.split(",");
					aq.id(R.id.btn_sel).text("已选择"
							+ strs.length + "位客人");
					uname=it.getStringExtra("unames");
					// Clears the phone so only the picked customers are sent; the watcher ignores
					// empty text, so uids is kept.
					aq.id(R.id.tophone).text("");
				}				
			}
		}
		super.onActivityResult(requestCode, resultCode, it);
	}

	@Override
	protected void onResume() {
		// Refreshes the range label from the shared static each time the screen resumes, using the
		// same rule as RedMakeAct.
		if ("-1".equals(RedMakeAct.fids)) {
			RedMakeAct.fids_txt = "整个小铺";
			aq.id(R.id.txt_range).text(RedMakeAct.fids_txt);
		} else {
			String[] fids_arr = RedMakeAct.fids.split(",");
			aq.id(R.id.txt_range).text("已选择 "
					+ fids_arr.length + " 个商品");
		}

		super.onResume();
	}
}
