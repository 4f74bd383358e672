/*
 * Tests the buyer's wallet screens: BalInfoAct and BalListAct for balance and history,
 * BalAddSelAct for recharge through WXPayEntryActivity, and WithdrawAct with BindBalAlipayAct for
 * withdrawal. funded gives a new buyer 25 by having the cook cancel an order. wallet marks each
 * screen as the user's side with isUser=1. result runs a screen started for a result and feeds its
 * result back to the caller. Balances and records are then read from the Backend store by phone.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.calrilix.dahuo.wxapi.WXPayEntryActivity;
import stubs.server.Backend;
import stubs.server.Store;

/** J18: the buyer's wallet: balance, history, recharge through the payment screen, withdraw to Alipay. */
@RunWith(RobolectricTestRunner.class)
public class J18WalletTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** A new logged-in buyer with 25 in the wallet: the refund of an order the cook cancelled. */
	static String funded() {
		Map<String, Object> od = J13OrdersTest.order(J13OrdersTest.buyer(), 1);
		// updateOrder from cid 2 with status -2 cancels the order and refunds its 25. The buyer's
		// phone is then looked up from the order's uid.
		AppRun.call("updateOrder", "cid=2&status=-2&oid=" + od.get("id"));
		return Backend.start().userPhone(od.get("uid"));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent wallet(Class<?> cls) {
		// isUser 1 selects the buyer's wallet in these screens rather than the shop's.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("isUser", 1);
	}

	/** Waits for the screen act starts for a result (passing over plain starts), runs it and hands its result back. */
	static void result(Activity act) {
		// Polls until a for-result start is queued. Plain startActivity calls are recorded with
		// request code -1, so any negative-code entry queued ahead of it is discarded first.
		AppRun.until(() -> {
			ShadowActivity.IntentForResult r;
			while ((r = shadowOf(act).peekNextStartedActivityForResult()) != null && r.requestCode < 0)
				shadowOf(act).getNextStartedActivityForResult();
			return r != null;
		});
		ShadowActivity.IntentForResult it = shadowOf(act).getNextStartedActivityForResult();
		// The sub-screen runs in AppRun.start. Its result code and data are then delivered to act,
		// and idle lets the work this triggers finish.
		Activity sub = AppRun.start(it.intent);
		shadowOf(act).receiveResult(it.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		AppRun.idle();
	}

	@Test
	public void balanceAndHistory() {
		String phone = funded();
		BalInfoAct info = AppRun.start(wallet(BalInfoAct.class));
		// The balance text must read exactly 25, with no decimals.
		AppRun.until(() -> text(info, R.id.mon).equals("25"));
		info.findViewById(R.id.txt_right).performClick();
		BalListAct list = AppRun.next(info);
		AppRun.until(() -> list.list.size() == 1);
		// The single history row is the refund, shown as +25, and BalListAct was handed the
		// buyer's phone.
		assertTrue(AppRun.texts(J13OrdersTest.row(list, 0)).contains("+25"));
		assertEquals(phone, list.phone);
	}

	@Test
	public void rechargeUnpaidThenPaid() {
		Store s = Backend.start();
		String phone = s.userPhone(J13OrdersTest.buyer());
		BalInfoAct info = AppRun.start(wallet(BalInfoAct.class));
		info.findViewById(R.id.rl_1).performClick();
		BalAddSelAct add = AppRun.next(info);
		add.findViewById(R.id.btn_ok).performClick();
		// An empty amount is rejected before any payment screen starts.
		assertEquals("请输入充值的金额", AppRun.tip());

		((TextView) add.findViewById(R.id.mon)).setText("20");
		add.findViewById(R.id.btn_ok).performClick();
		J13OrdersTest.ok();
		// With nextResult not yet set to success, the payment screen reports failure. The tip
		// shows, the balance stays 0, and a recharge row is recorded with paid 0.
		result(add);
		assertEquals("付款失败", AppRun.tip());
		assertEquals(0, s.bal(phone), 0.001);
		assertEquals(0, Store.toInt(s.by("recharge", "phone", phone).get(0).get("paid")));

		// Setting nextResult makes the next payment screen succeed. The retry for the same 20 then
		// credits the balance, finishes BalAddSelAct and opens RechargeSuccAct.
		WXPayEntryActivity.nextResult = "success";
		add.findViewById(R.id.btn_ok).performClick();
		J13OrdersTest.ok();
		result(add);
		AppRun.until(add::isFinishing);
		assertEquals(20, s.bal(phone), 0.001);
		RechargeSuccAct done = AppRun.next(add);
		assertTrue(text(done, R.id.pay_txt).endsWith("余额20元"));
	}

	@Test
	public void withdrawToAlipay() {
		Store s = Backend.start();
		String phone = funded();
		WithdrawAct w = AppRun.start(wallet(WithdrawAct.class));
		AppRun.until(() -> text(w, R.id.mon).equals("25"));
		w.findViewById(R.id.btn_ok).performClick();
		// The first withdraw click fails because no Alipay name is bound, and it also starts
		// BindBalAlipayAct for a result, which is peeked and run by hand.
		assertEquals("请填写支付宝真实姓名", AppRun.tip());
		BindBalAlipayAct bind = AppRun.start(shadowOf(w).peekNextStartedActivityForResult().intent);
		((TextView) bind.findViewById(R.id.pay_name)).setText("Zhang San");
		((TextView) bind.findViewById(R.id.edt_alipay)).setText("zs@example.com");
		bind.findViewById(R.id.btn_ok).performClick();
		J13OrdersTest.ok();
		AppRun.until(bind::isFinishing);
		// Delivering the binding result to WithdrawAct makes it show the bound account in txt_ali.
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, shadowOf(bind).getResultCode(),
				shadowOf(bind).getResultIntent());
		assertEquals("zs@example.com", text(w, R.id.txt_ali));

		w.findViewById(R.id.btn_ok).performClick();
		// Without an amount, the amount check fires. Withdrawing 10 of the 25 then leaves 15, and
		// the withdraw record carries the bound account.
		assertEquals("请填写正确的提现金额", AppRun.tip());
		((TextView) w.findViewById(R.id.edt_alipay)).setText("10");
		w.findViewById(R.id.btn_ok).performClick();
		AppRun.until(w::isFinishing);
		assertEquals(15, s.bal(phone), 0.001);
		assertEquals("zs@example.com", s.by("withdraw", "phone", phone).get(0).get("ali"));
		assertTrue(AppRun.next(w) instanceof BalWithDrawSuccAct);
	}
}
