/*
 * Tests the cook's payout account. Item 1 of CookMoreAct's grid asks for the password in a dialog;
 * the correct one opens BindAlipayAct, which can switch to bank-card entry in CookAccountAct,
 * where the bank is picked on SelectBankAct. Each form's tips are checked in the order the form
 * checks its fields, and the saved values are read from the Store's row for the cook.
 */
package com.calrilix.dahuo;

import static com.calrilix.dahuo.J27CookLoginTest.ok;
import static com.calrilix.dahuo.J27CookLoginTest.type;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

/** J50: the cook sets the payout account, Alipay or bank card. */
@RunWith(RobolectricTestRunner.class)
public class J50PayAccountTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** The first view under v that is of cls or shows txt. */
	static View find(View v, Class<?> cls, String txt) {
		// A depth-first search that checks a view before its children; a null txt never matches
		// text, and cls Void.class matches no view, so the caller can search by text alone.
		if (cls.isInstance(v) || v instanceof TextView && ((TextView) v).getText().toString().equals(txt))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children are tried in order, and the first match found below any child is
				// returned.
				View r = find(((ViewGroup) v).getChildAt(i), cls, txt);
				if (r != null)
					return r;
			}
		return null;
	}

	/** CookMoreAct grid 1 (收款帐号), through the password check. */
	static CookMoreAct openAccount(String pass) {
		CookMoreAct more = AppRun.start(CookMoreAct.class);
		((GridView) more.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null)).setText(pass);
		// Confirming sends the password typed into the dialog's first EditText.
		ok();
		return more;
	}

	/**
	 * Taps btn_ok and expects exactly this tip.
	 */
	static void sub(android.app.Activity a, String tip) {
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(tip, AppRun.tip());
	}

	@Test
	public void alipayThenBank() {
		Store s = Backend.start();
		String phone = J27CookLoginTest.newCook();
		AppRun.cookLogin(phone);
		Map<String, Object> c = s.first("cook", "phone", phone);
		BindAlipayAct ali = AppRun.next(openAccount("123456"));
		// A non-null json means the current account has loaded.
		AppRun.until(() -> ali.json != null);
		sub(ali, "请填写支付宝真实姓名");
		type(ali, R.id.pay_name, "周青");
		sub(ali, "请填写支付宝帐号");
		type(ali, R.id.edt_alipay, "zq@example.com");
		ali.findViewById(R.id.btn_ok).performClick();
		ok();
		AppRun.until(() -> ali.isFinishing());
		assertEquals("周青", c.get("pay_name"));
		assertEquals("zq@example.com", c.get("account_num"));
		// An Alipay account is saved with 支付宝 as its bank.
		assertEquals("支付宝", c.get("account_bank"));

		BindAlipayAct ali2 = AppRun.next(openAccount("123456"));
		AppRun.until(() -> ali2.json != null);
		// Reopening shows the saved Alipay account.
		assertEquals("zq@example.com", ((TextView) ali2.findViewById(R.id.edt_alipay)).getText().toString());
		AppRun.tap(ali2.getWindow().getDecorView(), "使用银行卡收款");
		CookAccountAct bank = AppRun.next(ali2);
		sub(bank, "请填写收款人姓名");
		type(bank, R.id.account_name, "周青");
		sub(bank, "请填写银行名称");
		bank.findViewById(R.id.rl_account_bank).performClick();
		J28CookRegTest.forResult(bank, (SelectBankAct sel) -> {
			// a letter's row taken over by the next letter shows that letter, whichever row was made last
			android.widget.ListView lv = sel.findViewById(R.id.citylist_listview);
			// Rows 0 and 1 are built fresh, then row 1 is rebuilt into row 0's view, which must
			// then show row 1's letter.
			View first = lv.getAdapter().getView(0, null, lv);
			View second = lv.getAdapter().getView(1, null, lv);
			lv.getAdapter().getView(1, first, lv);
			assertEquals(((TextView) second.findViewById(R.id.city_keyword)).getText(), ((TextView) first.findViewById(R.id.city_keyword)).getText());
			((View) find(sel.getWindow().getDecorView(), Void.class, "招商银行").getParent()).performClick();
		});
		assertEquals("招商银行", ((TextView) bank.findViewById(R.id.account_bank)).getText().toString());
		// The city is emptied so that the form reaches the city tip.
		type(bank, R.id.account_city, "");
		sub(bank, "请填写开卡城市名称");
		type(bank, R.id.account_city, "上海");
		sub(bank, "请填写银行卡号");
		type(bank, R.id.account_num, "6225881234567890");
		bank.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> bank.isFinishing());
		assertEquals("招商银行", c.get("account_bank"));
		// The card number is stored in groups of four, e.g. 6225881234567890 becomes 6225 8812
		// 3456 7890.
		assertEquals("6225 8812 3456 7890", c.get("account_num"));
		assertEquals("上海", c.get("account_city"));
	}

	@Test
	public void wrongPassKeepsAccountClosed() {
		AppRun.cookLogin("13800000002");
		CookMoreAct more = openAccount("000000");
		assertEquals("密码错误", AppRun.tip());
		// A wrong password gives the 密码错误 tip and starts no screen.
		assertNull(org.robolectric.Shadows.shadowOf(more).getNextStartedActivity());
	}
}
