/*
 * Robolectric tests of the screens where a cook edits the shop: name, sex, neighbourhood, address
 * and avatar; self-introduction and its photo grid; password; QR code; notice; background. Each
 * test starts from cook(), a newly made and logged-in cook. After each save it reads the returned
 * store row to see what the server kept, and sometimes DdUtil for what the app kept locally. txt
 * reads a field, and sub presses a button and expects one tip. Native graphics mode makes views
 * draw real pixels.
 */
package com.calrilix.dahuo;

import static com.calrilix.dahuo.J27CookLoginTest.ok;
import static com.calrilix.dahuo.J27CookLoginTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import framework.util.DdUtil;
import stubs.server.Backend;
import stubs.server.Store;

/** J52: the cook edits the shop profile, notice, self-introduction, background, password and QR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J52ShopProfileTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	static String txt(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void sub(Activity a, int btn, String tip) {
		a.findViewById(btn).performClick();
		assertEquals(tip, AppRun.tip());
	}

	/** A new shop, logged in; returns its store row. */
	static Map<String, Object> cook() {
		Store s = Backend.start();
		String phone = J27CookLoginTest.newCook();
		AppRun.cookLogin(phone);
		return s.first("cook", "phone", phone);
	}

	@Test
	public void profileAndAvatar() {
		Map<String, Object> c = cook();
		CookMoreAct more = AppRun.start(CookMoreAct.class);
		AppRun.tap(more.getWindow().getDecorView(), "个人资料");
		CookInfoChangeAct act = AppRun.next(more);
		assertEquals(c.get("nickname"), txt(act, R.id.nickname));
		type(act, R.id.nickname, "");
		sub(act, R.id.btn_ok, "昵称不能为空!");
		type(act, R.id.nickname, "巷口小馆");
		act.findViewById(R.id.sex_male).performClick();
		// The neighbourhood picker is reached by giving this field focus, not by a click;
		// forResult then works the picker.
		act.findViewById(R.id.neighbourhood_id).requestFocus();
		// A one-slot array is used because the lambda cannot assign a local; it keeps the uid of
		// the picked row.
		Object[] nid = new Object[1];
		J28CookRegTest.forResult(act, (BindNeighbourAct b) -> {
			// At least two rows are needed because row 1, the second, is chosen.
			AppRun.until(() -> b.list.size() > 1);
			nid[0] = ((Map<?, ?>) b.list.get(1)).get("uid");
			((ListView) b.findViewById(R.id.list)).performItemClick(null, 1, 1);
			ok();
		});
		type(act, R.id.addr, "");
		sub(act, R.id.btn_ok, "详细地址不能为空!");
		type(act, R.id.addr, "9号楼");
		act.findViewById(R.id.pic).performClick();
		AppRun.photo(act);
		// The avatar is saved as soon as the photo is taken, before 保存 is pressed.
		AppRun.until(() -> String.valueOf(c.get("pic")).contains("/files/"));
		AppRun.tap(act.getWindow().getDecorView(), "保存");
		AppRun.until(() -> act.isFinishing());
		assertEquals("巷口小馆", c.get("nickname"));
		assertEquals("男", c.get("sex"));
		assertEquals("9号楼", c.get("addr"));
		// The values are compared as strings, since the row and the stored field may hold the id
		// as different types.
		assertEquals(String.valueOf(nid[0]), String.valueOf(c.get("nid")));
		assertEquals("巷口小馆", DdUtil.getCookNickname(act));
	}

	@Test
	public void descPasswordQr() {
		Map<String, Object> c = cook();
		// The text is set straight in the store before the screen opens, so the text shown must
		// come from the server.
		c.put("desc", "老上海本帮菜");
		CookInfoChangeAct info = AppRun.start(CookInfoChangeAct.class);
		info.findViewById(R.id.rl_cookdesc).performClick();
		CookDescAct desc = AppRun.next(info);
		AppRun.until(() -> ((ViewGroup) desc.findViewById(R.id.pic_flow)).getChildCount() > 0);
		assertEquals("老上海本帮菜", txt(desc, R.id.desc));
		type(desc, R.id.desc, "");
		sub(desc, R.id.btn_ok, "简介不能为空!");
		type(desc, R.id.desc, "三代做本帮菜");
		((ViewGroup) desc.findViewById(R.id.pic_flow)).getChildAt(0).performClick();
		AppRun.photo(desc);
		desc.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> desc.isFinishing());
		assertEquals("三代做本帮菜", c.get("desc"));
		assertTrue(String.valueOf(c.get("pics")).contains("/files/"));

		info.findViewById(R.id.rl_cpassinfo).performClick();
		CookPassAct pass = AppRun.next(info);
		// The checks come in order: old password, new password, repeat mismatch, then new equal to
		// old. Each later tip shows that the earlier field passed.
		sub(pass, R.id.pwd_but, "原始密码不能为空");
		type(pass, R.id.pwd_et1, "123456");
		sub(pass, R.id.pwd_but, "新密码不能为空");
		type(pass, R.id.pwd_et2, "654321");
		type(pass, R.id.pwd_et3, "654320");
		sub(pass, R.id.pwd_but, "新密码再次输入有误请重新输入！");
		type(pass, R.id.pwd_et2, "123456");
		type(pass, R.id.pwd_et3, "123456");
		sub(pass, R.id.pwd_but, "新密码不能与原密码相同请重新输入！");
		type(pass, R.id.pwd_et2, "654321");
		type(pass, R.id.pwd_et3, "654321");
		pass.findViewById(R.id.pwd_but).performClick();
		AppRun.until(() -> pass.isFinishing());
		assertEquals("654321", c.get("cpass"));
		// The new password is kept both by the server and in the app's local storage.
		assertEquals("654321", DdUtil.getCookPass(pass));

		info.findViewById(R.id.rl_qr).performClick();
		CookQrAct qr = AppRun.next(info);
		assertEquals(c.get("nickname"), txt(qr, R.id.nickname));
		AppRun.until(() -> ((android.widget.ImageView) qr.findViewById(R.id.qrimg)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		// The code holds the server address, then c?n= and the cook's id; a cook with id 57 gives
		// <server>c?n=57.
		assertEquals(System.getProperty("dahuo.server") + "c?n=" + c.get("id"), AppRun.qrText(qr.findViewById(R.id.qrimg)));
		// a long press on the card asks to save the code and leaves the screen open
		android.view.View card = qr.findViewById(R.id.rl_main);
		long t = android.os.SystemClock.uptimeMillis();
		card.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moving the main looper on by a second passes the long-press timeout while the finger is
		// down, so the UP ends a long press, not a click.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		card.onTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		AppRun.idle();
		assertEquals("确定要保存小铺二维码吗?", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The long press only asks; the screen stays open.
		assertFalse(qr.isFinishing());
	}

	/** Eight saved photos and one taken fill the grid of nine; deleting one brings the add tile back. */
	@Test
	public void descFullPhotoGridDelete() {
		Map<String, Object> c = cook();
		// Eight copies of one address are joined by commas, as the pics field holds them.
		c.put("pics", String.join(",", java.util.Collections.nCopies(8, System.getProperty("dahuo.server") + "files/f6.png")));
		CookInfoChangeAct info = AppRun.start(CookInfoChangeAct.class);
		info.findViewById(R.id.rl_cookdesc).performClick();
		CookDescAct desc = AppRun.next(info);
		ViewGroup grid = desc.findViewById(R.id.pic_flow);
		// Eight photos and the add tile make nine children.
		AppRun.until(() -> grid.getChildCount() == 9);
		grid.getChildAt(8).performClick();
		AppRun.photo(desc);
		// The taken photo fills the ninth slot, so that slot now has a tag and no add tile is
		// left.
		assertNotNull(grid.getChildAt(8).getTag());
		grid.getChildAt(0).performLongClick();
		AppRun.choose("删除照片");
		assertEquals(9, grid.getChildCount());
		// Deleting one photo leaves eight and brings back the add tile as the ninth child, with no
		// tag.
		assertNull(grid.getChildAt(8).getTag());
	}

	@Test
	public void notice() {
		Map<String, Object> c = cook();
		CookMoreAct more = AppRun.start(CookMoreAct.class);
		AppRun.tap(more.getWindow().getDecorView(), "小铺公告");
		Dialog d = ShadowDialog.getLatestDialog();
		EditText content = d.findViewById(R.id.content);
		// This gives exactly 500 characters: a char array starts as zeros, each replaced by 好. The
		// tip shows that 500 is already too many.
		content.setText(new String(new char[500]).replace('\0', '好'));
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals("请不要输入超过500个字哦,现在的字数为:500", AppRun.tip());
		content.setText("今天休息");
		d.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> "今天休息".equals(c.get("notice")));
		AppRun.idle();
		assertEquals("今天休息", txt(more, R.id.cooknotic));

		((GridView) more.findViewById(R.id.gridview)).performItemClick(null, 10, 10);
		// Grid item 10 opens CookInfoAct, where the notice can be edited too.
		CookInfoAct info = AppRun.next(more);
		// the notice sample card closes with 关闭
		AppRun.closeCard(info, "公告示例");
		assertEquals("今天休息", txt(info, R.id.txt_info));
		type(info, R.id.txt_info, "明天照常");
		info.findViewById(R.id.txt_right).performClick();
		// Saving from this screen asks for confirmation.
		ok();
		AppRun.until(() -> info.isFinishing());
		assertEquals("明天照常", c.get("notice"));
		CookMoreAct more2 = AppRun.start(CookMoreAct.class);
		assertEquals("明天照常", txt(more2, R.id.cooknotic));
		AppRun.tap(more2.getWindow().getDecorView(), "擦除");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Erasing stores an empty notice, not a missing one.
		AppRun.until(() -> "".equals(c.get("notice")));
	}

	@Test
	public void background() {
		Map<String, Object> c = cook();
		// The cast to int needs the store to hold the id as an Integer.
		CookDetailAct shop = AppRun.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CookDetailAct.class)
				.putExtra("cid", (int) c.get("id")));
		shop.findViewById(R.id.rl_head).performLongClick();
		// The intent is peeked, so it stays queued for AppRun.next; it is kept to deliver the
		// result below.
		Intent it = shadowOf(shop).peekNextStartedActivityForResult().intent;
		CookHeadChangeAct head = AppRun.next(shop);
		head.findViewById(R.id.btn_change).performClick();
		AppRun.photo(head);
		AppRun.until(() -> head.isFinishing());
		assertTrue(String.valueOf(c.get("back_pic")).contains("/files/"));
		assertEquals(c.get("back_pic"), shadowOf(head).getResultIntent().getStringExtra("cimg"));
		// The result, with code 77, goes to the shop screen; no check follows, so only an error
		// while handling it would fail the test.
		shadowOf(shop).receiveResult(it, 77, shadowOf(head).getResultIntent());
	}
}
