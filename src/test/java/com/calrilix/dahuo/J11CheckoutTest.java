/*
 * Drives the checkout screen BuyActLast end to end against the Backend's Store. Carts are filled
 * from a shop or a dish page, a pick-up point or a delivery address is chosen, and the quoted
 * total in txt_pay_all is checked as coupons, tips and boxes change it. Every change re-quotes the
 * order, so each step waits until btn_ok reads 去付钱 again before it reads a figure. Payment by
 * balance or through the payment activity is then checked against the fields of the stored orders.
 * The group-buy test shares the helpers ready, fromShop and pickUp.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J11CheckoutTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** Waits until the checkout has computed its sum. */
	static BuyActLast ready(Activity from) {
		BuyActLast buy = AppRun.next(from);
		AppRun.until(() -> "去付钱".equals(text(buy, R.id.btn_ok)));
		return buy;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Goes to checkout with the shop's dishes in the cart. */
	static BuyActLast fromShop(int cid, String... fnames) {
		CookDetailAct shop = J09CookDetailTest.open(cid);
		for (String fname : fnames)
			J10CartTest.addFromShop(shop, fname);
		AppRun.tap(shop.getWindow().getDecorView(), "去结算");
		// Checkout is the next activity the shop starts, so ready has to follow 去结算 on the same
		// page.
		return ready(shop);
	}

	/** Goes to checkout from the dish's page with one of each of the given kinds (型号, by position) in the cart. */
	static BuyActLast fromDish(int fid, int... kinds) {
		FoodDetailAct dish = J08FoodDetailTest.open(fid);
		for (int k : kinds)
			((ViewGroup) dish.findViewById(R.id.fl_kinds)).getChildAt(k).performClick();
		// Each kind tap adds one line, so the sum equals the number of kinds tapped. Checkout
		// starts only after all of them are saved.
		AppRun.until(() -> framework.util.CartUtil.getSum(dish) == kinds.length);
		AppRun.tap(dish.getWindow().getDecorView(), "去结算");
		return ready(dish);
	}

	/** The pick-up point page (H5) lists the points; the one picked is handed back through the javatojs bridge to the caller. */
	static void pickUp(BuyActLast buy, String selAddr) {
		pickUp(buy, buy.getWindow().getDecorView(), selAddr);
	}

	/** Picks the point for the first line under root (a line of the cart, or the whole screen). */
	static void pickUp(BuyActLast buy, android.view.View root, String selAddr) {
		AppRun.tap(root, "请选择取货点");
		Activity web = AppRun.next(buy);
		// The page's HTML is searched for the point whose title equals selAddr. Its value
		// attribute is the point's id, for example the sel_id "1" that the first order later
		// stores.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("title='" + selAddr + "' value='(\\d+)'")
				.matcher(AppRun.webPage(web.getIntent().getStringExtra("url"), null));
		assertTrue(selAddr, m.find());
		// getSelAddr is given the id and the name, as the page's script would call it, and the web
		// page is then closed back to buy.
		com.taldario.util.WebJs.getInstance((com.taldario.act.BaseActivity) web, "").getSelAddr(m.group(1), selAddr);
		AppRun.back(buy, web);
	}

	static List<Map<String, Object>> orders(Store st, int uid) {
		return st.by("order", "uid", uid);
	}

	@Test
	public void couponAndPayByBalance() {
		Store st = Backend.start();
		String phone = "13911110061";
		int uid = AppRun.userLogin(phone);
		// The 100 added here is what the balance payment draws on; the 60 left later means exactly
		// 40 was paid.
		st.balAdd(phone, 100, "充值");
		// Two packets, of 3 and of 5. The second is retitled, which leaves the 3 packet as the row
		// found by 测试红包, as the -3元 below shows.
		AppRun.call("setRed", "uid=" + uid + "&p=3");
		AppRun.call("setRed", "uid=" + uid + "&p=5");
		st.by("red", "uid", uid).get(1).put("tit", "大红包");
		// a neighbour tipped three times at the point, and once more on an order left unpaid
		int fan = J30CookOrdersTest.buyer("13911110065", "爱心邻居");
		// Three paid orders (status 1) and one unpaid order (status 0) at point 1, each tipping 1.
		// The 爱心榜 below shows 打赏3次, so the unpaid one is not counted.
		for (int i = 0; i < 4; i++)
			st.insert("order", Store.row("uid", fan, "sel_id", "1", "reward_money", 1, "status", i < 3 ? 1 : 0));
		// an order at point 10 earlier today: point 1 still takes its tip
		st.insert("order", Store.row("uid", uid, "sel_id", "10", "status", 1, "ctime", System.currentTimeMillis()));
		BuyActLast buy = fromShop(1, "糖醋排骨");
		// The quote of 38 that follows is 42 for 糖醋排骨, less the 5 packet, plus a tip of 1 at this
		// point.
		pickUp(buy, "人民广场小区3号门");
		// the server picks the larger packet; the buyer's own choice in the list (deduction mode) stays, quoted once
		AppRun.until(() -> "￥ 38".equals(text(buy, R.id.txt_pay_all)));
		// the point's 爱心榜 (its tippers, most tips first) opens in a card that 关闭 closes
		AppRun.closeCard(buy, "爱心榜");
		assertEquals(List.of("1. 爱心邻居", "打赏3次"), AppRun.texts(ShadowDialog.getLatestDialog().findViewById(R.id.ll_list)).subList(0, 2));
		buy.findViewById(R.id.rl_coupon).performClick();
		CouponListAct cl = AppRun.next(buy);
		AppRun.until(() -> cl.list.size() > 1);
		AppRun.tapRow((ListView) cl.findViewById(R.id.list), "测试红包");
		cl.finish();
		AppRun.back(buy, cl);
		assertEquals("-3元", text(buy, R.id.txt_red));
		AppRun.until(() -> "去付钱".equals(text(buy, R.id.btn_ok)));
		// Counts the doBeforeOrder:1 entries in Backend.served, then waits 1.5 s. Fewer than 3 new
		// entries means the screen settles rather than re-quoting again and again.
		long quotes = Backend.served.stream().filter("doBeforeOrder:1"::equals).count(), t = System.currentTimeMillis() + 1500;
		AppRun.until(() -> System.currentTimeMillis() > t);
		assertTrue(Backend.served.stream().filter("doBeforeOrder:1"::equals).count() - quotes < 3);
		// With the 3 packet in place of the 5 one: 42 − 3 + 1 = 40.
		assertEquals(List.of("-3元", "￥ 40"), List.of(text(buy, R.id.txt_red), text(buy, R.id.txt_pay_all)));

		buy.findViewById(R.id.btn_ok).performClick();
		// The dialog's btn_ok confirms payment from the balance, and success then opens
		// BuySuccAct.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> shadowOf(buy).peekNextStartedActivity() != null);
		BuySuccAct succ = AppRun.next(buy);
		assertTrue(AppRun.texts(succ.getWindow().getDecorView()).contains("订好啦！快来分享红包吧！"));
		AppRun.tap(succ.getWindow().getDecorView(), "分享红包");
		AppRun.until(() -> AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("朋友圈"));
		// Index 0 is the earlier order at point 10, so get(1) is this checkout's order: 40 paid
		// with pay_type 4 and 3 off. The balance falls from 100 to 60.
		Map<String, Object> od = orders(st, uid).get(1);
		assertEquals(List.of(40.0, 1, 4, 3.0, "1"), List.of(Store.num(od.get("pay_price")), od.get("status"), od.get("pay_type"),
				Store.num(od.get("coupon_money")), od.get("sel_id")));
		assertEquals(60, st.bal(phone), 0.001);
		// the day's second order: no tip offered again at the same point, one at another
		st.get("food", 2).put("sel_ids", "1,2");
		// Adding 2 to food 2's sel_ids lets 南门 be offered. Point 1 has already taken this buyer's
		// tip today, so at 3号门 the tip count shows 0.
		BuyActLast again = fromShop(1, "糖醋排骨");
		pickUp(again, "人民广场小区南门");
		// The tip is unticked by hand at 南门 before the points are switched, so the later return to
		// 南门 shows it ticking again by itself.
		again.findViewById(R.id.img_reward_money).performClick();
		pickUp(again, "人民广场小区3号门");
		assertEquals("0", text(again, R.id.cart_num_rw));
		// the tip unticked before, a point that takes one ticks it again and shows its 打赏份数
		pickUp(again, "人民广场小区南门");
		assertEquals(List.of("1", R.drawable.f_kind_sel, true), List.of(text(again, R.id.cart_num_rw),
				shadowOf(((android.widget.ImageView) again.findViewById(R.id.img_reward_money)).getDrawable()).getCreatedFromResId(),
				again.findViewById(R.id.ll_rw_jj).isShown()));
		// 打赏份数 3, then a box re-quotes: 合计 holds the 3元 tip the order sends (42 - the 5元 packet + 1 box + 3)
		again.findViewById(R.id.cart_add_rw).performClick();
		// The second tap brings 打赏份数 to 3 before a box is added.
		again.findViewById(R.id.cart_add_rw).performClick();
		AppRun.tap((android.view.View) again.findViewById(R.id.edt_fh_num).getParent(), "＋");
		AppRun.until(() -> "去付钱".equals(text(again, R.id.btn_ok)));
		// 42 − 5 + 1 box + 3 tips = 41.
		assertEquals("￥ 41", text(again, R.id.txt_pay_all));
	}

	/** Under the home config's packet threshold (red_order_above), the screen offers the invite page instead. */
	@Test
	public void smallOrderInvites() {
		// Red_give_mon of 20 against a price of 15 puts this order under the threshold.
		framework.util.DdUtil.Red_give_mon = 20;
		BuySuccAct succ = AppRun.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BuySuccAct.class).putExtra("price", 15.0));
		AppRun.tap(succ.getWindow().getDecorView(), "邀请卖家来开店");
		assertEquals("http://app-home.example/ffood/wap/dh_friend_2.jsp", shadowOf(succ).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void deliveryAddressAndUnpaidPayment() throws Exception {
		Store st = Backend.start();
		String phone = "13911110062";
		int uid = AppRun.userLogin(phone);
		// One stored address gives the address list a row to pick.
		st.insert("addr", Store.row("uid", uid, "uaname", "王五", "uaphone", phone, "addr", "上海市·黄浦区·南京路1号"));
		BuyActLast buy = fromDish(5, 0);
		// a courier dish takes no tip: the tip's 打赏份数 and 爱心榜 stay hidden with it
		assertTrue(java.util.Collections.disjoint(AppRun.texts(buy.getWindow().getDecorView()), List.of("打赏份数", "爱心榜")));
		// A courier dish asks for a delivery address instead of a pick-up point.
		AppRun.tap(buy.getWindow().getDecorView(), "请选择收货地址");
		UserAddrListAct addrs = AppRun.next(buy);
		AppRun.until(() -> addrs.list.size() > 0);
		AppRun.tapRow((ListView) addrs.findViewById(R.id.list), "上海市·黄浦区·南京路1号");
		AppRun.back(buy, addrs);
		// the address re-quotes without showing 计算中: its reply is awaited before a box is added
		AppRun.settle();
		// The address reply is awaited before the box counter is touched, so the two quotes do not
		// overlap.
		AppRun.until(() -> "去付钱".equals(text(buy, R.id.btn_ok)));
		// 2 boxes (份数) at 1元 each, the first quoted before the second is added
		android.view.View boxes = (android.view.View) buy.findViewById(R.id.edt_fh_num).getParent();
		AppRun.tap(boxes, "＋");
		// One box at 1 makes 69, so the dish alone comes to 68; a second box gives 70.
		AppRun.until(() -> "￥ 69".equals(text(buy, R.id.txt_pay_all)));
		AppRun.tap(boxes, "＋");
		AppRun.until(() -> "去付钱".equals(text(buy, R.id.btn_ok)) && "￥ 70".equals(text(buy, R.id.txt_pay_all)));

		buy.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> shadowOf(buy).peekNextStartedActivity() != null);
		Activity pay = AppRun.next(buy);
		// 7000 is the 70 total in fen, the smallest unit of the charge's amount.
		assertTrue(pay.getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":7000"));
		AppRun.back(buy, pay);
		// Coming back from the payment screen without a result shows 付款失败. The order stays unpaid
		// at status 0, with the chosen address and both boxes stored.
		assertEquals("付款失败", AppRun.tip());
		Map<String, Object> od = orders(st, uid).get(0);
		assertEquals(List.of(0, "上海市·黄浦区·南京路1号", 70, 2), List.of(od.get("status"), od.get("uaddr"), Store.toInt(od.get("pay_price")), Store.toInt(od.get("num_box"))));
	}

	/** A pick-up dish and a courier dish at a point: with the pick-up dish taken out, 合计 holds no tip and no 满减. */
	@Test
	public void courierLeftTakesNoTip() throws Exception {
		Store st = Backend.start();
		AppRun.userLogin("13911110066");
		// 红烧肉's 小份 goes by courier, its 大份 is fetched at a point
		Map<String, Object> small = ((List<Map<String, Object>>) st.get("food", 1).get("kinds")).get(1);
		// The kind map is changed in place in the store, so the finally block sets kdtype back
		// even when an assertion fails.
		small.put("kdtype", 1);
		try {
			BuyActLast buy = fromDish(1, 0, 1);
			pickUp(buy, "人民广场小区3号门");
			// 56 fits a 60 total that meets 满60减5, plus the tip of 1. With the 22 courier line,
			// the 大份 line makes up the other 38.
			AppRun.until(() -> "去付钱".equals(text(buy, R.id.btn_ok)) && "￥ 56".equals(text(buy, R.id.txt_pay_all)));
			// cartRow finds the line by its 型号 text, and one short press on － takes away the 大份
			// line's only unit. That leaves the 22 courier line, with no tip.
			J10CartTest.press(J10CartTest.cartRow(buy, "型号: 大份"), "－");
			AppRun.until(() -> "去付钱".equals(text(buy, R.id.btn_ok)) && !buy.findViewById(R.id.ll_reward_money).isShown());
			assertEquals("￥ 22", text(buy, R.id.txt_pay_all));
			// 满60减5 no longer applies: its figure hides with its words
			assertFalse(buy.findViewById(R.id.modifiedMoney_dis_txt).isShown());
		} finally {
			small.put("kdtype", 0);
		}
	}

	/** Two pick-up dishes: each order keeps its own line's point. */
	@Test
	public void twoDishesEachWithItsPoint() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13911110064");
		BuyActLast buy = fromShop(2, "牛肉面", "葱油拌面");
		pickUp(buy, "静安花园北门");
		AppRun.until(() -> "去付钱".equals(text(buy, R.id.btn_ok)));
		buy.findViewById(R.id.btn_ok).performClick();
		// The two dishes become two orders, and both take the single point picked for the whole
		// screen.
		AppRun.until(() -> orders(st, uid).size() == 2);
		for (Map<String, Object> od : orders(st, uid))
			assertEquals(List.of("3", "静安花园北门"), List.of(od.get("sel_id"), od.get("sel_addr")));
		// the lines' points 31 and 3, both new to the tip: each takes one, 3 not taken for a part of 31
		st.insert("qhd", Store.row("addr", "三十一号门")).put("id", 31);
		// A new point with id 31 is inserted and dish 4 is made to allow it. Each line then picks
		// its own point through the root passed to pickUp.
		st.get("food", 4).put("sel_ids", "3,31");
		try {
			BuyActLast two = fromShop(2, "牛肉面", "葱油拌面");
			pickUp(two, J10CartTest.cartRow(two, "葱油拌面"), "三十一号门");
			pickUp(two, J10CartTest.cartRow(two, "牛肉面"), "静安花园北门");
			// Two lines at two points, neither tipped yet, give two tips.
			assertEquals("2", text(two, R.id.cart_num_rw));
		} finally {
			// Restored in the finally block, so even a failed assertion leaves dish 4 with only
			// point 3.
			st.get("food", 4).put("sel_ids", "3");
		}
	}

	@Test
	public void emptyReceiverTip() {
		Backend.start();
		AppRun.userLogin("13911110063");
		BuyActLast buy = fromShop(2, "牛肉面");
		((EditText) buy.findViewById(R.id.uname)).setText("");
		buy.findViewById(R.id.btn_ok).performClick();
		// With uname emptied, the pay button only shows this tip.
		assertEquals("收货人不能为空!", AppRun.tip());
	}
}
