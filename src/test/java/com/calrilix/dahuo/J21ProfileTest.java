/*
 * Tests profile editing: the nickname screen from drawer row 0, and the address list from drawer
 * row 7 with add, edit and delete through UserAddrChangeAct. drawer opens MainAct's 我的 panel,
 * clicks a row and returns the intent that row started, so each test launches the screen itself.
 * Changes are checked in the Backend store's user and addr tables and in DdUtil's local data.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import framework.util.DdUtil;
import stubs.server.Backend;
import stubs.server.Store;

/** J21: nickname (drawer 0, UserInfoAct), delivery addresses (drawer 7): add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class J21ProfileTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String shown(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView()).toString();
	}

	/**
	 * The row view comes from the adapter's getView, so it can be clicked even if the drawer has
	 * not laid it out. idle lets the resulting start be recorded.
	 */
	static Intent drawer(int row) {
		MainAct main = AppRun.start(MainAct.class);
		AppRun.tap(main.getWindow().getDecorView(), "我的");
		ListView d = (ListView) main.findViewById(R.id.right_drawer);
		d.getAdapter().getView(row, null, d).performClick();
		AppRun.idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void changeNickname() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13900000004");
		UserInfoAct info = AppRun.start(drawer(0));
		info.findViewById(R.id.rl_nickname).performClick();
		UserNickNameActivity nick = AppRun.next(info);
		// A one-character name fails the 2-18 length rule. The three-character 小李子 is then saved
		// both to the user record and locally.
		type(nick, R.id.nickname_et, "a");
		nick.findViewById(R.id.txt_right).performClick();
		assertEquals("昵称必须是2-18位字符！", AppRun.tip());
		type(nick, R.id.nickname_et, "小李子");
		nick.findViewById(R.id.txt_right).performClick();
		AppRun.until(() -> nick.isFinishing());
		assertEquals("小李子", st.get("user", uid).get("uname"));
		assertEquals("小李子", DdUtil.getUserName(nick));
	}

	@Test
	public void addEditDeleteAddress() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13900000005");
		Intent it = drawer(7);
		// The list is built with its own ActivityController so the test can drive its lifecycle
		// later.
		ActivityController<UserAddrListAct> c = Robolectric.buildActivity(UserAddrListAct.class, it).setup();
		UserAddrListAct list = c.get();
		list.findViewById(R.id.txt_right).performClick();
		UserAddrChangeAct add = AppRun.next(list);
		// Submitting an empty form shows the name tip. The phone field is already filled with the
		// logged-in phone.
		add.findViewById(R.id.btn_sub).performClick();
		assertEquals("姓名不能为空!", AppRun.tip());
		assertEquals("13900000005", ((TextView) add.findViewById(R.id.uaphone)).getText().toString());
		type(add, R.id.uaname, "王五");
		type(add, R.id.addr, "幸福小区3栋201");
		add.findViewById(R.id.btn_sub).performClick();
		AppRun.until(() -> add.isFinishing());
		// mine holds the store's address maps. The later edit check reads mine.get(0) again,
		// expecting the store to update that map in place.
		List<Map<String, Object>> mine = st.by("addr", "uid", uid);
		assertEquals(1, mine.size());

		// Cycles the list through the background and back without recreating it, then waits for
		// the new address to appear.
		c.pause().stop().restart().start().resume();
		AppRun.until(() -> shown(list).contains("幸福小区3栋201"));
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		UserAddrChangeAct edit = AppRun.next(list);
		// Waits for the edit screen to load the current address before replacing it.
		AppRun.until(() -> ((TextView) edit.findViewById(R.id.addr)).getText().length() > 0);
		type(edit, R.id.addr, "幸福小区5栋101");
		edit.findViewById(R.id.btn_sub).performClick();
		AppRun.until(() -> edit.isFinishing());
		assertEquals("幸福小区5栋101", mine.get(0).get("addr"));

		// Deletion opens the edit screen directly with the stored id. txt_right plus the dialog's
		// positive button removes the record.
		UserAddrChangeAct del = AppRun.start(new Intent(list, UserAddrChangeAct.class).putExtra("id", ((Number) mine.get(0).get("id")).intValue()));
		del.findViewById(R.id.txt_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> del.isFinishing());
		assertTrue(st.by("addr", "uid", uid).isEmpty());
	}

	@Test
	public void addressWithHashSign() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13921000001");
		UserAddrChangeAct add = AppRun.start(UserAddrChangeAct.class);
		type(add, R.id.uaname, "王五");
		type(add, R.id.addr, "幸福小区3#201");
		// The address containing # must be stored exactly as typed in the first addr row for this
		// uid.
		add.findViewById(R.id.btn_sub).performClick();
		AppRun.until(() -> add.isFinishing());
		assertEquals("幸福小区3#201", st.first("addr", "uid", uid).get("addr"));
	}
}
