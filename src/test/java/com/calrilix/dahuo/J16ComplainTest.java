/*
 * Checks the complaint screen ComplainCookToDhAct, both when reached from OrderDetailAct and when
 * opened directly. Results are read from the Backend store's complain table by the buyer's uid.
 * Each test uses a new buyer from J13OrdersTest.buyer, so an empty or single-row result for that
 * uid is meaningful.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;
import stubs.server.Store;

/** J16: the buyer complains about a shop from the order detail. */
@RunWith(RobolectricTestRunner.class)
public class J16ComplainTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	@Test
	public void complainFromOrder() {
		int uid = J13OrdersTest.buyer();
		Map<String, Object> od = J13OrdersTest.order(uid, 2);
		OrderDetailAct det = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailAct.class).putExtra("oid",
				Store.toInt(od.get("id"))));
		// Waits for the detail to load its cid; the stored complaint is then expected to carry cid
		// 2.
		AppRun.until(() -> det.cid > 0);
		det.findViewById(R.id.rl_complain).performClick();
		ComplainCookToDhAct act = AppRun.next(det);
		((TextView) act.findViewById(R.id.desc)).setText("面是凉的, 汤也洒了");
		act.findViewById(R.id.btn_ok).performClick();
		AppRun.until(act::isFinishing);
		// The first complaint row for this buyer holds the typed text and the shop's cid.
		List<Map<String, Object>> l = Backend.start().by("complain", "uid", uid);
		assertEquals("面是凉的, 汤也洒了", l.get(0).get("content"));
		assertEquals(2, Store.toInt(l.get(0).get("cid")));
		assertTrue(AppRun.next(act) instanceof SuccAct);
	}

	@Test
	public void emptyContent() {
		int uid = J13OrdersTest.buyer();
		// Started with only cid, since no order is needed to check the empty-text rule.
		ComplainCookToDhAct act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ComplainCookToDhAct.class).putExtra("cid", 2));
		act.findViewById(R.id.btn_ok).performClick();
		assertEquals("投诉内容不能为空!", AppRun.tip());
		// The validation tip is shown synchronously, and no complaint row reaches the store.
		assertTrue(Backend.start().by("complain", "uid", uid).isEmpty());
	}
}
