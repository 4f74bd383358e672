/*
 * Covers the footprint log and favourites. Viewing a dish in FoodDetailAct is expected to leave a
 * foodLogItem row in a local DbUtils database, which FootLogAct lists. Dish and shop favourites
 * live in the Backend store's fav and favc tables, and CooksBuyedListAct and
 * CooksBuyedList_CookAct list them. The helpers join a screen's visible texts, press the newest
 * AlertDialog's positive button, and count a user's favourite rows.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calrilix.bean.foodLogItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

/** J19: a viewed dish leaves a footprint; favourite dishes and shops, un-favourite. */
@RunWith(RobolectricTestRunner.class)
public class J19FavTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * Joins every text under the decor view into one string, used both for contains checks and as
	 * the assertion message.
	 */
	static String shown(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView()).toString();
	}

	/**
	 * Clicks BUTTON_POSITIVE on the newest dialog, then idles so the removal it starts completes
	 * before any assertion.
	 */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/**
	 * Counts this user's rows in table. One test compares against a count taken before acting, so
	 * favourites stored earlier for the same phone do not matter.
	 */
	static int favs(Store st, String table, int uid) {
		return st.by(table, "uid", uid).size();
	}

	@Test
	public void footprintOfViewedDish() throws Exception {
		AppRun.userLogin("13900000001");
		FoodDetailAct food = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FoodDetailAct.class).putExtra("fsid", 5));
		DbUtils db = DbUtils.create(food);
		// A null result or a thrown exception both count as not ready, so polling continues until
		// the footprint table can be read.
		AppRun.until(() -> {
			try {
				return db.findAll(Selector.from(foodLogItem.class)) != null;
			} catch (Exception e) {
				return false;
			}
		});
		food.findViewById(R.id.btn_foot).performClick();
		FootLogAct foot = AppRun.next(food);
		assertTrue(shown(foot), shown(foot).contains("戚风蛋糕"));
		ListView list = (ListView) foot.findViewById(R.id.list);
		// Clicking the footprint row starts FoodDetailAct again; only the fsid in the started
		// intent is checked.
		shadowOf(list).performItemClick(0);
		assertEquals(5, shadowOf(foot).getNextStartedActivity().getIntExtra("fsid", 0));
		// A long press plus confirmation removes the footprint, leaving the adapter empty.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		confirm();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void favouriteDishThenDrop() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13900000001");
		FoodDetailAct food = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FoodDetailAct.class).putExtra("fsid", 2));
		// imap is set once the dish has loaded, so 收藏 is tapped on a filled screen.
		AppRun.until(() -> food.imap != null);
		int had = favs(st, "fav", uid);
		AppRun.tap(food.getWindow().getDecorView(), "收藏");
		AppRun.until(() -> favs(st, "fav", uid) == had + 1);

		CooksBuyedListAct favs = AppRun.start(CooksBuyedListAct.class);
		AppRun.until(() -> shown(favs).contains("糖醋排骨"));
		LinearLayout rows = (LinearLayout) favs.findViewById(R.id.ll_main);
		// The first row is expected to be the newly favourited 糖醋排骨; the long press asks to remove
		// it.
		rows.getChildAt(0).performLongClick();
		confirm();
		// Both the store count and the open screen must return to their earlier state. The screen
		// is polled rather than restarted.
		AppRun.until(() -> favs(st, "fav", uid) == had);
		AppRun.until(() -> !shown(favs).contains("糖醋排骨"));
	}

	@Test
	public void favouriteShopThenDrop() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13900000002");
		CookDetailAct shop = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CookDetailAct.class).putExtra("cid", 2));
		AppRun.until(() -> shop.foodlist.size() > 0);
		AppRun.tap(shop.getWindow().getDecorView(), "收藏");
		AppRun.until(() -> favs(st, "favc", uid) == 1);

		CooksBuyedListAct favs = AppRun.start(CooksBuyedListAct.class);
		// The tab text is tapped only after loading_net is no longer visible.
		AppRun.until(() -> favs.findViewById(R.id.loading_net).getVisibility() != android.view.View.VISIBLE);
		AppRun.tap(favs.getWindow().getDecorView(), "我收藏的小铺");
		CooksBuyedListAct shops = AppRun.next(favs);
		// The shop tab opens CooksBuyedList_CookAct, whose first row is long-pressed to drop the
		// favourite.
		assertTrue(shops instanceof CooksBuyedList_CookAct);
		assertTrue(shown(shops), shown(shops).contains("李师傅面馆"));
		((LinearLayout) shops.findViewById(R.id.ll_main)).getChildAt(0).performLongClick();
		confirm();
		AppRun.until(() -> favs(st, "favc", uid) == 0);
	}

	@Test
	public void offShelfFavouriteTip() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13900000003");
		// favFood with op=1 adds dish 6 as a favourite. Setting its pstatus to 0 in the store then
		// takes it off sale.
		AppRun.call("favFood", "uid=" + uid + "&fid=6&op=1");
		st.get("food", 6).put("pstatus", 0);
		// The finally block puts pstatus back to 1, so the shared food record is restored even
		// when an assertion fails.
		try {
			CooksBuyedListAct favs = AppRun.start(CooksBuyedListAct.class);
			AppRun.until(() -> shown(favs).contains("曲奇饼干"));
			((LinearLayout) favs.findViewById(R.id.ll_main)).getChildAt(0).performClick();
			// Clicking an off-sale favourite shows this tip instead of opening the dish.
			assertEquals("该美食已下架", AppRun.tip());
		} finally {
			st.get("food", 6).put("pstatus", 1);
		}
	}
}
