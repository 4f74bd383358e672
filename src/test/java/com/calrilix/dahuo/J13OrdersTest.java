/*
 * Exercises the buyer's order list and detail screens, using orders created straight through the
 * backend calls. buyer makes a fresh logged-in user, and order pushes one noodle order through
 * cartBuy, payment and, when asked, dispatch or receipt, so each test starts from a known status.
 * row lays the ListView out at a fixed size, and ok presses the positive button of the latest
 * dialog. The tests confirm receipt singly and in a batch, check that back closes the receipt tab,
 * and search for and delete an order.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

/** J13: the buyer's order list by tab, detail, confirm receipt (single and batch), search, delete. */
@RunWith(RobolectricTestRunner.class)
public class J13OrdersTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** A new buyer, logged in as the app's code login does; returns the uid. */
	static int buyer() {
		Store s = Backend.start();
		// The user count is the starting point. Each try adds one and pads it to four digits after
		// the fixed prefix, looping until no user has that phone; with 12 users the first try ends
		// in 0013.
		int i = s.rows("user").size();
		String ph;
		do
			ph = "1370000" + String.format("%04d", ++i);
		while (s.first("user", "phone", ph) != null);
		return AppRun.userLogin(ph);
	}

	/** One bowl of noodles (dish 3 of cook 2) bought by uid through cartBuy and paid, then taken to status st (1, 4 or 2). */
	static Map<String, Object> order(int uid, int st) {
		Store s = Backend.start();
		// The point's address holds Chinese text, so it is URL-encoded before it goes into the
		// query string.
		String addr = java.net.URLEncoder.encode((String) s.get("qhd", 3).get("addr"), java.nio.charset.StandardCharsets.UTF_8);
		String sn = AppRun.call("cartBuy", "uid=" + uid + "&fsid=3&num=1&food_kinds=&uname=buyer&sel_id=3&sel_addr=" + addr
				+ "&pay_type=1&use_bal=0").getString("oid");
		// setPaySucc brings the order to status 1. saveDeliverInfo with a courier number brings it
		// to 4, and updateOrder with cid 2 brings it to 2.
		AppRun.call("setPaySucc", "oid=" + sn + "&uid=" + uid);
		Map<String, Object> od = s.first("order", "ordersn", sn);
		if (st == 4)
			AppRun.call("saveDeliverInfo", "cid=2&oid=" + od.get("id") + "&kd_num=SF" + sn);
		else if (st == 2)
			AppRun.call("updateOrder", "cid=2&status=2&oid=" + od.get("id"));
		// od is read after the calls, so the check holds only if od is the store's own row. The
		// tests below rely on the same thing when they read status and udel after acting in the
		// UI.
		assertEquals(st, Store.toInt(od.get("status")));
		return od;
	}

	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Row i as the list shows it. */
	static View row(android.app.Activity act, int i) {
		android.widget.ListView lv = act.findViewById(R.id.list);
		// A ListView makes its child views only during layout, so a fixed 480 × 4000 pass is
		// forced here; without it, getChildAt would return null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(i);
	}

	/** The order list as the home drawer opens it. */
	static OrderListAct list() {
		OrderListAct act = AppRun.start(OrderListAct.class);
		AppRun.until(() -> act.list.size() > 0);
		return act;
	}

	@Test
	public void listDetailAndConfirmReceipt() {
		int uid = buyer();
		Map<String, Object> od = order(uid, 4);
		// The out photo is set on the store row directly, so the detail has a picture for 查看出货图.
		od.put("put_log_img", System.getProperty("dahuo.server") + "files/out.jpg");
		OrderListAct act = list();
		// The row's second text is the status, and its third starts with the dish and the count.
		// The red_onum_2 badge counts the one order awaiting receipt.
		assertEquals("已出货", AppRun.texts(row(act, 0)).get(1));
		assertTrue(AppRun.texts(row(act, 0)).get(2).startsWith("牛肉面 x1"));
		assertEquals("1", ((TextView) act.findViewById(R.id.red_onum_2)).getText().toString());

		row(act, 0).performClick();
		OrderDetailAct det = AppRun.next(act);
		AppRun.until(() -> "牛肉面".equals(((TextView) det.findViewById(R.id.txt_type_fname)).getText().toString()));
		assertTrue(AppRun.texts(det.getWindow().getDecorView()).contains("订单号码 : " + od.get("ordersn")));
		// the pick-up point's out photo, with the point and the words that the dish is there, opens in a card that 关闭 closes
		AppRun.closeCard(det, "查看出货图");
		assertEquals(java.util.List.of("关闭", od.get("sel_addr"), "牛肉面 已放到取货点"), AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		det.findViewById(R.id.btn_out).performClick();
		// Confirming receipt moves the order from 4 to 2, closes the detail and opens
		// UserOutSuccAct.
		ok();
		AppRun.until(det::isFinishing);
		assertEquals(2, Store.toInt(od.get("status")));
		assertTrue(AppRun.next(det) instanceof UserOutSuccAct);
	}

	@Test
	public void batchConfirm() {
		int uid = buyer();
		Map<String, Object> a = order(uid, 4), b = order(uid, 4);
		OrderListAct all = list();
		// ll_btn_2 opens the receipt tab as a new OrderListAct, and that list shows the batch bar
		// rl_bottom.
		all.findViewById(R.id.ll_btn_2).performClick();
		OrderListAct act = AppRun.next(all);
		AppRun.until(() -> act.list.size() == 2);
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_bottom).getVisibility());
		act.findViewById(R.id.btn_outall).performClick();
		// Pressed twice with nothing ticked, the button must still show only the 请先勾选再操作 tip.
		act.findViewById(R.id.btn_outall).performClick();
		assertEquals("请先勾选再操作", AppRun.tip());

		row(act, 0).performClick();
		// The list's order is not known in advance, so the ticked order is found by its id, and
		// the other is whichever of a and b it is not.
		Object ticked = ((Map) act.list.get(0)).get("id");
		act.findViewById(R.id.btn_outall).performClick();
		AppRun.until(act::isFinishing);
		Map<String, Object> other = ticked.equals(a.get("id")) ? b : a;
		assertEquals(2, Store.toInt(Backend.start().get("order", ticked).get("status")));
		assertEquals(4, Store.toInt(other.get("status")));
		// After the batch confirm, the list reopens itself on otype 4.
		assertEquals(4, Store.toInt(shadowOf(act).getNextStartedActivity().getIntExtra("otype", 0)));
	}

	@Test
	public void backLeavesReceiptTab() {
		buyer();
		OrderListAct act = AppRun.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderListAct.class).putExtra("otype", 4));
		act.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// A full down and up of the back key on the otype 4 list finishes the activity.
		act.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
	}

	@Test
	public void searchThenDelete() {
		int uid = buyer();
		Map<String, Object> od = order(uid, 2);
		OrderListAct act = list();
		TextView q = act.findViewById(R.id.txt_search);
		shadowOf(act).setCurrentFocus(q);
		q.setText("牛肉");
		q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		OrderListAct found = AppRun.next(act);
		AppRun.until(() -> found.list.size() > 0);
		// The search opens its results as a new list, and only the one order matches 牛肉.
		assertEquals(1, found.list.size());

		row(found, 0).performLongClick();
		ok();
		// A long press and a confirm set udel to 1 on the store row. The result list then empties.
		AppRun.until(() -> Store.toInt(od.get("udel")) == 1);
		AppRun.until(() -> found.list.isEmpty());
	}
}
