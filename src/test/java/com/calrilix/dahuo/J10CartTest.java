/*
 * Covers the cart that the app keeps in its local xUtils database. Dishes are added from a shop
 * grid, a dish page and a neighbourhood list, and then counts are changed and the cart is cleared
 * on the cart screen. cart reads the stored CartItem rows straight from DbUtils, so the assertions
 * check what was saved and not only what the screen shows. A second test checks that adding a dish
 * from another shop asks to clear the cart, and that checkout with nothing counted is refused. The
 * checkout and group-buy tests also use the helpers here.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrilix.bean.CartItem;
import com.lidroid.xutils.DbUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import framework.util.CartUtil;
import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class J10CartTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** Taps ＋ of a dish (one without kinds) in the shop's dish list. */
	static void addFromShop(CookDetailAct shop, String fname) {
		// Each grid row holds two dishes side by side. The dish is on the right when fname2
		// carries its name, and ＋ is then tapped in ll_2; otherwise it is tapped in ll_1.
		View row = AppRun.row(shop.gridview, fname);
		boolean right = fname.equals(((TextView) row.findViewById(R.id.fname2)).getText().toString());
		AppRun.tap(row.findViewById(right ? R.id.ll_2 : R.id.ll_1), "＋");
	}

	static List<CartItem> cart() throws Exception {
		List<CartItem> l = DbUtils.create(RuntimeEnvironment.getApplication()).findAll(CartItem.class);
		// The null check lets an empty or cleared cart read as an empty list, so the size checks
		// keep working.
		return l == null ? List.of() : l;
	}

	static View cartRow(android.app.Activity act, String text) {
		ViewGroup ll = act.findViewById(R.id.ll_cart);
		for (int i = 0; i < ll.getChildCount(); i++)
			if (AppRun.texts(ll.getChildAt(i)).contains(text))
				return ll.getChildAt(i);
		// The failure lists the texts the cart actually held.
		throw new AssertionError(text + " not in " + AppRun.texts(ll));
	}

	/** One short press on the word under root: the cart's ＋/－ step while held. */
	static void press(View root, String word) throws Exception {
		View v = AppRun.find(root, word);
		// A view with zero width was never laid out, so the press fails early instead of sending
		// touches to it.
		assertTrue(word, v != null && v.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		// Both events use the point 0,0 and share the down time t. The real 100 ms sleep between
		// them is what makes the press a single short one.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(100);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static String total(CartListAct act) {
		return ((TextView) act.findViewById(R.id.txt_all)).getText().toString();
	}

	@Test
	public void addFromPagesChangeCountsClear() throws Exception {
		Backend.start();
		AppRun.userLogin("13911110051");
		CookDetailAct shop = J09CookDetailTest.open(1);
		addFromShop(shop, "糖醋排骨");
		// the shop's 购物车 opens its in-page cart
		AppRun.tap(shop.getWindow().getDecorView(), "购物车");
		assertTrue(AppRun.texts(shop.findViewById(R.id.rl_cart_tip)).contains("糖醋排骨"));
		FoodDetailAct dish = J08FoodDetailTest.open(1);
		((ViewGroup) dish.findViewById(R.id.fl_kinds)).getChildAt(1).performClick();
		// A sum of 2 shows that the tapped kind is saved next to the shop's 糖醋排骨 before the next
		// page adds more.
		AppRun.until(() -> CartUtil.getSum(dish) == 2);
		NeighbourDetailAct nei = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), NeighbourDetailAct.class)
				.putExtra("n_id", "2").putExtra("n_name", "人民广场小区"));
		AppRun.until(() -> nei.list.size() > 0);
		AppRun.row((ListView) nei.findViewById(R.id.list), "糖醋排骨").findViewById(R.id.cart_add).performClick();
		AppRun.idle();
		// 糖醋排骨, added from the shop and again from the neighbour list, merges into the first line
		// with num 2; the 红烧肉 kind is the second line.
		assertEquals(2, cart().size());
		assertEquals(2, cart().get(0).getNum());

		CartListAct act = AppRun.start(CartListAct.class);
		// With 糖醋排骨 at 42 and the 红烧肉 kind at 22, 2 × 42 + 22 = 106. One more 红烧肉 then gives 128.
		assertEquals("合计：106元", total(act));
		press(cartRow(act, "红烧肉"), "＋");
		AppRun.until(() -> "合计：128元".equals(total(act)));
		assertEquals(2, cart().get(1).getNum());
		((EditText) cartRow(act, "糖醋排骨").findViewById(R.id.cart_num)).setText("1");
		// Typing into cart_num is saved to the database with no further tap.
		assertEquals(1, cart().get(0).getNum());
		cartRow(act, "糖醋排骨").performClick();
		// Clicking the row leaves 糖醋排骨 out of the sum. Kept at 1 × 42, the total would be 86, so
		// 44 is just the two 红烧肉 at 22.
		assertEquals("合计：44元", total(act));

		AppRun.tap(act.getWindow().getDecorView(), "清空购物车");
		AppRun.confirm("确定要清空购物车吗?");
		assertEquals(0, cart().size());
		assertEquals(View.VISIBLE, act.findViewById(R.id.tip_nodata).getVisibility());
	}

	@Test
	public void otherShopAndEmptyCartChecks() throws Exception {
		Backend.start();
		AppRun.userLogin("13911110052");
		addFromShop(J09CookDetailTest.open(1), "糖醋排骨");
		addFromShop(J09CookDetailTest.open(2), "牛肉面");
		// Adding 牛肉面 from shop 2 while shop 1's dish is in the cart raises this question.
		// Confirming it leaves only the new dish.
		AppRun.confirm("您的购物车里有其他小铺的美食,是否要清空?");
		assertEquals(1, cart().size());
		assertEquals("牛肉面", cart().get(0).getFname());

		CartListAct act = AppRun.start(CartListAct.class);
		AppRun.tap(act.getWindow().getDecorView(), "全选");
		// After 全选 nothing is counted and 合计 reads 0, so 去结算 shows the empty-cart tip instead of
		// opening checkout.
		assertEquals("合计：0元", total(act));
		AppRun.tap(act.getWindow().getDecorView(), "去结算");
		assertEquals("您的购物车是空的", AppRun.tip());
	}
}
