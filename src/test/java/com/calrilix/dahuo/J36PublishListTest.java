/*
 * Robolectric tests for a cook's dish list: drag reordering, the shelf toggle, refusing to reorder
 * while searching, the share card, and a re-edit that keeps kind 2. open logs in the cook and
 * waits for rows, and row finds a row by dish name. drop stands in for a drag gesture by calling
 * the list's drop listener directly.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J36PublishListTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	PublishFoodListAct open(int cid) {
		AppRun.cookLogin("1380000000" + cid);
		PublishFoodListAct act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishFoodListAct.class).putExtra("cid", cid));
		AppRun.until(() -> act.list.size() > 0);
		return act;
	}

	View row(PublishFoodListAct act, String fname) {
		return AppRun.row((ListView) act.findViewById(R.id.list), fname);
	}

	/** The list reports that the user dragged row from and dropped it at to. */
	void drop(PublishFoodListAct act, int from, int to) throws Exception {
		// mDropListener is a private field of DragSortListView, so it is read by reflection, and
		// drop(from, to) runs the same handler as a finished drag.
		java.lang.reflect.Field f = DragSortListView.class.getDeclaredField("mDropListener");
		f.setAccessible(true);
		((DragSortListView.DropListener) f.get(act.findViewById(R.id.list))).drop(from, to);
	}

	@Test
	public void reorderAndShelf() throws Exception {
		Store st = Backend.start();
		PublishFoodListAct act = open(3);
		assertTrue(AppRun.texts(row(act, "曲奇饼干")).contains("已售份数: " + Store.toInt(st.get("food", 6).get("sellnum"))));
		int first = Store.toInt(act.list.get(0).get("id"));
		// Moving row 0 to 1 swaps the two dishes, so the dish that was first must get idx 2 and
		// the other of records 5 and 6 idx 1.
		drop(act, 0, 1);
		AppRun.until(() -> Store.toInt(st.get("food", first).get("idx")) == 2);
		assertEquals(1, Store.toInt(st.get("food", first == 5 ? 6 : 5).get("idx")));
		// off shelf after the confirm, then on again
		AppRun.tap(row(act, "曲奇饼干"), "上线");
		AppRun.confirm("您确定要下线该商品吗?");
		AppRun.until(() -> "已下线".equals(AppRun.tip()));
		assertEquals(0, Store.toInt(st.get("food", 6).get("pstatus")));
		AppRun.tap(row(act, "曲奇饼干"), "上线");
		AppRun.until(() -> "已上线".equals(AppRun.tip()));
		assertEquals(1, Store.toInt(st.get("food", 6).get("pstatus")));
	}

	@Test
	public void noReorderWhileSearching() throws Exception {
		Store st = Backend.start();
		PublishFoodListAct act = open(1);
		// Snapshot of both dishes' idx values, joined into one string, compared after the refused
		// drop.
		String order = String.valueOf(st.get("food", 1).get("idx")) + st.get("food", 2).get("idx");
		act.findViewById(R.id.btn_search).performClick();
		((EditText) act.findViewById(R.id.txt_search)).setText("排骨");
		// The filter applies as the text is set, leaving one row, so drop(0, 1) must be refused
		// with a tip and not write idx.
		assertEquals(1, act.list.size());
		drop(act, 0, 1);
		assertEquals("搜索模式下不能排序", AppRun.tip());
		assertEquals(order, String.valueOf(st.get("food", 1).get("idx")) + st.get("food", 2).get("idx"));
	}

	@Test
	public void shareDishCard() {
		Store st = Backend.start();
		PublishFoodListAct act = open(2);
		View r = row(act, "牛肉面");
		AppRun.tap(r, "分享图片");
		FoodShareQrAct qr = AppRun.next(act);
		AppRun.until(() -> ((TextView) qr.findViewById(R.id.desc)).getText().length() > 0);
		assertEquals("牛肉面 - 李师傅面馆", ((TextView) qr.findViewById(R.id.desc)).getText().toString());
		// 微信好友: the card picture goes up, then to WeChat, and the card closes
		int files = st.files.size();
		qr.findViewById(R.id.ll2).performClick();
		AppRun.until(() -> qr.isFinishing());
		assertEquals(files + 1, st.files.size());
		assertEquals("com.calrilix.dahuo.wxapi.WXEntryActivity", shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reeditKeepsKind2() {
		Store st = Backend.start();
		// Kind is set in the store before the list opens, so the form loads kind 2 from the
		// server.
		st.get("food", 3).put("kind", 2);
		PublishFoodListAct list = open(2);
		AppRun.tapRow((ListView) list.findViewById(R.id.list), "牛肉面");
		PublishFoodAct2 act = AppRun.next(list);
		AppRun.until(() -> act.getfoodpics().length() > 0);
		// 非美食 shows ticked, 美食 not, and 保存 keeps kind 2
		assertEquals(R.drawable.f_kind_sel, shadowOf(((ImageView) act.findViewById(R.id.kind2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.f_kind_unsel, shadowOf(((ImageView) act.findViewById(R.id.kind1)).getDrawable()).getCreatedFromResId());
		act.findViewById(R.id.txt_right).performClick();
		PublishFoodAct3 pre = AppRun.next(act);
		pre.findViewById(R.id.txt_right).performClick();
		AppRun.until(() -> pre.isFinishing());
		assertEquals(2, Store.toInt(st.get("food", 3).get("kind")));
	}
}
