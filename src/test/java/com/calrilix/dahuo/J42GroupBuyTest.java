package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J42GroupBuyTest {
	/** HpListAct → 添加伙拼 → the kind of group buy → the dish list. */
	static FoodMakeListAct create(String cook, String kind) {
		AppRun.cookLogin(cook);
		HpListAct hp = AppRun.start(HpListAct.class);
		hp.findViewById(R.id.txt_right).performClick();
		AppRun.choose(kind);
		FoodMakeListAct pick = AppRun.next(hp);
		ListView pl = pick.findViewById(R.id.list);
		AppRun.until(() -> pl.getCount() > 1);
		return pick;
	}

	@Test
	public void normalGroupBuy() {
		Store st = Backend.start();
		FoodMakeListAct pick = create("13800000002", "创建普通拼团接龙");
		AppRun.tapRow((ListView) pick.findViewById(R.id.list), "牛肉面");
		HpSetAct set = AppRun.next(pick);
		ViewGroup hps = set.findViewById(R.id.ll_hps);
		AppRun.until(() -> hps.getChildCount() == 1);
		View item = hps.getChildAt(0);
		assertEquals("牛肉面", ((EditText) item.findViewById(R.id.hname)).getText().toString());
		assertEquals("大块牛肉，手工拉面", ((EditText) item.findViewById(R.id.hp_desc)).getText().toString());
		View next = set.findViewById(R.id.btn_next);
		next.performClick();
		assertEquals("请填写价格", AppRun.tip());
		((EditText) item.findViewById(R.id.hp_price)).setText("20");
		next.performClick();
		assertEquals("请填写最少份数", AppRun.tip());
		item.findViewById(R.id.rl_num).performClick();
		AppRun.choose("10");
		next.performClick();
		assertEquals("请选择取货点", AppRun.tip());
		item.findViewById(R.id.ll_u_addr).performClick();
		Intent web = shadowOf(set).getNextStartedActivity();
		assertTrue(web.getStringExtra("url").contains("SelfoodAddr.jsp?cid=2"));
		shadowOf(set).receiveResult(web, Activity.RESULT_OK, new Intent().putExtra("ids", "3"));
		item.findViewById(R.id.rl_max_num).performClick();
		AppRun.choose("5");
		next.performClick();
		assertEquals("最多份数必须大于最少份数", AppRun.tip());
		item.findViewById(R.id.rl_max_num).performClick();
		AppRun.choose("30");
		next.performClick();
		HpSet_PreviewAct pre = AppRun.next(set);
		System.out.println(AppRun.texts(pre.getWindow().getDecorView()));
		pre.findViewById(R.id.txt_right).performClick();
		AppRun.until(() -> pre.isFinishing());
		HpBuySuccAct succ = AppRun.next(pre);
		System.out.println(AppRun.texts(succ.getWindow().getDecorView()));
		Map<String, Object> h = st.first("hp", "hname", "牛肉面");
		System.out.println(h);
	}
}
