/*
 * Covers the cook's shop boards: one test creates a board with a title and dishes, the other
 * edits, reorders, renames, changes the dishes of and deletes boards that already exist. The board
 * helper finds a board row in the Store by cook id and title. The grid helper lays out the
 * FoodSelListAct grid at a fixed size so that its child views exist for clicks and for touch
 * coordinates. Tests create their data either through the screens or directly through AppRun.call,
 * then assert on Store rows and on visible texts.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J38BoardTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * Returns the first board of cook cid titled tit, or null when there is none, so tests can
	 * wait for a rename or a delete to take effect.
	 */
	static Map<String, Object> board(Store st, int cid, String tit) {
		return st.where("board", b -> Store.toInt(b.get("cid")) == cid && tit.equals(b.get("b_tit"))).stream().findFirst().orElse(null);
	}

	static GridView grid(FoodSelListAct sel, int n) {
		GridView g = sel.findViewById(R.id.gridview);
		// After at least n items are loaded, the grid is measured and laid out at 1000 by 4000
		// pixels; child views and their positions, used below for clicks and touch events, come
		// from this layout pass.
		AppRun.until(() -> g.getCount() >= n);
		g.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 1000, 4000);
		return g;
	}

	@Test
	public void addBoardWithDishes() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000002");
		BoardSetListAct act = AppRun.start(BoardSetListAct.class);
		act.findViewById(R.id.rl_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_ok).performClick();
		// OK with an empty title only shows a tip and leaves the dialog open, so the same dialog d
		// is filled in and pressed again.
		assertEquals("板块名称不能为空", AppRun.tip());
		((EditText) d.findViewById(R.id.b_tit)).setText("面食专区");
		((EditText) d.findViewById(R.id.b_desc)).setText("手工面");
		d.findViewById(R.id.btn_ok).performClick();
		FoodSelListAct sel = AppRun.next(act);
		GridView g = grid(sel, 2);
		// While a new board is being filled, the picker shows no 添加商品 entry; the edit flow in the
		// other test uses that entry.
		assertFalse(AppRun.texts(sel.getWindow().getDecorView()).contains("添加商品"));
		sel.findViewById(R.id.btn_ok).performClick();
		// Confirming with nothing ticked is refused with a tip.
		assertEquals("您还没有勾选呢", AppRun.tip());
		// Items are matched by their text and clicked with the child index as position, which
		// assumes the first laid-out child is item 0.
		for (String name : new String[] { "牛肉面", "葱油拌面" })
			for (int i = 0; i < g.getChildCount(); i++)
				if (AppRun.texts(g.getChildAt(i)).contains(name))
					g.performItemClick(g.getChildAt(i), i, i);
		assertTrue(AppRun.texts(sel.getWindow().getDecorView()).contains("已选 2 个"));
		AppRun.idle();
		AppRun.tap(sel.getWindow().getDecorView(), "确定");
		AppRun.until(() -> sel.isFinishing());
		Map<String, Object> b = board(st, 2, "面食专区");
		assertEquals("手工面", b.get("b_desc"));
		// fids is a comma-separated list of the board's dish ids, so two ticked dishes give two
		// entries.
		assertEquals(2, Store.split(b.get("fids"), ",").size());
		BoardSetListAct again = AppRun.start(BoardSetListAct.class);
		ListView lv = again.findViewById(R.id.list);
		// The wait is on the activity's list field filling, before the row is looked up in the
		// ListView.
		AppRun.until(() -> again.list.size() > 0);
		assertTrue(AppRun.texts(AppRun.row(lv, "面食专区")).contains("手工面"));
	}

	@Test
	public void editReorderDeleteBoards() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000003");
		// Two boards are seeded for cook 3 with b_desc sent empty: 蛋糕 holding dishes 5 and 6, and
		// 饼干 holding dish 6 only.
		AppRun.call("addBoardOfCook", "cid=3&b_desc=&fids=5,6&b_tit=" + java.net.URLEncoder.encode("蛋糕", java.nio.charset.StandardCharsets.UTF_8));
		AppRun.call("addBoardOfCook", "cid=3&b_desc=&fids=6&b_tit=" + java.net.URLEncoder.encode("饼干", java.nio.charset.StandardCharsets.UTF_8));
		BoardSetListAct act = AppRun.start(BoardSetListAct.class);
		ListView lv = act.findViewById(R.id.list);
		AppRun.until(() -> act.list.size() >= 2);
		// the boards are dragged into another order
		int first = Store.toInt(((Map<?, ?>) act.list.get(0)).get("id"));
		// DragSortListView keeps its drop listener in the private field mDropListener; calling
		// drop(0, 1) on it moves the first board below the second, as a finished drag would.
		try {
			java.lang.reflect.Field f = DragSortListView.class.getDeclaredField("mDropListener");
			f.setAccessible(true);
			((DragSortListView.DropListener) f.get(lv)).drop(0, 1);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// After the drop, the board that was first has its stored idx set to 2.
		AppRun.until(() -> Store.toInt(st.get("board", first).get("idx")) == 2);
		// rename
		AppRun.row(lv, "饼干").findViewById(R.id.btn_update).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(d.getWindow().getDecorView()).contains("修改版块"));
		((EditText) d.findViewById(R.id.b_tit)).setText("曲奇");
		d.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> board(st, 3, "曲奇") != null);
		// the dishes of a board: reordered by dragging, one taken out, the last one kept
		AppRun.row(lv, "蛋糕").findViewById(R.id.btn_update_food).performClick();
		FoodSelListAct sel = AppRun.next(act);
		GridView g = grid(sel, 2);
		// a tap on a dish of the board takes nothing out of it
		g.performItemClick(g.getChildAt(0), 0, 0);
		// A long press on dish 0 starts a drag, and the ACTION_UP 5 pixels inside child 1 drops it
		// there, so fids goes from 5,6 to 6,5.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
		View to = g.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		g.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
		AppRun.until(() -> "6,5".equals(board(st, 3, "蛋糕").get("fids")));
		// Child 0 is now dish 6; its check box asks before taking the dish out, which leaves fids
		// as 5.
		g.getChildAt(0).findViewById(R.id.chx).performClick();
		AppRun.confirm("确定吧该商品挪出这个板块吗?");
		AppRun.until(() -> "5".equals(board(st, 3, "蛋糕").get("fids")));
		// The grid is laid out again for its one item; the last dish cannot be taken out, and a
		// tip says so.
		grid(sel, 1).getChildAt(0).findViewById(R.id.chx).performClick();
		assertEquals("版块下至少要保留一个商品", AppRun.tip());
		// 添加商品 picks more of the shop's dishes for the board
		AppRun.tap(sel.getWindow().getDecorView(), "添加商品");
		FoodSelListAct pick = AppRun.next(sel);
		GridView pg = grid(pick, 2);
		for (int i = 0; i < pg.getChildCount(); i++)
			if (AppRun.texts(pg.getChildAt(i)).contains("曲奇饼干"))
				pg.performItemClick(pg.getChildAt(i), i, i);
		AppRun.idle();
		AppRun.tap(pick.getWindow().getDecorView(), "确定");
		// back hands the picker's result to sel, after which the board holds two dishes again.
		AppRun.back(sel, pick);
		AppRun.until(() -> Store.split(board(st, 3, "蛋糕").get("fids"), ",").size() == 2);
		// delete
		AppRun.row(lv, "曲奇").findViewById(R.id.btn_del).performClick();
		// The delete confirmation says the dishes themselves remain; only the board row
		// disappears.
		AppRun.confirm("放心哦，商品不会被删除");
		AppRun.until(() -> board(st, 3, "曲奇") == null);
	}
}
