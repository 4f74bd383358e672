/*
 * Tests CouponListAct, the buyer's red packet list, for listing, transferring and deleting.
 * buyerWithReds grants packets through the setRedPerson call before the list opens. open waits
 * until the list holds the expected row count, so every later step sees loaded rows. Transfers and
 * deletes go through confirmation dialogs and are then checked in the Backend store's red table.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

/** J17: the buyer's red packets: list, transfer to a phone, delete a used one. */
@RunWith(RobolectricTestRunner.class)
public class J17RedPacketTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** A new logged-in buyer who got n red packets of 5 from cook 1 (as the cook's red packet page sends them). */
	static int buyerWithReds(int n) {
		int uid = J13OrdersTest.buyer();
		// Sends num packets of 5 each, so money_sum_ori is 5*n (e.g. 10 for n=2), with a validity
		// of 7 days that the row later shows as 剩7天.
		AppRun.call("setRedPerson", "cid=1&nickname=Wang&expday_time=7&uids=" + uid + "&num=" + n + "&money_sum_ori=" + 5 * n);
		return uid;
	}

	static CouponListAct open(int rows) {
		CouponListAct act = AppRun.start(CouponListAct.class);
		AppRun.until(() -> act.list.size() == rows);
		return act;
	}

	@Test
	public void transferTicked() {
		Store s = Backend.start();
		// The recipient is a separate new buyer created first, so its phone is known. The next
		// buyer() call makes the logged-in owner of the packets.
		String to = s.userPhone(J13OrdersTest.buyer());
		int uid = buyerWithReds(2);
		CouponListAct act = open(2);
		assertTrue(AppRun.texts(J13OrdersTest.row(act, 0)).contains("剩7天"));
		// txt_right switches the list into selection mode. Row 0 is then ticked, and its id is
		// kept to follow that packet after the transfer.
		act.findViewById(R.id.txt_right).performClick();
		ListView lv = act.findViewById(R.id.list);
		lv.performItemClick(J13OrdersTest.row(act, 0), 0, 0);
		Object id = ((Map) act.list.get(0)).get("id");
		// The dialog opened by btn_outall has an EditText as its view, which receives the
		// recipient's phone before the two ok() calls.
		act.findViewById(R.id.btn_outall).performClick();
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(to);
		J13OrdersTest.ok();
		J13OrdersTest.ok();
		AppRun.until(() -> act.list.size() == 1);
		// The ticked packet now belongs to the recipient's phone, and the sender keeps exactly one
		// of its two packets.
		assertEquals(to, s.userPhone(s.get("red", id).get("uid")));
		assertEquals(1, s.by("red", "uid", uid).size());
	}

	@Test
	public void deleteUsed() {
		Store s = Backend.start();
		int uid = buyerWithReds(1);
		Object id = s.by("red", "uid", uid).get(0).get("id");
		// Spending the packet through cartBuy with coupon_id makes its row show 已使用.
		AppRun.call("cartBuy", "uid=" + uid + "&fsid=2&num=1&uname=buyer&sel_id=1&pay_type=1&coupon_id=" + id);
		CouponListAct act = open(1);
		assertTrue(AppRun.texts(J13OrdersTest.row(act, 0)).contains("已使用"));
		ListView lv = act.findViewById(R.id.list);
		// The long click is sent through the list's listener directly, with row 0's view and
		// position.
		lv.getOnItemLongClickListener().onItemLongClick(lv, J13OrdersTest.row(act, 0), 0, 0);
		J13OrdersTest.ok();
		AppRun.until(act.list::isEmpty);
		// After confirmation the packet record is gone from the store, not just from the list.
		assertNull(s.get("red", id));
	}

	@Test
	public void transferNothingTicked() {
		buyerWithReds(1);
		CouponListAct act = open(1);
		act.findViewById(R.id.txt_right).performClick();
		act.findViewById(R.id.btn_outall).performClick();
		// With selection mode on but nothing ticked, the transfer button only shows a tip.
		assertEquals("请先勾选再转让", AppRun.tip());
	}
}
