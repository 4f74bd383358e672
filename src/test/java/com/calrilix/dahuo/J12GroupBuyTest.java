/*
 * Covers group buys (伙拼): joining one from a shop page and paying by balance, reaching the
 * group-buy list and group page from a url or a dahuofood link, and a picture-and-text group whose
 * web page fills the cart through the WebJs bridge. It also checks the tip shown when no kind is
 * chosen. detail waits until HpDetailUserAct has loaded its dish. Checkout is reached through
 * J11CheckoutTest.ready, so totals are read only once quoting is done. The hp rows inserted here
 * carry what the group pages read, such as kind names and prices joined by ┬.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J12GroupBuyTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	static HpDetailUserAct detail(android.app.Activity from) {
		HpDetailUserAct hp = AppRun.next(from);
		// A set fname is taken as the sign that the group detail has loaded.
		AppRun.until(() -> hp.fname != null);
		return hp;
	}

	@Test
	public void joinFromShopAtGroupPrice() {
		Store st = Backend.start();
		String phone = "13911110071";
		int uid = AppRun.userLogin(phone);
		st.balAdd(phone, 100, "充值");
		CookDetailAct shop = J09CookDetailTest.open(1);
		AppRun.tap(shop.getWindow().getDecorView(), "伙拼");
		HpDetailUserAct hp = detail(shop);
		assertTrue(AppRun.texts(hp.getWindow().getDecorView()).contains("伙拼价: 35 ~ 35元/份"));
		AppRun.tap(hp.getWindow().getDecorView(), "马上来份");
		BuyActLast buy = J11CheckoutTest.ready(hp);
		List<String> t = AppRun.texts(buy.findViewById(R.id.ll_cart));
		assertTrue(t.toString(), t.containsAll(List.of("【伙拼】糖醋排骨", "¥ 35")));
		// the cart holds the kindless group dish at its group price
		assertEquals("合计：35元", J10CartTest.total(AppRun.start(CartListAct.class)));
		// The point is picked only after the cart check; buy is still the checkout page being
		// paid.
		J11CheckoutTest.pickUp(buy, "人民广场小区3号门");
		buy.findViewById(R.id.btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> shadowOf(buy).peekNextStartedActivity() != null);
		Map<String, Object> od = st.by("order", "uid", uid).get(0);
		// price is the group price of 35. pay_price is 36, one more, as with the tip of 1 at this
		// point in the checkout test. The balance drop from 100 to 64 matches those 36, and status
		// 1 marks the order paid.
		assertEquals(List.of(1, 35, 36, 1), List.of(Store.toInt(od.get("hid")), Store.toInt(od.get("price")), Store.toInt(od.get("pay_price")),
				Store.toInt(od.get("status"))));
		assertEquals(64, st.bal(phone), 0.001);
	}

	@Test
	public void groupBuyListAndGroupPage() {
		Backend.start();
		AppRun.userLogin("13911110072");
		// several group buys: FoodDetailAct/CookDetailAct open the list with this url
		HpSelKindAct list = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HpSelKindAct.class)
				.putExtra("url", System.getProperty("dahuo.server") + "getHpByFid?fid=2"));
		// The url is built from the dahuo.server property, so the list loads the getHpByFid reply
		// for dish 2 and the test waits until ll_main has rows.
		AppRun.until(() -> ((ViewGroup) list.findViewById(R.id.ll_main)).getChildCount() > 0);
		View row = ((ViewGroup) list.findViewById(R.id.ll_main)).getChildAt(0);
		assertTrue(AppRun.texts(row).containsAll(List.of("糖醋排骨", "伙拼价: 35元/份")));
		row.performClick();
		// The row hands its group on as a String hid extra, "1" for dish 2's group.
		assertEquals("1", detail(list).getIntent().getStringExtra("hid"));
		// the group page of a link: a counter puts the dish into the cart at the group price
		HpGroupSelAct g = AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("dahuofood://hp?id=1"))
				.setClass(RuntimeEnvironment.getApplication(), HpGroupSelAct.class));
		// The dahuofood link's id 1 names the same group. The page is waited on until ll_main has
		// rows, so the ＋ counter exists before it is tapped.
		AppRun.until(() -> ((ViewGroup) g.findViewById(R.id.ll_main)).getChildCount() > 0);
		AppRun.tap(g.getWindow().getDecorView(), "＋");
		AppRun.tap(g.getWindow().getDecorView(), "确认拼单");
		BuyActLast buy = J11CheckoutTest.ready(g);
		assertTrue(AppRun.texts(buy.findViewById(R.id.ll_cart)).contains("¥ 35"));
		// a picture-and-text group's row opens its web page, whose 下单 fills the cart through the app's bridge
		Map<String, Object> h = Backend.start().insert("hp", Store.row("cid", 2, "fid", 4, "fid_list", "4", "fids", "4", "tit", "拌面团", "hname", "拌面团",
				"hp_kind_name_s", "", "hp_price_s", "12", "sel_ids", "3", "is_group", 1, "status", 1, "etime", System.currentTimeMillis() + 3600000));
		// The group inserted just above is sold by picture and text (is_group 1) at 12 for dish 4,
		// and it ends an hour from now, so it is still open. It is the last row of dish 4's list.
		HpSelKindAct list4 = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HpSelKindAct.class)
				.putExtra("url", System.getProperty("dahuo.server") + "getHpByFid?fid=4"));
		AppRun.until(() -> ((ViewGroup) list4.findViewById(R.id.ll_main)).getChildCount() > 0);
		ViewGroup rows = list4.findViewById(R.id.ll_main);
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		android.app.Activity web = AppRun.next(list4);
		// The first item's title on the group's web page carries what the bridge needs.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("class='item' title='([^']*)'").matcher(AppRun.webPage(web.getIntent().getStringExtra("url"), null));
		assertTrue(m.find());
		// The title packs the dish id, the name, an empty kind and the price 12, joined by ┬.
		assertEquals("4┬葱油拌面┬┬12", m.group(1));
		// SynCart gets the new group's id, a count of 2 and the title with ┬2 added, as the page's
		// 下单 would send them; checkout then shows 2 × 12 = 24.
		com.taldario.util.WebJs.getInstance((com.taldario.act.BaseActivity) web, "").SynCart("" + h.get("id"), 2, m.group(1) + "┬2");
		BuyActLast buy4 = J11CheckoutTest.ready(web);
		assertTrue(AppRun.texts(buy4.getWindow().getDecorView()).contains("￥ 24"));
	}

	@Test
	public void chooseKindTip() {
		Store st = Backend.start();
		AppRun.userLogin("13911110073");
		// A group with two kinds, 大份 and 小份, at 33 and 20, with status 2 and an end time of now.
		Map<String, Object> h = st.insert("hp", Store.row("cid", 1, "fid", 1, "hname", "红烧肉拼团", "num", 5, "max_num", 20, "hp_desc", "",
				"hp_kind_name_s", "大份┬小份", "hp_price_s", "33┬20", "hp_price_s_old", "38┬22", "sel_ids", "1", "status", 2,
				"etime", System.currentTimeMillis()));
		HpDetailUserAct hp = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HpDetailUserAct.class).putExtra("hid", "" + h.get("id")));
		AppRun.until(() -> hp.fname != null);
		AppRun.tap(hp.getWindow().getDecorView(), "加入购物车");
		// Pressing 确定 in the kind panel with no kind picked stops at the 请选择型号 tip.
		AppRun.tap(hp.findViewById(R.id.rl_food_kind), "确定");
		assertEquals("请选择型号", AppRun.tip());
	}
}
