/*
 * Edits the shipping fee and free-shipping rule for the whole shop or, when fid is positive, for
 * one item. by_type is the state the screen edits: 0 is off, 1 is free shipping from an item
 * count, 2 is free shipping from an order amount; onCreate draws the switch and mode icons from it
 * and the click handlers change it. btn_okClick checks the fields for the current mode, shows a
 * confirmation text and, once confirmed, posts all three fields with by_type, closing the screen
 * on success. Turning the switch off submits at once through the same path.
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
import framework.util.ICallBackStr;
import framework.util.IChoiceCallBack;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.cookbyset)
public class CookBySetAct extends BaseActivity {
	/**
	 * Item id from the intent; 0 means the setting applies to the whole shop, while a positive id
	 * adds fid to the request and shows the item name and picture.
	 */
	int fid;
	String fname;
	String pic;
	int by_type;
	double byfee;
	int bynum;
	double by_money;
	/**
	 * Choices for the item count: 1 to 30, then a last entry that opens free text input in
	 * rl_numClick.
	 */
	final String[] strs_num = new String[] { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
			"30", "自定义" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "邮费设置");
		fid = getIntent().getIntExtra("fid", 0);
		fname = getIntent().getStringExtra("fname");
		pic = getIntent().getStringExtra("pic");
		// This starts from the mode passed in; when none is passed, the page opens with the
		// switch on and the amount mode selected.
		by_type = getIntent().getIntExtra("by_type", 2);
		byfee = getIntent().getDoubleExtra("byfee", 0);
		bynum = getIntent().getIntExtra("bynum", 0);
		by_money = getIntent().getDoubleExtra("by_money", 0);
		// Only positive values prefill their fields, so a 0 extra leaves the field empty and
		// btn_okClick will ask for it.
		if (byfee > 0) {
			aq.id(R.id.byfee).text(DdUtil.formatMoney(byfee));
		}
		if (bynum > 0) {
			aq.id(R.id.bynum).text(DdUtil.getStr(bynum));
		}
		if (by_money > 0) {
			aq.id(R.id.by_money).text(DdUtil.formatMoney(by_money));
		}

		// Any positive by_type turns the switch on and shows the form, but only 1 and 2 light a
		// mode icon.
		if (by_type > 0) {
			aq.id(R.id.img_kg).image(R.drawable.xitong_kai);
			aq.id(R.id.ll_fmain).visible();
			aq.id(R.id.btn_ok).visible();

			if (by_type == 1) {
				aq.id(R.id.img_bynum).image(R.drawable.xitong_kai);
			} else if (by_type == 2) {
				aq.id(R.id.img_bymoney).image(R.drawable.xitong_kai);
			}
		} else {
			aq.id(R.id.img_kg).image(R.drawable.xitong_guan);
			aq.id(R.id.ll_fmain).gone();
			aq.id(R.id.btn_ok).gone();
		}
		if (fid > 0) {
			aq.id(R.id.txt_tip_top).text("邮费单独设置仅针对此商品");
			aq.id(R.id.ll_food).visible();
			aq.id(R.id.fname).text(fname);
			aq.id(R.id.pic).image(pic);
		}
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {

		// Checks run in order: the fee whenever the switch is on, then only the field of the
		// active mode. With by_type 0 nothing is checked and the current text of all three fields
		// is still sent.
		if (by_type > 0 && aq.id(R.id.byfee).getText().length() == 0) {
			DdUtil.showTip(mthis, "请输入邮费");
		} else if (by_type == 1 && aq.id(R.id.bynum).getText().length() == 0) {
			DdUtil.showTip(mthis, "请选择几件包邮");
		} else if (by_type == 2 && aq.id(R.id.by_money).getText().length() == 0) {
			DdUtil.showTip(mthis, "请选择满包邮金额");
		} else {
			// Declared final so the anonymous confirmation callback can capture it and send it
			// after the dialog is confirmed.
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("cid", DdUtil.getCookId(mthis));
			params.put("by_type", by_type);
			params.put("byfee", aq.id(R.id.byfee).getText());
			params.put("bynum", aq.id(R.id.bynum).getText());
			params.put("by_money", aq.id(R.id.by_money).getText());
			if (fid > 0) {
				params.put("fid", fid);
			}
			String tit;
			if (fid > 0) {
				tit = fname;
			} else {
				tit = "您小铺所有商品";
			}
			String txt;
			// The confirmation text is HTML: the title on the first line, then the fee and the
			// threshold in orange, ending with a count in 件 for mode 1 or an amount in 元 for mode
			// 2.
			if (by_type == 1) {
				txt = tit
						+ "<br>邮费是<font color='#FF5600'><big>"
						+ DdUtil.formatMoney(aq.id(R.id.byfee).getText())
						+ "元</big></font>"
						+ "满<font color='#FF5600'><big>"
						+ DdUtil.formatMoney(aq.id(R.id.bynum).getText())
						+ "件</big></font>包邮";

			} else if (by_type == 2) {
				txt = tit
						+ "<br>邮费是<font color='#FF5600'><big>"
						+ DdUtil.formatMoney(aq.id(R.id.byfee).getText())
						+ "元</big></font>"
						+ "满<font color='#FF5600'><big>"
						+ DdUtil.formatMoney(aq.id(R.id.by_money).getText())
						+ "元</big></font>包邮";
			} else {
				txt = tit + "<br>确定要关闭包邮设置吗?";
			}

			// Nothing is sent until the 修改 button of this dialog is pressed; the request goes to
			// setCookBaoy and the screen finishes when dealStatus calls back.
			DdUtil.showDialog(mthis, "友情提示", txt, Gravity.CENTER, null, "修改",
					new ICallBack() {

						@Override
						public void OnCallBack() {
							DdUtil.getJson(mthis,
									DdUtil.getUrl(mthis, R.string.setCookBaoy),
									params, DdUtil.LoadingType.SYSTEMLOADING,
									new OnCallBack() {

										@Override
										public void onGetFinish(String url,
												JsonResult4 j,
												AjaxStatus status) {
											DdUtil.dealStatus(mthis, j,
													new ICallBack() {

														@Override
														public void OnCallBack() {
															finish();
														}
													});
										}

										@Override
										public void onGetBinError(String msg) {

										}

										@Override
										public void onGet(int percent) {

										}
									});

						}
					});
		}
	}

	@OnClick(R.id.img_kg)
	public void img_kgClick(View v) {
		// Turning on always selects count mode. Turning off hides the form and calls btn_okClick,
		// which with by_type 0 skips the checks and asks to confirm closing; without that
		// confirmation nothing is sent, but by_type stays 0.
		if (by_type == 0) {
			aq.id(R.id.img_kg).image(R.drawable.xitong_kai);
			by_type = 1;
			aq.id(R.id.img_bynum).image(R.drawable.xitong_kai);
			aq.id(R.id.ll_fmain).visible();
			aq.id(R.id.btn_ok).visible();
		} else {
			aq.id(R.id.img_kg).image(R.drawable.xitong_guan);
			by_type = 0;
			aq.id(R.id.ll_fmain).gone();
			aq.id(R.id.btn_ok).gone();
			btn_okClick(v);
		}
	}

	/**
	 * Resets both mode icons to off; each mode handler then lights exactly one.
	 */
	private void closeAll() {
		aq.id(R.id.img_bynum).image(R.drawable.xitong_guan);
		aq.id(R.id.img_bymoney).image(R.drawable.xitong_guan);
	}

	@OnClick(R.id.img_bynum)
	public void img_bynumClick(View v) {
		closeAll();
		// Tapping the already active count mode switches to amount mode, so one of the two modes
		// stays chosen; from any other state count mode is selected.
		if (by_type == 1) {
			aq.id(R.id.img_bynum).image(R.drawable.xitong_guan);
			aq.id(R.id.img_bymoney).image(R.drawable.xitong_kai);
			by_type = 2;
		} else {
			aq.id(R.id.img_bynum).image(R.drawable.xitong_kai);
			by_type = 1;
		}
	}

	@OnClick(R.id.img_bymoney)
	public void img_bymoneyClick(View v) {
		closeAll();
		// Mirrors img_bynumClick: tapping the active amount mode switches to count mode.
		if (by_type == 2) {
			aq.id(R.id.img_bymoney).image(R.drawable.xitong_guan);
			aq.id(R.id.img_bynum).image(R.drawable.xitong_kai);
			by_type = 1;
		} else {
			aq.id(R.id.img_bymoney).image(R.drawable.xitong_kai);
			by_type = 2;
		}
	}

	@OnClick(R.id.rl_num)
	public void rl_numClick(View v) {
		DdUtil.showChoiceDialogAndroid(mthis, strs_num, new IChoiceCallBack() {

			@Override
			public void OnCallBack(int which) {
				final String str = strs_num[which];
				// A number choice goes straight into bynum; the last entry opens an input dialog
				// whose non-empty text replaces bynum, while its second callback does nothing.
				if (!"自定义".equals(str)) {
					aq.id(R.id.bynum).text(str);
				} else {
					DdUtil.showInputDlg(mthis, "请输入份数", "", new ICallBackStr() {

						@Override
						public void OnCallBack(EditText et) {
							if (DdUtil.getStr(et.getText()).length() > 0) {
								aq.id(R.id.bynum).text(et.getText());
							}
						}
					}, new ICallBackStr() {

						@Override
						public void OnCallBack(EditText et) {

						}
					});
				}
			}
		});
	}
}
