/*
 * Simulates a JPush custom message by broadcasting JPushInterface.ACTION_MESSAGE_RECEIVED to the
 * app's own package. The test then finds the notification that was raised, by its content text,
 * and replays its PendingIntent. That intent goes to PushActivity, which finishes at once and
 * starts the screen that goto_type in the extra JSON selects. Here 10 opens the dish given by
 * goto_content, and 4 opens the shop's chat list.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import framework.util.NotificationUtil;
import framework.util.PushActivity;
import framework.util.messUtil;
import stubs.server.Backend;
import stubs.server.Store;

/** J26: a JPush custom message becomes a notification; tapping it opens the screen its goto_type names. */
@RunWith(RobolectricTestRunner.class)
public class J26PushTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** JPush delivers the message; returns the screen that tapping the notification opens (through PushActivity). */
	static Activity pushAndTap(String extra, String text) {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast inside this app. EXTRA_EXTRA carries the routing JSON and
		// EXTRA_MESSAGE the text that the notification shows.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_MESSAGE, text));
		AppRun.idle();
		Notification n = null;
		// Notifications with other texts are ignored. If several share the text, the last one
		// listed is used.
		for (Notification x : shadowOf(NotificationUtil.getmNM(app)).getAllNotifications())
			if (text.equals(shadowOf(x).getContentText().toString()))
				n = x;
		assertNotNull("no notification " + text, n);
		Intent it = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushActivity.class.getName(), it.getComponent().getClassName());
		Activity push = AppRun.start(it);
		assertTrue(push.isFinishing());
		// PushActivity starts its target after it has begun finishing, so the test waits until a
		// started intent is pending before following it.
		AppRun.until(() -> shadowOf(push).peekNextStartedActivity() != null);
		return AppRun.next(push);
	}

	@Test
	public void dishPushOpensDish() {
		Activity a = pushAndTap("{\"goto_type\":10,\"goto_content\":\"3\"}", "李师傅面馆上新了牛肉面");
		assertTrue(a instanceof FoodDetailAct);
		assertEquals(3, a.getIntent().getIntExtra("fsid", 0));
	}

	@Test
	public void chatPushOpensShopChatsAndMarksRead() {
		Store st = Backend.start();
		// The static chat tokens are cleared so that no token left in messUtil by an earlier test
		// in the same JVM is reused.
		messUtil.u_token = null;
		messUtil.c_token = null;
		int uid = AppRun.userLogin("13900000002");
		// The content goes in already percent-encoded because the parameters are passed as one raw
		// query string.
		AppRun.call("sendMsgToCook", "uid=" + uid + "&cid=2&content=" + "%E5%9C%A8%E5%90%97");
		AppRun.cookLogin("13800000002");
		// the shop has chatted before: its chat token is kept as messUtil.login keeps it
		framework.util.DdUtil.writePreferences(RuntimeEnvironment.getApplication(), "c2", AppRun.call("getYxToken", "accid=c2").getString("token"));
		Activity a = pushAndTap("{\"goto_type\":4}", "您有新的留言");
		assertTrue(a instanceof MessageListAct);
		// Every chat row sent to shop 2 with fromtype 1 must have status 1 once the list has
		// opened, which is how marking as read shows in the store.
		assertEquals(2, a.getIntent().getIntExtra("utype", 0));
		for (Map<String, Object> c : st.where("chat", x -> Store.toInt(x.get("cid")) == 2 && Store.toInt(x.get("fromtype")) == 1))
			assertEquals(1, c.get("status"));
	}
}
