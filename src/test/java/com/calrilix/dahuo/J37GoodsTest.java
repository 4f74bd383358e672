/*
 * Drives two seller-goods flows end to end against the in-process backend that Backend.start
 * returns as a Store. The first flow publishes a resale goods item from a picked dish, then takes
 * that item off shelf and deletes it from the goods list. The second seeds another shop's goods
 * item and checks that a different cook sees it in the catalogue. Each test logs a cook in by
 * phone number, walks the screens through AppRun, and checks both the texts on screen and the rows
 * the Store holds. The After hook runs AppRun.quiet after every test.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J37GoodsTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	@Test
	public void resellShelveDeleteGoods() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000001");
		MyGoodsListAct goods = AppRun.start(MyGoodsListAct.class);
		AppRun.tap(goods.getWindow().getDecorView(), "发 布");
		// The dialog shown on tapping 发 布 must be confirmed before the dish picker opens, so it is
		// read from ShadowDialog as the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		FoodMakeListAct pick = AppRun.next(goods);
		ListView pl = pick.findViewById(R.id.list);
		// The picker fills its list asynchronously, so the wait for more than one row comes before
		// a dish is tapped.
		AppRun.until(() -> pl.getCount() > 1);
		AppRun.tapRow(pl, "糖醋排骨");
		AppRun.back(goods, pick);
		PublishFoodAct2 act = AppRun.next(goods);
		AppRun.until(() -> act.getfoodpics().length() > 0);
		((EditText) act.findViewById(R.id.fname)).setText("糖醋排骨礼盒");
		((EditText) act.findViewById(R.id.price)).setText("45");
		act.findViewById(R.id.txt_right).performClick();
		PublishFoodAct3 pre = AppRun.next(act);
		assertTrue(AppRun.texts(pre.getWindow().getDecorView()).contains("零售参考价格"));
		pre.findViewById(R.id.txt_right).performClick();
		AppRun.until(() -> pre.isFinishing());
		assertEquals("货源已发布", AppRun.tip());
		// The published item is food row 2 of the Store; the same map f is watched again while the
		// later steps change it.
		Map<String, Object> f = st.get("food", 2);
		assertEquals("糖醋排骨礼盒", f.get("fname_g"));
		// The stored price is 42 although 45 was typed and 45 shows on the row; replace strips a
		// trailing .0 so that a double such as 42.0 still equals the string 42.
		assertEquals("42", String.valueOf(f.get("price")).replace(".0", ""));
		// the list again: the goods row, taken off shelf, then deleted
		MyGoodsListAct goods2 = AppRun.start(MyGoodsListAct.class);
		ListView gl = goods2.findViewById(R.id.list);
		AppRun.until(() -> gl.getCount() > 1);
		View row = AppRun.row(gl, "糖醋排骨礼盒");
		assertTrue(AppRun.texts(row).contains("45"));
		// Tapping 上线 on a listed item takes it off shelf, which shows as pstatus_g 0 on the same
		// map.
		AppRun.tap(row, "上线");
		AppRun.until(() -> "已下线".equals(AppRun.tip()));
		assertEquals(0, Store.toInt(f.get("pstatus_g")));
		int pos = gl.getPositionForView(AppRun.row(gl, "糖醋排骨礼盒"));
		// The long-press listener is called directly with the row's current position, and that
		// opens the delete confirmation.
		gl.getOnItemLongClickListener().onItemLongClick(gl, row, pos, pos);
		AppRun.confirm("确定要删除这个货源吗?");
		// Deletion is seen as fname_g disappearing from the map fetched earlier.
		AppRun.until(() -> !f.containsKey("fname_g"));
	}

	@Test
	public void goodsCatalogue() {
		Store st = Backend.start();
		AppRun.call("setGoods", "cid=3&fid=5&fname_g=" + java.net.URLEncoder.encode("戚风蛋糕礼盒", java.nio.charset.StandardCharsets.UTF_8));
		AppRun.cookLogin("13800000002");
		GoodsListAct act = AppRun.start(GoodsListAct.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		ListView lv = act.findViewById(R.id.list);
		AppRun.until(() -> lv.getCount() > 1);
		View row = AppRun.row(lv, "戚风蛋糕礼盒");
		assertTrue(AppRun.texts(row).contains("小张烘焙"));
	}
}
