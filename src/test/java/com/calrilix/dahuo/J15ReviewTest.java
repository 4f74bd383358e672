/*
 * Exercises the buyer's review (dianpin) flow in three ways: from UserOutSuccAct after receipt,
 * directly in DianpingAct with invalid input, and in the review dialog MainAct shows. The static
 * helpers build the intent the review screens expect, fill the star bars and text in any view
 * tree, and fetch the stored review through the order's dpid. Once a review is saved the order map
 * reads status 3. The first test then switches to the cook and checks how CookDianpinAct shows,
 * enlarges and shares it.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

/** J15: the buyer reviews a received dish (after confirming receipt, and in the home screen's quick review). */
@RunWith(RobolectricTestRunner.class)
public class J15ReviewTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** The extras OrderDetailAct hands on after the receipt is confirmed. */
	static Intent received(Class<?> cls, Map<String, Object> od) {
		// Only oid varies; the other extras are fixed values for shop 2, dish 3 and that shop's
		// name and phone.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("oid", Store.toInt(od.get("id")))
				.putExtra("cid", 2).putExtra("fsid", 3).putExtra("cname", "牛肉面").putExtra("cookname", "李师傅面馆")
				.putExtra("cphone", "13800000002");
	}

	/**
	 * Sets the overall bar rb to star, each of rb1, rb2 and rb3 to 4, and the text. It takes a
	 * View, so the same helper works on an activity's decor view and on a dialog's.
	 */
	static void rate(android.view.View v, float star, String txt) {
		((RatingBar) v.findViewById(R.id.rb)).setRating(star);
		for (int id : new int[] { R.id.rb1, R.id.rb2, R.id.rb3 })
			((RatingBar) v.findViewById(id)).setRating(4);
		((TextView) v.findViewById(R.id.dianpin)).setText(txt);
	}

	static Map<String, Object> review(Map<String, Object> od) {
		// Reads the dianpin record keyed by the order's dpid, so it is only meaningful after a
		// review has been submitted.
		return Backend.start().get("dianpin", od.get("dpid"));
	}

	/**
	 * The fixed 360x780dp screen gives the enlarged picture below definite sizes to compare
	 * against.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp")
	public void reviewAfterReceipt() {
		Map<String, Object> od = J13OrdersTest.order(J13OrdersTest.buyer(), 2);
		UserOutSuccAct ok = AppRun.start(received(UserOutSuccAct.class, od));
		ok.findViewById(R.id.img_btn).performClick();
		DianpingAct dp = AppRun.next(ok);
		rate(dp.getWindow().getDecorView(), 5, "面很筋道, 牛肉也多");
		dp.findViewById(R.id.btn_ok).performClick();
		AppRun.until(dp::isFinishing);
		// A saved review leaves the order at status 3 and stores both the text and the overall
		// star_rating of 5.
		assertEquals(3, Store.toInt(od.get("status")));
		assertEquals("面很筋道, 牛肉也多", review(od).get("dianpin"));
		assertEquals(5, Store.toInt(review(od).get("star_rating")));
		// After submitting, DianpingAct goes on to OrderListAct with otype 2.
		assertEquals(2, ((OrderListAct) AppRun.next(dp)).otype);
		// the shop shares it from its reviews as a QR card, which 关闭 closes
		AppRun.cookLogin("13800000002");
		CookDianpinAct list = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CookDianpinAct.class).putExtra("cid", 2));
		// Rows are searched only after the review list has loaded at least one entry.
		AppRun.until(() -> list.list.size() > 0);
		// the reviewer's picture opens enlarged, filling the screen's width and nearly all its height
		AppRun.row((android.widget.ListView) list.findViewById(R.id.list), "面很筋道, 牛肉也多").findViewById(R.id.upic).performClick();
		ImageBrower big = AppRun.next(list);
		// The picture's size is checked only once loading_net is hidden.
		AppRun.until(() -> !big.findViewById(R.id.loading_net).isShown());
		android.view.View iv = big.findViewById(R.id.iv), screen = big.findViewById(android.R.id.content);
		// The width must equal the content area exactly, and the height must exceed 90% of it in
		// integer maths. For example, with content 1000 px tall, the picture must be over 900 px.
		assertTrue(iv.getWidth() == screen.getWidth() && iv.getHeight() > screen.getHeight() * 9 / 10);
		AppRun.tap(AppRun.row((android.widget.ListView) list.findViewById(R.id.list), "面很筋道, 牛肉也多"), "分享");
		DpShareQrAct qr = AppRun.next(list);
		// fname fills in asynchronously. Waiting for it means the QR card has loaded before 关闭 is
		// tapped.
		AppRun.until(() -> ((TextView) qr.findViewById(R.id.fname)).length() > 0);
		AppRun.tap(qr.getWindow().getDecorView(), "关闭");
		assertTrue(qr.isFinishing());
	}

	@Test
	public void noStarOrTooShort() {
		Map<String, Object> od = J13OrdersTest.order(J13OrdersTest.buyer(), 2);
		DianpingAct dp = AppRun.start(received(DianpingAct.class, od));
		// With no star set, the first click gives the star tip. rate then sets 4 stars but only a
		// two-character text, so the five-character minimum fires next.
		dp.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择星级!", AppRun.tip());
		rate(dp.getWindow().getDecorView(), 4, "好吃");
		dp.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入至少5个字", AppRun.tip());
		// Neither rejected submit touches the order, which stays at status 2.
		assertEquals(2, Store.toInt(od.get("status")));
	}

	@Test
	public void quickReviewOnHome() {
		Map<String, Object> od = J13OrdersTest.order(J13OrdersTest.buyer(), 2);
		MainAct main = AppRun.start(MainAct.class);
		// Waits specifically for a dialog containing moredp, because the latest dialog may be a
		// different one until the quick-review dialog appears.
		AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.moredp) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("给“牛肉面”打个分吧", ((TextView) d.findViewById(R.id.txt1)).getText().toString());
		rate(d.getWindow().getDecorView(), 4, "味道不错, 下次还买");
		d.findViewById(R.id.btn_ok).performClick();
		// Submission is asynchronous, so the order status is polled before the review is read. The
		// dialog's dismissal is checked last.
		AppRun.until(() -> Store.toInt(od.get("status")) == 3);
		assertEquals(4, Store.toInt(review(od).get("star_rating")));
		AppRun.until(() -> !d.isShowing());
	}
}
