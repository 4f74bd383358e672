package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;
import stubs.server.Store;

/** J30-J33: the seller's order screens, with orders a buyer placed through the checkout endpoint. */
@RunWith(RobolectricTestRunner.class)
public class J30CookOrdersTest {
	/** POSTs a form to the backend stand-in as the app does; returns the reply. */
	static JSONObject call(String name, Object... kv) {
		try {
			Backend.start();
			StringBuilder b = new StringBuilder();
			for (int i = 0; i + 1 < kv.length; i += 2)
				b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dahuo.server") + name).openConnection();
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(b.toString().getBytes(StandardCharsets.UTF_8));
			}
			return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A buyer logged in by SMS code (created on first login) under the given name; returns the uid. */
	static int buyer(String phone, String uname) {
		call("sendSMS", "phone", phone);
		int uid = call("userLoginByCode", "phone", phone, "code", Backend.lastCode(phone)).getJSONObject("infoMap").getJSONObject("user").getIntValue("uid");
		call("saveUserName", "uid", uid, "uname", uname);
		return uid;
	}

	/** The buyer checks out one dish for pick-up and pays (cartBuy, then the payment's setPaySucc); returns the order number. */
	static String order(int uid, int fid, String kind, int num, String selId, String selAddr) {
		JSONObject im = call("cartBuy", "fsid", fid, "uid", uid, "num", num, "pay_type", 1, "uname", "取货人", "food_kinds", kind,
				"sel_id", selId, "sel_addr", selAddr, "use_bal", 0).getJSONObject("infoMap");
		assertEquals(im.toString(), 1, im.getIntValue("status"));
		call("setPaySucc", "oid", im.getString("ordersn"));
		return im.getString("ordersn");
	}

	/** Logs the cook in as CookLoginAct does (DdUtil.saveCook keeps the login reply and the password). */
	static void cookIn(android.app.Activity act, String phone) {
		String reply = call("CookLogin", "cname", phone, "cpass", "123456").toJSONString();
		framework.util.DdUtil.saveCook(act, JSON.parseObject(reply, com.calrilix.bean.JsonResult4.class), "123456");
	}

	@Test
	public void probe() {
		org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ZERO);
		int uid = buyer("13911130001", "订单买家甲");
		String sn = order(uid, 1, "大份", 2, "1", "人民广场小区3号门");
		MainAct main = AppRun.start(MainAct.class);
		cookIn(main, "13800000001");
		main.findViewById(R.id.img_cook).performClick();
		CookMainAct act = AppRun.next(main);
		AppRun.until(() -> act.list1.size() > 0);
		System.out.println("LIST1 " + act.list1);
		System.out.println("TEXTS " + AppRun.texts(act.getWindow().getDecorView()));
		ListView lv = CookMainAct.f1.listView1;
		System.out.println("CUR " + act.currIndex + " lv=" + lv + " f1=" + CookMainAct.f1 + " ad1=" + CookMainAct.f1.adapter1 + " att=" + lv.isAttachedToWindow() + " fv=" + CookMainAct.f1.view.findViewById(R.id.list) + " ga=" + lv.getAdapter());
		System.out.println("LV " + lv.getChildCount() + " h=" + lv.getHeight() + " vis=" + lv.getVisibility() + " ad=" + lv.getAdapter().getCount()+" pager="+act.findViewById(R.id.vPager).getHeight());
		System.out.println("TEXTS2 " + AppRun.texts(lv));
	}
}
