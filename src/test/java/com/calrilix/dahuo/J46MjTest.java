/*
 * Robolectric test of the cook's spend-and-save rules plus small helpers that the J45 to J48 tests
 * reuse. open logs in cook 2 and builds the rule list through a controller. back then resumes that
 * list after a child screen finishes and waits for it to show the expected shop-wide text. rules
 * reads shop 2's mjset records, so the test checks how many rules the server keeps after each
 * step.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Backend;
import stubs.server.Store;

/** J46: the cook sets spend-and-save discounts (满减 shop-wide, 满折 for one dish) that checkout then applies. */
@RunWith(RobolectricTestRunner.class)
public class J46MjTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	static List<Map<String, Object>> rules(Store st) {
		// Only shop 2's rules, the shop that open logs in.
		return st.by("mjset", "cid", 2);
	}

	static ActivityController<CookMjSetListAct> open() {
		AppRun.cookLogin("13800000002");
		ActivityController<CookMjSetListAct> c = Robolectric.buildActivity(CookMjSetListAct.class).setup();
		ViewGroup foods = c.get().findViewById(R.id.ll_foods);
		// Waits until the dish rows are shown, so callers can look rows up at once.
		AppRun.until(() -> foods.getChildCount() > 0);
		return c;
	}

	static String txt(Activity a, int id) {
		// Reads a view's text; the id must name a TextView or a subclass of one, or the cast
		// fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void set(Activity a, int id, String v) {
		((EditText) a.findViewById(id)).setText(v);
	}

	/** Reopens the list (as coming back to it) and waits for the shop-wide text. */
	static void back(ActivityController<CookMjSetListAct> c, String all) {
		// Pause and resume make the list reload its rules from the server.
		c.pause().resume();
		AppRun.until(() -> all.equals(txt(c.get(), R.id.txt)));
	}

	@Test
	public void shopWideMjAtCheckout() {
		Store st = Backend.start();
		ActivityController<CookMjSetListAct> c = open();
		CookMjSetListAct list = c.get();
		assertEquals("未设置", txt(list, R.id.txt));
		list.findViewById(R.id.rl_all).performClick();
		AppRun.confirm("统一设置的规则将覆盖小铺所有美食, 确定吗?");
		CookMjSetPage1 p1 = AppRun.next(list);
		p1.findViewById(R.id.rl_1).performClick();
		CookMjSetActMj mj = AppRun.next(p1);
		AppRun.tap(mj.getWindow().getDecorView(), "满减");
		mj.findViewById(R.id.btn_ok).performClick();
		// The 满 amount is checked before the amount off.
		assertEquals("请输入满的金额", AppRun.tip());
		set(mj, R.id.mj_money1, "10");
		mj.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入满减的金额", AppRun.tip());
		set(mj, R.id.mj_fee, "1");
		mj.findViewById(R.id.rl_add).performClick();
		set(mj, R.id.mj_money1_2, "20");
		set(mj, R.id.mj_fee_2, "3");
		// each tier reads 满 … 元 减 … 元 under the tip that names it
		assertTrue(String.join("|", AppRun.texts(mj.getWindow().getDecorView())).contains("第一档|满|10|元|减|1|元|删除|第二档|满|20|元|减|3|元"));
		// the first tier's 删除 moves the second up into it
		AppRun.until(() -> mj.findViewById(R.id.img_del1).getWidth() > 0);
		// After the first tier is deleted the old second tier fills the first slot, so 添加 reopens
		// the second slot for the new tier.
		AppRun.tap(mj.findViewById(R.id.rl_1), "删除");
		AppRun.tap(mj.getWindow().getDecorView(), "添加");
		set(mj, R.id.mj_money1_2, "40");
		set(mj, R.id.mj_fee_2, "8");
		mj.findViewById(R.id.btn_ok).performClick();
		// The confirmation lists every tier, one per line, in order.
		AppRun.confirm("您小铺所有商品的优惠是:\n满20元减3元\n满40元减8元");
		AppRun.until(mj::isFinishing);
		back(c, "满20减3,满40减8");
		// All tiers are kept in one shop-wide record, not one record per tier.
		assertEquals(1, rules(st).size());
		// a buyer's checkout of the 25 yuan noodles takes 3 off
		AppRun.userLogin("13911146001");
		BuyActLast buy = J11CheckoutTest.fromShop(2, "牛肉面");
		assertEquals("满20减3", txt(buy, R.id.txt_mjmz));
		// The 25 yuan order passes 20 but not 40, so 3 comes off: 25 − 3 = 22.
		assertTrue(txt(buy, R.id.txt_pay_all).contains("22"));
		// the point's tip of 1 adds to what is due after the 3 off
		J11CheckoutTest.pickUp(buy, "静安花园北门");
		// Choosing the pickup point adds its tip of 1: 22 + 1 = 23.
		assertEquals("￥ 23", txt(buy, R.id.txt_pay_all));
		// a dish's own 满折 voids the shop-wide rule
		J39StockTest.row(list.findViewById(R.id.ll_foods), "葱油拌面").performClick();
		AppRun.confirm("单独设置后, 将使统一设置的优惠失效, 确定要继续单独设置吗?");
		p1 = AppRun.next(list);
		p1.findViewById(R.id.rl_2).performClick();
		CookMjSetActMz mz = AppRun.next(p1);
		AppRun.tap(mz.getWindow().getDecorView(), "满折");
		set(mz, R.id.mj_money2, "10");
		AppRun.tap(mz.getWindow().getDecorView(), "添加");
		// Adding a second tier and deleting it leaves the single tier, so the save below is
		// refused only for the missing discount.
		AppRun.tap(mz.findViewById(R.id.rl_2), "删除");
		mz.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入满折的折扣", AppRun.tip());
		mz.findViewById(R.id.mj_discount).performClick();
		AppRun.choose("8折");
		assertTrue(String.join("|", AppRun.texts(mz.getWindow().getDecorView())).contains("第一档|满|10|元|打|8折"));
		mz.findViewById(R.id.btn_ok).performClick();
		AppRun.confirm("葱油拌面\n满10元打8折");
		AppRun.until(mz::isFinishing);
		// The shop-wide text returns to 未设置 once a dish has its own rule.
		back(c, "未设置");
		assertTrue(AppRun.texts(J39StockTest.row(list.findViewById(R.id.ll_foods), "葱油拌面")).contains("满10打8折"));
		// Still one record: the dish's 满折 rule took the place of the shop-wide one.
		assertEquals(1, rules(st).size());
		Map<String, Object> r = rules(st).get(0);
		assertEquals(4, Store.toInt(r.get("fid")));
		// The dish rule points at food 4 and is stored with mj_type 2.
		assertEquals(2, Store.toInt(r.get("mj_type")));
		// leaving the chooser with 满减 chosen drops the 满折 rule
		J39StockTest.row(list.findViewById(R.id.ll_foods), "葱油拌面").performClick();
		p1 = AppRun.next(list);
		AppRun.tap(p1.getWindow().getDecorView(), "满减");
		// The back key is sent with 满减 chosen instead of the saved 满折, and the server then holds
		// no rule for the shop.
		p1.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.until(() -> rules(st).isEmpty());
	}
}
