/*
 * Robolectric tests of the search flow. Text typed into SearchListAct fills its list with header
 * rows, which carry "txt_tname", and hit rows, which carry "p_name". Tapping a hit opens its
 * detail screen, a header's rl_1 opens the full list for that group, and history rows appear when
 * the box opens empty. The helpers row, pos and col read rows and values out of these lists;
 * reusedRowLightsStars is also called from J03NearTest.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calrilix.bean.SearchItem;
import com.lidroid.xutils.DbUtils;

/** J05 search: type-ahead of dishes, shops and neighbourhoods, the full lists, the history. */
@RunWith(RobolectricTestRunner.class)
public class J05SearchTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** The list row at pos, scrolled into view. */
	static View row(ListView lv, int pos) {
		// Selecting and then idling lays the row out as a child; its child index is the position
		// minus the first visible position, e.g. position 7 with row 5 first visible is child 2.
		lv.setSelection(pos);
		AppRun.idle();
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	/** The first row, made for an item rated 1 and then reused for it rated 5, shows five lit stars. */
	@SuppressWarnings("unchecked")
	static void reusedRowLightsStars(ListView lv, List<?> list) {
		// The item map is changed in place, so the adapter sees rate 1 and then rate 5 for the
		// same row; passing r as the convert view to the second getView makes the adapter reuse
		// that row.
		Map<String, Object> item = (Map<String, Object>) list.get(0);
		item.put("rate", 1);
		View r = lv.getAdapter().getView(0, null, lv);
		item.put("rate", 5);
		lv.getAdapter().getView(0, r, lv);
		for (int id : new int[] { R.id.star2, R.id.star5 })
			assertEquals(R.drawable.star, shadowOf(((android.widget.ImageView) r.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Returns the index of the first row whose key equals val; calling equals on val tolerates
	 * rows lacking the key, and no match throws an AssertionError naming val.
	 */
	static int pos(List<?> list, String key, String val) {
		for (int i = 0; i < list.size(); i++)
			if (val.equals(((Map<?, ?>) list.get(i)).get(key)))
				return i;
		throw new AssertionError(val);
	}

	/**
	 * A row lacking the key contributes null, which is why the caller filters out nulls to keep
	 * only the headers.
	 */
	static List<Object> col(List<?> list, String key) {
		List<Object> l = new ArrayList<>();
		for (Object o : list)
			l.add(((Map<?, ?>) o).get(key));
		return l;
	}

	/**
	 * Only the text is set and no editor action is fired, so the list fills from the text change
	 * alone.
	 */
	static SearchListAct typeAhead(MainAct main, String q) {
		main.findViewById(R.id.rl_search).performClick();
		SearchListAct s = AppRun.next(main);
		((EditText) s.findViewById(R.id.txt_search)).setText(q);
		AppRun.until(() -> !s.list.isEmpty());
		return s;
	}

	@Test
	public void typeAheadGroupsHitsAndOpensThem() throws Exception {
		MainAct main = AppRun.start(MainAct.class);
		SearchListAct s = typeAhead(main, "面");
		// Dropping the nulls leaves the group headers in display order: shops before dishes.
		assertEquals(List.of("搜小铺:", "搜美食:"), col(s.list, "txt_tname").stream().filter(o -> o != null).toList());
		assertTrue(col(s.list, "p_name").containsAll(List.of("李师傅面馆", "牛肉面", "葱油拌面")));
		ListView lv = s.findViewById(R.id.list);
		int p = pos(s.list, "p_name", "牛肉面");
		// The laid-out row is passed with its position as both position and id.
		lv.performItemClick(row(lv, p), p, p);
		Intent it = shadowOf(s).getNextStartedActivity();
		assertEquals(FoodDetailAct.class.getName(), it.getComponent().getClassName());
		// In the stub data, 牛肉面 has fsid 3.
		assertEquals(3, it.getIntExtra("fsid", 0));
		// the full lists: dishes, then shops
		row(lv, pos(s.list, "txt_tname", "搜美食:")).findViewById(R.id.rl_1).performClick();
		SearchFoodListDetailAct foods = AppRun.next(s);
		AppRun.until(() -> foods.list.size() == 2);
		row(lv, pos(s.list, "txt_tname", "搜小铺:")).findViewById(R.id.rl_1).performClick();
		SearchListDetailAct cooks = AppRun.next(s);
		AppRun.until(() -> !cooks.list.isEmpty());
		assertEquals(List.of("李师傅面馆"), col(cooks.list, "nickname"));
		reusedRowLightsStars(cooks.findViewById(R.id.list), cooks.list);
		row(cooks.findViewById(R.id.list), 0).performClick();
		assertEquals(2, shadowOf(cooks).getNextStartedActivity().getIntExtra("cid", 0));
		// an empty search there only tips
		EditText t = cooks.findViewById(R.id.txt_search);
		// The text is emptied and the field focused before the search action, as on a device.
		t.setText("");
		shadowOf(cooks).setCurrentFocus(t);
		t.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索内容不能为空!", AppRun.tip());
		// the query went into the history, which the next search screen lists and can clear
		main.findViewById(R.id.rl_search).performClick();
		SearchListAct s2 = AppRun.next(main);
		// The history holds the one query 面, followed by the row that clears it.
		assertEquals(List.of("面", "清空搜索历史"), col(s2.list, "p_name"));
		row(s2.findViewById(R.id.list), 1).findViewById(R.id.rl_1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清空搜索历史吗?", shadowOf(d).getMessage().toString());
		// Confirming empties both the shown list and the SearchItem table; findAll may give null
		// for an empty table, so null is accepted as well.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertTrue(s2.list.isEmpty());
		List<SearchItem> left = DbUtils.create(s2).findAll(SearchItem.class);
		assertTrue(left == null || left.isEmpty());
	}

	@Test
	public void neighbourhoodHitOpensItsList() {
		MainAct main = AppRun.start(MainAct.class);
		SearchListAct s = typeAhead(main, "花园");
		// For 花园, the neighbourhood group comes first.
		assertEquals("搜小区:", ((Map<?, ?>) s.list.get(0)).get("txt_tname"));
		ListView lv = s.findViewById(R.id.list);
		row(lv, 0).findViewById(R.id.rl_1).performClick();
		SearchListDetailAct neis = AppRun.next(s);
		AppRun.until(() -> !neis.list.isEmpty());
		row(neis.findViewById(R.id.list), 0).performClick();
		NeighbourListAct nl = AppRun.next(neis);
		AppRun.until(() -> !nl.list.isEmpty());
		assertEquals("静安花园", ((Map<?, ?>) nl.list.get(0)).get("n_name"));
	}
}
