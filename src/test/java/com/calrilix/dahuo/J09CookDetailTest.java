package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J09CookDetailTest {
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

	@Test
	public void viewShop() {
		Store st = Backend.start();
		AppRun.userLogin("13900000001");
		CookDetailAct act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CookDetailAct.class).putExtra("cid", 1));
		AppRun.until(() -> act.foodlist.size() > 0);
		View root = act.getWindow().getDecorView();
		View row = find(root, "糖醋排骨");
		while (row.getParent() != act.gridview)
			row = (View) row.getParent();
		System.out.println("row " + row);
		View add2 = row.findViewById(R.id.cart_add2);
		System.out.println(add2 + " " + add2.isShown());
		add2.performClick();
		AppRun.idle();
		System.out.println(AppRun.texts(root));
		act.findViewById(R.id.btn_hp_icon_white).performClick();
		AppRun.idle();
		BuyActLast buy = AppRun.next(act);
		AppRun.until(() -> buy.findViewById(R.id.loading_net).getVisibility() != View.VISIBLE);
		AppRun.idle();
		System.out.println(AppRun.texts(buy.getWindow().getDecorView()));
	}
}
