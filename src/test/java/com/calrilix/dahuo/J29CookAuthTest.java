/*
 * A fresh cook from newCook signs in, opens the certification screen as item 9 of CookMoreAct's
 * grid, and fills in a real name, ID number and ID photo. A certificate photo follows on
 * CookAuthAct, including one upload sent to a bad endpoint. Results are read from the Store: the
 * cook row c and the cook's first auth row. A reopened auth screen then shows the new states.
 */
package com.calrilix.dahuo;

import static com.calrilix.dahuo.J27CookLoginTest.type;
import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

/** J29: the cook gets the shop certified (real name and ID photo, certificate photos). */
@RunWith(RobolectricTestRunner.class)
public class J29CookAuthTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * The shown text of a TextView.
	 */
	static String txt(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void certifyShop() {
		Store s = Backend.start();
		String phone = J27CookLoginTest.newCook();
		AppRun.cookLogin(phone);
		// c is never fetched again, yet later asserts see the new values, so the steps below
		// change this same row map in the Store.
		Map<String, Object> c = s.first("cook", "phone", phone);
		CookMoreAct more = AppRun.start(CookMoreAct.class);
		GridView grid = more.findViewById(R.id.gridview);
		// The grid item is clicked by position with a null view.
		grid.performItemClick(null, 9, 9);
		CookAurhAct auth = AppRun.next(more);
		AppRun.until(() -> auth.json.length() > 0);
		assertEquals("未提交", txt(auth, R.id.txt_realname));
		assertEquals("未签署", txt(auth, R.id.txt_safe));

		auth.findViewById(R.id.rl_realname).performClick();
		CookAurhRealNameAct real = AppRun.next(auth);
		real.findViewById(R.id.btn_ok).performClick();
		assertEquals("真实姓名不能为空!", AppRun.tip());
		type(real, R.id.realname, "钱多多");
		real.findViewById(R.id.btn_ok).performClick();
		assertEquals("身份证号不能为空!", AppRun.tip());
		type(real, R.id.idno, "310101198802020033");
		// The ID picture is chosen by tapping its label, and AppRun.photo then supplies the image.
		AppRun.tap(real.getWindow().getDecorView(), "身份证图片");
		AppRun.photo(real);
		real.findViewById(R.id.btn_ok).performClick();
		// The confirmation dialog's own btn_ok sends the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> real.isFinishing());
		assertEquals("钱多多", c.get("realname"));
		assertEquals("310101198802020033", c.get("idno"));
		assertTrue(String.valueOf(c.get("idpic")).contains("/files/"));

		auth.findViewById(R.id.rl_1).performClick();
		CookAuthAct set = AppRun.next(auth);
		assertEquals("营业执照", txt(set, R.id.tit_set));
		// an upload that fails says so, and not that it worked
		String oss = framework.util.oss.AliyunUtil.oss;
		// The upload address is pointed at an unknown path for a single photo and restored right
		// after it.
		framework.util.oss.AliyunUtil.oss = System.getProperty("dahuo.server") + "no-upload";
		((ViewGroup) set.findViewById(R.id.pic_flow)).getChildAt(0).performClick();
		AppRun.photo(set);
		framework.util.oss.AliyunUtil.oss = oss;
		assertFalse(org.robolectric.shadows.ShadowToast.showedToast("上传成功!"));
		((ViewGroup) set.findViewById(R.id.pic_flow)).getChildAt(0).performClick();
		AppRun.photo(set);
		set.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> set.isFinishing());
		// The certificate is saved as type 1, with the uploaded picture paths in "pics".
		Map<String, Object> a = s.by("auth", "cid", c.get("id")).get(0);
		assertEquals(1, a.get("type"));
		assertTrue(String.valueOf(a.get("pics")).contains("/files/"));

		CookAurhAct again = AppRun.start(CookAurhAct.class);
		AppRun.until(() -> again.json.length() > 0);
		// Once the steps are done, the real name reads 已通过 and the certificate 已提交.
		assertEquals("已通过", txt(again, R.id.txt_realname));
		assertEquals("已提交", txt(again, R.id.txt_1));
	}
}
