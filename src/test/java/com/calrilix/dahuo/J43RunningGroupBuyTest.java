/*
 * Tests group buys that are already running: editing, finishing and deleting them, keeping the cap
 * on edit, shipping and dissolving, kind-specific offers, and completing a picture-text buy.
 * groupBuy seeds a stepped-price group buy of cook 2's dish 4 through addHp_v2 and a paid order
 * from buyer 1 through cartBuy, then returns the hid. Other tests seed through addHp_v2 or
 * addHpGroup directly. Screens are opened by hid, and results are checked in the Store's hp and
 * order rows. As the asserts show, status 1 there means running, 2 finished and -1 dissolved.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J43RunningGroupBuyTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** A running group buy of cook 2's 葱油拌面 with stepped prices (as HpSetAct publishes it), with a paid order of buyer 1. */
	static int groupBuy(String desc, int num) {
		// hp_step_set 5,11┬10,10, with ┬ URL-encoded, sets 11 from 5 portions and 10 from 10
		// portions; num is the minimum count shown later.
		String q = "cid=2&fid=4&num=" + num + "&max_num=0&buy_limit=-1&hp_price_s=12&hp_price_s_old=15&hp_kind_name_s=&hp_kdtype_s=0&tit=3&hname=hp&hp_step_set=5,11%E2%94%AC10,10&hp_desc="
				+ java.net.URLEncoder.encode(desc, StandardCharsets.UTF_8);
		int hid = AppRun.call("addHp_v2", q).getIntValue("hid");
		// The order is for 2 portions of dish 4, with pick-up point 3 and pay_type 4.
		AppRun.call("cartBuy", "uid=1&fsid=4&num=2&food_kinds=&hid=" + hid + "&uname=zs&sel_id=3&sel_addr=x&pay_type=4");
		return hid;
	}

	@Test
	public void editCompleteDelete() {
		Store st = Backend.start();
		int hid = groupBuy("拌面接龙", 2);
		int other = groupBuy("拌面二团", 2);
		AppRun.cookLogin("13800000002");
		HpListAct list = AppRun.start(HpListAct.class);
		ListView lv = list.findViewById(R.id.list);
		AppRun.until(() -> list.list.size() >= 2);
		// a running one cannot be deleted
		View busy = AppRun.row(lv, "拌面二团").findViewById(R.id.rl_main);
		busy.performLongClick();
		assertEquals("有在进行中的项目，不能删除", AppRun.tip());
		// the list's last row adds a group buy; the seller home's 伙拼 tab shows the same rows with no 添加
		AppRun.row(lv, "拌面接龙");
		AppRun.tap(lv, "添加");
		AppRun.choose("创建普通拼团接龙");
		// The started intent targets FoodMakeListAct, the same dish list that a normal group buy
		// opens from HpListAct.
		assertEquals(FoodMakeListAct.class.getName(), org.robolectric.Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// cookMain comes from J30CookOrdersTest, and the rows of the 伙拼 tab are read from the
		// static CookMainAct.f1.listView1.
		CookMainAct home = J30CookOrdersTest.cookMain("13800000002");
		AppRun.tap(home.getWindow().getDecorView(), "伙拼");
		AppRun.until(() -> String.valueOf(home.list1).contains("拌面二团"));
		for (String desc : new String[] { "拌面接龙", "拌面二团" })
			assertFalse(AppRun.texts(AppRun.row(CookMainAct.f1.listView1, desc)).contains("添加"));
		AppRun.tap(AppRun.row(lv, "拌面接龙"), "分享图片");
		// The share image screen receives the hid as an int extra.
		assertEquals(hid, ((FoodShareQrAct) AppRun.next(list)).getIntent().getIntExtra("hid", 0));
		AppRun.tap(AppRun.row(lv, "拌面接龙"), "拌面接龙");
		HpDetailAct act = AppRun.next(list);
		AppRun.until(() -> act.imap != null);
		// The detail shows minimum 2 and the first step, 11 from 5 portions, as seeded.
		assertTrue(AppRun.texts(act.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("最少份数: 2", "满5份价：11元")));
		act.findViewById(R.id.hp_desc).performClick();
		// An empty description is refused; a non-empty one is shown and saved to the hp row.
		AppRun.input("");
		assertEquals("伙拼描述不能为空!", AppRun.tip());
		act.findViewById(R.id.hp_desc).performClick();
		AppRun.input("周六统一取");
		AppRun.until(() -> "周六统一取".equals(((TextView) act.findViewById(R.id.hp_desc)).getText().toString()));
		assertEquals("周六统一取", st.get("hp", hid).get("hp_desc"));
		AppRun.tap(act.getWindow().getDecorView(), "完成伙拼");
		AppRun.confirm("确定伙拼已完成吗?");
		AppRun.until(() -> act.isFinishing());
		assertEquals(2, Store.toInt(st.get("hp", hid).get("status")));
		// finished: it shows the time it took, and it can be deleted
		list.netErrorFun();
		AppRun.until(() -> String.valueOf(list.list).contains("周六统一取"));
		AppRun.tap(AppRun.row(lv, "周六统一取"), "周六统一取");
		HpDetailAct done = AppRun.next(list);
		AppRun.until(() -> done.imap != null);
		// The buy finished within the test, so the time it took shows as 0 days 0 hours.
		assertTrue(AppRun.texts(done.getWindow().getDecorView()).contains("用时: 0天0小时"));
		AppRun.row(lv, "周六统一取").findViewById(R.id.rl_main).performLongClick();
		AppRun.confirm("您可删除已完成或已终止的伙拼项目，不影响已收到的订单。");
		// The finished buy is deleted by marking it hdel 1, while the other buy stays running with
		// status 1.
		AppRun.until(() -> Store.toInt(st.get("hp", hid).get("hdel")) == 1);
		assertEquals(1, Store.toInt(st.get("hp", other).get("status")));
	}

	/** 修改 reopens the set-up with the stored cap: its switch stays on and shows the 30. */
	@Test
	public void editKeepsTheCap() {
		Store st = Backend.start();
		int hid = groupBuy("限量拌面", 2);
		// The cap is written into the Store after seeding, so 修改 has to read max_num 30 from the
		// row.
		st.get("hp", hid).put("max_num", 30);
		// the price the detail hands on to the set-up to restore (the stand-in keeps it as given)
		st.get("hp", hid).put("hp_price_o", "12");
		AppRun.cookLogin("13800000002");
		HpDetailAct act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HpDetailAct.class).putExtra("hid", "" + hid));
		AppRun.until(() -> act.imap != null);
		act.findViewById(R.id.btn_change).performClick();
		HpSetAct set = AppRun.next(act);
		android.view.ViewGroup hps = set.findViewById(R.id.ll_hps);
		AppRun.until(() -> hps.getChildCount() == 1);
		View item = hps.getChildAt(0);
		assertEquals(View.VISIBLE, item.findViewById(R.id.rl_max_num).getVisibility());
		assertEquals("30", ((TextView) item.findViewById(R.id.max_num)).getText().toString());
	}

	@Test
	public void stopAndShip() {
		Store st = Backend.start();
		// The minimum here is 10, against a single order of 2 portions.
		int hid = groupBuy("拌面三团", 10);
		AppRun.cookLogin("13800000002");
		// its orders: nothing ticked, then all shipped
		HpTabDetail tab = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HpTabDetail.class)
				.putExtra("hid", "" + hid).putExtra("tit", "葱油拌面的伙拼订单"));
		AppRun.until(() -> tab.list.size() > 0);
		View root = tab.getWindow().getDecorView();
		// 全部 appears only in tick mode, which 勾选出货 enters; 群发信息 is absent in that mode.
		assertFalse(AppRun.texts(root).contains("全部"));
		AppRun.tap(root, "勾选出货");
		assertFalse(AppRun.texts(root).contains("群发信息"));
		AppRun.tap(root, "选中的出货");
		assertEquals("请先勾选再出货", AppRun.tip());
		AppRun.tap(root, "全部");
		AppRun.tap(root, "选中的出货");
		// With all ticked the confirm counts one order, and shipping sets that order's status to
		// 2.
		AppRun.confirm("确定出货这1个选中项的订单?");
		Map<String, Object> od = st.first("order", "hid", hid);
		AppRun.until(() -> Store.toInt(od.get("status")) == 2);
		// the shipped tab lists it, without the message button of the unshipped one
		AppRun.tap(root, "已出货");
		AppRun.until(() -> tab.list.size() > 0);
		assertFalse(AppRun.texts(root).contains("群发信息"));
		// fewer orders than the minimum: the cook dissolves it
		HpDetailAct act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HpDetailAct.class).putExtra("hid", "" + hid));
		AppRun.until(() -> act.imap != null);
		AppRun.tap(act.getWindow().getDecorView(), "解散伙拼");
		Dialog d = ShadowDialog.getLatestDialog();
		// The dissolve dialog's 确定 is found by its text in the latest dialog, and the buy then
		// gets status -1.
		AppRun.tap(d.getWindow().getDecorView(), "确定");
		AppRun.until(() -> act.isFinishing());
		assertEquals(-1, Store.toInt(st.get("hp", hid).get("status")));
		// dissolved: its end time and one 查看, which lists its orders
		HpDetailAct ended = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HpDetailAct.class).putExtra("hid", "" + hid));
		AppRun.until(() -> ended.imap != null);
		java.util.List<String> shown = AppRun.texts(ended.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("终止时间: ")) && shown.contains("重新伙拼"));
		// Exactly one 查看 is shown, and it starts CookOrderOldAct titled 订单查看.
		assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "查看"));
		AppRun.tap(ended.getWindow().getDecorView(), "查看");
		Intent orders = org.robolectric.Shadows.shadowOf(ended).getNextStartedActivity();
		assertEquals(CookOrderOldAct.class.getName(), orders.getComponent().getClassName());
		assertEquals("订单查看", orders.getStringExtra("tit"));
	}

	/** A group buy on one kind of a dish offers that kind alone, at its own price: on both detail screens and in the quote. */
	@Test
	public void groupOffersItsOwnKinds() {
		String big = java.net.URLEncoder.encode("8寸", StandardCharsets.UTF_8), small = java.net.URLEncoder.encode("6寸", StandardCharsets.UTF_8);
		// The group buy covers dish 5 in the 8寸 kind only, at price 90; the kind names are
		// URL-encoded for the query.
		int hid = AppRun.call("addHp_v2", "cid=3&fid=5&num=1&max_num=0&buy_limit=-1&hp_price_s=90&hp_price_s_old=98&hp_kdtype_s=1&hname=hp&hp_desc=cake&hp_kind_name_s="
				+ big).getIntValue("hid");
		AppRun.cookLogin("13800000003");
		HpDetailAct act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HpDetailAct.class).putExtra("hid", "" + hid));
		AppRun.until(() -> act.imap != null);
		java.util.List<String> cook = AppRun.texts(act.findViewById(R.id.ll_kinds));
		assertTrue(cook.toString(), cook.containsAll(java.util.List.of("8寸", "伙拼价：90元")));
		assertFalse(cook.toString(), cook.contains("6寸"));
		// With a single kind, the price range shows as 90 ~ 90.
		assertEquals("90 ~ 90 元/个", ((TextView) act.findViewById(R.id.hp_price)).getText().toString());
		// running, nobody bought yet: no 查看, and no kind to change here; 分享 opens the share board
		java.util.List<String> shown = AppRun.texts(act.getWindow().getDecorView());
		assertFalse(shown.toString(), shown.contains("查看") || shown.contains("更换型号"));
		AppRun.tap(act.getWindow().getDecorView(), "分享");
		// The share board is a dialog, and the wait ends once it shows 朋友圈.
		AppRun.until(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("朋友圈"));
		// userLogin returns the buyer's uid, which is used in the quote request.
		int uid = AppRun.userLogin("13911143001");
		HpDetailUserAct user = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HpDetailUserAct.class).putExtra("hid", "" + hid));
		AppRun.until(() -> user.fname != null);
		assertEquals(java.util.List.of("8寸  ￥90"), AppRun.texts(user.findViewById(R.id.fl_kinds)));
		String q = "uid=" + uid + "&fids=5&nums=1&hid_s=" + hid + "&food_kinds=";
		// doBeforeOrder quotes 90 for 8寸 and refuses 6寸 with a message naming the dish and the
		// kind.
		assertEquals(90, AppRun.call("doBeforeOrder", q + big).getDoubleValue("sum_money"), 0.001);
		assertEquals("该伙拼没有戚风蛋糕(6寸)", AppRun.call("doBeforeOrder", q + small).getString("message"));
	}

	@Test
	public void pictureTextGroupCompleted() {
		Store st = Backend.start();
		// as HpGroupSetAct sends it: the biscuits' kind, then the cake's
		int hid = AppRun.call("addHpGroup", "cid=3&fids=6%E2%94%AC5&fks=" + java.net.URLEncoder.encode("一盒┬8寸", StandardCharsets.UTF_8)
				+ "&prices=28%E2%94%AC90&knums=-1%E2%94%AC-1&kdtypes=2%E2%94%AC1&tit=" + java.net.URLEncoder.encode("饼干团", StandardCharsets.UTF_8)).getIntValue("hid");
		AppRun.cookLogin("13800000003");
		HpListAct list = AppRun.start(HpListAct.class);
		AppRun.until(() -> String.valueOf(list.list).contains("饼干团"));
		// the row names the first dish with its own kinds
		View row = AppRun.row((ListView) list.findViewById(R.id.list), "饼干团");
		// The row names the first dish, 6, together with its own kind.
		assertTrue(AppRun.texts(row).toString(), AppRun.texts(row).contains("曲奇饼干 (一盒)"));
		AppRun.tap(row, "饼干团");
		HpListDetailAct act = AppRun.next(list);
		AppRun.until(() -> AppRun.texts(act.getWindow().getDecorView()).contains("伙拼价: 28元"));
		// running: the dish row offers no 删除 here; 修改 opens the group's form to change it
		assertFalse(AppRun.texts(act.findViewById(R.id.ll_qhd)).contains("删除"));
		AppRun.tap(act.getWindow().getDecorView(), "修改");
		// Only the type of the next activity is checked; the detail stays open, so 完成伙拼 is tapped
		// on it afterwards.
		assertTrue(AppRun.next(act) instanceof HpGroupSetAct);
		AppRun.tap(act.getWindow().getDecorView(), "完成伙拼");
		AppRun.confirm("确定伙拼已完成吗?");
		AppRun.until(() -> Store.toInt(st.get("hp", hid).get("status")) == 2);
		HpListDetailAct done = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HpListDetailAct.class).putExtra("hid", "" + hid));
		// Reopened after completion, the detail offers 重新伙拼 and no 修改.
		AppRun.until(() -> AppRun.texts(done.getWindow().getDecorView()).contains("重新伙拼"));
		assertFalse(AppRun.texts(done.getWindow().getDecorView()).contains("修改"));
	}
}
