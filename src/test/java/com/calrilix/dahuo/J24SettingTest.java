/*
 * Exercises the settings screen reached through drawer row 12. It covers feedback validation and
 * submission, checked against the stored feedback row, and the about entry's browser intent. It
 * also covers clearing the image cache through a confirm dialog. settings() is the shared entry
 * path, and each test starts from a fresh MainAct.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

/** J24: settings (drawer 12): feedback, about page, clearing the image cache. */
@RunWith(RobolectricTestRunner.class)
public class J24SettingTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * Opens MainAct, clicks row 12 of the right drawer and returns whatever activity that click
	 * started, typed by the caller's assignment.
	 */
	static SettingAct settings() {
		MainAct main = AppRun.start(MainAct.class);
		ListView d = (ListView) main.findViewById(R.id.right_drawer);
		d.getAdapter().getView(12, null, d).performClick();
		return AppRun.next(main);
	}

	@Test
	public void sendFeedback() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13900000006");
		SettingAct set = settings();
		set.findViewById(R.id.rl_feedback).performClick();
		FeedbackAct fb = AppRun.next(set);
		// Validation runs in a fixed order: empty content tips first, then empty contact. Each
		// field is filled only after its own tip has been checked.
		fb.findViewById(R.id.btn_ok).performClick();
		assertEquals("请填写吐槽内容!", AppRun.tip());
		((TextView) fb.findViewById(R.id.content)).setText("配送能再快点就好了");
		fb.findViewById(R.id.btn_ok).performClick();
		assertEquals("请填写联系方式!", AppRun.tip());
		((TextView) fb.findViewById(R.id.uname)).setText("qq 12345");
		fb.findViewById(R.id.btn_ok).performClick();
		// Submission is asynchronous. Only once the screen is finishing has the reply come back,
		// and only then must a feedback row exist for this uid.
		AppRun.until(() -> fb.isFinishing());
		Map<String, Object> row = st.by("feedback", "uid", uid).get(0);
		assertEquals("配送能再快点就好了", row.get("content"));
		assertEquals("qq 12345", row.get("uname"));
	}

	@Test
	public void aboutAndClearCache() {
		SettingAct set = settings();
		set.findViewById(R.id.rl_about).performClick();
		Intent it = shadowOf(set).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("关于我们", it.getStringExtra("tit"));
		// Only the about.jsp?v= fragment is checked, since the rest of the URL is not fixed by
		// this test.
		assertTrue(it.getStringExtra("url").contains("about.jsp?v="));

		// Clearing goes through a confirm dialog. Its positive button clears the cache, shows the
		// success tip and also closes the settings screen.
		set.findViewById(R.id.rl_clear).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("清除本地缓存成功", AppRun.tip());
		assertTrue(set.isFinishing());
	}
}
