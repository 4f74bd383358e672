package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;

/**
 * J53 and the screens nothing in the code starts: each opens from an explicit intent with the extras it reads,
 * and its first server call is answered. CookRankAct (J53) shows the shop's dishes by sales.
 */
@RunWith(RobolectricTestRunner.class)
public class J53DeadScreensTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	/** Class, its first endpoint (or null when it calls none on opening), then extras as name, value. */
	static final Object[][] SCREENS = {
			{ CookRankAct.class, "getCookFoodRanking" },
			{ BalAddCookAct.class, "getBalCanAddByCook" },
			{ ComplainMessAct.class, null, "cid", 1 },
			{ CookHealthChangeAct.class, null },
			{ CookMjSetAct.class, "getCookMjset" },
			{ CookMoreinfoAct.class, "getCookMoreInfo" },
			{ CookOrderOldDateAct.class, "getOrderHistoryDateByCid" },
			{ CookRegMore2Act.class, null },
			{ CookRegMore3Act.class, null },
			{ CookRegSuccAct.class, null },
			{ FoodImageBrower.class, "getPicsByFid", "fid", 1 },
			{ FoodMakeViewListAct.class, "getFoodMake", "fid", 1 },
			{ HpSetAct2.class, null, "id", "1", "fname", "红烧肉", "price", "38", "num", "30" },
			{ LogoAdAct.class, null },
			{ MessageList2Act.class, "getMessagelistNew" },
			{ com.selrorix.camera.main.activity.PhotoShowActivity.class, null, "PhotoPath", "/sdcard/none.jpg" },
			{ RebateSetOldAct.class, "getRebateByCid" },
			{ Rebate_guideAct.class, null },
			{ SelBuyTypeAct.class, null, "id", 1, "fid", 1, "cid_food", 1 },
			{ SelKdOutTypeAct.class, null, "oid", "1" },
			{ com.taldario.framework.widget.MultiAlbum.SelectPicsActivity.class, null, "maxnum", 3 },
			{ TestAct.class, null },
			{ UpLoadIdNoAct.class, null },
			{ ViewFoodMakeListAct.class, "getFoodMakeList" },
			{ withdrawApplySuccAct.class, "getCookAccount", "money_nopay", "12" },
			{ DhMapView.class, null, "lat", 31.23, "lng", 121.47, "nname", "人民广场小区" },
	};

	@Test
	public void eachOpensAndIsAnswered() {
		AppRun.cookLogin("13800000001");
		AppRun.userLogin("13911153001");
		for (Object[] s : SCREENS) {
			Intent it = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) s[0]);
			for (int i = 2; i < s.length; i += 2)
				if (s[i + 1] instanceof Integer)
					it.putExtra((String) s[i], (Integer) s[i + 1]);
				else if (s[i + 1] instanceof Double)
					it.putExtra((String) s[i], (Double) s[i + 1]);
				else
					it.putExtra((String) s[i], (String) s[i + 1]);
			Backend.served.clear();
			Activity a = AppRun.start(it);
			assertNotNull(a);
			if (s[1] != null)
				AppRun.until(() -> Backend.served.contains(s[1] + ":1"));
			AppRun.idle();
			// their controls answer their words: 关闭 closes, 快递 shows its tip, 水印 puts a mark on the photo; the picture viewer shows the dish's words
			if (a instanceof FoodImageBrower) {
				AppRun.until(() -> AppRun.texts(a.getWindow().getDecorView()).contains("五花肉慢炖两小时"));
				AppRun.tap(a.getWindow().getDecorView(), "关闭");
				assertTrue(a.isFinishing());
			}
			if (a instanceof HpSetAct2) {
				AppRun.tap(a.getWindow().getDecorView(), "快递");
				assertTrue(a.findViewById(R.id.f_tip_kd).isShown());
				// the points picked in the picker it opened stay on it, and OK previews them
				com.taldario.act.WebViewActivity pick = AppRun.next(a);
				AppRun.js(pick).getids("1,2");
				AppRun.back(a, pick);
				assertFalse(a.isFinishing());
				a.findViewById(R.id.btn_ok).performClick();
				Intent preview = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
				assertEquals(List.of(HpSet_PreviewAct.class.getName(), "1,2", "1"),
						List.of(preview.getComponent().getClassName(), preview.getStringExtra("ids"), preview.getStringExtra("hasDeliver")));
			}
			if (a instanceof com.selrorix.camera.main.activity.PhotoShowActivity) {
				AppRun.tap(a.getWindow().getDecorView(), "水印");
				assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.rl_waterlayout)).getChildCount());
			}
			if (a instanceof CookRankAct)
				AppRun.until(() -> ((CookRankAct) a).list1.size() > 0);
		}
	}
}
