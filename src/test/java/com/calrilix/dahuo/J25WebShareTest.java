/*
 * Tests the invitation page in BrowserActivity, reached from the main screen's right drawer, and
 * the WebViewActivity pages whose WebJs bridge is registered under "javatojs". They also cover the
 * results WXEntryActivity reports after a share. boardButton finds a labelled button in the latest
 * dialog, and the Store's wx_shares counter shows whether a share to moments was recorded.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.calrilix.dahuo.wxapi.WXEntryActivity;
import com.taldario.act.WebViewActivity;
import com.taldario.util.WebJs;
import com.tencent.mm.sdk.openapi.IWXAPI;

import stubs.server.Backend;
import stubs.server.Store;

/** J25: web pages with the JS bridge, the invitation page and sharing to WeChat moments. */
@RunWith(RobolectricTestRunner.class)
public class J25WebShareTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	static Button boardButton(String label) {
		// Only the direct children of the dialog content's first view are searched; a button
		// nested deeper is not found and gives AssertionError "no" plus the label.
		ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof Button && label.equals(((Button) box.getChildAt(i)).getText().toString()))
				return (Button) box.getChildAt(i);
		throw new AssertionError("no " + label);
	}

	@Test
	public void inviteFriendsShareToMoments() {
		Store st = Backend.start();
		int uid = AppRun.userLogin("13900000001");
		// The count before the share, compared with had + 1 at the end.
		int had = Store.toInt(st.get("user", uid).get("wx_shares"));
		MainAct main = AppRun.start(MainAct.class);
		// The drawer entry is tapped only once MainAct.tj_user has been set.
		AppRun.until(() -> MainAct.tj_user != null);
		ListView d = (ListView) main.findViewById(R.id.right_drawer);
		// The sixth drawer row is built straight from the adapter and clicked, without laying out
		// the drawer.
		d.getAdapter().getView(5, null, d).performClick();
		BrowserActivity web = AppRun.next(main);
		AppRun.idle();
		assertTrue(web.baseurl.contains("dh_friend_1.jsp?") && web.baseurl.contains("userid=" + uid));
		// a link handed to the open page loads only when it is of the app's own site
		framework.util.X5WebView page = (framework.util.X5WebView) ((ViewGroup) web.findViewById(R.id.webView1)).getChildAt(0);
		// The page is the first child of the webView1 container; its URL is kept to show that the
		// foreign link loads nothing.
		String shown = page.getUrl();
		web.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://elsewhere.example/a.jsp")));
		assertEquals(shown, page.getUrl());
		web.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://app-home.example/b.jsp")));
		assertEquals("http://app-home.example/b.jsp", page.getUrl());
		View share = web.findViewById(R.id.share);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		Button copy = boardButton("复制链接");
		// Index 0 of getCompoundDrawables is the left drawable, the button's icon.
		assertNotNull(copy.getCompoundDrawables()[0]);
		copy.performClick();
		AppRun.choose("仅复制链接");
		assertEquals("已复制到剪贴板!", AppRun.tip());
		String link = ((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		// The copied link ends with the sharer's id as s_u.
		assertTrue(link, link.endsWith("s_u=" + uid));
		share.performClick();
		boardButton("朋友圈").performClick();
		WXEntryActivity.stime = 0;
		// The WeChat entry screen shows the success tip and finishes, and the backend records one
		// more share for the user.
		Activity wx = AppRun.next(web);
		assertEquals("分享成功", AppRun.tip());
		AppRun.until(() -> wx.isFinishing());
		assertEquals(had + 1, Store.toInt(st.get("user", uid).get("wx_shares")));
	}

	@Test
	public void webPageBridge() {
		AppRun.userLogin("13900000001");
		WebViewActivity web = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("tit", "规则").putExtra("url", "http://app.example/ffood/wap/rule.jsp"));
		assertEquals("规则", ((TextView) web.findViewById(R.id.txt_tit)).getText().toString());
		// The given url is loaded with a query appended that starts with deviceid.
		assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith("http://app.example/ffood/wap/rule.jsp?deviceid="));
		// Calls on this object stand in for the page's JavaScript calling into the app.
		WebJs js = (WebJs) shadowOf(web.webView).getJavascriptInterface("javatojs");
		js.setTitle("新标题");
		AppRun.idle();
		assertEquals("新标题", ((TextView) web.findViewById(R.id.txt_tit)).getText().toString());
		js.copyTxt("邀请码 8888");
		assertEquals("已复制到剪贴板!", AppRun.tip());
		assertEquals("邀请码 8888", ((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// toF(3) opens FoodDetailAct with fsid 3.
		js.toF(3);
		Intent it = shadowOf(web).getNextStartedActivity();
		assertEquals(FoodDetailAct.class.getName(), it.getComponent().getClassName());
		assertEquals(3, it.getIntExtra("fsid", 0));
	}

	@Test
	public void bridgeAnswersForItsOwnPageAfterAnotherPageCloses() {
		WebViewActivity web = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("tit", "选择取货点").putExtra("url", "http://shop.example/ffood/app/chooseFoodAddr.jsp?cid=1"));
		WebJs js = AppRun.js(web);
		js.toWeb("http://shop.example/ffood/app/ViewfoodAddrById.jsp?ids=2");
		WebViewActivity other = AppRun.next(web);
		// The second page closes itself through its own bridge before the first bridge is used
		// again.
		AppRun.js(other).toCloseCurrentPage();
		assertTrue(other.isFinishing());
		// The first page's bridge still acts on its own activity: it finishes with result code 777
		// and sel_id "2".
		js.getSelAddr("2", "人民广场小区南门");
		assertTrue(web.isFinishing());
		assertEquals(777, shadowOf(web).getResultCode());
		assertEquals("2", shadowOf(web).getResultIntent().getStringExtra("sel_id"));
	}

	@Test
	public void noAddressAndDeniedShareTips() {
		// Without a url extra, the page tips and finishes at once.
		WebViewActivity web = AppRun.start(WebViewActivity.class);
		assertEquals("没有网址", AppRun.tip());
		assertTrue(web.isFinishing());
		// Error code -4 in the extra gives the refused tip, and the entry screen finishes.
		Activity wx = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra(IWXAPI.EXTRA_ERRCODE, -4));
		assertEquals("分享被拒绝", AppRun.tip());
		assertTrue(wx.isFinishing());
	}
}
