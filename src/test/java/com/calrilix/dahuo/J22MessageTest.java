/*
 * Tests chat and notice screens: buyer-to-shop chat in P2PMessageActivity, the shop's
 * MessageListAct of recent contacts, the support chat KfChatAct with its notices tab, and a shop's
 * group message to buyers. freshStart clears both messUtil tokens before each test. opened waits
 * for the next started screen and launches it. say types into and sends from the views tagged
 * nim_input and nim_send. Messages are checked by the texts shown on the receiving screen.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.netease.nim.uikit.session.activity.P2PMessageActivity;

import framework.util.messUtil;

/** J22: buyer and shop chat (NIM stand-in), recent contacts, support chat, notices, group message. */
@RunWith(RobolectricTestRunner.class)
public class J22MessageTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * The tokens are static fields that keep their values between tests in the same JVM, so both
	 * are reset before each test.
	 */
	@Before
	public void freshStart() {
		// a new process: no chat (NIM) login yet
		messUtil.u_token = null;
		messUtil.c_token = null;
	}

	static Activity opened(Activity from) {
		// Polls until from has recorded a start, since the start may follow background work, then
		// launches it through AppRun.next.
		AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppRun.next(from);
	}

	static void say(Activity chat, String text) {
		View root = chat.getWindow().getDecorView();
		((EditText) root.findViewWithTag("nim_input")).setText(text);
		// The input and send views are found by tag rather than id. idle lets the sent message
		// reach the list before the caller reads it.
		root.findViewWithTag("nim_send").performClick();
		AppRun.idle();
	}

	static String shown(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView()).toString();
	}

	@Test
	public void buyerWritesShopAnswers() {
		int uid = AppRun.userLogin("13900000001");
		FoodDetailAct food = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FoodDetailAct.class).putExtra("fsid", 3));
		AppRun.until(() -> food.imap != null);
		AppRun.tap(food.getWindow().getDecorView(), "联系小铺");
		Activity chat = opened(food);
		assertTrue(chat instanceof P2PMessageActivity);
		say(chat, "牛肉面还有吗");
		assertTrue(shown(chat), shown(chat).contains("牛肉面还有吗"));

		AppRun.cookLogin("13800000002");
		CookMoreAct more = AppRun.start(CookMoreAct.class);
		more.findViewById(R.id.txt_right).performClick();
		Activity list = opened(more);
		assertTrue(list instanceof MessageListAct);
		AppRun.idle();
		// The buyer appears in the shop's recent contacts as u followed by the uid and a
		// parenthesis, e.g. u12 (. Its row opens the same conversation from the shop side.
		assertTrue(shown(list), shown(list).contains("u" + uid + " ("));
		ListView rows = (ListView) ((android.view.ViewGroup) list.findViewById(R.id.messages_fragment)).getChildAt(0);
		shadowOf(rows).performItemClick(0);
		Activity answer = opened(list);
		assertTrue(shown(answer), shown(answer).contains("牛肉面还有吗"));
		say(answer, "有的, 来吧");
		// The shop's own message is shown prefixed with 我: .
		assertTrue(shown(answer).contains("我: 有的, 来吧"));
	}

	@Test
	public void shopGroupMessageReachesBuyerMenu() {
		// Both a cook and a buyer are logged in: the message is sent from the shop side and then
		// read on the buyer side.
		AppRun.cookLogin("13800000003");
		int uid = AppRun.userLogin("13900000002");
		BalRefundSuccAct refund = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BalRefundSuccAct.class)
				.putExtra("num", 1).putExtra("mon", 5.0).putExtra("uids", "" + uid).putExtra("unames", "李四"));
		AppRun.tap(refund.getWindow().getDecorView(), "通知买家");
		// Picks item 0 of the first list dialog, waits for the next dialog to be laid out, and
		// taps its 确定 to reach the input dialog.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppRun.until(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().getHeight() > 0);
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.content)).setText("");
		// Empty content is refused with a tip. The real text is then accepted, and the server
		// confirms it with 发送成功!.
		input.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入消息内容", AppRun.tip());
		((EditText) input.findViewById(R.id.content)).setText("已退款5元到您的余额");
		input.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> "发送成功!".equals(AppRun.tip()));

		FootLogAct foot = AppRun.start(FootLogAct.class);
		// Bottom button 5 opens a dialog listing roles. Row 0 reads 我是买家 and opens the buyer's
		// message list, where shop c3 shows with the sent text.
		foot.findViewById(R.id.mainbom_btn5).performClick();
		AppRun.idle();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ll_cooks);
		assertEquals("我是买家", ((TextView) menu.getChildAt(0).findViewById(R.id.txt)).getText().toString());
		menu.getChildAt(0).performClick();
		Activity list = opened(foot);
		assertTrue(shown(list), shown(list).contains("c3 (") && shown(list).contains("已退款5元到您的余额"));
	}

	@Test
	public void supportChatAndNotices() {
		AppRun.userLogin("13900000001");
		MainAct main = AppRun.start(MainAct.class);
		ListView drawer = (ListView) main.findViewById(R.id.right_drawer);
		// Drawer row 10 opens the support chat. Its third tab opens MessageList3Act, whose notice
		// list is polled until it has rows.
		drawer.getAdapter().getView(10, null, drawer).performClick();
		Activity kf = opened(main);
		assertTrue(kf instanceof KfChatAct);
		say(kf, "请问怎么退款");
		assertTrue(shown(kf).contains("我: 请问怎么退款"));

		kf.findViewById(R.id.tv_tab_3).performClick();
		MessageList3Act notes = (MessageList3Act) opened(kf);
		AppRun.until(() -> notes.list.size() > 0);
		assertTrue(shown(notes), shown(notes).contains("附近邻居的家常菜"));
	}

	@Test
	public void shopChatNeedsShopLogin() {
		// With the chat tokens cleared and no cook login in this test, btn_mess on ApplyCancelAct
		// only shows the shop-login tip.
		Activity act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ApplyCancelAct.class).putExtra("uid", 1).putExtra("uphone", ""));
		act.findViewById(R.id.btn_mess).performClick();
		assertEquals("请先登录小铺!", AppRun.tip());
	}
}
