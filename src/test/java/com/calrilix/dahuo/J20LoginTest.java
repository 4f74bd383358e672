/*
 * Tests buyer login through UserLoginAct, logout from SettingAct, and changing the bound phone.
 * Verification codes are read back from Backend.lastCode after btn_code is pressed and typed into
 * the code field. Login state is checked through DdUtil's stored login flag and phone.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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

/** J20: buyer login behind a userLogin gate (bottom tab 4), logout in SettingAct. */
@RunWith(RobolectricTestRunner.class)
public class J20LoginTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	static void type(android.app.Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	@Test
	public void loginAtGateThenLogout() {
		MainAct main = AppRun.start(MainAct.class);
		// Without a login, bottom tab 4 opens UserLoginAct; once login finishes, MainAct goes on
		// to FootLogAct.
		main.findViewById(R.id.mainbom_btn4).performClick();
		UserLoginAct login = AppRun.next(main);
		type(login, R.id.edt_phone, "13900000009");
		login.findViewById(R.id.btn_code).performClick();
		// Polls until the store has issued a code for this phone, then types that code back.
		AppRun.until(() -> Backend.lastCode("13900000009") != null);
		type(login, R.id.code, Backend.lastCode("13900000009"));
		login.findViewById(R.id.btn_sub).performClick();
		AppRun.until(() -> login.isFinishing());
		assertTrue(DdUtil.isUserLogin(login));
		assertEquals("13900000009", DdUtil.getUserPhone(login));
		assertTrue(AppRun.next(main) instanceof FootLogAct);

		SettingAct set = AppRun.start(SettingAct.class);
		set.findViewById(R.id.rl_logout).performClick();
		// idle lets the logout confirmation dialog appear before it is fetched. Its positive
		// button clears the login and finishes SettingAct.
		AppRun.idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertFalse(DdUtil.isUserLogin(set));
		assertTrue(set.isFinishing());
	}

	@Test
	public void wrongCodeTip() {
		UserLoginAct login = AppRun.start(UserLoginAct.class);
		type(login, R.id.edt_phone, "13900000008");
		// With a phone but no code, the empty-code tip shows synchronously. A wrong code is
		// rejected by the server, so that tip is polled.
		login.findViewById(R.id.btn_sub).performClick();
		assertEquals("验证码不能为空!", AppRun.tip());
		type(login, R.id.code, "0000");
		login.findViewById(R.id.btn_sub).performClick();
		AppRun.until(() -> "验证码不正确".equals(AppRun.tip()));
		assertFalse(DdUtil.isUserLogin(login));
	}

	@Test
	public void changeBoundPhone() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13900000010");
		AppRun.cookLogin("13800000003");
		CookInfoChangeAct info = AppRun.start(CookInfoChangeAct.class);
		// The phone row of CookInfoChangeAct reuses UserLoginAct, retitled 更换手机号, with the same
		// code flow as login.
		info.findViewById(R.id.rl_phoneinfo).performClick();
		UserLoginAct change = AppRun.next(info);
		assertEquals("更换手机号", ((TextView) change.findViewById(R.id.txt_tit)).getText().toString());
		type(change, R.id.edt_phone, "13900000011");
		change.findViewById(R.id.btn_code).performClick();
		AppRun.until(() -> Backend.lastCode("13900000011") != null);
		type(change, R.id.code, Backend.lastCode("13900000011"));
		change.findViewById(R.id.btn_sub).performClick();
		AppRun.until(() -> change.isFinishing());
		// The new phone replaces the old one both on the user record for uid and in the local
		// login data.
		assertEquals("13900000011", st.get("user", uid).get("phone"));
		assertEquals("13900000011", DdUtil.getUserPhone(change));
	}
}
