/*
 * Tests neighbourhoods reached from the near tab and the binding of a home neighbourhood.
 * neighbourTab() returns whichever activity the tab opens: NeighbourListAct for a buyer with a
 * bound neighbourhood, BindNeighbourAct for a logged-out buyer without one. Binding goes through a
 * confirm dialog, then writes "bnid" to preferences (and "nid" to the server user when logged in)
 * and finishes the screen. The tests then relaunch MainAct to check that the tab and the drawer
 * reflect the new binding.
 */
package com.calrilix.dahuo;

import static com.calrilix.dahuo.J05SearchTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calrilix.bean.CartItem;
import com.lidroid.xutils.DbUtils;

import framework.util.DdUtil;
import stubs.server.Backend;
import stubs.server.Store;

/** J06 neighbourhoods, their shops and the map; J07 setting the home neighbourhood. */
@RunWith(RobolectricTestRunner.class)
public class J06NeighbourTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	static Object get(List<?> l, int i, String key) {
		// Reads key from the map at index i; the list items must be Maps.
		return ((Map<?, ?>) l.get(i)).get(key);
	}

	/** From the near tab: the neighbourhood tab of NeiListAct. */
	static <T extends android.app.Activity> T neighbourTab() {
		MainAct main = AppRun.start(MainAct.class);
		main.findViewById(R.id.mainbom_btn2).performClick();
		NeiListAct nei = AppRun.next(main);
		AppRun.until(() -> !nei.list.isEmpty());
		// The wait before this click makes sure the near list has loaded before moving to the
		// neighbourhood tab.
		nei.findViewById(R.id.ll_btn_4).performClick();
		return AppRun.next(nei);
	}

	@Test
	public void neighbourhoodsNearListShopsDishesAndMap() throws Exception {
		AppRun.userLogin("13900000001");
		NeighbourListAct nl = neighbourTab();
		AppRun.until(() -> !nl.list.isEmpty());
		// the neighbourhoods with shops, nearest first
		assertEquals(3, nl.list.size());
		assertEquals("人民广场小区", get(nl.list, 0, "n_name"));
		// the map of them, a marker for each
		nl.findViewById(R.id.txt_btn1).performClick();
		// The map adds one marker per neighbourhood, in list order, so the first marker's title
		// matches the first row.
		BaseMapDemo map = AppRun.next(nl);
		AppRun.until(() -> !map.mlist.isEmpty());
		assertEquals(3, map.mlist.size());
		assertEquals("人民广场小区", map.mlist.get(0).getTitle());
		// a neighbourhood opens its shops and their dishes
		row(nl.findViewById(R.id.list), 0).performClick();
		NeighbourDetailAct nd = AppRun.next(nl);
		AppRun.until(() -> !nd.list.isEmpty());
		// The detail list mixes row kinds: index 0 is the shop and the dishes follow from index 1.
		assertEquals("王阿姨厨房", get(nd.list, 0, "nickname"));
		assertEquals("红烧肉", get(nd.list, 1, "fname"));
		// a dish without kinds goes into the cart at once
		ListView lv = nd.findViewById(R.id.list);
		// Row positions in the ListView count the header views, so list index i is at h + i.
		int h = lv.getHeaderViewsCount();
		row(lv, h + 2).findViewById(R.id.cart_add).performClick();
		AppRun.idle();
		List<CartItem> cart = DbUtils.create(nd).findAll(CartItem.class);
		assertEquals(1, cart.size());
		assertEquals(2, cart.get(0).getFid());
		// a dish with kinds asks for one first
		row(lv, h + 1).findViewById(R.id.cart_add).performClick();
		AppRun.idle();
		View ok = nd.findViewById(R.id.btn_ok);
		assertEquals("确定", ((android.widget.TextView) ok).getText().toString());
		ok.performClick();
		assertEquals("请选择型号", AppRun.tip());
		// Pressing OK without a kind only shows the tip, and the cart still holds one item.
		assertEquals(1, DbUtils.create(nd).findAll(CartItem.class).size());
	}

	@Test
	public void loggedOutBuyerSetsTheHomeNeighbourhoodFromTheTab() {
		BindNeighbourAct b = neighbourTab();
		AppRun.until(() -> !b.list.isEmpty());
		ListView lv = b.findViewById(R.id.list);
		lv.performItemClick(row(lv, 0), 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm text is built around the chosen row's p_name.
		assertEquals("确定选择" + get(b.list, 0, "p_name") + "为我的小区吗?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> b.isFinishing());
		assertEquals("保存小区成功!", AppRun.tip());
		// Logged out, the binding is kept only in preferences as the row's uid.
		assertEquals(String.valueOf(get(b.list, 0, "uid")), DdUtil.readPreferences(b, "bnid"));
		// the tab now opens the neighbourhood list
		NeighbourListAct nl = neighbourTab();
		AppRun.until(() -> !nl.list.isEmpty());
	}

	@Test
	public void bindingAHomeNeighbourhoodShowsInMyNeighbourhood() {
		Store s = Backend.start();
		int uid = AppRun.userLogin("13900000077");
		// without a neighbourhood, 我的小区 goes on to choosing one
		MainAct main0 = AppRun.start(MainAct.class);
		ListView drawer0 = main0.findViewById(R.id.right_drawer);
		// Drawer position 8 is the neighbourhood row. getView builds it outside layout, and
		// performClick runs the row view's own listener.
		drawer0.getAdapter().getView(8, null, drawer0).performClick();
		NeighbourListAct nl = AppRun.next(main0);
		// NeighbourListAct hands over to BindNeighbourAct when no neighbourhood is bound, and the
		// wait is for that hand-over.
		AppRun.until(() -> shadowOf(nl).peekNextStartedActivity() != null);
		assertEquals("还未绑定小区,请先绑定小区", AppRun.tip());
		BindNeighbourAct b = AppRun.next(nl);
		AppRun.until(() -> !b.list.isEmpty());
		((EditText) b.findViewById(R.id.txt_search)).setText("外滩");
		// Typing in the search field narrows the choices to the one match without any keyboard
		// action.
		AppRun.until(() -> b.list.size() == 1);
		assertEquals("外滩公寓", get(b.list, 0, "p_name"));
		ListView lv = b.findViewById(R.id.list);
		lv.performItemClick(row(lv, 0), 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定选择外滩公寓为我的小区吗?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> b.isFinishing());
		assertEquals("保存小区成功!", AppRun.tip());
		// When logged in, the binding goes both to the server user's nid and to the "bnid"
		// preference, both 3 here.
		assertEquals(3, Store.toInt(s.get("user", uid).get("nid")));
		assertEquals("3", DdUtil.readPreferences(b, "bnid"));
		// the drawer's 我的小区 row names it, and opens it first in the list
		MainAct main = AppRun.start(MainAct.class);
		ListView drawer = main.findViewById(R.id.right_drawer);
		View r8 = drawer.getAdapter().getView(8, null, drawer);
		// The fresh MainAct builds the drawer row again, which now shows the bound neighbourhood's
		// name.
		assertTrue(AppRun.texts(r8).contains("外滩公寓"));
		r8.performClick();
		NeighbourListAct mine = AppRun.next(main);
		AppRun.until(() -> !mine.list.isEmpty());
		assertEquals("外滩公寓", get(mine.list, 0, "n_name"));
	}
}
