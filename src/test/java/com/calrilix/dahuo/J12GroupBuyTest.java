package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J12GroupBuyTest {
	@Test
	public void joinFromShop() {
		Store st = Backend.start();
		String phone = "13911110021";
		int uid = AppRun.userLogin(phone);
		st.balAdd(phone, 100, "充值");
		CookDetailAct shop = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CookDetailAct.class).putExtra("cid", 1));
		AppRun.until(() -> shop.foodlist.size() > 0);
		shop.findViewById(R.id.rl_hp).performClick();
		HpDetailUserAct hp = AppRun.next(shop);
		AppRun.until(() -> hp.fname != null);
		System.out.println(AppRun.texts(hp.getWindow().getDecorView()));
		hp.findViewById(R.id.btn_hp_icon_white).performClick();
		AppRun.idle();
		BuyActLast buy = AppRun.next(hp);
		AppRun.until(() -> "去付钱".equals(((TextView) buy.findViewById(R.id.btn_ok)).getText().toString()));
		System.out.println(AppRun.texts(buy.getWindow().getDecorView()));
		buy.findViewById(R.id.cart_addr).performClick();
		J11CheckoutTest.pickUp(buy, "1", "人民广场小区3号门");
		buy.findViewById(R.id.btn_ok).performClick();
		AppRun.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> shadowOf(buy).peekNextStartedActivity() != null);
		System.out.println(shadowOf(buy).peekNextStartedActivity());
		System.out.println(st.by("order", "uid", uid));
		System.out.println(st.bal(phone));
	}
}
