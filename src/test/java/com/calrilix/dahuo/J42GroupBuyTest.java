/*
 * Exercises creating group buys as a cook: the normal kind, one on a dish with kinds, one with
 * stepped prices, and the picture-text kind with several dishes. create and pictureText log in,
 * open HpListAct, choose a kind from its add menu and return the dish list once it has loaded.
 * redBraisedAndRibs builds on pictureText to reach the set-up screen with cook 1's two dishes
 * picked. Each test fills the form step by step and asserts each validation tip in the order the
 * screen checks its fields. It then checks the hp row the Store saved.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J42GroupBuyTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** HpListAct → 添加伙拼 → the kind of group buy → the dish list. */
	static FoodMakeListAct create(String cook, String kind) {
		AppRun.cookLogin(cook);
		HpListAct hp = AppRun.start(HpListAct.class);
		// txt_right opens a chooser of group buy kinds, and choose picks one by its text.
		hp.findViewById(R.id.txt_right).performClick();
		AppRun.choose(kind);
		FoodMakeListAct pick = AppRun.next(hp);
		ListView pl = pick.findViewById(R.id.list);
		AppRun.until(() -> pl.getCount() > 1);
		return pick;
	}

	@Test
	public void normalGroupBuy() {
		Store st = Backend.start();
		FoodMakeListAct pick = create("13800000002", "创建普通拼团接龙");
		AppRun.tapRow((ListView) pick.findViewById(R.id.list), "牛肉面");
		HpSetAct set = AppRun.next(pick);
		ViewGroup hps = set.findViewById(R.id.ll_hps);
		AppRun.until(() -> hps.getChildCount() == 1);
		View item = hps.getChildAt(0);
		// The item form starts filled from the dish, with its name and its description.
		assertEquals("牛肉面", ((EditText) item.findViewById(R.id.hname)).getText().toString());
		assertEquals("大块牛肉，手工拉面", ((EditText) item.findViewById(R.id.hp_desc)).getText().toString());
		View next = set.findViewById(R.id.btn_next);
		next.performClick();
		// Validation runs one field at a time in a fixed order: price, minimum count, pick-up
		// points, then the maximum against the minimum; each tip appears only after the earlier
		// fields are filled.
		assertEquals("请填写价格", AppRun.tip());
		((EditText) item.findViewById(R.id.hp_price)).setText("20");
		next.performClick();
		assertEquals("请填写最少份数", AppRun.tip());
		item.findViewById(R.id.rl_num).performClick();
		AppRun.choose("10");
		next.performClick();
		assertEquals("请选择取货点", AppRun.tip());
		item.findViewById(R.id.ll_u_addr).performClick();
		// The pick-up point page is an activity started for a result, and the test answers it
		// directly with ids 3.
		Intent web = shadowOf(set).getNextStartedActivity();
		assertTrue(web.getStringExtra("url").contains("SelfoodAddr.jsp?cid=2"));
		shadowOf(set).receiveResult(web, Activity.RESULT_OK, new Intent().putExtra("ids", "3"));
		item.findViewById(R.id.rl_max_num).performClick();
		AppRun.choose("5");
		next.performClick();
		// A maximum of 5 below the minimum of 10 is refused, while 30 passes.
		assertEquals("最多份数必须大于最少份数", AppRun.tip());
		item.findViewById(R.id.rl_max_num).performClick();
		AppRun.choose("30");
		next.performClick();
		HpSet_PreviewAct pre = AppRun.next(set);
		assertTrue(AppRun.texts(pre.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList("伙拼价: 20元 / 碗", "10份", "30份", "已选择1个取货点")));
		pre.findViewById(R.id.txt_right).performClick();
		AppRun.until(() -> pre.isFinishing());
		HpBuySuccAct succ = AppRun.next(pre);
		assertTrue(AppRun.texts(succ.getWindow().getDecorView()).contains("伙拼已发布"));
		Map<String, Object> h = st.first("hp", "hname", "牛肉面");
		// hp_price_s is kept as the string 20, and status 1 marks a running group buy, as the
		// later tests rely on.
		assertEquals("20", h.get("hp_price_s"));
		assertEquals("3", h.get("sel_ids"));
		assertEquals(30, Store.toInt(h.get("max_num")));
		assertEquals(1, Store.toInt(h.get("status")));
	}

	@Test
	public void kindsAndSteppedPrices() {
		Store st = Backend.start();
		// a dish with kinds: the picker starts with all of them ticked; at least one must stay ticked
		FoodMakeListAct pick = create("13800000001", "创建普通拼团接龙");
		AppRun.tapRow((ListView) pick.findViewById(R.id.list), "红烧肉");
		HpSelKindAct kinds = AppRun.next(pick);
		ViewGroup rows = kinds.findViewById(R.id.ll_main);
		AppRun.until(() -> rows.getChildCount() == 2);
		// Both kinds start ticked; tapping each one unticks it, so 下一步 is refused until 小份 is
		// ticked again, and the next intent then carries only 小份.
		AppRun.tap(rows, "大份");
		AppRun.tap(rows, "小份");
		AppRun.tap(kinds.getWindow().getDecorView(), "下一步");
		assertEquals("请至少选择一个型号!", AppRun.tip());
		AppRun.tap(rows, "小份");
		AppRun.tap(kinds.getWindow().getDecorView(), "下一步");
		assertEquals("小份", shadowOf(kinds).getNextStartedActivity().getStringExtra("hp_kind_name_s"));
		// stepped prices: one kind, two steps
		FoodMakeListAct pick2 = create("13800000001", "创建阶梯价格接龙");
		AppRun.tapRow((ListView) pick2.findViewById(R.id.list), "红烧肉");
		HpSelKindAct kinds2 = AppRun.next(pick2);
		ViewGroup rows2 = kinds2.findViewById(R.id.ll_main);
		AppRun.until(() -> rows2.getChildCount() == 2);
		// For stepped prices, a tap on a kind row goes straight to HpSetAct with that kind, here
		// 大份.
		rows2.getChildAt(0).performClick();
		HpSetAct set = AppRun.next(kinds2);
		ViewGroup hps = set.findViewById(R.id.ll_hps);
		AppRun.until(() -> hps.getChildCount() == 1);
		View item = hps.getChildAt(0);
		((EditText) item.findViewById(R.id.hname)).setText("红烧肉大份接龙");
		((EditText) item.findViewById(R.id.hp_price)).setText("35");
		item.findViewById(R.id.rl_num).performClick();
		AppRun.choose("5");
		item.findViewById(R.id.ll_u_addr).performClick();
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("ids", "1,2"));
		item.findViewById(R.id.rl_add_jtj).performClick();
		item.findViewById(R.id.rl_add_jtj).performClick();
		item.findViewById(R.id.rl_add_jtj).performClick();
		ViewGroup steps = item.findViewById(R.id.ll_jtj);
		// Three steps are added and the third is deleted; the wait for a non-zero width makes sure
		// the step row has been laid out before its 删除 is tapped.
		AppRun.until(() -> steps.getChildAt(2).getWidth() > 0);
		AppRun.tap(steps.getChildAt(2), "删除");
		((EditText) steps.getChildAt(0).findViewById(R.id.jtj_num)).setText("10");
		((EditText) steps.getChildAt(0).findViewById(R.id.jtj_price)).setText("32");
		((EditText) steps.getChildAt(1).findViewById(R.id.jtj_num)).setText("20");
		// The second step has a count but no price, so the form is refused.
		set.findViewById(R.id.btn_next).performClick();
		assertEquals("伙拼阶梯价格没有填写完整", AppRun.tip());
		((EditText) steps.getChildAt(1).findViewById(R.id.jtj_price)).setText("30");
		set.findViewById(R.id.btn_next).performClick();
		HpSet_PreviewAct pre = AppRun.next(set);
		assertTrue(AppRun.texts(pre.getWindow().getDecorView()).contains("满20份价：30元"));
		pre.findViewById(R.id.txt_right).performClick();
		AppRun.until(() -> pre.isFinishing());
		Map<String, Object> h = st.first("hp", "hname", "红烧肉大份接龙");
		// Steps are stored as count,price pairs joined by ┬: 10,32 and then 20,30.
		assertEquals("10,32┬20,30", h.get("hp_step_set"));
		assertEquals("大份", h.get("hp_kind_name_s"));
	}

	/** Cook 1's picture-text group buy with 红烧肉 大份 and 糖醋排骨 picked, on its set-up screen. */
	static HpGroupSetAct redBraisedAndRibs() {
		CreateHpGroupListAct pick = pictureText("13800000001");
		ViewGroup dishes = pick.findViewById(R.id.list);
		AppRun.tap(dishes, "红烧肉");
		AppRun.tap(dishes, "大份");
		AppRun.tap(dishes, "糖醋排骨");
		AppRun.tap(pick.getWindow().getDecorView(), "下一步");
		return AppRun.next(pick);
	}

	/** HpListAct → 创建图文拼团接龙 → the shop's dishes. */
	static CreateHpGroupListAct pictureText(String cook) {
		AppRun.cookLogin(cook);
		HpListAct hp = AppRun.start(HpListAct.class);
		hp.findViewById(R.id.txt_right).performClick();
		AppRun.choose("创建图文拼团接龙");
		CreateHpGroupListAct pick = AppRun.next(hp);
		// The dish list here is a plain ViewGroup, and the wait ends once its first row exists.
		AppRun.until(() -> ((ViewGroup) pick.findViewById(R.id.list)).getChildCount() > 0);
		return pick;
	}

	@Test
	public void pictureTextGroupBuy() {
		Store st = Backend.start();
		CreateHpGroupListAct pick = pictureText("13800000003");
		ViewGroup dishes = pick.findViewById(R.id.list);
		pick.findViewById(R.id.txt_right).performClick();
		// With no dish ticked, txt_right only shows a tip.
		assertEquals("请先勾选一项", AppRun.tip());
		// 曲奇饼干 has one kind: the row opens, the kind is ticked
		for (int i = 0; i < dishes.getChildCount(); i++)
			if (AppRun.texts(dishes.getChildAt(i)).contains("曲奇饼干")) {
				AppRun.tap(dishes.getChildAt(i), "曲奇饼干");
				((ViewGroup) dishes.getChildAt(i).findViewById(R.id.rl_fks)).getChildAt(0).performClick();
			}
		pick.findViewById(R.id.txt_right).performClick();
		HpGroupSetAct set = AppRun.next(pick);
		View ok = set.findViewById(R.id.btn_ok);
		ok.performClick();
		assertEquals("请输入标题", AppRun.tip());
		((EditText) set.findViewById(R.id.tit)).setText("曲奇团购");
		ok.performClick();
		assertEquals("请输入价格", AppRun.tip());
		((EditText) set.findViewById(R.id.price)).setText("25");
		// The first OK with title and price filled switches to a preview and relabels the button 发
		// 布; the second OK publishes.
		ok.performClick();
		assertEquals("发 布", ((android.widget.TextView) ok).getText().toString());
		assertTrue(AppRun.texts(set.getWindow().getDecorView()).contains("伙拼预览"));
		ok.performClick();
		AppRun.until(() -> set.isFinishing());
		Map<String, Object> h = st.first("hp", "tit", "曲奇团购");
		// is_group 1 marks the picture-text kind; prices and fks hold the ticked kind's price and
		// name, and hgpic holds the dish picture.
		assertEquals(1, Store.toInt(h.get("is_group")));
		assertEquals("25", h.get("prices"));
		assertEquals("一盒", h.get("fks"));
		assertTrue(String.valueOf(h.get("hgpic")).contains("f6.png"));
	}

	/** Back from the dish list with nothing picked keeps the screen; after the last dish is deleted the one left cannot move down. */
	@Test
	public void pictureTextBackFromDishesThenDeleteLast() {
		Backend.start();
		HpGroupSetAct set = redBraisedAndRibs();
		// ll_qhd holds one row per picked dish, so it has two rows after redBraisedAndRibs.
		ViewGroup rows = set.findViewById(R.id.ll_qhd);
		set.findViewById(R.id.rl_add_food).performClick();
		CreateHpGroupListAct more = AppRun.next(set);
		// Backing out of the extra dish list with nothing picked returns without adding any rows.
		more.onBackPressed();
		AppRun.back(set, more);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).findViewById(R.id.btn_del_item).performClick();
		AppRun.confirm("确定要删除这项吗?");
		assertEquals(1, rows.getChildCount());
		// With only one row left, its move-down button is disabled.
		assertFalse(rows.getChildAt(0).findViewById(R.id.btn_down).isEnabled());
	}

	/** A kindless dish keeps its place, last too: the cook's detail shows every dish and 修改 opens them all. */
	@Test
	public void pictureTextDishesWithoutKindsKeepTheirPlaces() {
		Store st = Backend.start();
		HpGroupSetAct set = redBraisedAndRibs();
		((EditText) set.findViewById(R.id.tit)).setText("排骨红烧肉团");
		ViewGroup rows = set.findViewById(R.id.ll_qhd);
		for (int i = 0; i < rows.getChildCount(); i++)
			((EditText) rows.getChildAt(i).findViewById(R.id.price)).setText("3" + i);
		set.findViewById(R.id.ll_u_addr).performClick();
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("ids", "1"));
		set.findViewById(R.id.btn_ok).performClick();
		// Two presses of OK are needed: the first shows the preview and the second publishes.
		set.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> set.isFinishing());
		// fids lists the dishes in the order they were picked, joined by ┬: 红烧肉 with its kind
		// first, then the kindless 糖醋排骨 last.
		assertEquals("1┬2", st.first("hp", "tit", "排骨红烧肉团").get("fids"));
		HpListAct list = AppRun.start(HpListAct.class);
		// The wait reads the list field's text, which holds the loaded rows.
		AppRun.until(() -> String.valueOf(list.list).contains("排骨红烧肉团"));
		AppRun.tap(AppRun.row((ListView) list.findViewById(R.id.list), "排骨红烧肉团"), "排骨红烧肉团");
		HpListDetailAct act = AppRun.next(list);
		AppRun.until(() -> AppRun.texts(act.getWindow().getDecorView()).containsAll(java.util.List.of("红烧肉", "大份", "糖醋排骨")));
		AppRun.tap(act.getWindow().getDecorView(), "修改");
		HpGroupSetAct again = AppRun.next(act);
		assertTrue(AppRun.texts(again.findViewById(R.id.ll_qhd)).containsAll(java.util.List.of("红烧肉", "大份", "糖醋排骨")));
	}
}
