/*
 * Robolectric tests that drive a cook's dish publishing against the stub backend, covering the
 * list, form, category grid, pick-up web page, preview and submit, and then check the stored food
 * record and what the buyer and shop screens show. Each test gets a fresh Store from
 * Backend.start(), and the After hook calls AppRun.quiet(). The first test fills a new dish one
 * part at a time and taps preview after each part, so each validation tip is met in turn. The
 * second edits an existing dish: it checks switch art, adds and deletes kinds, and checks the
 * order deadline before saving.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J35PublishTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * Logs in the cook whose number is the prefix plus cid, so cid 1 gives 13800000001, then waits
	 * for rows so that callers can tap one at once.
	 */
	static PublishFoodListAct list(int cid) {
		AppRun.cookLogin("1380000000" + cid);
		PublishFoodListAct list = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishFoodListAct.class).putExtra("cid", cid));
		AppRun.until(() -> list.list.size() > 0);
		return list;
	}

	/** Adds a photo through the form's first picture tile (拍照). */
	static void photo(PublishFoodAct2 act) {
		((ViewGroup) act.findViewById(R.id.pic_flow)).getChildAt(0).performClick();
		// Waits for the chooser dialog that offers 拍照 before AppRun.photo runs, so the photo step
		// never meets a dialog that has not opened yet.
		AppRun.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && AppRun.texts(
				org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拍照"));
		AppRun.photo(act);
	}

	/** A switch's art (快递, 启用, 自取, 配送) fills its 48×24 box, as the other switches show. */
	static void fillsBox(View sw) {
		android.widget.ImageView iv = (android.widget.ImageView) sw;
		// Maps the drawable's bounds through the image matrix to get the rectangle actually drawn,
		// which is width by half the width (2:1, as 48×24) within one pixel.
		android.graphics.RectF r = new android.graphics.RectF(iv.getDrawable().getBounds());
		iv.getImageMatrix().mapRect(r);
		assertEquals(iv.getWidth(), r.width(), 1);
		assertEquals(iv.getWidth() / 2f, r.height(), 1);
	}

	@Test
	public void publishNewDish() {
		Store st = Backend.start();
		PublishFoodListAct list = list(1);
		AppRun.tap(list.getWindow().getDecorView(), "发布新商品");
		PublishFoodAct2 act = AppRun.next(list);
		View preview = act.findViewById(R.id.txt_right);
		// Preview is tapped before anything is filled; the tips then come in a set order: picture,
		// category, pick-up point, each checked after the part before it is filled.
		preview.performClick();
		assertEquals("请至少上传一张图片!", AppRun.tip());
		photo(act);
		assertTrue(act.getfoodpics().startsWith(System.getProperty("dahuo.server") + "files/"));
		((EditText) act.findViewById(R.id.fname)).setText("香菇菜包");
		((EditText) act.findViewById(R.id.finfo)).setText("手工发面");
		preview.performClick();
		assertEquals("请选择分类!", AppRun.tip());
		AppRun.tap(act.getWindow().getDecorView(), "请选择分类");
		FkindListAct kinds = AppRun.next(act);
		AppRun.until(() -> AppRun.texts(kinds.findViewById(R.id.gridview)).contains("面食"));
		for (int i = 0; i < ((ViewGroup) kinds.findViewById(R.id.gridview)).getChildCount(); i++) {
			View row = ((ViewGroup) kinds.findViewById(R.id.gridview)).getChildAt(i);
			if (AppRun.texts(row).contains("面食"))
				row.findViewById(R.id.ll1).performClick();
		}
		AppRun.back(act, kinds);
		((EditText) act.findViewById(R.id.price)).setText("3.5");
		AppRun.tap(act.getWindow().getDecorView(), "请选择");
		AppRun.choose("个");
		preview.performClick();
		assertEquals("取货点不能为空!", AppRun.tip());
		// the pick-up points web page answers with the ticked ids
		AppRun.tap(act.getWindow().getDecorView(), "取货点");
		com.taldario.act.WebViewActivity web = AppRun.next(act);
		String url = J40PickupShippingTest.page(web, "取货点（可多选）");
		assertTrue(url, url.contains("SelfoodAddr.jsp?cid=1"));
		assertTrue(AppRun.webPage(url, null).contains("人民广场小区南门"));
		// Calls the page's getids with "1,2"; this must come back as sel_ids "1,2" and as the
		// preview text 已选择2个取货点.
		AppRun.js(web).getids("1,2");
		AppRun.back(act, web);
		preview.performClick();
		PublishFoodAct3 pre = AppRun.next(act);
		assertTrue(AppRun.texts(pre.getWindow().getDecorView()).containsAll(Arrays.asList("面食", "香菇菜包", "3.5 元/个", "已选择2个取货点")));
		pre.findViewById(R.id.txt_right).performClick();
		AppRun.until(() -> pre.isFinishing());
		assertEquals("发布成功", AppRun.tip());
		Map<String, Object> f = st.first("food", "fname", "香菇菜包");
		assertEquals("1,2", f.get("sel_ids"));
		assertEquals(3, Store.toInt(f.get("cate_id")));
		assertEquals(act.getfoodpics(), f.get("pics"));
		// a buyer now sees it
		FoodDetailAct buyer = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FoodDetailAct.class).putExtra("fsid", Store.toInt(f.get("id"))));
		AppRun.until(() -> buyer.imap != null);
		assertTrue(AppRun.texts(buyer.getWindow().getDecorView()).contains("香菇菜包"));
		// the shop stays logged in: its list holds the new dish and its page its name
		PublishFoodListAct again = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishFoodListAct.class));
		AppRun.until(() -> again.list.toString().contains("香菇菜包"));
		CookMoreAct more = AppRun.start(CookMoreAct.class);
		assertTrue(AppRun.texts(more.getWindow().getDecorView()).contains("王阿姨厨房"));
	}

	@Test
	public void editDishAndDeadline() {
		Store st = Backend.start();
		PublishFoodListAct list = list(2);
		AppRun.tapRow((ListView) list.findViewById(R.id.list), "葱油拌面");
		PublishFoodAct2 act = AppRun.next(list);
		// The form is filled after the dish loads, so the test waits for its pictures before it
		// reads the name field.
		AppRun.until(() -> act.getfoodpics().length() > 0);
		assertEquals("葱油拌面", ((EditText) act.findViewById(R.id.fname)).getText().toString());
		// the middle one of the dish's kinds (美食, 非美食, 闲置物品) shows its word and its tip
		AppRun.tap(act.getWindow().getDecorView(), "非美食");
		assertEquals("非美食的商品在小铺里收起显示, 邻居展开可见", ((android.widget.TextView) act.findViewById(R.id.kind2_tip)).getText().toString());
		AppRun.tap(act.getWindow().getDecorView(), "美食");
		// Checks the express, enable and self-pickup/delivery switches of the dish itself.
		for (int id : new int[] { R.id.img_xh_kd_check, R.id.img_check, R.id.img_check_ps })
			fillsBox(act.findViewById(id));
		((EditText) act.findViewById(R.id.price)).setText("16");
		// a kind (型号) with its own typed price
		AppRun.tap(act.getWindow().getDecorView(), "添加型号");
		View kind = ((ViewGroup) act.findViewById(R.id.ll_food_kind)).getChildAt(0);
		((EditText) kind.findViewById(R.id.edt_food_kind)).setText("大碗");
		((EditText) kind.findViewById(R.id.price)).setText("18");
		AppRun.tap(act.getWindow().getDecorView(), "添加型号");
		fillsBox(kind.findViewById(R.id.img_xh_kd_check));
		fillsBox(kind.findViewById(R.id.img_kind_check));
		AppRun.tap(((ViewGroup) act.findViewById(R.id.ll_food_kind)).getChildAt(1), "删除");
		// 今天 until 00:00 is already over
		act.findViewById(R.id.rl_more_set).performClick();
		PublishFoodAct2More more = AppRun.next(act);
		more.findViewById(R.id.rl_type).performClick();
		// 今天 with deadline 00:00 is already past, so save must show the deadline tip and not open
		// the preview.
		AppRun.choose("今天");
		more.findViewById(R.id.rl_buytime_lastest).performClick();
		AppRun.choose("00:00");
		more.findViewById(R.id.txt_right).performClick();
		AppRun.back(act, more);
		act.findViewById(R.id.txt_right).performClick();
		assertEquals("抱歉,下单截至时间不能小于当前时间", AppRun.tip());
		act.findViewById(R.id.rl_more_set).performClick();
		PublishFoodAct2More more2 = AppRun.next(act);
		more2.findViewById(R.id.rl_type).performClick();
		// 长期提供 drops the same-day deadline, so the next save reaches the preview.
		AppRun.choose("长期提供");
		more2.findViewById(R.id.txt_right).performClick();
		AppRun.back(act, more2);
		act.findViewById(R.id.txt_right).performClick();
		PublishFoodAct3 pre = AppRun.next(act);
		pre.findViewById(R.id.txt_right).performClick();
		AppRun.until(() -> pre.isFinishing());
		assertEquals("修改成功", AppRun.tip());
		assertEquals("2", framework.util.DdUtil.getCookId(act));
		// The dish price stays 16 while the kind keeps its own 18.
		assertEquals(16.0, Store.num(st.get("food", 4).get("price")), 0);
		@SuppressWarnings("unchecked")
		java.util.List<Map<String, Object>> ks = (java.util.List<Map<String, Object>>) st.get("food", 4).get("kinds");
		assertEquals(1, ks.size());
		Map<String, Object> k = ks.get(0);
		assertEquals("大碗", k.get("kind_name"));
		assertEquals(18.0, Store.num(k.get("price")), 0);
		// opened again, the kind's price reads as typed
		PublishFoodListAct again = list(2);
		AppRun.tapRow((ListView) again.findViewById(R.id.list), "葱油拌面");
		PublishFoodAct2 edit = AppRun.next(again);
		AppRun.until(() -> ((ViewGroup) edit.findViewById(R.id.ll_food_kind)).getChildCount() > 0);
		assertEquals("18", ((EditText) ((ViewGroup) edit.findViewById(R.id.ll_food_kind)).getChildAt(0).findViewById(R.id.price)).getText().toString());
	}
}
