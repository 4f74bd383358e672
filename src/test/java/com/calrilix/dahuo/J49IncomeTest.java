/*
 * Two Robolectric tests drive the cook's money screens and check the Store returned by
 * Backend.start(). The first sends out a new order and expects the income total and the unpaid sum
 * to rise by its pay_price. It then follows the detail list, the payout request and the payout
 * list. The second refunds a cook's balance to a buyer, picked from a list or typed as a phone.
 * Expectations are taken relative to values read first, so earlier data on the seeded cooks does
 * not matter.
 */
package com.calrilix.dahuo;

import static com.calrilix.dahuo.J30CookOrdersTest.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Backend;
import stubs.server.Store;

/** J49 income and payout, J51 refunds to buyers' balances. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1600dp")
public class J49IncomeTest {
	/**
	 * Runs after every test, including failed ones.
	 */
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	@Test
	public void j49_incomeFromOrdersAndPayout() {
		// The server calls below pass cid 2, so this must be the id of the cook logged in by this
		// phone, or the totals would not move.
		CookMainAct main = cookMain("13800000002");
		main.findViewById(R.id.rl_btn4).performClick();
		CookIncomeAct inc0 = AppRun.next(main);
		AppRun.until(() -> text(inc0, R.id.money_sum).length() > 0);
		// no payout account yet: the screen's own dialog, whose 马上填写 opens the account form
		AppRun.tap(inc0.getWindow().getDecorView(), "申请打款");
		AppRun.until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() != null && "您还未填写收款帐号".equals(dialogText()));
		ok(null);
		assertTrue(AppRun.next(inc0) instanceof BindAlipayAct);
		// The account is stored by a direct server call rather than through the form, so the later
		// payout request gets past the no-account check.
		call("UpdateCookAccount", "cid", 2, "cpass", "123456", "account_bank", "招商银行", "account_num", "6225000011112222", "account_name", "李强");
		double sum0 = Store.num(text(inc0, R.id.money_sum)), nopay0 = Store.num(text(inc0, R.id.money_nopay));

		String sn = order(buyer("13911149001", "收入买家"), 3, "", 2, "3", "静安花园北门");
		double pay = Store.num(row(sn).get("pay_price"));
		// Only once the order is sent out is its price expected as income; the income screen is
		// opened again so it loads the new totals.
		call("outAllOrder", "cid", 2, "oids", row(sn).get("id"));
		main.findViewById(R.id.rl_btn4).performClick();
		CookIncomeAct inc = AppRun.next(main);
		AppRun.until(() -> Store.num(text(inc, R.id.money_sum)) > sum0);
		assertEquals(sum0 + pay, Store.num(text(inc, R.id.money_sum)), 0.001);
		assertEquals(nopay0 + pay, Store.num(text(inc, R.id.money_nopay)), 0.001);

		String money = Store.money(pay).toString();
		AppRun.tap(inc.getWindow().getDecorView(), "总收入");
		CookIncomeDetailAct det = AppRun.next(inc);
		AppRun.until(() -> det.list.size() > 0);
		assertTrue(shown(det.getWindow().getDecorView()).contains("牛肉面x2|+" + money));
		AppRun.tap(det.getWindow().getDecorView(), "返回");
		assertTrue(det.isFinishing());

		AppRun.tap(inc.getWindow().getDecorView(), "申请打款");
		AppRun.until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() != null && dialogText().startsWith("您本次申请打款金额为"));
		// The amount is a double joined into the text as Java prints it, so 20.0 unpaid plus 22.0
		// must read 42.0元, not 42元.
		assertTrue(dialogText(), dialogText().contains("您本次申请打款金额为 " + (nopay0 + pay) + "元"));
		ok(null);
		AppRun.until(() -> AppRun.tip() != null);
		// The newest payout row for cook 2 is the last one, and it must hold the whole unpaid sum.
		java.util.List<java.util.Map<String, Object>> paid = Backend.start().by("payout", "cid", 2);
		assertEquals(nopay0 + pay, Store.num(paid.get(paid.size() - 1).get("money")), 0.001);
		inc.findViewById(R.id.rl_2).performClick();
		CookPayListAct pl = AppRun.next(inc);
		AppRun.until(() -> pl.list.size() > 0);
		assertTrue(shown(pl.getWindow().getDecorView()).contains("+" + Store.money(nopay0 + pay)));
	}

	@Test
	public void j51_refundToBuyerBalance() {
		Store st = Backend.start();
		int uid = buyer("13911151001", "退款买家");
		order(uid, 2, "", 1, "1", "人民广场小区3号门");
		double before = st.bal("13911151001"), cook0 = st.bal("13800000001");
		CookMainAct main = cookMain("13800000001");
		main.findViewById(R.id.rl_btn4).performClick();
		CookIncomeAct inc = AppRun.next(main);
		inc.findViewById(R.id.btn_BalAddCookAct).performClick();
		BalInfoAct bal = AppRun.next(inc);
		bal.findViewById(R.id.rl_3).performClick();
		BalRefund r = AppRun.next(bal);
		r.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择客人或填写手机号码", AppRun.tip());

		r.findViewById(R.id.btn_sel).performClick();
		VipUsersListAct v = AppRun.next(r);
		AppRun.until(() -> v.list.size() > 0);
		android.widget.GridView g = (android.widget.GridView) v.findViewById(R.id.gridview);
		// Only the row whose uid is the new buyer is clicked; had the picker not listed them,
		// nothing is chosen and the 已选1人 check fails.
		for (int i = 0; i < v.list.size(); i++)
			if (Store.toInt(v.list.get(i).get("uid")) == uid)
				g.performItemClick(null, i, 0);
		v.findViewById(R.id.btn_ok).performClick();
		// The picker's result code and intent are handed to the refund screen through its shadow,
		// which is what makes it show the chosen count.
		org.robolectric.Shadows.shadowOf(r).receiveResult(v.getIntent(), org.robolectric.Shadows.shadowOf(v).getResultCode(),
				org.robolectric.Shadows.shadowOf(v).getResultIntent());
		assertEquals("已选1人", text(r, R.id.btn_sel));
		r.findViewById(R.id.btn_ok).performClick();
		assertEquals("请填写退款金额", AppRun.tip());

		((android.widget.EditText) r.findViewById(R.id.mon)).setText("2");
		r.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialogText(), dialogText().contains("退款买家"));
		ok(null);
		AppRun.until(() -> org.robolectric.Shadows.shadowOf(r).peekNextStartedActivity() != null);
		BalRefundSuccAct succ = AppRun.next(r);
		// A refund of 2 moves money from the cook to the buyer: a buyer at 5 goes to 7, and the
		// cook's balance drops by the same 2.
		assertEquals(before + 2, st.bal("13911151001"), 0.001);
		assertEquals(cook0 - 2, st.bal("13800000001"), 0.001);
		assertTrue(shown(succ.getWindow().getDecorView()).contains("2×1=2元"));
		// or to a typed phone; one that no buyer holds is refused, and nothing moves
		bal.findViewById(R.id.rl_3).performClick();
		BalRefund r2 = AppRun.next(bal);
		((android.widget.EditText) r2.findViewById(R.id.uphone)).setText("13500009999");
		((android.widget.EditText) r2.findViewById(R.id.mon)).setText("1");
		r2.findViewById(R.id.btn_ok).performClick();
		ok(null);
		// The unknown phone is refused only after the confirmation, and both balance checks below
		// show that no money moved.
		AppRun.until(() -> "13500009999 还未注册".equals(AppRun.tip()));
		assertEquals(cook0 - 2, st.bal("13800000001"), 0.001);
		assertEquals(0, st.bal("13500009999"), 0.001);
		((android.widget.EditText) r2.findViewById(R.id.uphone)).setText("13911151001");
		r2.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialogText(), dialogText().contains("13911151001"));
		ok(null);
		AppRun.until(() -> r2.isFinishing());
		// The same screen, given a registered phone, now succeeds: 2 from the first refund plus
		// this 1 leaves the buyer at before + 3.
		assertEquals(before + 3, st.bal("13911151001"), 0.001);
	}
}
