/*
 * Tests the dish detail screen (FoodDetailAct) for food 1 with a logged-in buyer. The first test
 * walks through the screen: the shown texts, picking a kind into the cart, adding a favourite on
 * the server, the invite card, copying the share link and checkout. The second test checks that
 * adding to the cart without a kind only shows a tip. open() waits for the screen to load before
 * any step, and later steps rely on cart state left by earlier ones.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrilix.bean.CartItem;
import com.lidroid.xutils.DbUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J08FoodDetailTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/**
	 * Starts the detail screen for fsid and waits until imap is set, which happens once the dish
	 * has loaded.
	 */
	static FoodDetailAct open(int fsid) {
		FoodDetailAct act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FoodDetailAct.class).putExtra("fsid", fsid));
		AppRun.until(() -> act.imap != null);
		return act;
	}

	@Test
	public void viewDishPickKindFavShareBuy() throws Exception {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13911110031");
		FoodDetailAct act = open(1);
		// ll_dp fills in after the rest of the screen, so the texts are collected only once it has
		// children.
		AppRun.until(() -> ((ViewGroup) act.findViewById(R.id.ll_dp)).getChildCount() > 0);
		View root = act.getWindow().getDecorView();
		List<String> t = AppRun.texts(root);
		assertTrue(t.toString(), t.containsAll(List.of("红烧肉", "22~38 元/份", "大份 ￥38", "小份 ￥22", "味道很好，肉很嫩", "谢谢喜欢")));
		// a kind chip puts that kind into the cart once the picture has flown there
		((ViewGroup) act.findViewById(R.id.fl_kinds)).getChildAt(1).performClick();
		AppRun.until(() -> "1".equals(((TextView) act.findViewById(R.id.cart_num_round)).getText().toString()));
		List<CartItem> cart = DbUtils.create(act).findAll(CartItem.class);
		assertEquals("小份", cart.get(0).getFood_kind());
		assertEquals(22, cart.get(0).getPrice(), 0.001);
		// favourite
		AppRun.tap(root, "收藏");
		AppRun.until(() -> "已收藏该美食".equals(AppRun.tip()));
		// Exactly one fav row links this buyer to food 1 on the server.
		assertEquals(1, st.where("fav", r -> Store.toInt(r.get("uid")) == uid && Store.toInt(r.get("fid")) == 1).size());
		// 送: the invite card's 提示 shows its rules, 关闭 closes it
		act.findViewById(R.id.btn_yj).performClick();
		Dialog yj = ShadowDialog.getLatestDialog();
		// Tapping by text inside the card happens only once its window has been laid out.
		AppRun.until(() -> yj.getWindow().getDecorView().getWidth() > 0);
		AppRun.tap(yj.getWindow().getDecorView(), "提示");
		assertTrue(yj.findViewById(R.id.tips).isShown());
		AppRun.tap(yj.getWindow().getDecorView(), "关闭");
		assertFalse(yj.isShowing());
		// share: the board's copy button copies the dish's share link
		AppRun.tap((View) act.findViewById(R.id.img_share).getParent(), "分享");
		// A progress dialog can be the latest while the share board loads, so the wait skips it.
		AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		Dialog board = ShadowDialog.getLatestDialog();
		ViewGroup box = (ViewGroup) board.findViewById(android.R.id.content);
		List<String> bt = AppRun.texts(box);
		// The copy button is the board's last text.
		AppRun.tap(box, bt.get(bt.size() - 1));
		AppRun.choose("仅复制链接");
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link ends with the dish's id, 1.
		assertTrue(String.valueOf(cm.getText()), String.valueOf(cm.getText()).endsWith("f?n=1"));
		// buy now: the button now checks the cart out
		AppRun.tap(root, "去结算");
		BuyActLast buy = AppRun.next(act);
		// Checkout lists the small kind already in the cart, which is what makes this button check
		// out instead of adding again.
		AppRun.until(() -> AppRun.texts(buy.getWindow().getDecorView()).contains("型号: 小份"));
	}

	@Test
	public void chooseKindTip() {
		Backend.start();
		AppRun.userLogin("13911110032");
		FoodDetailAct act = open(1);
		AppRun.tap(act.getWindow().getDecorView(), "加入购物车");
		// The kind panel opens instead of adding straight to the cart, since food 1 has kinds.
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_food_kind).getVisibility());
		AppRun.tap(act.getWindow().getDecorView(), "确定");
		assertEquals("请选择型号", AppRun.tip());
	}
}
