/*
 * Drives the shop settings grid of CookMoreAct into the web pages for pick-up points and shipping
 * rules, and into the native shipping screens, checking what the Store keeps. The more helper
 * clicks a grid cell by position. The page helper checks a WebViewActivity's title and returns the
 * last URL its WebView loaded. AppRun.webPage then fetches or posts that URL, so each page's form
 * runs without a browser. The last test saves an item-count rule through the page and checks its
 * effect on a buyer's checkout total, using helpers of the checkout and cart tests.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.taldario.act.WebViewActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Backend;
import stubs.server.Store;

/** J40 pick-up points and J41 shipping-fee rules: both are set on web pages of the shop settings. */
@RunWith(RobolectricTestRunner.class)
public class J40PickupShippingTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** Taps cell pos of the shop settings grid. */
	static void more(CookMoreAct more, int pos) {
		GridView g = more.findViewById(R.id.gridview);
		// performItemClick gets no view, only the position; as the tests show, cell 3 opens
		// pick-up points and cell 4 the shipping page.
		g.performItemClick(null, pos, pos);
	}

	/** The web page the app opened: its title and the address the WebView loads. */
	static String page(WebViewActivity web, String tit) {
		assertTrue(AppRun.texts(web.getWindow().getDecorView()).contains(tit));
		return shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl();
	}

	@Test
	public void pickupPointsPages() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000001");
		CookMoreAct more = AppRun.start(CookMoreAct.class);
		more(more, 3);
		CookAddrSetAct act = AppRun.next(more);
		ViewGroup foods = act.findViewById(R.id.ll_foods);
		AppRun.until(() -> foods.getChildCount() > 0);
		// one dish: its page ticks its points; 确定 runs the page's form, which keeps one and adds a new one
		J39StockTest.row(foods, "红烧肉").performClick();
		WebViewActivity web = AppRun.next(act);
		String url = page(web, "取货点（可多选）");
		assertTrue(url, url.contains("/ffood/app/foodAddrSet.jsp?fid=1&cid=1&cpass=123456"));
		String html = AppRun.webPage(url, null);
		// The page for dish 1 ticks its two current points, ids 1 and 2.
		assertTrue(html, html.contains("value='1' checked>人民广场小区3号门") && html.contains("value='2' checked>人民广场小区南门"));
		web.findViewById(R.id.btn).performClick();
		// The native button does not post the form itself; it loads javascript:doSumbit() into the
		// WebView.
		assertEquals("javascript:doSumbit();", shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl());
		// Posting ids=2 with a new address keeps point 2, creates a point for the address and
		// answers with script calling javatojs.toCloseCurrentPage; that bridge method is then
		// called here through AppRun.js.
		assertTrue(AppRun.webPage(url, "ids=2&addr=人民广场小区西门").contains("javatojs.toCloseCurrentPage()"));
		AppRun.js(web).toCloseCurrentPage();
		assertTrue(web.isFinishing());
		// sel_ids becomes 2 followed by the new point's generated id, for example 2,3 when the new
		// qhd row gets id 3.
		assertEquals("2," + st.first("qhd", "addr", "人民广场小区西门").get("id"), st.get("food", 1).get("sel_ids"));
		// all self-pick-up dishes at once, after the confirm
		act.findViewById(R.id.rl_all).performClick();
		AppRun.confirm("统一设置后, 将使所有自取类美食的取货点相同, 确定要统一吗?");
		WebViewActivity all = AppRun.next(act);
		String url2 = page(all, "取货点（可多选）");
		// Without fid, the page applies to every self-pick-up dish of the cook, so posting ids=1
		// sets sel_ids to 1 on both food 1 and food 2.
		assertTrue(url2, url2.contains("/ffood/app/foodAddrSet.jsp?cid=1&cpass=123456"));
		AppRun.webPage(url2, "ids=1");
		assertEquals("1", st.get("food", 1).get("sel_ids"));
		assertEquals("1", st.get("food", 2).get("sel_ids"));
	}

	@Test
	public void shippingFeePageAndRules() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000002");
		CookMoreAct more = AppRun.start(CookMoreAct.class);
		more(more, 4);
		WebViewActivity web = AppRun.next(more);
		String url = page(web, "包邮设置");
		// This address carries a tk token in place of the cpass used by the pick-up page.
		assertTrue(url, url.contains("h5/yfset/set0.jsp?cid=2&tk="));
		// the page, reached with the login's token, sets one dish's rule
		assertTrue(AppRun.webPage(url, null).contains("全店: 包邮"));
		// by_type 2 with byfee 6 and by_money 50 is the amount rule, postage 6 and free from 50;
		// bynum is sent empty.
		String html = AppRun.webPage(url, "fid=4&by_type=2&byfee=6&bynum=&by_money=50");
		assertTrue(html, html.contains("保存成功") && html.contains("葱油拌面: 邮费6元满50元包邮"));
		assertEquals(2, Store.toInt(st.get("food", 4).get("by_type")));
		// the native screens (unreferenced): one dish, checked, then the whole shop
		CookBySetListAct list = AppRun.start(CookBySetListAct.class);
		ViewGroup foods = list.findViewById(R.id.ll_foods);
		AppRun.until(() -> foods.getChildCount() > 0);
		J39StockTest.row(foods, "牛肉面").performClick();
		CookBySetAct set = AppRun.next(list);
		// the dish has no rule: it opens switched off; switched on, then to the amount mode
		set.findViewById(R.id.img_kg).performClick();
		set.findViewById(R.id.img_bymoney).performClick();
		set.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入邮费", AppRun.tip());
		((EditText) set.findViewById(R.id.byfee)).setText("6");
		set.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择满包邮金额", AppRun.tip());
		((EditText) set.findViewById(R.id.by_money)).setText("50");
		set.findViewById(R.id.btn_ok).performClick();
		AppRun.confirm("牛肉面\n邮费是6元满50元包邮");
		AppRun.until(() -> set.isFinishing());
		// 牛肉面 is food 3 in the Store.
		Map<String, Object> f = st.get("food", 3);
		assertEquals(2, Store.toInt(f.get("by_type")));
		assertEquals(50.0, Store.num(f.get("by_money")), 0);
		list.findViewById(R.id.rl_all).performClick();
		AppRun.confirm("统一设置的规则将覆盖小铺所有美食, 确定吗?");
		CookBySetAct all = AppRun.next(list);
		// img_bynum picks the item-count mode, stored as by_type 1; its count comes from the
		// chooser behind rl_num.
		all.findViewById(R.id.img_bynum).performClick();
		((EditText) all.findViewById(R.id.byfee)).setText("8");
		all.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择几件包邮", AppRun.tip());
		all.findViewById(R.id.rl_num).performClick();
		AppRun.choose("3");
		all.findViewById(R.id.btn_ok).performClick();
		AppRun.confirm("您小铺所有商品\n邮费是8元满3件包邮");
		AppRun.until(() -> all.isFinishing());
		// The shop-wide rule is written to each dish, here food 4, and to the cook row as by_type
		// 1.
		assertEquals(3, Store.toInt(st.get("food", 4).get("bynum")));
		assertEquals(1, Store.toInt(st.get("cook", 2).get("by_type")));
		// a dish's saved 满件 rule opens as saved and is saved again as it is
		CookBySetListAct again = AppRun.start(CookBySetListAct.class);
		ViewGroup foods2 = again.findViewById(R.id.ll_foods);
		AppRun.until(() -> foods2.getChildCount() > 0);
		J39StockTest.row(foods2, "牛肉面").performClick();
		// Because a shop-wide rule now exists, opening one dish asks first; pressing OK at once
		// saves the loaded rule of 8 yuan, free from 3 items, unchanged.
		AppRun.confirm("单独设置后, 将使统一设置的邮费失效, 确定要继续单独设置吗?");
		CookBySetAct one = AppRun.next(again);
		one.findViewById(R.id.btn_ok).performClick();
		AppRun.confirm("牛肉面\n邮费是8元满3件包邮");
		AppRun.until(() -> one.isFinishing());
		assertEquals(1, Store.toInt(st.get("food", 3).get("by_type")));
	}

	/** J41: a 满N件 rule the page saves waives the postage in the buyer's checkout from N items on. */
	@Test
	public void itemCountRuleInBuyersQuote() throws Exception {
		Backend.start();
		AppRun.cookLogin("13800000003");
		CookMoreAct more = AppRun.start(CookMoreAct.class);
		more(more, 4);
		// Food 6 gets postage 8, waived from 2 items.
		AppRun.webPage(page(AppRun.next(more), "包邮设置"), "fid=6&by_type=1&byfee=8&bynum=2&by_money=");
		AppRun.userLogin("13911141001");
		BuyActLast buy = J11CheckoutTest.fromDish(6, 0);
		// One item costs 30 and postage 8 is added, so the total is 38; with a second item postage
		// is waived and the total is 2 × 30 = 60.
		assertEquals("￥ 38", J11CheckoutTest.text(buy, R.id.txt_pay_all));
		J10CartTest.press(((ViewGroup) buy.findViewById(R.id.ll_cart)).getChildAt(0), "＋");
		AppRun.until(() -> "￥ 60".equals(J11CheckoutTest.text(buy, R.id.txt_pay_all)));
	}
}
