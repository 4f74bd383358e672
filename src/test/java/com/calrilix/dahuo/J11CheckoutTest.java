package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J11CheckoutTest {
	static View find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Puts one of the shop's dishes (without kinds) into the cart from the shop page and starts checkout. */
	static BuyActLast checkout(int cid, String fname) {
		CookDetailAct shop = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CookDetailAct.class).putExtra("cid", cid));
		AppRun.until(() -> shop.foodlist.size() > 0);
		View row = find(shop.getWindow().getDecorView(), fname);
		boolean right = row.getId() == R.id.fname2;
		while (row.getParent() != shop.gridview)
			row = (View) row.getParent();
		row.findViewById(right ? R.id.cart_add2 : R.id.cart_add).performClick();
		AppRun.idle();
		shop.findViewById(R.id.btn_hp_icon_white).performClick();
		BuyActLast buy = AppRun.next(shop);
		AppRun.until(() -> "去付钱".equals(((TextView) buy.findViewById(R.id.btn_ok)).getText().toString()));
		return buy;
	}

	/** The pick-up point page (H5) answers through the javatojs bridge; its result goes back to the caller. */
	static void pickUp(Activity from, String selId, String selAddr) {
		Activity web = AppRun.next(from);
		com.taldario.util.WebJs.getInstance((com.taldario.act.BaseActivity) web, "").getSelAddr(selId, selAddr);
		AppRun.back(from, web);
	}

	@Test
	public void payByBalance() {
		Store st = Backend.start();
		String phone = "13911110001";
		int uid = AppRun.userLogin(phone);
		st.balAdd(phone, 100, "充值");
		BuyActLast buy = checkout(1, "糖醋排骨");
		System.out.println(AppRun.texts(buy.getWindow().getDecorView()));
		View cartAddr = buy.findViewById(R.id.cart_addr);
		cartAddr.performClick();
		pickUp(buy, "1", "人民广场小区3号门");
		System.out.println(AppRun.texts(buy.getWindow().getDecorView()));
		buy.findViewById(R.id.btn_ok).performClick();
		AppRun.idle();
		System.out.println(AppRun.tip());
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		System.out.println(d);
		d.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> shadowOf(buy).peekNextStartedActivity() != null);
		BuySuccAct succ = AppRun.next(buy);
		System.out.println(AppRun.texts(succ.getWindow().getDecorView()));
		System.out.println(st.by("order", "uid", uid));
		System.out.println(st.bal(phone));
	}
}
