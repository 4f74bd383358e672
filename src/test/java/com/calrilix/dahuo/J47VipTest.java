/*
 * Robolectric test of VIP-level discounts: a buyer first orders from shop 2, which makes them a
 * customer there. The cook then gives level 2 a 满减 rule and ticks that customer for it, and
 * checkout for that buyer shows the discount. Screens opened from the level page return to it
 * through AppRun.back before the page is used again. The level list is a controller-built activity
 * so it can reload after the page closes.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Backend;
import stubs.server.Store;

/** J47: the cook gives a VIP level a discount and puts a customer on it; that customer's checkout gets it. */
@RunWith(RobolectricTestRunner.class)
public class J47VipTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	@Test
	public void vipLevelDiscount() {
		Store st = Backend.start();
		// a customer who bought from shop 2 before
		String phone = "13911147001";
		int uid = AppRun.userLogin(phone);
		// The balance credit pays for the order just below.
		st.balAdd(phone, 100, "充值");
		// The order makes the buyer a customer of shop 2, so the buyer appears on the customer
		// grid.
		AppRun.call("cartBuy", "uid=" + uid + "&fsid=4&num=1&uname=vip&sel_id=1&pay_type=4");
		// The grid shows customers by name, so the name is read back from the user record.
		String uname = (String) st.get("user", uid).get("uname");
		AppRun.cookLogin("13800000002");
		ActivityController<VipSetListAct> c = Robolectric.buildActivity(VipSetListAct.class).setup();
		VipSetListAct list = c.get();
		// Shop 2 offers three VIP levels, and the test waits for all three rows.
		AppRun.until(() -> list.list.size() == 3);
		ListView lv = list.findViewById(R.id.list);
		AppRun.tapRow(lv, "2");
		VipMjSetPage1 p1 = AppRun.next(list);
		// switching 满减 on opens the rule editor
		AppRun.tap(p1.getWindow().getDecorView(), "满减");
		MjSetAct mj = AppRun.next(p1);
		mj.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入满的金额", AppRun.tip());
		J46MjTest.set(mj, R.id.mj_money1, "10");
		J46MjTest.set(mj, R.id.mj_fee, "4");
		mj.findViewById(R.id.btn_ok).performClick();
		AppRun.back(p1, mj);
		AppRun.tap(p1.getWindow().getDecorView(), "勾选该等级的客户");
		VipUsersListAct users = AppRun.next(p1);
		GridView gv = users.findViewById(R.id.gridview);
		AppRun.until(() -> gv.getCount() > 0);
		users.findViewById(R.id.btn_ok).performClick();
		// Saving with nobody ticked is refused with a tip.
		assertEquals("您还没有勾选呢", AppRun.tip());
		AppRun.tapRow(gv, uname);
		users.findViewById(R.id.btn_ok).performClick();
		AppRun.back(p1, users);
		// Back on the level page, the count of ticked customers shows beside the option.
		assertEquals("勾选该等级的客户 (已选1人)", J46MjTest.txt(p1, R.id.txt_uids));
		p1.findViewById(R.id.btn_ok).performClick();
		AppRun.until(p1::isFinishing);
		c.pause().resume();
		AppRun.until(() -> AppRun.texts(lv).contains("满10减4"));
		Map<String, Object> v = st.by("vip", "cid", 2).get(0);
		assertEquals(2, Store.toInt(v.get("vip_level")));
		// The chosen customers are stored as uids, here the single uid as a string.
		assertEquals(String.valueOf(uid), v.get("uids"));
		// the VIP's checkout at shop 2 takes 4 off
		BuyActLast buy = J11CheckoutTest.fromShop(2, "葱油拌面");
		assertEquals("满10减4", J46MjTest.txt(buy, R.id.txt_mjmz));
	}
}
