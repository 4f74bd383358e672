/*
 * Robolectric tests drive the near-me dish list, opened by the main screen's second bottom button,
 * and the hot-dish list, opened by the third, against the stub Backend. They check what each
 * screen shows through the "fname" of its row maps. The static helpers are shared by both tests:
 * loaded and reload wait on an activity's list, cate looks up a category cell in the gridview
 * panel, and search types a query and fires the keyboard search action. The paging test adds rows
 * to the shared Store and removes them in a finally block, so later tests see the seeded data
 * again.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrilix.bean.SearchItem_nei;
import com.lidroid.xutils.DbUtils;
import com.taldario.act.PageListAct;
import com.taldario.android.locationa.LocationHandler;

import stubs.server.Backend;
import stubs.server.Store;

/** J03 dishes near me (NeiListAct) and J04 hot dishes by category (HotFoodListAct). */
@RunWith(RobolectricTestRunner.class)
public class J03NearTest {
	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * Reads "fname" from each row of act.list in list order; a row that is not a Map throws
	 * ClassCastException.
	 */
	static List<Object> names(PageListAct act) {
		List<Object> l = new ArrayList<>();
		for (Object o : act.list)
			l.add(((Map<?, ?>) o).get("fname"));
		return l;
	}

	/**
	 * Returns the same activity once its list holds at least one row, so the caller can assert on
	 * the first page straight away; the generic type keeps the concrete activity class.
	 */
	static <T extends PageListAct> T loaded(T act) {
		AppRun.until(() -> !act.list.isEmpty());
		return act;
	}

	/** Reloads after a tap and waits for the new first page. */
	static void reload(PageListAct act, int id) {
		act.findViewById(id).performClick();
		// The visible no-data tip also ends the wait; without it, a filter with no hits would
		// never satisfy the condition.
		AppRun.until(() -> !act.list.isEmpty() || act.findViewById(R.id.tip_nodata).getVisibility() == View.VISIBLE);
	}

	/** The category cell named name in the category panel. */
	static View cate(Activity act, String name) {
		// The grid is filled after the screen opens, so the helper first waits for a child row;
		// each row holds up to three cells, ll1 to ll3. The first cell whose texts contain name is
		// returned, and no match throws an AssertionError carrying the name.
		LinearLayout grid = act.findViewById(R.id.gridview);
		AppRun.until(() -> grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++)
			for (int id : new int[] { R.id.ll1, R.id.ll2, R.id.ll3 }) {
				// A row without that cell id gives null, which the check skips.
				View c = grid.getChildAt(i).findViewById(id);
				if (c != null && AppRun.texts(c).contains(name))
					return c;
			}
		throw new AssertionError(name);
	}

	static void search(Activity act, String q) {
		EditText t = act.findViewById(R.id.txt_search);
		// The field is given focus before the action, as it would have on a device when the
		// keyboard's search key is pressed.
		shadowOf(act).setCurrentFocus(t);
		t.setText(q);
		// The search runs through the editor action handler rather than a button.
		t.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void nearTabListsFiltersSearchesAndPages() throws Exception {
		Store s = Backend.start();
		MainAct main = AppRun.start(MainAct.class);
		main.findViewById(R.id.mainbom_btn2).performClick();
		NeiListAct nei = loaded(AppRun.next(main));
		// nearest first: the shop in 人民广场小区 is next to the default position
		assertEquals(6, nei.list.size());
		assertEquals(List.of("红烧肉", "糖醋排骨"), names(nei).subList(0, 2));
		nei.findViewById(R.id.ll_btn_1).performClick();
		assertEquals(View.VISIBLE, nei.findViewById(R.id.ll_btn_1_d).getVisibility());
		// With the distance panel open, the first option leaves only the two dishes of the nearby
		// shop and relabels the button to 500米.
		reload(nei, R.id.t_txt_1_1);
		assertEquals(List.of("红烧肉", "糖醋排骨"), names(nei));
		assertEquals("500米", AppRun.texts(nei.findViewById(R.id.t_btn_1)).get(0));
		// The fifth distance option is picked before the category filter; with it, 面食 yields both
		// noodle dishes.
		reload(nei, R.id.t_txt_1_5);
		cate(nei, "面食").performClick();
		AppRun.until(() -> nei.list.size() == 2);
		assertEquals(List.of("牛肉面", "葱油拌面"), names(nei));
		search(nei, "葱油");
		AppRun.until(() -> nei.list.size() == 1);
		assertEquals("葱油拌面", names(nei).get(0));
		// the search is kept in the history
		assertEquals("葱油", DbUtils.create(nei).findAll(SearchItem_nei.class).get(0).getQ());
		// more dishes than a page: the second page comes when the list is scrolled to its end
		List<Object> ids = new ArrayList<>();
		// Six copies of food 1 raise the total from 6 to 12, more than one page: 全部分类 first shows
		// 10 rows, and scrolling loads the remaining 2.
		for (int i = 0; i < 6; i++)
			ids.add(s.insert("food", Store.copy(s.get("food", 1))).get("id"));
		try {
			// Clearing the search leaves the 面食 filter in place, so two rows come back before 全部分类
			// lifts it.
			nei.findViewById(R.id.ll_clear).performClick();
			AppRun.until(() -> nei.list.size() == 2);
			cate(nei, "全部分类").performClick();
			AppRun.until(() -> nei.list.size() == 10);
			ListView lv = nei.findViewById(R.id.list);
			// Selecting row 9 brings the last row of the ten-row page into view, which counts as
			// reaching the end.
			lv.setSelection(9);
			AppRun.until(() -> nei.list.size() == 12);
		} finally {
			for (Object id : ids)
				s.delete("food", id);
		}
	}

	@Test
	public void nearTabWaitsForAPosition() {
		MainAct main = AppRun.start(MainAct.class);
		// The cached fix is saved and cleared so the tap finds no position; the finally block
		// restores it for later tests.
		com.taldario.android.locationa.MyLocation fix = LocationHandler.lastLocation;
		LocationHandler.lastLocation = null;
		try {
			main.findViewById(R.id.mainbom_btn2).performClick();
			assertEquals("还在定位中,请稍等...", AppRun.tip());
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			LocationHandler.lastLocation = fix;
		}
	}

	@Test
	public void hotTabFiltersAndSearches() {
		MainAct main = AppRun.start(MainAct.class);
		main.findViewById(R.id.mainbom_btn3).performClick();
		HotFoodListAct hot = loaded(AppRun.next(main));
		assertEquals(6, hot.list.size());
		J05SearchTest.reusedRowLightsStars(hot.findViewById(R.id.list), hot.list);
		// The fourth filter button is tapped before cate looks up 烘焙 among the category cells.
		hot.findViewById(R.id.ll_btn_4).performClick();
		cate(hot, "烘焙").performClick();
		AppRun.until(() -> hot.list.size() == 2);
		// The rows are compared as a set because the test does not fix the order of the two baking
		// dishes.
		assertEquals(Set.of("戚风蛋糕", "曲奇饼干"), new HashSet<>(names(hot)));
		search(hot, "曲奇");
		AppRun.until(() -> hot.list.size() == 1);
		assertEquals("曲奇饼干", names(hot).get(0));
		// an empty search only tips
		search(hot, "");
		assertEquals("搜索内容不能为空!", AppRun.tip());
		// The list still holds the one earlier hit, so an empty query does not reload it.
		assertEquals(1, hot.list.size());
	}
}
