/*
 * Checks the stock screen in two parts: a plain dish set to sold out and then to a custom count,
 * and a dish with kinds set per kind, for all kinds at once, and per kind again. The static row
 * helper, which J40 also uses, returns the first direct child of a container that contains the
 * given text anywhere inside it. When no child matches, it fails and lists all of the container's
 * texts.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J39StockTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	static View row(ViewGroup rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++)
			if (AppRun.texts(rows.getChildAt(i)).contains(name))
				return rows.getChildAt(i);
		throw new AssertionError("no row " + name + " in " + AppRun.texts(rows));
	}

	@Test
	public void stockPerDishAndPerKind() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000001");
		InventorySetListAct act = AppRun.start(InventorySetListAct.class);
		ViewGroup foods = act.findViewById(R.id.ll_foods);
		AppRun.until(() -> foods.getChildCount() > 0);
		row(foods, "糖醋排骨").performClick();
		// Choosing 已售完 stores num 0 on food 2, 糖醋排骨.
		AppRun.choose("已售完");
		AppRun.until(() -> AppRun.texts(row(foods, "糖醋排骨")).contains("已售完"));
		assertEquals(0, Store.toInt(st.get("food", 2).get("num")));
		row(foods, "糖醋排骨").performClick();
		AppRun.choose("自定义");
		// 自定义 asks for a number; 12 then shows on the row as 剩余12份.
		AppRun.input("12");
		AppRun.until(() -> AppRun.texts(row(foods, "糖醋排骨")).contains("剩余12份"));
		// a dish with kinds is set per kind, or for all kinds at once
		assertTrue(AppRun.texts(row(foods, "红烧肉")).contains("多型号"));
		row(foods, "红烧肉").performClick();
		InventorySetFk fk = AppRun.next(act);
		ViewGroup kinds = fk.findViewById(R.id.ll_main);
		AppRun.until(() -> kinds.getChildCount() == 2);
		// ks is the live list of food 1's kinds in the Store; index 0 is 大份 and index 1 is 小份, as
		// the asserts below show.
		List<Map<String, Object>> ks = (List<Map<String, Object>>) st.get("food", 1).get("kinds");
		row(kinds, "大份").performClick();
		AppRun.choose("5");
		AppRun.until(() -> AppRun.texts(row(kinds, "大份")).contains("剩余5份"));
		assertEquals(5, Store.toInt(ks.get(0).get("knum")));
		fk.findViewById(R.id.rl_fkall).performClick();
		AppRun.confirm("库存统一设置后, 将涵盖到所有型号");
		AppRun.choose("不限");
		AppRun.until(() -> "统一不限".contentEquals(((android.widget.TextView) fk.findViewById(R.id.txt)).getText()));
		// Setting all kinds at once to 不限 stores -1 in every kind's knum.
		assertEquals(-1, Store.toInt(ks.get(1).get("knum")));
		assertEquals(-1, Store.toInt(ks.get(0).get("knum")));
		row(kinds, "小份").performClick();
		// Setting one kind after a shared setting first asks for confirmation; afterwards only
		// that kind changes, so 小份 becomes 3 while 大份 keeps -1.
		AppRun.confirm("按型号设置后, 将使统一设置的库存失效, 确定要继续单独设置吗?");
		AppRun.choose("3");
		AppRun.until(() -> Store.toInt(ks.get(1).get("knum")) == 3);
		assertEquals(-1, Store.toInt(ks.get(0).get("knum")));
	}
}
