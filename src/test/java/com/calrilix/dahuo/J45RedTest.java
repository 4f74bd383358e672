package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.Backend;
import stubs.server.Store;

/** J45: the cook makes a product red packet that a buyer claims and pays part of the checkout with; and gives packets to a phone. */
@RunWith(RobolectricTestRunner.class)
public class J45RedTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** Takes the date the picker offers (a month ahead). */
	static void pickDate(android.app.Activity a) {
		a.findViewById(R.id.rl_expday_time).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	@Test
	public void productRedAtCheckout() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000002");
		ActivityController<RedMakeListAct> lc = Robolectric.buildActivity(RedMakeListAct.class).setup();
		RedMakeListAct list = lc.get();
		AppRun.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		RedMake_guideAct guide = AppRun.next(list);
		AppRun.tap((android.view.View) guide.findViewById(R.id.btn_ok).getParent(), "制作红包");
		AppRun.choose("制作商品红包");
		ActivityController<RedMakeAct> c = Robolectric.buildActivity(RedMakeAct.class, shadowOf(guide).getNextStartedActivity()).setup();
		RedMakeAct mk = c.get();
		mk.findViewById(R.id.btn_ok).performClick();
		assertEquals("请填写红包总金额", AppRun.tip());
		J46MjTest.set(mk, R.id.money_sum_ori, "20");
		J46MjTest.set(mk, R.id.per_money_min, "2");
		J46MjTest.set(mk, R.id.per_money_max, "4");
		J46MjTest.set(mk, R.id.tit, "面馆红包");
		J46MjTest.set(mk, R.id.des, "吃面抵现");
		AppRun.tap(mk.getWindow().getDecorView(), "领取后几天内有效");
		AppRun.choose("7");
		mk.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择红包截止使用时间", AppRun.tip());
		pickDate(mk);
		AppRun.tap(mk.getWindow().getDecorView(), "需满足金额");
		mk.findViewById(R.id.btn_ok).performClick();
		assertEquals("请填写需要消费满金额", AppRun.tip());
		J46MjTest.set(mk, R.id.need_money_min, "20");
		// each value stands in its row beside the row's word, each amount with its 元
		String form = String.join("|", AppRun.texts(mk.getWindow().getDecorView()));
		assertTrue(form, form.contains("时间|" + J46MjTest.txt(mk, R.id.expday_time) + "|红包总额|20|元|最小值|2|元|最大值|4|元|面馆红包|吃面抵现|领取后几天内有效|7天|需满足金额|满|20|元"));
		// only the beef noodles: the whole-shop switch starts on; turned off, it lists the dishes
		AppRun.tap(mk.getWindow().getDecorView(), "整个小铺");
		RedRangeSetAct rg = AppRun.next(mk);
		android.view.ViewGroup foods = rg.findViewById(R.id.ll_foods);
		AppRun.until(() -> foods.getChildCount() > 0);
		// a dish not picked shows the unticked box
		assertEquals(R.drawable.f_kind_unsel, shadowOf(((android.widget.ImageView) J39StockTest.row(foods, "牛肉面").findViewById(R.id.img_check)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.xitong_kai, shadowOf(((android.widget.ImageView) rg.findViewById(R.id.img_kg)).getDrawable()).getCreatedFromResId());
		AppRun.tap(rg.getWindow().getDecorView(), "整个小铺");
		J39StockTest.row(foods, "牛肉面").findViewById(R.id.img_check).performClick();
		c.pause().resume();
		assertEquals("已选择 1 个商品", ((TextView) mk.findViewById(R.id.txt_range)).getText().toString());
		mk.findViewById(R.id.btn_ok).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("适用范围: 牛肉面"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		AppRun.until(mk::isFinishing);
		Map<String, Object> lib = st.first("lib", "tit", "面馆红包");
		assertEquals("3", lib.get("fids"));
		lc.pause().resume();
		AppRun.until(() -> list.list.size() == 1);
		View row = AppRun.row(list.findViewById(R.id.list), "面馆红包");
		assertTrue(AppRun.texts(row).contains("2~4元/个"));
		// its orange title stays readable on the packet's fill
		android.graphics.Bitmap bg = ((android.graphics.drawable.BitmapDrawable) row.findViewById(R.id.rl_main).getBackground()).getBitmap();
		float fill = android.graphics.Color.luminance(bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
		assertTrue((fill + 0.05f) / (android.graphics.Color.luminance(((TextView) row.findViewById(R.id.tit)).getCurrentTextColor()) + 0.05f) > 2);
		row.findViewById(R.id.btn_send_qr).performClick();
		RedShareQrAct qr = AppRun.next(list);
		assertTrue(AppRun.texts(qr.getWindow().getDecorView()).contains("李师傅面馆"));
		assertEquals(System.getProperty("dahuo.server") + "wap/getCouponByLib.do?type=-1&l_id=" + lib.get("id"), AppRun.qrText(qr.findViewById(R.id.qrimg)));
		// a buyer claims one through the packet's link (the QR's); the noodles' checkout takes it off
		int uid = AppRun.userLogin("13911145001");
		assertEquals(1, AppRun.call("wap/getCouponByLib.do", "type=-1&l_id=" + lib.get("id") + "&uid=" + uid).getIntValue("status"));
		double money = Store.num(st.by("red", "uid", uid).get(0).get("money"));
		// it is good for the 7 days picked, not until the cut-off a month ahead
		assertTrue(Store.toLong(st.by("red", "uid", uid).get(0).get("etime")) <= System.currentTimeMillis() + 7 * Store.DAY);
		BuyActLast buy = J11CheckoutTest.fromShop(2, "牛肉面");
		assertEquals("面馆红包 -" + Store.money(money) + "元", J46MjTest.txt(buy, R.id.redtxt));
		// stopped, it can be claimed no more
		row.findViewById(R.id.btn_stop).performClick();
		AppRun.confirm("终止红包后用户将无法再领取,已领取的红包依然有效");
		AppRun.until(() -> Store.toInt(lib.get("isStop")) == 1);
	}

	@Test
	public void personalRedToPhone() {
		Store st = Backend.start();
		String phone = "13911145002";
		int uid = AppRun.userLogin(phone);
		AppRun.cookLogin("13800000003");
		RedMakeAct_p mk = AppRun.start(RedMakeAct_p.class);
		// the amount box asks for one packet's amount; 领取后几天内有效 reads 请选择 until picked
		assertEquals(List.of("请填写单个红包金额", "请选择"), List.of(((TextView) mk.findViewById(R.id.money_sum_ori)).getHint().toString(), J46MjTest.txt(mk, R.id.expday)));
		AppRun.tap(mk.getWindow().getDecorView(), "整个小铺");
		assertEquals(RedRangeSetAct.class.getName(), shadowOf(mk).getNextStartedActivity().getComponent().getClassName());
		mk.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择客人或输入手机号", AppRun.tip());
		J46MjTest.set(mk, R.id.tophone, phone);
		J46MjTest.set(mk, R.id.money_sum_ori, "5");
		mk.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择红包的个数", AppRun.tip());
		mk.findViewById(R.id.rl_num).performClick();
		AppRun.choose("2");
		pickDate(mk);
		String form = String.join("|", AppRun.texts(mk.getWindow().getDecorView()));
		assertTrue(form, form.contains("时间|" + J46MjTest.txt(mk, R.id.expday_time) + "|单个红包金额|5|元|数量|2个"));
		// a phone that no buyer holds
		J46MjTest.set(mk, R.id.tophone, "13911145999");
		AppRun.tap(mk.getWindow().getDecorView(), "确定");
		AppRun.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "确定生成");
		AppRun.until(() -> "13911145999 还未注册".equals(AppRun.tip()));
		// a minimum spend switched on for a packet not made, then off again: the packets ask for none
		mk.findViewById(R.id.check_need_money_min).performClick();
		J46MjTest.set(mk, R.id.need_money_min, "20");
		mk.findViewById(R.id.btn_ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		mk.findViewById(R.id.check_need_money_min).performClick();
		J46MjTest.set(mk, R.id.tophone, phone);
		mk.findViewById(R.id.btn_ok).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("红包个数: 2个"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		AppRun.until(mk::isFinishing);
		List<Map<String, Object>> reds = st.by("red", "uid", uid);
		assertEquals(2, reds.size());
		assertEquals(5, Store.num(reds.get(0).get("money")), 1e-9);
		assertEquals(3, Store.toInt(reds.get(0).get("cid")));
		assertEquals(0, Store.num(reds.get(0).get("need_money_min")), 1e-9);
	}
}
