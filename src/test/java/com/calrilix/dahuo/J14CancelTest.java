/*
 * Drives order cancellation from three places against the Backend store: the buyer's
 * OrderDetailAct, the cook's CookOrderDetailAct, and ApplyCancelAct opened directly. Each test
 * creates an order with J13OrdersTest.order and clicks through the cancel flow. It then reads back
 * the same order map, expecting the store to have updated it in place. The @After hook calls
 * AppRun.quiet after every test.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;
import stubs.server.Store;

/** J14: the buyer asks the shop to cancel an order; the cook cancels one. */
@RunWith(RobolectricTestRunner.class)
public class J14CancelTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	@Test
	public void buyerAsksToCancel() {
		Map<String, Object> od = J13OrdersTest.order(J13OrdersTest.buyer(), 1);
		OrderDetailAct det = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailAct.class).putExtra("oid",
				Store.toInt(od.get("id"))));
		// Waits until the detail screen has filled cid from the loaded order before clicking the
		// cancel row.
		AppRun.until(() -> det.cid > 0);
		det.findViewById(R.id.rl_cancel).performClick();
		ApplyCancelAct ask = AppRun.next(det);
		ask.findViewById(R.id.btn_goon).performClick();
		AppRun.until(ask::isFinishing);
		// A buyer's request sets is_apply_cancel to 1 while status stays 1, so the request alone
		// does not cancel the order.
		assertEquals(1, Store.toInt(od.get("is_apply_cancel")));
		assertEquals(1, Store.toInt(od.get("status")));
		assertTrue(AppRun.next(ask) instanceof ApplyCancelSuccAct);
	}

	@Test
	public void cookCancels() {
		Store s = Backend.start();
		int uid = J13OrdersTest.buyer();
		Map<String, Object> od = J13OrdersTest.order(uid, 1);
		// The balance is read before cancelling so the refund can be checked as a difference, e.g.
		// a balance of 0 must end at 25.
		double bal = s.bal(s.userPhone(uid));
		AppRun.cookLogin("13800000002");
		CookOrderDetailAct det = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CookOrderDetailAct.class)
				.putExtra("oid", Store.toInt(od.get("id"))));
		AppRun.until(() -> det.uid == uid);
		det.findViewById(R.id.rl_cancel).performClick();
		ApplyCancelAct act = AppRun.next(det);
		act.findViewById(R.id.btn_goon).performClick();
		AppRun.until(act::isFinishing);
		// Unlike the buyer's request, the cook's cancel moves status straight to -3 and credits
		// the buyer 25 at once.
		assertEquals(-3, Store.toInt(od.get("status")));
		assertEquals(bal + 25, s.bal(s.userPhone(uid)), 0.001);
		ApplyCancelSuccAct done = AppRun.next(act);
		assertEquals(View.VISIBLE, done.findViewById(R.id.tip2).getVisibility());
	}

	@Test
	public void shippedOrderCannotBeCancelled() {
		Map<String, Object> od = J13OrdersTest.order(J13OrdersTest.buyer(), 4);
		// ApplyCancelAct is opened directly with the order id and cid 2. The store refuses the
		// cancel, so the tip appears and the screen stays open.
		ApplyCancelAct ask = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ApplyCancelAct.class)
				.putExtra("oid", Store.toInt(od.get("id"))).putExtra("cid", 2));
		ask.findViewById(R.id.btn_goon).performClick();
		// The tip comes back asynchronously, so it is polled before being compared.
		AppRun.until(() -> AppRun.tip() != null);
		assertEquals("小铺已出货, 不能取消了", AppRun.tip());
		assertFalse(ask.isFinishing());
	}
}
