/*
 * Drives a cook's shop page against the Backend's Store through the app screens. open starts the
 * shop by its cid and returns only once its dish list has loaded; the cart, checkout and group-buy
 * tests reuse it as their way into a shop. One test reads the shop's texts, follows its reviews
 * and shared-dishes pages, and likes a dish. The other checks that an empty message is refused and
 * a sent one is stored once.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J09CookDetailTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * Without the wait on foodlist, callers in the other tests would look up dish rows in an empty
	 * grid.
	 */
	static CookDetailAct open(int cid) {
		CookDetailAct act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CookDetailAct.class).putExtra("cid", cid));
		AppRun.until(() -> act.foodlist.size() > 0);
		return act;
	}

	@Test
	public void viewShopDishesReviewsLikes() {
		Store st = Backend.start();
		AppRun.userLogin("13911110041");
		CookDetailAct act = open(1);
		List<String> t = AppRun.texts(act.getWindow().getDecorView());
		assertTrue(t.toString(), t.containsAll(List.of("王阿姨厨房", "每天中午11点前下单当天取", "红烧肉", "38 / 份", "糖醋排骨", "味道很好，肉很嫩")));
		// all reviews of the shop
		act.findViewById(R.id.rl_ljdp).performClick();
		CookDianpinAct dps = AppRun.next(act);
		AppRun.until(() -> dps.list.size() > 0);
		AppRun.row((ListView) dps.findViewById(R.id.list), "味道很好，肉很嫩");
		// "TA的分享": a like counts in the store
		act.findViewById(R.id.rl_foodlist).performClick();
		FoodListAct fl = AppRun.next(act);
		AppRun.until(() -> fl.list.size() > 0);
		GridView g = fl.findViewById(R.id.gridview);
		// A GridView creates its child views only once it is measured and laid out, so
		// getChildAt(0) would be null without these two calls.
		g.measure(0, 0);
		g.layout(0, 0, 1000, 4000);
		// The like count is read from the store before the tap, so the test works with whatever
		// count dish 1 starts with; one like must add exactly 1.
		int zan = Store.toInt(st.get("food", 1).get("zan"));
		g.getChildAt(0).findViewById(R.id.ll_zan).performClick();
		AppRun.until(() -> "谢谢您的赞".equals(AppRun.tip()));
		assertEquals(zan + 1, Store.toInt(st.get("food", 1).get("zan")));
		// A second like on the same dish gives the already-liked tip instead; the count is not
		// checked again.
		g.getChildAt(0).findViewById(R.id.ll_zan).performClick();
		assertEquals("您已经赞过啦", AppRun.tip());
	}

	@Test
	public void leaveMessage() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13911110042");
		CookDetailAct act = open(2);
		act.findViewById(R.id.btn_send).performClick();
		// With edt_ly still empty, the send stops at this tip.
		assertEquals("请输入留言内容", AppRun.tip());
		((EditText) act.findViewById(R.id.edt_ly)).setText("明天有面吗");
		act.findViewById(R.id.btn_send).performClick();
		AppRun.until(() -> ((EditText) act.findViewById(R.id.edt_ly)).length() == 0);
		// Exactly one chat row must match this user, this text and shop 2, so a send that stored
		// the message twice would fail here.
		assertEquals(1, st.where("chat", r -> Store.toInt(r.get("uid")) == uid && "明天有面吗".equals(r.get("content"))
				&& Store.toInt(r.get("cid")) == 2).size());
	}
}
