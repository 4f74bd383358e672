/*
 * Acts as a short-lived entry screen for a tapped push notification. It dismisses the notification
 * by its id, reads a JSON payload from the "data" extra, and routes on goto_type to the matching
 * screen, request or login flow. Several branches call DdUtil.cleanAct with a screen name before
 * launching, and some read further payload fields such as url or goto_content. Any exception
 * during parsing or routing falls back to MainAct, and finish() runs on every path so this screen
 * closes itself.
 */
package framework.util;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.CookDetailAct;
import com.calrilix.dahuo.CookDianpinAct;
import com.calrilix.dahuo.CookMainAct;
import com.calrilix.dahuo.FoodDetailAct;
import com.calrilix.dahuo.FoodMakeCookListAct;
import com.calrilix.dahuo.MainAct;
import com.calrilix.dahuo.OrderListAct;
import com.calrilix.dahuo.PublishFoodListAct;
import com.calrilix.dahuo.R;

public class PushActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		needLoactioninit();
		super.onCreate(savedInstanceState);
		// -1 is the default when the intent carries no nid extra, and it is passed to
		// deleteNotification unchanged.
		int nid = getIntent().getIntExtra("nid", -1);
		NotificationUtil.deleteNotification(this, nid);
		String stringExtra = getIntent().getStringExtra("data");
		Intent it;
		try {
			// A missing or malformed payload makes either the parse or the following getIntValue
			// throw, which lands in the catch and opens MainAct.
			JSONObject js = JSON.parseObject(stringExtra);
			String goto_content;
			// getIntValue yields 0 when goto_type is absent, and no case matches 0, so such
			// payloads take the default MainAct branch.
			int goto_type = js.getIntValue("goto_type");
			switch (goto_type) {
			case 1:
				DdUtil.cleanAct("CookMainAct");
				// The static flag is set before startActivity, so it is already in place when
				// CookMainAct is created.
				CookMainAct.isRefresh=true;
				it = new Intent(PushActivity.this, CookMainAct.class);
				startActivity(it);
				break;
			case 2://web
				it = new Intent(PushActivity.this, WebViewActivity.class);
				it.putExtra("url",js.getString("url"));
				startActivity(it);
				break;
			case 3://食客商品列表
				DdUtil.cleanAct("PublishFoodListAct");
				it = new Intent(PushActivity.this, PublishFoodListAct.class);
				startActivity(it);
				break;	
			case 4:
				DdUtil.cleanAct("MessageListAct");
				// Sends a read-marking request for the current cook id with no loading indicator;
				// the callbacks do nothing, so the next step does not depend on its result.
				DdUtil.getJson(mthis,
						DdUtil.getUrl(mthis, R.string.setMessRead) + "?cid="+DdUtil.getCookId(mthis),
						DdUtil.LoadingType.NOLOADING,new OnCallBack() {
							@Override
							public void onGetFinish(String url2, JsonResult4 j,
									AjaxStatus status) {
								
							}
							
							@Override
							public void onGetBinError(String returnStr) {
								
							}
							
							@Override
							public void onGet(int percent) {
								
							}
						});
				// The contact id is the cook id prefixed with "c"; case 5 uses the user id
				// prefixed with "u" instead.
				messUtil.toRecentContact(mthis, "c"+DdUtil.getCookId(mthis));
				break;
			case 5:
				DdUtil.cleanAct("MessageListAct");
				messUtil.toRecentContact(mthis, "u"+DdUtil.getUserId(mthis));
				break;
			case 6://我的订单列表
				// OrderListAct is started only from the login callback, that is, once
				// DdUtil.userLogin reports a login.
				DdUtil.userLogin(mthis, new ILoginCallBack() {
					@Override
					public void OnLogin() {
						Intent it = new Intent(PushActivity.this,
								OrderListAct.class);
						startActivity(it);
					}
				});
				break;
			case 7://店铺评价
				it = new Intent(PushActivity.this,
						CookDianpinAct.class);
				it.putExtra("cid", DdUtil.getInt(DdUtil.getCookId(mthis)));
				startActivity(it);
				break;
			case 8://小区
				String[] share_n = null;
				// goto_content is split on "_". For "12_34" toNeighbour receives "34" then "12".
				// Fewer than two parts skip navigation, and a missing goto_content throws into the
				// catch.
				share_n = js.getString("goto_content").split("_");
				if (share_n.length >= 2) {
					DdUtil.toNeighbour(mthis, share_n[1],share_n[0]);
				}
				break;
			case 9://店铺详情
				goto_content = js.getString("goto_content");
				it = new Intent(mthis,
						CookDetailAct.class);
				// goto_content carries the shop id here and the food id in case 10; both are
				// converted by DdUtil.getInt.
				it.putExtra("cid", DdUtil.getInt(goto_content));
				mthis.startActivity(it);
				break;
			case 10://食材详情
				goto_content = js.getString("goto_content");
				it = new Intent(mthis,
						FoodDetailAct.class);
				it.putExtra("fsid", DdUtil.getInt(goto_content));
				mthis.startActivity(it);
				break;
			case 11:
				goto_content = js.getString("goto_content");
				break;
			case 13://厨师主单列表
				// Only a logged-in cook is sent to the list; otherwise nothing opens before
				// finish().
				if(DdUtil.isCookLogin(mthis))
				{
					DdUtil.toIntent(mthis, FoodMakeCookListAct.class);
				}
				break;
			default:
				it = new Intent(PushActivity.this, MainAct.class);
				startActivity(it);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			DdUtil.toIntent(PushActivity.this, MainAct.class);
		}
		// Runs after every branch and after the catch, closing this routing screen.
		finish();
	}

}
