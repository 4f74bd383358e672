/*
 * Builds seller-side order scenarios straight against the backend, then drives the cook's order
 * screens to check what they show and what they write back. call posts URL-encoded forms over
 * HttpURLConnection and parses the JSON reply. buyer, checkout, order and orderKd build accounts
 * and paid orders with it, and cookIn stores the cook's login as the app would. cookMain opens
 * CookMainAct with a manual measure and layout before resume. tapRow, ok, dlg and dialogText act
 * on the list or dialog currently on top. The tall w360dp-h1600dp screen keeps more rows laid out,
 * which tapRow needs because it only searches existing children.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Backend;
import stubs.server.Store;

/** J30-J34: the seller's order screens, with orders a buyer placed through the checkout endpoint. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1600dp")
public class J30CookOrdersTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** POSTs a form to the backend stand-in as the app does; returns the reply. */
	static JSONObject call(String name, Object... kv) {
		try {
			// Backend.start() runs before every request, so call also works as a test's first
			// step.
			Backend.start();
			StringBuilder b = new StringBuilder();
			// kv is read as name and value pairs, and the loop stops at the last full pair, so an
			// odd trailing name is dropped. Only values are URL-encoded, so names must be plain.
			// For example ("phone", 139, "q", "a b") gives phone=139&q=a+b.
			for (int i = 0; i + 1 < kv.length; i += 2)
				b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			// The endpoint is the dahuo.server property with the name appended directly, so that
			// property has to end with a slash.
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dahuo.server") + name).openConnection();
			// setDoOutput turns the connection into a POST with the form as its body.
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(b.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Reading the input stream completes the request. A 4xx or 5xx reply throws here and
			// surfaces as a RuntimeException.
			return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A buyer logged in by SMS code (created on first login) under the given name; returns the uid. */
	static int buyer(String phone, String uname) {
		call("sendSMS", "phone", phone);
		// The first login by code creates the user. The uid is read from infoMap.user.uid in the
		// reply.
		int uid = call("userLoginByCode", "phone", phone, "code", Backend.lastCode(phone)).getJSONObject("infoMap").getJSONObject("user").getIntValue("uid");
		call("saveUserName", "uid", uid, "uname", uname);
		return uid;
	}

	/** The buyer checks out (cartBuy as BuyActLast sends it) and pays (setPaySucc after the payment); returns the order number. */
	static String checkout(Object... kv) {
		JSONObject im = call("cartBuy", kv).getJSONObject("infoMap");
		// Status 1 in infoMap means the checkout was accepted; on failure the whole infoMap
		// becomes the message.
		assertEquals(im.toString(), 1, im.getIntValue("status"));
		// Every order is marked paid through setPaySucc with its ordersn, so the cook screens only
		// ever see paid orders.
		call("setPaySucc", "oid", im.getString("ordersn"));
		return im.getString("ordersn");
	}

	/** One dish for pick-up. */
	static String order(int uid, int fid, String kind, int num, String selId, String selAddr) {
		// Pick-up orders name their point by sel_id and sel_addr; kind may be empty for a dish
		// without kinds.
		return checkout("fsid", fid, "uid", uid, "num", num, "pay_type", 1, "uname", "取货人", "food_kinds", kind, "sel_id", selId, "sel_addr", selAddr);
	}

	/** Logs the cook in as CookLoginAct does (DdUtil.saveCook keeps the login reply and the password). */
	static void cookIn(android.app.Activity act, String phone) {
		// Every cook used here logs in with 123456. The reply is serialised and re-parsed as
		// JsonResult4 because saveCook takes that type.
		String reply = call("CookLogin", "cname", phone, "cpass", "123456").toJSONString();
		framework.util.DdUtil.saveCook(act, JSON.parseObject(reply, com.calrilix.bean.JsonResult4.class), "123456");
	}

	/** One dish by courier to a new address of the buyer. */
	static String orderKd(int uid, int fid, String kind, String addr) {
		// A fresh address row is made for every order, and its id is sent as uaid in place of a
		// pick-up point.
		int uaid = call("addUserAddr", "uid", uid, "uaname", "收件人", "uaphone", "13911139999", "addr", addr).getJSONObject("infoMap").getIntValue("id");
		return checkout("fsid", fid, "uid", uid, "num", 1, "pay_type", 1, "uname", "收件人", "food_kinds", kind, "uaid", uaid);
	}

	/** The store row of an order number. */
	static java.util.Map<String, Object> row(String sn) {
		return Backend.start().first("order", "ordersn", sn);
	}

	/** The cook logs in and opens the seller side from the home screen (MainAct img_cook). */
	static CookMainAct cookMain(String phone) {
		MainAct main = AppRun.start(MainAct.class);
		cookIn(main, phone);
		// With the cook login stored, the 我是卖家 tap starts CookMainAct. That intent is taken below
		// and built through a controller instead of AppRun.next.
		AppRun.tap(main.getWindow().getDecorView(), "我是卖家");
		// as on a device, the pager makes its pages in the first layout, before the list's reply is handled
		org.robolectric.android.controller.ActivityController<CookMainAct> c = org.robolectric.Robolectric
				.buildActivity(CookMainAct.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).create().start().postCreate(null).visible();
		android.view.View root = c.get().getWindow().getDecorView();
		// Measuring EXACTLY at the decor view's current size and laying it out forces a layout
		// pass between visible() and resume().
		root.measure(android.view.View.MeasureSpec.makeMeasureSpec(root.getWidth(), android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(root.getHeight(), android.view.View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		// resume() runs only after that layout, and window focus is granted as on a device.
		CookMainAct act = c.resume().windowFocusChanged(true).get();
		// Waits until CookMainAct.f1.adapter1 is set and, unless list1 is empty, f1's listView1
		// has laid-out children for tapRow to search.
		AppRun.until(() -> CookMainAct.f1.adapter1 != null && (act.list1.isEmpty() || CookMainAct.f1.listView1.getChildCount() > 0));
		return act;
	}

	static String text(android.app.Activity act, int id) {
		return ((android.widget.TextView) act.findViewById(id)).getText().toString();
	}

	/** Confirms the dialog on top (typing txt into its field first when given) and waits for the replies. */
	static void ok(String txt) {
		// Takes the latest AlertDialog. When txt is given, its shadow's custom view must be an
		// EditText; passing "" types an empty value, while null leaves the dialog untouched.
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		if (txt != null)
			((android.widget.EditText) org.robolectric.Shadows.shadowOf(d).getView()).setText(txt);
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	static String dialogText() {
		return org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/** Taps the shown row of a list that shows txt (its own click, else the list's item click). */
	static void tapRow(android.view.ViewGroup list, String txt) {
		// Only existing children are searched, so rows scrolled out of view are not found. The
		// first row whose texts, joined with |, contain txt is taken.
		for (int i = 0; i < list.getChildCount(); i++) {
			android.view.View v = list.getChildAt(i);
			if (String.join("|", AppRun.texts(v)).contains(txt)) {
				// A row with its own click listener gets a plain click; otherwise the list's item
				// click gets first visible position plus child index. For example, child 2 with
				// the list starting at 5 is position 7.
				if (v.hasOnClickListeners())
					v.performClick();
				else
					((android.widget.AdapterView<?>) list).performItemClick(v, ((android.widget.AdapterView<?>) list).getFirstVisiblePosition() + i, 0);
				AppRun.idle();
				return;
			}
		}
		// The failure message lists every text under the list, to show what was there instead.
		throw new AssertionError("no row with " + txt + " in " + AppRun.texts(list));
	}

	/**
	 * Joins all texts under v with |, so assertions can match neighbouring texts as one string,
	 * such as 糖醋排骨|(共：.
	 */
	static String shown(android.view.View v) {
		return String.join("|", AppRun.texts(v));
	}

	/** J30: the order a buyer placed shows on the dashboard by dish (with its kinds) and by customer. */
	@Test
	public void j30_orderShowsOnDashboard() {
		int uid = buyer("13911130001", "订单买家甲");
		order(uid, 1, "小份", 1, "1", "人民广场小区3号门");
		// a second order, with 2 boxes (份数) and a 2元 tip
		checkout("fsid", 2, "uid", uid, "num", 1, "num_box", 2, "reward_money_user", 2, "pay_type", 1, "uname", "取货人", "sel_id", "1", "sel_addr", "人民广场小区3号门");
		CookMainAct act = cookMain("13800000001");
		assertTrue(shown(CookMainAct.f1.listView1).contains("红烧肉"));

		tapRow(CookMainAct.f1.listView1, "红烧肉");
		CookOrderKindsAct kinds = AppRun.next(act);
		AppRun.until(() -> shown(kinds.findViewById(R.id.ll_main)).contains("小份"));
		// its statistics table: by customer, switched to by dish and back
		AppRun.tap(kinds.getWindow().getDecorView(), "统计表");
		StatTabAct stat = AppRun.next(kinds);
		AppRun.tap(stat.getWindow().getDecorView(), "按商品");
		assertFalse(org.robolectric.Shadows.shadowOf(stat.webView).getLastLoadedUrl().contains("byuser=1"));
		AppRun.tap(stat.getWindow().getDecorView(), "按客人");
		assertTrue(org.robolectric.Shadows.shadowOf(stat.webView).getLastLoadedUrl().contains("&byuser=1"));
		// The kinds screen is still alive under the statistics screen, so its rows can be tapped
		// directly.
		tapRow((android.view.ViewGroup) kinds.findViewById(R.id.ll_main), "小份");
		CookOrderOldAct byKind = AppRun.next(kinds);
		AppRun.until(() -> byKind.list.size() > 0);
		assertTrue(shown(byKind.getWindow().getDecorView()).contains("订单买家甲"));

		act.tvTab2.performClick();
		AppRun.idle();
		tapRow(CookMainAct.f2.listView2, "订单买家甲");
		CookOrderOldAct old = AppRun.next(act);
		AppRun.until(() -> old.list.size() > 0);
		String s = shown(old.getWindow().getDecorView());
		assertTrue(s, s.contains("TA 要的") && s.contains("小份") && s.contains("1×22=22元") && s.contains("待出货"));
		// the dish reads its own price; the boxes and the tip are 其他费用 in the list and on the order's page, 总计 what the buyer paid
		assertTrue(s, s.contains("1×42=42元") && s.contains("其他费用: 4元\u00a0\u00a0总计: 46元"));
		tapRow((ListView) old.findViewById(R.id.list), "其他费用: 4元");
		CookOrderDetailAct d = AppRun.next(old);
		// The detail page's num_box field must come to read 4, the other-fees figure, once the
		// order has loaded.
		AppRun.until(() -> text(d, R.id.num_box).equals("4"));
	}

	/** J30: by pick-up point (a two-dish checkout, each dish to its point), "查看" with nothing ticked tips; a ticked point shows its unshipped dishes and its customers. */
	@Test
	public void j30_pickupPointsAndNothingTickedTip() {
		// One checkout holds two dishes: fid_s, num_s, food_kinds and sel_id line up by position.
		// Dish 2 has no kind and goes to point 1, while dish 1 takes 小份 and goes to point 2.
		checkout("fid_s", "2,1", "num_s", "1,1", "food_kinds", "├小份", "uid", buyer("13911130002", "取货点买家"), "pay_type", 1, "uname", "取货人",
				"sel_id", "1┬2", "sel_addr", "人民广场小区3号门┬人民广场小区南门");
		CookMainAct act = cookMain("13800000001");
		act.tvTab4.performClick();
		AppRun.idle();
		CookMainFragment f4 = CookMainAct.f4;
		android.widget.TextView btn = (android.widget.TextView) f4.rl_bottom4.findViewById(R.id.btn_outall);
		// The first tap turns ticking on and renames the button. The second tap, with nothing
		// ticked, only tips.
		btn.performClick();
		assertEquals("查看选中的", btn.getText().toString());
		btn.performClick();
		assertEquals("请先勾选再查看", AppRun.tip());

		AppRun.idle();
		// While ticking is on, a row tap ticks the point instead of opening it.
		tapRow(f4.listView4, "人民广场小区南门");
		btn.performClick();
		QhdInfoNoOutAct q = AppRun.next(act);
		AppRun.until(() -> shown(q.getWindow().getDecorView()).contains("红烧肉"));
		// Only dish 1 went to 南门, so dish 2's name must not appear among that point's unshipped
		// dishes.
		assertFalse(shown(q.getWindow().getDecorView()).contains("糖醋排骨"));

		// Once ticking is cancelled, the same row tap opens the point's customer list.
		f4.rl_bottom4.findViewById(R.id.btn_outall_canecl).performClick();
		AppRun.idle();
		tapRow(f4.listView4, "人民广场小区南门");
		CookOrderUsersListAct users = AppRun.next(act);
		AppRun.until(() -> shown(users.getWindow().getDecorView()).contains("取货点买家"));
	}

	/** The dialog on top (a plain Dialog of the app's own layout). */
	static android.app.Dialog dlg() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** J31: one delivery order: refund to the buyer, address (and the empty-address tip), customer name, remark, agreed cancellation. */
	@Test
	public void j31_handleOneOrder() {
		Store st = Backend.start();
		int uid = buyer("13911131001", "详情买家");
		String sn = orderKd(uid, 6, "一盒", "上海市·黄浦区·人民大道1号");
		// The buyer's balance before anything happens is the baseline for both balance checks
		// below.
		double bal0 = st.bal("13911131001");
		// A balRecharge of 10 for the shop's phone is paid at once, through setPaySucc on the oid
		// it returns, before the refund is tried.
		call("setPaySucc", "oid", call("balRecharge", "phone", "13800000003", "mon", 10, "type", 2).getJSONObject("infoMap").getString("oid"));
		CookMainAct act = cookMain("13800000003");
		act.tvTab2.performClick();
		AppRun.idle();
		tapRow(CookMainAct.f2.listView2, "详情买家");
		CookOrderOldAct old = AppRun.next(act);
		AppRun.until(() -> old.list.size() > 0);

		ListView ol = (ListView) old.findViewById(R.id.list);
		AppRun.tap(AppRun.row(ol, "详情买家"), "退款");
		android.app.Dialog rf = dlg();
		((android.widget.EditText) rf.findViewById(R.id.refund_m_ed)).setText("1");
		rf.findViewById(R.id.btn_ok).performClick();
		// The second btn_ok press is what leads to ll4 showing, and the buyer's balance must then
		// have risen by exactly the 1 typed.
		rf.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> rf.findViewById(R.id.ll4).getVisibility() == android.view.View.VISIBLE);
		assertEquals(bal0 + 1, st.bal("13911131001"), 0.001);
		// Dismissed by hand so that later lookups of the latest dialog do not return it.
		rf.dismiss();

		tapRow(ol, "详情买家");
		CookOrderDetailAct d = AppRun.next(old);
		AppRun.until(() -> text(d, R.id.ordersn).equals(sn));
		assertEquals("30元 / 盒", text(d, R.id.food_price));
		d.findViewById(R.id.btn_change).performClick();
		// An empty address is refused on the device with a tip, and nothing is sent.
		ok("");
		assertEquals("地址不能为空!", AppRun.tip());
		d.findViewById(R.id.btn_change).performClick();
		ok("上海市·静安区·南京西路2号");
		AppRun.until(() -> text(d, R.id.gettime).contains("南京西路2号"));
		assertEquals("上海市·静安区·南京西路2号", row(sn).get("uaddr"));

		AppRun.tap(d.getWindow().getDecorView(), "备注名");
		ok("老顾客");
		AppRun.until(() -> text(d, R.id.uname).contains("（老顾客）"));
		assertEquals("老顾客", row(sn).get("uname_remark"));

		d.findViewById(R.id.rl_c_remark).performClick();
		android.app.Dialog rm = dlg();
		((android.widget.EditText) rm.findViewById(R.id.content)).setText("周六送");
		rm.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> "周六送".equals(row(sn).get("c_remark")));
		AppRun.until(() -> text(d, R.id.txt_c_remark).contains("周六送"));

		// The buyer asks to cancel through the backend. The order is reopened from the list, where
		// its row now shows the remark name, so the page loads the cancel state.
		call("applyCancelByUser", "uid", uid, "oid", row(sn).get("id"));
		tapRow(ol, "老顾客");
		CookOrderDetailAct d2 = AppRun.next(old);
		AppRun.until(() -> d2.findViewById(R.id.rl_btn_cancel).getVisibility() == android.view.View.VISIBLE);
		// Waits until no loading ProgressDialog is on top, so the dialog read next is the cancel
		// confirm.
		AppRun.until(() -> !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
				|| !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		d2.findViewById(R.id.btn_cancel).performClick();
		assertEquals("确定同意取消这个订单吗?", dialogText());
		ok(null);
		// Agreeing stores status -3. The buyer then gets pay_price back on top of the earlier 1,
		// so a pay_price of 38 would give bal0 + 39.
		AppRun.until(() -> Store.toInt(row(sn).get("status")) == -3);
		AppRun.until(() -> text(d2, R.id.status_name).equals("已支付已取消"));
		assertEquals(bal0 + 1 + Store.num(row(sn).get("pay_price")), st.bal("13911131001"), 0.001);
	}

	/** The buyer's own order list (getOrderByUid, all orders): the status name of the order. */
	static String buyerSees(int uid, String sn) {
		// Fetches up to 50 of the buyer's orders of otype 1 and returns the status_name of the one
		// with this ordersn. It returns null if the order is not on that page.
		for (Object o : call("getOrderByUid", "uid", uid, "otype", 1, "pagesize", 50).getJSONArray("resultList"))
			if (sn.equals(((JSONObject) o).getString("ordersn")))
				return ((JSONObject) o).getString("status_name");
		return null;
	}

	/** J32 single, by courier: the number checks, the barcode scan, the buyer sees it shipped; J31 the new number and its empty tip. */
	@Test
	public void j32_shipByCourier() {
		int uid = buyer("13911132001", "快递买家");
		String sn = orderKd(uid, 6, "一盒", "上海市·徐汇区·漕溪路3号");
		CookMainAct act = cookMain("13800000003");
		act.tvTab2.performClick();
		AppRun.idle();
		tapRow(CookMainAct.f2.listView2, "快递买家");
		CookOrderOldAct old = AppRun.next(act);
		AppRun.until(() -> old.list.size() > 0);
		// the postage is 其他费用 too, so the line and it add up to 总计
		String s = shown(old.getWindow().getDecorView());
		// 30 for the dish plus 8 postage gives the 38 total.
		assertTrue(s, s.contains("1×30=30元") && s.contains("其他费用: 8元\u00a0\u00a0总计: 38元"));
		ListView ol = (ListView) old.findViewById(R.id.list);
		// The child right after the header views is the first order row while the list is at its
		// top; its btn_out opens KdWriteAct.
		ol.getChildAt(ol.getHeaderViewsCount()).findViewById(R.id.btn_out).performClick();
		KdWriteAct kd = AppRun.next(old);
		kd.findViewById(R.id.btn_publish).performClick();
		assertEquals("快递单号不能为空", AppRun.tip());
		((android.widget.EditText) kd.findViewById(R.id.kd_num)).setText("顺丰123");
		// A number containing Chinese passes the empty check but is refused by the format dialog.
		kd.findViewById(R.id.btn_publish).performClick();
		assertEquals("单号不能包含中文和符号, 您只需填写快递单号（不含快递公司）", dialogText());

		// The scan screen starts with zbarcode.scan holding the code to read. The property is
		// cleared right after, so later scans in this JVM start without it.
		System.setProperty("zbarcode.scan", "SF1234567890");
		kd.findViewById(R.id.txt_right).performClick();
		CaptureQrKdSn scan = AppRun.next(kd);
		System.clearProperty("zbarcode.scan");
		// The scanned number arrives in a new KdWriteAct started by the scan screen, not in the
		// first one.
		KdWriteAct kd2 = AppRun.next(scan);
		assertEquals("SF1234567890", text(kd2, R.id.kd_num));
		kd2.findViewById(R.id.btn_publish).performClick();
		// Publishing asks for confirmation. Afterwards the order stores kd_num, and the buyer's
		// list shows 已出货.
		ok(null);
		AppRun.until(() -> kd2.isFinishing());
		assertEquals("SF1234567890", row(sn).get("kd_num"));
		assertEquals("已出货", buyerSees(uid, sn));

		CookOrderDetailAct d = AppRun.start(new Intent(act, CookOrderDetailAct.class).putExtra("oid", Store.toInt(row(sn).get("id"))));
		// On the detail page num_box shows 8, the postage.
		AppRun.until(() -> text(d, R.id.kd_num).equals("SF1234567890") && text(d, R.id.num_box).equals("8"));
		d.findViewById(R.id.change_kd).performClick();
		// An empty number tips and changes nothing; a real one must be stored as kd_num and shown.
		ok("");
		assertEquals("单号不能为空!", AppRun.tip());
		d.findViewById(R.id.change_kd).performClick();
		ok("YT555");
		AppRun.until(() -> text(d, R.id.kd_num).equals("YT555"));
		assertEquals("YT555", row(sn).get("kd_num"));
	}

	/** J32 batch: nothing ticked tips, all ticked ship after the confirm; single pick-up without a photo. */
	@Test
	public void j32_shipBatchAndPickup() {
		int uid = buyer("13911132002", "批量买家");
		// Two identical pick-up orders of dish 2 with no kind, so batch shipping has two orders to
		// count.
		String a = order(uid, 2, "", 1, "1", "人民广场小区3号门"), b = order(uid, 2, "", 1, "1", "人民广场小区3号门");
		CookMainAct act = cookMain("13800000001");
		act.tvTab2.performClick();
		AppRun.idle();
		tapRow(CookMainAct.f2.listView2, "批量买家");
		CookOrderOldAct old = AppRun.next(act);
		AppRun.until(() -> old.list.size() > 0);
		// The first tap turns ticking on; the second, with nothing ticked, tips.
		old.findViewById(R.id.btn_outall).performClick();
		old.findViewById(R.id.btn_outall).performClick();
		assertEquals("请先勾选再出货", AppRun.tip());
		old.findViewById(R.id.btn_outall_all).performClick();
		old.findViewById(R.id.btn_outall).performClick();
		// With every order ticked, the confirm names the count, here 2.
		assertEquals("确定出货这2个订单?", dialogText());
		ok(null);
		// Shipping stores status 2. For a pick-up order the buyer then sees 待点评, where the courier
		// order in j32_shipByCourier showed 已出货.
		AppRun.until(() -> Store.toInt(row(a).get("status")) == 2 && Store.toInt(row(b).get("status")) == 2);
		assertEquals("待点评", buyerSees(uid, a));

		String c = order(uid, 2, "", 1, "1", "人民广场小区3号门");
		CookOrderDetailAct d = AppRun.start(new Intent(act, CookOrderDetailAct.class).putExtra("oid", Store.toInt(row(c).get("id"))));
		AppRun.until(() -> text(d, R.id.ordersn).equals(c));
		// J31: the shop's page moves it to another pick-up point and hands that back
		d.findViewById(R.id.btn_change).performClick();
		com.taldario.act.WebViewActivity web = AppRun.next(d);
		String page = web.getIntent().getStringExtra("url");
		// AppRun.webPage fetches the page's HTML. Without parameters the current point 1 is
		// checked, and with sel_id=2 the page calls getSelAddr with point 2's id and name.
		assertTrue(AppRun.webPage(page, null).contains("value='1' checked>人民广场小区3号门"));
		assertTrue(AppRun.webPage(page, "sel_id=2").contains("javatojs.getSelAddr('2','人民广场小区南门')"));
		// The bridge is called as the page would call it, then AppRun.back returns the web
		// screen's result to d.
		AppRun.js(web).getSelAddr("2", "人民广场小区南门");
		AppRun.back(d, web);
		assertEquals("取货点: 人民广场小区南门", text(d, R.id.gettime));
		assertEquals("人民广场小区南门", row(c).get("sel_addr"));
		AppRun.tap(d.getWindow().getDecorView(), "确认出货");
		QhdFoodOutAct q = AppRun.next(d);
		AppRun.tap(q.getWindow().getDecorView(), "不拍照记录就出货");
		assertEquals("确定不拍照就出货吗?", dialogText());
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		// Declining the no-photo confirm keeps the screen open. AppRun.snap then supplies a photo,
		// after which the button reads 确定出货.
		AppRun.snap(q, q.getWindow().getDecorView());
		AppRun.until(() -> text(q, R.id.btn_ok).equals("确定出货"));
		q.findViewById(R.id.btn_ok).performClick();
		assertEquals("确定出货吗?", dialogText());
		ok(null);
		// Both the stored status 2 and the shipping screen closing are awaited.
		AppRun.until(() -> Store.toInt(row(c).get("status")) == 2 && q.isFinishing());
		// the buyer's 查看出货图 card shows the photo the shop took, loaded from where the upload keeps it
		OrderDetailAct det = AppRun.start(new Intent(act, OrderDetailAct.class).putExtra("oid", Store.toInt(row(c).get("id"))));
		AppRun.until(() -> det.findViewById(R.id.txt_qhdpic).isShown());
		// MainAct's static screen sizes are set from this screen's display metrics before the
		// photo card is opened.
		MainAct.screenWidth = det.getResources().getDisplayMetrics().widthPixels;
		MainAct.density = det.getResources().getDisplayMetrics().density;
		AppRun.tap(det.getWindow().getDecorView(), "查看出货图");
		AppRun.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.put_log_img) != null);
		// The wait below needs the drawable to be past R.drawable.none and the height to equal
		// width × intrinsic height / intrinsic width in integer division. For example, a 300-wide
		// view of a 600×400 photo must be 200 high.
		android.widget.ImageView pic = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.put_log_img);
		// the whole photo shows at the card's width
		AppRun.until(() -> org.robolectric.Shadows.shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.none && pic.getWidth() > 0
				&& pic.getHeight() == pic.getWidth() * pic.getDrawable().getIntrinsicHeight() / pic.getDrawable().getIntrinsicWidth());
	}

	/** J32: a customer's orders over two pages: batch shipping ticks and ships the first page's orders too. */
	@Test
	public void j32_shipBatchOverTwoPages() {
		int uid = buyer("13911132003", "翻页买家");
		java.util.List<String> sns = new java.util.ArrayList<>();
		// Eleven orders, one more than the first page of 10, so batch shipping must include an
		// order that only the second page loads.
		for (int i = 0; i < 11; i++)
			sns.add(order(uid, 3, "", 1, "3", "静安花园北门"));
		CookMainAct act = cookMain("13800000002");
		act.tvTab2.performClick();
		AppRun.idle();
		tapRow(CookMainAct.f2.listView2, "翻页买家");
		CookOrderOldAct old = AppRun.next(act);
		// Selecting position 10 moves the list to its end, and the second page, holding one order,
		// is then loaded.
		AppRun.until(() -> old.list.size() == 10);
		((ListView) old.findViewById(R.id.list)).setSelection(10);
		AppRun.until(() -> old.list.size() == 11);
		old.findViewById(R.id.btn_outall).performClick();
		// Turning ticking on keeps all 11 loaded orders, so tick-all covers both pages.
		assertEquals(11, old.list.size());
		old.findViewById(R.id.btn_outall_all).performClick();
		old.findViewById(R.id.btn_outall).performClick();
		assertEquals("确定出货这11个订单?", dialogText());
		ok(null);
		AppRun.until(() -> sns.stream().allMatch(sn -> Store.toInt(row(sn).get("status")) == 2));
		old.finish();
	}

	/** J33: the cook scans the buyer's pick-up QR and sees what TA ordered; an unknown code tips. */
	@Test
	public void j33_scanBuyerQr() {
		int uid = buyer("13911133001", "扫码买家");
		order(uid, 2, "", 1, "1", "人民广场小区3号门");
		CookMainAct act = cookMain("13800000001");
		AppRun.tap(act.getWindow().getDecorView(), "excel");
		assertTrue(AppRun.next(act) instanceof CrmGuideAct);
		// hello is not a buyer link, so the scan screen tips and finishes. The valid code that
		// follows is the server base plus u?uid= and the uid, the text J23's QR carries.
		System.setProperty("zbarcode.scan", "hello");
		act.findViewById(R.id.qr_btn).performClick();
		CaptureQrActivity bad = AppRun.next(act);
		AppRun.until(() -> bad.isFinishing());
		assertEquals("你所拍摄的二维码为无效信息", AppRun.tip());

		System.setProperty("zbarcode.scan", System.getProperty("dahuo.server") + "u?uid=" + uid);
		act.findViewById(R.id.qr_btn).performClick();
		CaptureQrActivity scan = AppRun.next(act);
		System.clearProperty("zbarcode.scan");
		// The scan screen looks up the buyer before starting CookOrderOldAct, so the test waits
		// for a started intent before following it.
		AppRun.until(() -> org.robolectric.Shadows.shadowOf(scan).peekNextStartedActivity() != null);
		CookOrderOldAct old = AppRun.next(scan);
		String s = shown(old.getWindow().getDecorView());
		assertTrue(s, s.contains("TA 要的") && s.contains("扫码买家") && s.contains("糖醋排骨"));
	}

	/** J34: the summary by customer (copy with nothing ticked tips) and by dish, one dish's statistics table, a group app message. */
	@Test
	public void j34_statsAndGroupMessage() {
		int uid = buyer("13911134001", "统计买家");
		order(uid, 2, "", 1, "1", "人民广场小区3号门");
		order(uid, 1, "大份", 1, "2", "人民广场小区南门");
		CookMainAct act = cookMain("13800000001");
		act.findViewById(R.id.rl_stat).performClick();
		HptjByUserAct h = AppRun.next(act);
		android.view.ViewGroup ll = h.findViewById(R.id.ll);
		AppRun.until(() -> shown(ll).contains("统计买家"));
		// a buyer at two pick-up points: each dish stands under its own point
		java.util.List<String> rows = new java.util.ArrayList<>();
		// Collects every row that names this buyer. With orders at two points there must be two
		// rows, each holding only its own dish.
		for (int i = 0; i < ll.getChildCount(); i++)
			if (shown(ll.getChildAt(i)).contains("统计买家"))
				rows.add(shown(ll.getChildAt(i)));
		assertEquals(rows.toString(), 2, rows.size());
		assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("糖醋排骨x1") && r.contains("取货点: 人民广场小区3号门") && !r.contains("红烧肉")));
		assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("红烧肉(大份)x1") && r.contains("取货点: 人民广场小区南门") && !r.contains("糖醋排骨")));
		// Ticking is turned on, and copying with nothing ticked only tips.
		AppRun.tap(h.getWindow().getDecorView(), "勾选复制");
		AppRun.tap(h.getWindow().getDecorView(), "选中的复制");
		assertEquals("请先勾选再复制", AppRun.tip());
		AppRun.tap(h.getWindow().getDecorView(), "按商品统计表");
		HptjByFoodAct byFood = AppRun.next(h);
		AppRun.until(() -> shown(byFood.getWindow().getDecorView()).contains("统计买家(1份)"));
		AppRun.tap(byFood.getWindow().getDecorView(), "简要统计表");
		HpStatAct all = AppRun.next(byFood);
		AppRun.until(() -> shown(all.getWindow().getDecorView()).contains("糖醋排骨|(共："));
		AppRun.tap(all.getWindow().getDecorView(), "返回");
		assertTrue(all.isFinishing());

		act.tvTab2.performClick();
		AppRun.idle();
		tapRow(CookMainAct.f2.listView2, "统计买家");
		CookOrderOldAct ta = AppRun.next(act);
		AppRun.until(() -> ta.list.size() > 0);
		ta.findViewById(R.id.img_view).performClick();
		StatTabAct tab = AppRun.next(ta);
		// The table opened from one customer's orders has no 按商品 switch.
		assertFalse(shown(tab.getWindow().getDecorView()).contains("按商品"));
		String page = org.robolectric.Shadows.shadowOf(tab.webView).getLastLoadedUrl();
		// The page comes from getCookStatShare.do on the same server. Its HTML has one table row
		// per pick-up point, giving name, phone, dish and point.
		assertTrue(page, page.startsWith(System.getProperty("dahuo.server") + "ffood/rest/getCookStatShare.do"));
		String stat = AppRun.webPage(page, null);
		assertTrue(stat, stat.contains("<td>统计买家</td><td>13911134001</td><td>糖醋排骨 x1<br></td><td>人民广场小区3号门</td>"));
		assertTrue(stat, stat.contains("<td>统计买家</td><td>13911134001</td><td>红烧肉(大份) x1<br></td><td>人民广场小区南门</td>"));

		act.tvTab1.performClick();
		AppRun.idle();
		tapRow(CookMainAct.f1.listView1, "糖醋排骨");
		CookOrderOldAct old = AppRun.next(act);
		AppRun.until(() -> old.list.size() > 0);
		old.findViewById(R.id.img_view).performClick();
		Order_foodViewAct v = AppRun.next(old);
		// the 伙拼 link's mark shows on the page, its red dot beside the link's words
		assertSame(v.findViewById(R.id.rl_other), v.findViewById(R.id.red_other).getParent());
		android.graphics.Bitmap mark = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v.findViewById(R.id.img_left)).getDrawable()).getBitmap();
		float bg = android.graphics.Color.luminance(v.getResources().getColor(R.color.bg, null));
		// The ratio of background luminance plus 0.05 to the luminance of pixel (4,4) plus 0.05
		// must exceed 2. For example, 0.9 against 0.3 gives 0.95 / 0.35 ≈ 2.7.
		assertTrue((bg + 0.05f) / (android.graphics.Color.luminance(mark.getPixel(4, 4)) + 0.05f) > 2);
		String vs = shown(v.getWindow().getDecorView());
		// the dish's heading stands above its rows
		assertTrue(vs, vs.contains("【糖醋排骨】的订单统计:|1.|取货人 1份|13911134001"));
		// ticking starts at 勾选复制: the ticked row is copied and ticking ends
		AppRun.tap(v.getWindow().getDecorView(), "勾选复制");
		// The row is ticked by tapping its text 取货人 1份, the uname that order() sends.
		AppRun.tap(v.getWindow().getDecorView(), "取货人 1份");
		AppRun.tap(v.getWindow().getDecorView(), "选中的复制");
		// The copy asks where to copy to. The clipboard then holds the row with the buyer's phone,
		// and the ticking button reads 勾选复制 again.
		AppRun.choose("复制到剪贴板");
		assertTrue(((android.content.ClipboardManager) v.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString().contains("13911134001"));
		assertTrue(shown(v.getWindow().getDecorView()).contains("勾选复制"));

		// btn_send opens a choice list, and item 0 leads to the recipient picker dialog.
		old.findViewById(R.id.btn_send).performClick();
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		android.view.ViewGroup who = (android.view.ViewGroup) dlg().findViewById(R.id.ll_list);
		// Every recipient row that does not name this buyer is clicked; the last message stored
		// for this buyer's account is checked after sending.
		for (int i = 0; i < who.getChildCount(); i++)
			if (!shown(who.getChildAt(i)).contains("统计买家"))
				who.getChildAt(i).performClick();
		// The picker must be laid out before AppRun.tap can find 确定 in it.
		AppRun.until(() -> dlg().getWindow().getDecorView().getHeight() > 0);
		AppRun.tap(dlg().getWindow().getDecorView(), "确定");
		android.app.Dialog in = dlg();
		in.findViewById(R.id.btn_ok).performClick();
		// An empty message only tips, and nothing is sent.
		assertEquals("请输入消息内容", AppRun.tip());
		((android.widget.EditText) in.findViewById(R.id.content)).setText("明天中午可以来取");
		in.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> "发送成功!".equals(AppRun.tip()));
		// The message service is queried for the account u plus the buyer's uid; the last message
		// listed must be the text just sent.
		java.util.List<com.netease.nimlib.sdk.msg.model.IMMessage> sent = com.netease.nimlib.sdk.NIMClient
				.getService(com.netease.nimlib.sdk.msg.MsgService.class).queryMessages("u" + uid);
		assertEquals("明天中午可以来取", sent.get(sent.size() - 1).getContent());
	}
}
