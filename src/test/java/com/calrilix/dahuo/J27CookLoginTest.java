/*
 * Tests cook sign-in on CookLoginAct, password reset by SMS code on ForgetPassAct, and logout from
 * CookMoreAct, with the stored login read back through DdUtil. They also check the input tips,
 * which are asserted in the order the form checks them. The helpers type, ok and newCook are
 * reused by J29CookAuthTest and J50PayAccountTest.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import framework.util.DdUtil;
import stubs.server.Backend;
import stubs.server.Store;

/** J27: cook login, forgotten password by SMS code, logout. */
@RunWith(RobolectricTestRunner.class)
public class J27CookLoginTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * Works on any TextView, including EditText; an id naming another kind of view throws
	 * ClassCastException.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Taps the confirm button of the dialog on screen. */
	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets work the confirm button posted run before the caller
		// asserts.
		AppRun.idle();
	}

	/** A new shop (password 123456, neighbourhood 1) opened through the CookReg endpoint; returns its phone. */
	static String newCook() {
		Store s = Backend.start();
		// The phone is 139 plus the cook count + 1, zero-padded to eight digits, e.g. 3 cooks
		// gives 13900000004.
		String phone = String.format("139%08d", s.rows("cook").size() + 1);
		// The SMS is sent first so that Backend.lastCode has a code for CookReg to check.
		AppRun.call("sendSMS", "phone=" + phone);
		AppRun.call("CookReg", "nickname=shop" + phone + "&phone=" + phone + "&cpass=123456&nid=1&addr=1-101&code=" + Backend.lastCode(phone));
		return phone;
	}

	@Test
	public void loginThenLogout() {
		CookLoginAct login = AppRun.start(CookLoginAct.class);
		type(login, R.id.cname, "13800000001");
		type(login, R.id.cpass, "123456");
		login.findViewById(R.id.btn_sub).performClick();
		// A successful login finishes the screen, stores id and password through DdUtil, and opens
		// PublishFoodListAct.
		AppRun.until(() -> login.isFinishing());
		assertEquals("1", DdUtil.getCookId(login));
		assertEquals("123456", DdUtil.getCookPass(login));
		assertTrue(AppRun.next(login) instanceof PublishFoodListAct);

		CookMoreAct more = AppRun.start(CookMoreAct.class);
		more.findViewById(R.id.ll_logout).performClick();
		// Logout takes effect only after the dialog is confirmed.
		ok();
		assertFalse(DdUtil.isCookLogin(more));
		assertTrue(more.isFinishing());
		assertEquals(MainAct.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgetPassBySmsCode() {
		Store s = Backend.start();
		String phone = newCook();
		CookLoginAct login = AppRun.start(CookLoginAct.class);
		login.findViewById(R.id.forgetPass).performClick();
		ForgetPassAct act = AppRun.next(login);
		type(act, R.id.edt_phone, phone);
		act.findViewById(R.id.btn_code).performClick();
		// btn_code asks the backend for a code, and the test waits until one is recorded for this
		// phone.
		AppRun.until(() -> Backend.lastCode(phone) != null);
		type(act, R.id.code, Backend.lastCode(phone));
		// The password contains &, and the Store must hold it unchanged, so the reset request has
		// to carry it whole.
		type(act, R.id.pass1, "6543&21");
		type(act, R.id.pass2, "6543&21");
		act.findViewById(R.id.pwd_but).performClick();
		AppRun.until(() -> act.isFinishing());
		assertEquals("6543&21", s.first("cook", "phone", phone).get("cpass"));
		// signed in with it, the shop's screens that send it in their address open
		CookLoginAct again = AppRun.start(CookLoginAct.class);
		type(again, R.id.cname, phone);
		type(again, R.id.cpass, "6543&21");
		again.findViewById(R.id.btn_sub).performClick();
		AppRun.until(() -> again.isFinishing());
		CookAurhAct auth = AppRun.start(CookAurhAct.class);
		// A non-empty json means the auth screen has loaded.
		AppRun.until(() -> auth.json.length() > 0);
		assertEquals("未提交", ((TextView) auth.findViewById(R.id.txt_realname)).getText().toString());
	}

	@Test
	public void tips() {
		CookLoginAct login = AppRun.start(CookLoginAct.class);
		login.findViewById(R.id.btn_sub).performClick();
		assertEquals("姓名不能为空!", AppRun.tip());
		type(login, R.id.cname, "13800000001");
		login.findViewById(R.id.btn_sub).performClick();
		assertEquals("密码不能为空!", AppRun.tip());
		type(login, R.id.cpass, "wrong1");
		login.findViewById(R.id.btn_sub).performClick();
		// The wrong-password tip comes back from the server, so it is waited for rather than read
		// at once.
		AppRun.until(() -> "密码不正确".equals(AppRun.tip()));
		assertFalse(login.isFinishing());

		ForgetPassAct fp = AppRun.start(ForgetPassAct.class);
		type(fp, R.id.edt_phone, "13800000003");
		type(fp, R.id.code, "1");
		type(fp, R.id.pass1, "111111");
		type(fp, R.id.pass2, "222222");
		fp.findViewById(R.id.pwd_but).performClick();
		// The mismatch tip is read right after the click with no wait.
		assertEquals("两次输入的密码不一致!", AppRun.tip());
	}
}
