/*
 * Tests app start and the home feed by driving activities under Robolectric against the stub
 * Backend store. Each test seeds or changes the store's config, rows and files, launches an
 * activity, then waits with AppRun.until for loads that finish later before it checks views,
 * started intents and dialogs. The helpers home(), text(), row() and pos() are shared by the
 * tests, and row() and pos() only work once home() has seen the feed filled. Store changes go back
 * in finally blocks, so config, rows and files return to their earlier values even when an
 * assertion fails.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import framework.util.DdUtil;
import stubs.server.Backend;
import stubs.server.Store;

/** J01 app start (launcher, home config, notices, update prompt) and J02 home feed. */
@RunWith(RobolectricTestRunner.class)
public class J01StartTest {
	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * Starts a new MainAct on every call and blocks until both the feed list and imap are set,
	 * because the feed rows and the config-driven views are filled only after loading.
	 */
	static MainAct home() {
		MainAct main = AppRun.start(MainAct.class);
		AppRun.until(() -> main.foodlist.size() > 0 && main.imap != null);
		return main;
	}

	/**
	 * The cast is unchecked, so id must name a TextView (or subclass) inside v; otherwise the test
	 * fails with ClassCastException or NullPointerException.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The home list row that shows foodlist[pos], scrolled into view. */
	static View row(MainAct main, int pos) {
		ListView lv = main.findViewById(R.id.gridview);
		// setSelection counts header views, so feed index pos is list position headers + pos;
		// after idle() lays the list out, the selected row is the first child, which is the row
		// returned.
		lv.setSelection(lv.getHeaderViewsCount() + pos);
		AppRun.idle();
		return lv.getChildAt(0);
	}

	/**
	 * Linear scan for the first feed entry whose key equals val. Calling equals on val tolerates
	 * entries without that key. Dish rows are found by "fname" and see-all rows by "q", and a miss
	 * fails with the sought value as the message.
	 */
	static int pos(MainAct main, String key, String val) {
		for (int i = 0; i < main.foodlist.size(); i++)
			if (val.equals(main.foodlist.get(i).get(key)))
				return i;
		throw new AssertionError(val);
	}

	@Test
	public void launcherOpensHomeWithConfigAndTicker() {
		Store s = Backend.start();
		// The two parts of the notice are joined with ┼, which the ticker shows as a space, as the
		// assertion on txt_mess checks.
		s.mess(0, 0, 0, "", "今日公告┼小区团购开始了");
		Intent it = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LogoAct logo = AppRun.start(it);
		// The launcher intent resolves to LogoAct, which hands over to MainAct by starting it and
		// finishing itself.
		AppRun.until(() -> shadowOf(logo).peekNextStartedActivity() != null);
		MainAct main = AppRun.next(logo);
		assertTrue(logo.isFinishing());
		AppRun.until(() -> main.findViewById(R.id.rl_mess).getVisibility() == View.VISIBLE);
		assertEquals(s.config.get("tip"), text(main, R.id.txt_tip));
		assertEquals("今日公告 小区团购开始了", text(main, R.id.txt_mess));
		// closing the notice marks it read on the server
		Map<String, Object> m = s.rows("mess").get(s.rows("mess").size() - 1);
		main.findViewById(R.id.rl_close_mess).performClick();
		AppRun.until(() -> Store.str(m.get("reads")).length() > 0);
	}

	@Test
	public void noticeAndNewVersionArePrompted() {
		Store s = Backend.start();
		// put returns the previous version, and the finally block puts it back.
		Object ver = s.config.put("version", "99");
		String url = System.getProperty("dahuo.server") + "notice.html";
		s.config.put("noticeDlg", url);
		try {
			MainAct main = home();
			// The dialogs are listed in show order: the notice first, the update prompt second.
			AppRun.until(() -> ShadowDialog.getShownDialogs().size() >= 2);
			Dialog notice = ShadowDialog.getShownDialogs().get(0), up = ShadowDialog.getShownDialogs().get(1);
			assertEquals(url, shadowOf((WebView) notice.findViewById(R.id.WebView)).getLastLoadedUrl());
			assertTrue(text(up.getWindow().getDecorView(), R.id.content).startsWith("发现新版本99!"));
			up.findViewById(R.id.btn_no).performClick();
			assertFalse(up.isShowing());
			// Declining the update leaves upcount at 3 in preferences. It is reset to 0 before the
			// second launch so the count from the first decline does not carry into it.
			assertEquals(3, DdUtil.readPreferencesInt(main, "upcount", 0));
			// a forced update (the store says so): its negative button ends the app
			s.config.put("forceUpdate", "true");
			DdUtil.writePreferencesInt(main, "upcount", 0);
			home();
			// The shown-dialog list still holds the first launch's dialogs, so the forced prompt
			// is looked for among all of them by its button text.
			AppRun.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.btn_no) != null
					&& "结束程序".equals(text(d.getWindow().getDecorView(), R.id.btn_no))));
		} finally {
			s.config.put("version", ver);
			s.config.put("forceUpdate", "false");
			s.config.remove("noticeDlg");
		}
	}

	@Test
	public void homeFeedShowsBoardsAndTilesOpenDishes() {
		Store s = Backend.start();
		Map<String, Object> f = s.get("food", 1);
		// A one-byte file named after the videoId is enough for the tile to show its play button
		// and load the file's URL.
		f.put("videoId", "vj02");
		s.files.put("vj02-a.mp4", new byte[1]);
		try {
			MainAct main = home();
			// a picture of the strip opens its board's dishes under the board's name
			AppRun.tap(main.getWindow().getDecorView(), "今日新品");
			Main2Act board = AppRun.next(main);
			assertEquals("今日新品", text(board, R.id.txt_tit));
			// boards in the store's order, each with its dishes two to a row
			assertEquals("热门推荐", main.foodlist.get(0).get("board_name_tit"));
			// Each feed row holds two dishes, fname and fname2. The row found by the first dish
			// also shows the second, and ll_2 is the second tile, which opens FoodDetailAct with
			// fsid 3.
			View r = row(main, pos(main, "fname", "红烧肉"));
			assertEquals("红烧肉", text(r, R.id.fname));
			assertEquals("牛肉面", text(r, R.id.fname2));
			// the dish with a video plays in its tile
			assertEquals(View.VISIBLE, r.findViewById(R.id.img_play).getVisibility());
			r.findViewById(R.id.img_play).performClick();
			assertTrue(((org.yczbj.ycvideoplayerlib.VideoPlayer) r.findViewById(R.id.videoplayer)).getUrl().endsWith("vj02-a.mp4"));
			r.findViewById(R.id.ll_2).performClick();
			Intent it = shadowOf(main).getNextStartedActivity();
			assertEquals(FoodDetailAct.class.getName(), it.getComponent().getClassName());
			assertEquals(3, it.getIntExtra("fsid", 0));
			// "see all" tiles: a recommended board opens the hot list, another searches the board's title
			r = row(main, pos(main, "q", "今日新品"));
			r.findViewById(R.id.ll_2).performClick();
			it = shadowOf(main).getNextStartedActivity();
			assertEquals(SearchFoodListDetailAct.class.getName(), it.getComponent().getClassName());
			assertEquals("今日新品", it.getStringExtra("q"));
			// The search intent is started by hand to check that it lists exactly the board's
			// three dishes.
			SearchFoodListDetailAct all = AppRun.start(it);
			AppRun.until(() -> all.list.size() == 3); // the board's dishes
			r = row(main, pos(main, "q", "热门推荐"));
			r.findViewById(R.id.ll_2).performClick();
			assertEquals(HotFoodListAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		} finally {
			f.remove("videoId");
			s.files.remove("vj02-a.mp4");
		}
	}
}
