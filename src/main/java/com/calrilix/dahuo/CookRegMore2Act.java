/*
 * Collects the cook's supply type from three radio buttons and submits it with the cook id as
 * query parameters. The click handlers set supply_type and keep at most one of the three buttons
 * checked. checkForm blocks the request until one was picked. On the response, the callback given
 * to dealStatus stores the result under "cook", opens CookRegMore3Act and closes this screen.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;

@ContentView(R.layout.cookregmore2)
public class CookRegMore2Act extends BaseActivity {

	/**
	 * Stays null until a supply button is clicked; checkForm treats null as "no choice made".
	 */
	String supply_type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DdUtil.setTitle(mthis, "完善资料");

	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if (checkForm()) {
			// supply_type is appended without encoding, which works because it is only ever "1",
			// "2" or "3"; picking supply_type2 yields "...?cid=<id>&supply_type=2".
			DdUtil.getJson(mthis, DdUtil
					.getUrl(mthis, R.string.CookRegMore2)
					+ "?cid=" + DdUtil.getCookId(mthis) + "&supply_type="
					+ supply_type, DdUtil.LoadingType.SYSTEMLOADING,
					new OnCallBack() {

						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {
							DdUtil.dealStatus(mthis, j, new ICallBack() {

								@Override
								public void OnCallBack() {
									// The whole response is serialized and kept under the "cook"
									// key before leaving, and finish() keeps back navigation from
									// returning to this step.
									DdUtil.writePreferences(mthis, "cook", JSON
											.toJSONString(j));
									DdUtil.toIntent(mthis,
											CookRegMore3Act.class);
									finish();
								}
							});
						}

						// Download errors and progress updates are ignored here.
						@Override
						public void onGetBinError(String msg) {

						}

						@Override
						public void onGet(int percent) {

						}
					});
		}
	}

	private boolean checkForm() {
		boolean result = true;
		if (supply_type == null) {
			DdUtil.showTip(mthis, "请选择用户就餐方式!");
			result = false;
		}
		return result;
	}

	@OnClick(R.id.supply_type3)
	public void supply_type3Click(View v) {
		supply_type = "3";
		unCheckAll(v);
	}

	@OnClick(R.id.supply_type1)
	public void supply_type1Click(View v) {
		supply_type = "1";
		unCheckAll(v);
	}

	@OnClick(R.id.supply_type2)
	public void supply_type2Click(View v) {
		supply_type = "2";
		unCheckAll(v);
	}

	/**
	 * The clicked button's state is read first because the three clears below include v itself;
	 * restoring it afterwards leaves only the clicked button checked.
	 */
	private void unCheckAll(View v) {
		boolean check = false;
		if (((RadioButton) v).isChecked()) {
			check = true;
		}
		aq.id(R.id.supply_type3).checked(false);
		aq.id(R.id.supply_type1).checked(false);
		aq.id(R.id.supply_type2).checked(false);
		((RadioButton) v).setChecked(check);
	}

}
