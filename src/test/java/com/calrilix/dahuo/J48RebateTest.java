/*
 * Robolectric test of commission rates: the cook first sets one rate for the whole shop, then
 * gives one dish its own rate, and a rate of zero is refused. The rate screen is opened for both
 * cases from the controller-built RebateSetAct. That screen is resumed after each save so its
 * labels reload. Each result is checked in the cook and food records of the Store.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Backend;
import stubs.server.Store;

/** J48: the cook sets a shop-wide commission rate, then one dish its own; a zero rate is refused. */
@RunWith(RobolectricTestRunner.class)
public class J48RebateTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	@Test
	public void shopThenDishRate() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000002");
		ActivityController<RebateSetAct> c = Robolectric.buildActivity(RebateSetAct.class).setup();
		RebateSetAct act = c.get();
		ViewGroup foods = act.findViewById(R.id.ll_foods);
		AppRun.until(() -> foods.getChildCount() > 0);
		act.findViewById(R.id.rl_all).performClick();
		AppRun.confirm("统一设置佣金将覆盖小铺所有商品, 确定吗?");
		rebateSetFoodAct all = AppRun.next(act);
		assertTrue(AppRun.texts(all.getWindow().getDecorView()).contains("佣金统一设置针对您小铺所有商品"));
		// 佣金 off hides the rate and asks to close it; on again for a rate
		AppRun.tap(all.getWindow().getDecorView(), "佣金");
		// Switching 佣金 off hides the rate bar and raises a dialog, which the test dismisses
		// without answering.
		assertFalse(all.findViewById(R.id.mySeekBar).isShown());
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
		AppRun.tap(all.getWindow().getDecorView(), "佣金");
		((SeekBar) all.findViewById(R.id.mySeekBar)).setProgress(10);
		all.findViewById(R.id.btn_ok).performClick();
		AppRun.confirm("您小铺所有商品\n佣金比例是10%");
		AppRun.until(all::isFinishing);
		Map<String, Object> cook = st.get("cook", 2);
		// A shop-wide rate turns the cook's rebate_open flag on.
		assertEquals(1, Store.toInt(cook.get("rebate_open")));
		c.pause().resume();
		AppRun.until(() -> "佣金比例10%".equals(J46MjTest.txt(act, R.id.txt)));
		// one dish apart: this voids the shop-wide rate
		J39StockTest.row(foods, "牛肉面").performClick();
		AppRun.confirm("单独设置后, 将使统一设置的佣金失效, 确定要继续吗?");
		rebateSetFoodAct one = AppRun.next(act);
		((SeekBar) one.findViewById(R.id.mySeekBar)).setProgress(0);
		one.findViewById(R.id.btn_ok).performClick();
		// Saving at progress 0 is refused before any confirmation.
		assertEquals("佣金比例不能为0", AppRun.tip());
		((SeekBar) one.findViewById(R.id.mySeekBar)).setProgress(8);
		one.findViewById(R.id.btn_ok).performClick();
		AppRun.confirm("牛肉面\n佣金比例是8%");
		AppRun.until(one::isFinishing);
		c.pause().resume();
		AppRun.until(() -> AppRun.texts(J39StockTest.row(foods, "牛肉面")).contains("佣金比例8%"));
		// Once a dish has its own rate, the shop-wide label shows 未设置 again.
		assertEquals("未设置", J46MjTest.txt(act, R.id.txt));
		// Dish 3's rate is stored as a fraction: progress 8 is 0.08.
		assertEquals(0.08, Store.num(st.get("food", 3).get("rebate_rate")), 1e-9);
		// The per-dish rate leaves the cook's rebate_open flag at 0, so the shop-wide rate no
		// longer applies.
		assertEquals(0, Store.toInt(cook.get("rebate_open")));
	}
}
