package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

/** J28: a new cook registers a shop and completes the profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J28CookRegTest {
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Follows the screen that act started for a result, lets run do its part there and hands the result back. */
	static <T extends Activity> void forResult(Activity act, java.util.function.Consumer<T> run) {
		Intent it = shadowOf(act).peekNextStartedActivityForResult().intent;
		T sub = AppRun.next(act);
		run.accept(sub);
		assertTrue(sub.isFinishing());
		shadowOf(act).receiveResult(it, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		AppRun.idle();
	}

	@Test
	public void registerShop() {
		Store s = Backend.start();
		String phone = "13912340001";
		CookLoginAct login = AppRun.start(CookLoginAct.class);
		login.findViewById(R.id.btn_reg).performClick();
		CookRegAct reg = AppRun.next(login);
		type(reg, R.id.nickname, "新开小铺");
		type(reg, R.id.edt_phone, phone);
		reg.findViewById(R.id.btn_code).performClick();
		AppRun.until(() -> Backend.lastCode(phone) != null);
		type(reg, R.id.code, Backend.lastCode(phone));
		reg.findViewById(R.id.neighbourhood_id).requestFocus();
		forResult(reg, (BindNeighbourAct b) -> {
			AppRun.until(() -> b.list.size() > 0);
			ListView lv = b.findViewById(R.id.list);
			lv.performItemClick(null, 0, 0);
			ok();
		});
		type(reg, R.id.addr, "5号楼301");
		type(reg, R.id.cpass, "abc123");
		type(reg, R.id.cpass1, "abc123");
		reg.findViewById(R.id.rl_xy).performClick();
		forResult(reg, (CookAurhSafeAct a) -> {
			a.findViewById(R.id.btn_ok).performClick();
			ok();
		});
		assertEquals("已签署", ((TextView) reg.findViewById(R.id.txt_xy)).getText().toString());
		reg.findViewById(R.id.btn_sub).performClick();
		AppRun.until(() -> reg.isFinishing());
		Map<String, Object> c = s.first("cook", "phone", phone);
		assertEquals("新开小铺", c.get("nickname"));
		assertEquals("abc123", c.get("cpass"));
		assertEquals("5号楼301", c.get("addr"));

		CookRegMore1Act more = AppRun.next(reg);
		more.findViewById(R.id.pic).performClick();
		AppRun.photo(more);
		more.findViewById(R.id.sex_female).performClick();
		more.findViewById(R.id.rl_idno).performClick();
		forResult(more, (CookAurhRealNameAct a) -> {
			type(a, R.id.realname, "赵敏");
			type(a, R.id.idno, "310101199001010022");
			a.findViewById(R.id.btn_ok).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		});
		more.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> more.isFinishing());
		assertEquals("女", c.get("sex"));
		assertEquals("赵敏", c.get("realname"));
		assertTrue(String.valueOf(c.get("pic")), String.valueOf(c.get("pic")).matches("http://127.0.0.1:\\d+/files/[^/]+\\.jpg"));
		assertTrue(AppRun.next(more) instanceof PublishFoodListAct);
	}
}
