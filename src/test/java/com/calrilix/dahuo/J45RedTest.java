package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

/** J45: the cook makes a product red packet, a buyer claims it and it pays part of the checkout. */
@RunWith(RobolectricTestRunner.class)
public class J45RedTest {
	static void set(android.app.Activity a, int id, String v) {
		((EditText) a.findViewById(id)).setText(v);
	}

	@Test
	public void productRedAtCheckout() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000002");
		RedMakeListAct list = AppRun.start(RedMakeListAct.class);
		AppRun.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		RedMake_guideAct guide = AppRun.next(list);
		guide.findViewById(R.id.btn_ok).performClick();
		AppRun.choose("制作商品红包");
		ActivityController<RedMakeAct> c = Robolectric.buildActivity(RedMakeAct.class, shadowOf(guide).getNextStartedActivity()).setup();
		RedMakeAct mk = c.get();
		mk.findViewById(R.id.btn_ok).performClick();
		assertEquals("请填写红包总金额", AppRun.tip());
		set(mk, R.id.money_sum_ori, "20");
		set(mk, R.id.per_money_min, "2");
		set(mk, R.id.per_money_max, "4");
		set(mk, R.id.tit, "面馆红包");
		set(mk, R.id.des, "吃面抵现");
		mk.findViewById(R.id.rl_expday).performClick();
		AppRun.choose("7");
		mk.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择红包截止使用时间", AppRun.tip());
		mk.findViewById(R.id.rl_expday_time).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		mk.findViewById(R.id.check_need_money_min).performClick();
		mk.findViewById(R.id.btn_ok).performClick();
		assertEquals("请填写需要消费满金额", AppRun.tip());
		set(mk, R.id.need_money_min, "20");
		// only the beef noodles
		mk.findViewById(R.id.rl_range).performClick();
		RedRangeSetAct rg = AppRun.next(mk);
		android.view.ViewGroup foods = rg.findViewById(R.id.ll_foods);
		AppRun.until(() -> foods.getChildCount() > 0);
		rg.findViewById(R.id.img_kg).performClick();
		J39StockTest.row(foods, "牛肉面").findViewById(R.id.img_check).performClick();
		c.pause().resume();
		assertEquals("已选择 1 个商品", ((TextView) mk.findViewById(R.id.txt_range)).getText().toString());
		mk.findViewById(R.id.btn_ok).performClick();
		System.out.println(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		AppRun.until(mk::isFinishing);
		Map<String, Object> lib = st.by("lib", "cid", 2).get(0);
		ActivityController<RedMakeListAct> lc = Robolectric.buildActivity(RedMakeListAct.class).setup();
		AppRun.until(() -> lc.get().list.size() == 1);
		View row = AppRun.row(lc.get().findViewById(R.id.list), "面馆红包");
		System.out.println(AppRun.texts(row));
		row.findViewById(R.id.btn_send_qr).performClick();
		RedShareQrAct qr = AppRun.next(lc.get());
		System.out.println(AppRun.texts(qr.getWindow().getDecorView()));
		// a buyer opens the packet's share link and claims one; checkout of the noodles takes it off
		int uid = AppRun.userLogin("13911145001");
		System.out.println(AppRun.call("wap/getCouponByLib.do", "type=-1&l_id=" + lib.get("id") + "&uid=" + uid));
		Map<String, Object> red = st.by("red", "uid", uid).get(0);
		BuyActLast buy = J11CheckoutTest.fromShop(2, "牛肉面");
		System.out.println(AppRun.texts(buy.getWindow().getDecorView()));
	}
}
