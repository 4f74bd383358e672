/*
 * Sends an order down one of three ship-out screens, runs a confirm-then-update request that marks
 * an order with status 2, and rebuilds the cart from delimited text before opening checkout. In
 * outOrder, a non-empty uaddr in the order map wins; only without it does needSelAddr choose
 * between the web page and QhdFoodOutAct. doQhdOutOrder nests dialog, request and status handling
 * as callbacks. SynCart writes to shared state through CartUtil and the OrderInfo singleton.
 */
package framework.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.OrderInfo;
import com.calrilix.dahuo.BuyActLast;
import com.calrilix.dahuo.KdWriteAct;
import com.calrilix.dahuo.QhdFoodOutAct;
import com.calrilix.dahuo.R;

import java.util.Map;

public class OrderUtil {
	public static void outOrder(final Activity mthis, Map<String, Object> map, String oid) {
		// Both shorter overloads pass "false" for needSelAddr, so they never open the
		// dispatch-point web page.
		outOrder(mthis, map, "false", oid, null);
	}

	public static void outOrder(final Activity mthis, Map<String, Object> map, String oid,
			final ICallBack ick) {
		outOrder(mthis, map, "false", oid, ick);
	}

	public static void outOrder(final Activity mthis, Map<String, Object> map,String needSelAddr, String oid,
			final ICallBack ick) {
		Intent it;
		String uaddr = DdUtil.getStr(map.get("uaddr"));
		if (uaddr.length() > 0)// 直接联系用户发货
		{
			it = new Intent(mthis, KdWriteAct.class);
			it.putExtra("oid", oid);
			mthis.startActivity(it);
		} else {
			if("true".equals(needSelAddr)) {
				it = new Intent(mthis, WebViewActivity.class);
				// The cookie password goes through Uri.encode so reserved characters stay inside
				// its own query parameter.
				it.putExtra("url", DdUtil.adjustUrl(mthis,"http://shop.example/ffood/app/foodAddr.jsp?cid=" + DdUtil.getCookId(mthis) + "&cpass="
						+ Uri.encode(DdUtil.getCookPass(mthis)) + "&oid=" + oid));
				it.putExtra("tit", "选择发货点");
				it.putExtra("btn", "确定");
				mthis.startActivity(it);
			}
			else {

				it = new Intent(mthis, QhdFoodOutAct.class);
				it.putExtra("oid", oid);
				it.putExtra("uid", DdUtil.getStr(map.get("uid")));
				mthis.startActivity(it);
			}

		}
	}

	public static void doQhdOutOrder(final Activity mthis, String oid, final ICallBack ick){
		doQhdOutOrder(mthis,"false",oid,ick);
	}

	public static void doQhdOutOrder(final Activity mthis, String needSelAddr, String oid, final ICallBack ick) {
		final String url = DdUtil.getUrl(mthis, R.string.updateOrder) + "?oid=" + oid + "&status=2";

		// The update request is sent only when showOutDialog invokes this callback.
		DdUtil.showOutDialog(mthis, new ICallBack() {

			@Override
			public void OnCallBack() {

				DdUtil.getJson(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
					@Override
					public void onGet(int percent) {

					}
					@Override
					public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
						// Once dealStatus calls back, order status is refreshed; with no ick the
						// activity finishes, otherwise ick runs and the activity stays open.
						DdUtil.dealStatus(mthis, j, new ICallBack() {

							@Override
							public void OnCallBack() {
								DdUtil.doRefreshOrderStatus();
								if (ick == null) {
									mthis.finish();
								} else
									ick.OnCallBack();
							}

						});
					}

					@Override
					public void onGetBinError(String msg) {

					}

				});
			}
		});
	}

	public static void SynCart(Activity mthis, String hgid, int cid, String txt) {
		if (DdUtil.getStr(txt).length() > 0) {
			// Records are separated by "├" and fields by "┬" as id, name, kind, price, quantity,
			// so each record needs at least five fields; "5┬Rice┬main┬3.5┬2" adds food 5 twice at
			// 3.5.
			String[] s1 = txt.split("├");

			if (s1.length > 0) {
				// Clearing first makes the synced items replace the cart instead of adding to it.
				CartUtil.clearCart(mthis);
				for (String str : s1) {
					String[] s2 = str.split("┬");
					int fid = DdUtil.getInt(s2[0]);
					String fname = DdUtil.getStr(s2[1]);
					String food_kind = DdUtil.getStr(s2[2].trim());
					double price = DdUtil.getDoubleZero(s2[3]);
					int num = DdUtil.getInt(s2[4]);

					// Each unit is added with its own call, so a quantity of zero or less adds
					// nothing.
					for (int i = 0; i < num; i++) {

						CartUtil.add(mthis, fid, cid, fname, price, food_kind, 1, -1, "", hgid);
					}

				}

				CartUtil.setCart(mthis, null);
				DdUtil.cleanAct("WebViewActivity");

				// Checkout mode and cid are set on the shared OrderInfo before BuyActLast starts.
				OrderInfo.getInstance().setFromCart(1);
				OrderInfo.getInstance().setCid(cid);

				Intent it = new Intent(mthis, BuyActLast.class);

				mthis.startActivity(it);
			}
		}
	}
}
