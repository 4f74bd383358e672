/*
 * Walks the shop registration screens. These are CookRegAct from the login page, the profile step
 * (CookRegMore1Act) and the supply step (CookRegMore2Act). A buyer also opens a shop through
 * CookRegNewAct, and the test steps through the tips of the invitation-code and registration
 * forms. forResult does the system's part for screens started for a result: it follows the started
 * screen, lets the caller act there, then delivers its result code and intent back to the caller.
 * NATIVE graphics mode gives real bitmaps for the photo steps.
 */
package com.calrilix.dahuo;

import static com.calrilix.dahuo.J27CookLoginTest.ok;
import static com.calrilix.dahuo.J27CookLoginTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import framework.util.DdUtil;
import stubs.server.Backend;
import stubs.server.Store;

/** J28: a new cook registers a shop and completes the profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J28CookRegTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** Follows the screen that act started for a result, lets run do its part there and hands the result back. */
	static <T extends Activity> void forResult(Activity act, java.util.function.Consumer<T> run) {
		// The started intent is peeked, not consumed, so AppRun.next can still follow it. The same
		// intent is then passed to receiveResult so the result matches its request.
		Intent it = shadowOf(act).peekNextStartedActivityForResult().intent;
		T sub = AppRun.next(act);
		run.accept(sub);
		// The sub-screen must have finished by itself; if it is still open, the step inside run
		// did not complete.
		assertTrue(sub.isFinishing());
		// After receiveResult hands the result to onActivityResult, idling lets the caller's view
		// updates finish before it asserts.
		shadowOf(act).receiveResult(it, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		AppRun.idle();
	}

	/** Picks the first neighbourhood, signs the agreement. */
	static void neighbourAndAgreement(Activity reg) {
		// Focusing the neighbourhood field, not clicking it, is what starts BindNeighbourAct.
		reg.findViewById(R.id.neighbourhood_id).requestFocus();
		forResult(reg, (BindNeighbourAct b) -> {
			// The neighbourhood list loads from the server. The first item is tapped only once
			// rows exist, and ok() confirms the choice.
			AppRun.until(() -> b.list.size() > 0);
			((ListView) b.findViewById(R.id.list)).performItemClick(null, 0, 0);
			ok();
		});
		reg.findViewById(R.id.rl_xy).performClick();
		forResult(reg, (CookAurhSafeAct a) -> {
			// The confirm button is found by its text 确认签署, then ok() accepts the dialog that
			// follows.
			AppRun.tap(a.getWindow().getDecorView(), "确认签署");
			ok();
		});
		assertEquals("已签署", ((TextView) reg.findViewById(R.id.txt_xy)).getText().toString());
	}

	/** Fills the ID form (CookAurhRealNameAct isSel=1) that rl_idno opens. */
	static void idno(Activity act, String name, String no) {
		act.findViewById(R.id.rl_idno).performClick();
		forResult(act, (CookAurhRealNameAct a) -> {
			type(a, R.id.realname, name);
			type(a, R.id.idno, no);
			a.findViewById(R.id.btn_ok).performClick();
			// The real-name form asks again in a dialog built from the app's own layout, and that
			// dialog's btn_ok is what finishes the form.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		});
		assertEquals("已填写", ((TextView) act.findViewById(R.id.idno_txt)).getText().toString());
	}

	/**
	 * Taps submit and checks the tip shown. Callers fill one field after each tip to step through
	 * the form's checks in order.
	 */
	static void tip(Activity reg, String tip) {
		reg.findViewById(R.id.btn_sub).performClick();
		assertEquals(tip, AppRun.tip());
	}

	@Test
	public void registerShop() {
		Store s = Backend.start();
		// The prefix 137 differs from the 139 that newCook uses. The count pads to eight digits,
		// for example 0 rows give 13700000000.
		String phone = String.format("137%08d", s.rows("cook").size());
		CookLoginAct login = AppRun.start(CookLoginAct.class);
		login.findViewById(R.id.btn_reg).performClick();
		CookRegAct reg = AppRun.next(login);
		type(reg, R.id.nickname, "新开小铺");
		type(reg, R.id.edt_phone, phone);
		reg.findViewById(R.id.btn_code).performClick();
		AppRun.until(() -> Backend.lastCode(phone) != null);
		type(reg, R.id.code, Backend.lastCode(phone));
		neighbourAndAgreement(reg);
		type(reg, R.id.addr, "5号楼301");
		type(reg, R.id.cpass, "abc123");
		type(reg, R.id.cpass1, "abc123");
		reg.findViewById(R.id.btn_sub).performClick();
		AppRun.until(() -> reg.isFinishing());
		Map<String, Object> c = s.first("cook", "phone", phone);
		assertEquals("新开小铺", c.get("nickname"));
		assertEquals("abc123", c.get("cpass"));
		assertEquals("5号楼301", c.get("addr"));

		CookRegMore1Act more = AppRun.next(reg);
		more.findViewById(R.id.btn_ok).performClick();
		// With no photo chosen the profile step refuses. The avatar tap followed by AppRun.photo
		// supplies one.
		assertEquals("头像不能为空!", AppRun.tip());
		AppRun.tap(more.getWindow().getDecorView(), "头像");
		AppRun.photo(more);
		more.findViewById(R.id.sex_female).performClick();
		idno(more, "赵敏", "310101199001010022");
		more.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> more.isFinishing());
		assertEquals("女", c.get("sex"));
		assertEquals("赵敏", c.get("realname"));
		// The uploaded photo's stored URL must be on the local server's /files/ path and have a
		// .jpg name.
		assertTrue(String.valueOf(c.get("pic")), String.valueOf(c.get("pic")).matches("http://127.0.0.1:\\d+/files/[^/]+\\.jpg"));
		assertTrue(AppRun.next(more) instanceof PublishFoodListAct);
		// the supply step (CookRegMore2Act): one choice at a time, then on to the addresses
		CookRegMore2Act supply = AppRun.start(CookRegMore2Act.class);
		View root = supply.getWindow().getDecorView();
		// Next with no way chosen only tips. Then 自提 and 配送 are tapped in turn, and the second
		// choice clears the first, so supply_type ends as 2.
		AppRun.tap(root, "下一步");
		assertEquals("请选择用户就餐方式!", AppRun.tip());
		AppRun.tap(root, "自提");
		AppRun.tap(root, "配送");
		assertFalse(((android.widget.RadioButton) supply.findViewById(R.id.supply_type1)).isChecked());
		AppRun.tap(root, "下一步");
		AppRun.until(() -> supply.isFinishing());
		assertEquals("2", String.valueOf(c.get("supply_type")));
		assertTrue(AppRun.next(supply) instanceof CookRegMore3Act);
	}

	@Test
	public void buyerOpensShop() {
		Store s = Backend.start();
		// The prefix 136 plus the user row count makes a phone that logs in as a new buyer.
		String phone = String.format("136%08d", s.rows("user").size());
		AppRun.userLogin(phone);
		// With no_cook_reg at 1, the 我是卖家 tap opens CookRegNewAct. A finished registration writes
		// 0 back, as checked at the end.
		DdUtil.writePreferences(RuntimeEnvironment.getApplication(), "no_cook_reg", "1");
		MainAct main = AppRun.start(MainAct.class);
		AppRun.tap(main.getWindow().getDecorView(), "我是卖家");
		CookRegNewAct reg = AppRun.next(main);
		type(reg, R.id.nickname, "楼下小厨");
		reg.findViewById(R.id.sex_male).performClick();
		// a new buyer has the default avatar, which counts as none chosen
		AppRun.tap(reg.getWindow().getDecorView(), "发布");
		assertEquals("头像不能为空!", AppRun.tip());
		neighbourAndAgreement(reg);
		type(reg, R.id.addr, "8号楼");
		type(reg, R.id.cpass, "abc123");
		type(reg, R.id.cpass1, "abc123");
		idno(reg, "孙立", "310101198001010011");
		AppRun.tap(reg.getWindow().getDecorView(), "头像");
		AppRun.photo(reg);
		reg.findViewById(R.id.btn_sub).performClick();
		AppRun.until(() -> reg.isFinishing());
		Map<String, Object> c = s.first("cook", "phone", phone);
		assertEquals("楼下小厨", c.get("nickname"));
		assertEquals("男", c.get("sex"));
		assertEquals("310101198001010011", c.get("idno"));
		assertTrue(String.valueOf(c.get("pic")).contains("/files/"));
		assertEquals("0", DdUtil.readPreferences(reg, "no_cook_reg"));
		assertTrue(AppRun.next(reg) instanceof PublishFoodListAct);
	}

	@Test
	public void refCodeAndTips() {
		CookLoginAct login = AppRun.start(CookLoginAct.class);
		login.findViewById(R.id.ll_refcode).performClick();
		CookRefCodeActivity ref = AppRun.next(login);
		ref.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入邀请码", AppRun.tip());
		// The code typed here is carried into CookRegAct's edt_refcode field.
		type(ref, R.id.refcode, "A8");
		ref.findViewById(R.id.btn_ok).performClick();
		CookRegAct reg = AppRun.next(ref);
		assertEquals("A8", ((TextView) reg.findViewById(R.id.edt_refcode)).getText().toString());

		tip(reg, "小铺昵称不能为空!");
		type(reg, R.id.nickname, "小铺");
		tip(reg, "手机号不能为空!");
		type(reg, R.id.edt_phone, "13900000000");
		tip(reg, "验证码不能为空!");
		type(reg, R.id.code, "1234");
		// This is the last check reachable without a neighbourhood. The password checks are
		// reached on a second CookRegAct, whose n_id and n_name extras fill the neighbourhood.
		tip(reg, "所在小区不能为空!");
		// from a neighbourhood's no-shop page (NoCookAct) the neighbourhood comes along
		reg = AppRun.start(new Intent(reg, CookRegAct.class).putExtra("n_id", "1").putExtra("n_name", "静安花园"));
		type(reg, R.id.nickname, "小铺");
		type(reg, R.id.edt_phone, "13900000000");
		type(reg, R.id.code, "1234");
		tip(reg, "密码不能为空!");
		type(reg, R.id.cpass, "12345");
		tip(reg, "确认密码不能为空!");
		type(reg, R.id.cpass1, "12346");
		tip(reg, "两次输入的密码不一致!");
		type(reg, R.id.cpass1, "12345");
		// Matching five-character passwords pass the equality check and then fail the length
		// check, so equality is checked before length.
		tip(reg, "密码不能少于6位!");
		type(reg, R.id.cpass, "123456");
		type(reg, R.id.cpass1, "123456");
		// With valid passwords, the last thing missing is the signed agreement.
		tip(reg, "请签署协议才能注册!");
	}
}
