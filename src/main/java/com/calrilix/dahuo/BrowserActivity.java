/*
 * Hosts a single web page inside an X5 web view, reached from an intent that carries a "url" extra
 * or a data URI with a "url" query parameter. onCreate builds the page address through dealurl,
 * which also sets up the share button from markers in the URL and hands off to intiUrl to append
 * device and user parameters. It then posts MSG_INIT_UI, so init creates and configures the web
 * view on a later pass of the main loop. MSG_Finish, posted from page callbacks and as a 3-second
 * fallback, stops the loading animation. The toolbar buttons wired in intiEvt drive page
 * JavaScript functions for selecting and copying items.
 */
package com.calrilix.dahuo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.taldario.util.WebJs;
import com.calrilix.bean.JsonResult4;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.ShareUtil;
import framework.util.X5WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class BrowserActivity extends BaseActivity {
	private URL mIntentUrl;
	private static final String mHomeUrl = "http://app-home.example";
	private ViewGroup mViewParent;
	private X5WebView mWebView;

	private static final String TAG = "qqweb";
	private EditText mUrl;
	private ValueCallback<Uri> uploadFile;
	private boolean mNeedTestPage = false;
	private final int disable = 120;
	private final int enable = 255;
	private ProgressBar mPageLoadingProgressBar = null;
	LinearLayout share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate and before share is looked up, because dealurl,
		// called just below, dereferences share when the URL carries a share marker.
		setContentView(R.layout.qqweb);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		share = ((LinearLayout) findViewById(R.id.share));
		Intent intent = getIntent();
		if (null != intent) {
			try {
				// If there is no "url" extra and no matching data URI, dealurl ends up calling
				// indexOf on a null baseurl, and the NullPointerException lands in the catch
				// below. mIntentUrl then stays null, so init falls back to mHomeUrl.
				baseurl = dealurl(intent.getStringExtra("url"));
				mIntentUrl = new URL(baseurl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (getIntent().getBooleanExtra("hidetit", false)) {
				findViewById(R.id.head_bar).setVisibility(View.GONE);
			} else {
				tit = DdUtil.isTextEmpty(getIntent().getStringExtra("tit")) ? getResources().getString(
						R.string.app_name) : getIntent().getStringExtra("tit");
				DdUtil.setTitle(mthis, tit, null, null);
			}
		}
		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
		}
		// mViewParent is looked up after the buttons are wired, and the web view is only added to
		// it when MSG_INIT_UI is handled 10 ms later.
		intiEvt();
		mViewParent = (ViewGroup) findViewById(R.id.webView1);
		mTestHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
	}

	String baseurl, tit;

	private String dealurl(String url) {
		if (url == null) {
			// no "url" extra: fall back to the "url" query parameter of the intent data below
			baseurl = null;
		} else if (url.indexOf(":") < 0) {
			baseurl = "http://" + url;
		} else {
			baseurl = url;
		}
		// The data URI is used only when its "url" parameter passes isHomeHost. Its "s_u"
		// parameter is stored in preferences.
		if (baseurl == null && getIntent().getData() != null
				&& getIntent().getData().getQueryParameter("url") != null
				&& isHomeHost(getIntent().getData().getQueryParameter("url"))) {
			baseurl = getIntent().getData().getQueryParameter("url");
			DdUtil.writePreferences(mthis, "s_u", DdUtil.getStr(DdUtil.getQueryString(baseurl, "s_u")));
		}
		// The marker must sit after position 0, so a URL that starts with it does not count. The
		// click handlers read the field baseurl at click time, which by then holds the intiUrl
		// result.
		if (baseurl.indexOf("canShare=1") > 0) {
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Title and text are cut from between fixed markers. For
					// "...&stit=A&stxt=B&s_end=1", stit is "A" and stxt is "B". The tap does
					// nothing unless all three markers are present.
					String spic = "http://images.example/512.png";
					if (baseurl.indexOf("&stit=") < 0 || baseurl.indexOf("&stxt=") < 0
							|| baseurl.indexOf("&s_end=1") < 0) {
						return;
					}
					String stit = baseurl.substring(baseurl.indexOf("&stit=") + "&stit=".length(),
							baseurl.indexOf("&stxt="));
					String stxt = baseurl.substring(baseurl.indexOf("&stxt=") + "&stxt=".length(),
							baseurl.indexOf("&s_end=1"));
					ShareUtil.share(null, mthis, stit, stxt, spic, getIntent().getStringExtra("url"));
				}
			});
		} else if (baseurl.indexOf("HpGroupPage.jsp") > 0) {
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A trailing "&" is appended so the id value always has a terminator. For
					// ".../HpGroupPage.jsp?id=42" the string becomes "...id=42&...", and hid is
					// "42". The first "id=" in the string is the one used.
					String url = baseurl + "&";
					String s1 = url.substring(url.indexOf("id=") + 3);
					String hid = s1.substring(0, s1.indexOf("&"));
					DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getHpShareWord) + "?hid=" + hid
							+ "&ishg=1", LoadingType.NOLOADING, new OnCallBack() {
						@Override
						public void onGetBinError(String url) {
						}

						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							// The share title, text, picture and target link all come from the
							// server reply rather than from the page URL.
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							String tit = DdUtil.getStr(imap.get("tit"));
							String desc = DdUtil.getStr(imap.get("desc"));
							String pic = DdUtil.getStr(imap.get("pic"));
							String turl = DdUtil.getStr(imap.get("turl"));
							ShareUtil.share(null, mthis, tit, desc, DdUtil.getStr(pic), turl, tit, null);
						}

						@Override
						public void onGet(int percent) {
						}
					});
				}
			});
		} else if (baseurl.indexOf("dh_friend_") > 0) {

			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String tit = "", desc = "", pic = "", turl = "";
					// dh_friend_1 shares the fields of MainAct.tj_user and dh_friend_2 those of
					// tj_cook. Any other dh_friend_ URL shares empty strings.
					if (baseurl.indexOf("dh_friend_1") > 0) {
						tit = DdUtil.getStr(MainAct.tj_user.get("tit"));
						desc = DdUtil.getStr(MainAct.tj_user.get("desc"));
						pic = DdUtil.getStr(MainAct.tj_user.get("pic"));
						turl = DdUtil.getStr(MainAct.tj_user.get("url"));
					} else if (baseurl.indexOf("dh_friend_2") > 0) {
						tit = DdUtil.getStr(MainAct.tj_cook.get("tit"));
						desc = DdUtil.getStr(MainAct.tj_cook.get("desc"));
						pic = DdUtil.getStr(MainAct.tj_cook.get("pic"));
						turl = DdUtil.getStr(MainAct.tj_cook.get("url"));
					}
					ShareUtil.share(null, mthis, tit, desc, DdUtil.getStr(pic), turl, tit, null);
				}
			});
		}
		baseurl = intiUrl();
		DdUtil.log(baseurl);
		return baseurl;
	}

	/**
	 * Accepts a URL whose host equals the app's own server host (resource DdUtil.surl) or the home
	 * host, or ends with "." plus the home host. For example, "m.<home host>" matches. A URL with
	 * no host is always rejected.
	 */
	private boolean isHomeHost(String url) {
		String host = Uri.parse(url).getHost();
		String home = Uri.parse(mHomeUrl).getHost();
		String own = Uri.parse(getResources().getString(DdUtil.surl)).getHost();
		return host != null && home != null && (host.equals(own) || host.equals(home) || host.endsWith("." + home));
	}

	private String intiUrl() {
		String url = baseurl;
		if (url.indexOf("?") < 0) {
			url = url + "?";
		} else {
			url = url + "&";
		}
		if (url.indexOf("deviceid") == -1)
			url += "deviceid=" + Preferences.PRIMARYKEY;
		if (url.indexOf("platform") == -1)
			url = url + "&platform=A";
		url = url + "&versionCode=" + DdUtil.getLocalVerCode(mthis);
		url = url + "&macaddr=" + DdUtil.getLocalMacAddress(mthis);
		url = url + "&gps_mapid=" + DdUtil.getLocationCityId(mthis);
		url = url + "&appversion=" + DdUtil.getVersionName(mthis);
		url = url + "&userid=" + DdUtil.getUserId(mthis);
		return url;
	}

	private void initProgressBar() {
		mPageLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mPageLoadingProgressBar.setMax(100);
		mPageLoadingProgressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.color_progressbar));
	}

	public static final int MSG_OPEN_TEST_URL = 0;
	public static final int MSG_INIT_UI = 1;
	public static final int MSG_Finish = 2;
	private static final int MAX_LENGTH = 14;
	private final int mUrlStartNum = 0;
	private int mCurrentUrl = 0;
	/**
	 * Runs on the main thread's looper, so init and the loading-animation stop both happen on the
	 * UI thread.
	 */
	private Handler mTestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OPEN_TEST_URL:
				// The numbered local test pages are loaded only while mNeedTestPage is true. Each
				// message advances mCurrentUrl to the next file.
				if (!mNeedTestPage) {
					return;
				}
				String testUrl = "file:///sdcard/outputHtml/html/" + Integer.toString(mCurrentUrl) + ".html";
				if (null != mWebView) {
					mWebView.loadUrl(testUrl);
				}
				mCurrentUrl++;
				break;
			case MSG_INIT_UI:
				init();
				break;
			case MSG_Finish:
				DdUtil.stopLoadingAnim(mthis);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void init() {
		mWebView = new X5WebView(this, null);
		// The page reaches WebJs as "javatojs". The interface is registered before any page is
		// loaded, so the first page can already call it.
		mWebView.addJavascriptInterface(WebJs.getInstance(this, baseurl), "javatojs");
		mViewParent.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		initProgressBar();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the web view load every link itself instead of handing it
				// to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
				mTestHandler.sendEmptyMessageDelayed(MSG_Finish, 10);
			}

			public void onProgressChanged(WebView view, int progress) {
				if (progress >= 50) {
					mTestHandler.sendEmptyMessageDelayed(MSG_Finish, 10);
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView arg0, String arg1, String arg2, JsResult arg3) {
				return super.onJsConfirm(arg0, arg1, arg2, arg3);
			}

			View myVideoView;
			View myNormalView;
			IX5WebChromeClient.CustomViewCallback callback;

			// The custom-view callback is notified once and then cleared, and the normal view is
			// put back in the video view's place.
			public void onHideCustomView() {
				if (callback != null) {
					callback.onCustomViewHidden();
					callback = null;
				}
				if (myVideoView != null) {
					ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
					viewGroup.removeView(myVideoView);
					viewGroup.addView(myNormalView);
				}
			}

			@Override
			public boolean onJsAlert(WebView arg0, String arg1, String arg2, JsResult arg3) {
				return super.onJsAlert(null, arg1, arg2, arg3);
			}

		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				TbsLog.d(TAG, "url: " + url);
				// Each button and a cancel only show a toast. Nothing in this listener starts a
				// download.
				new AlertDialog.Builder(BrowserActivity.this).setTitle("allow to download？")
						.setPositiveButton("yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(BrowserActivity.this, "fake message: i'll download...", 1000).show();
							}
						})
						.setNegativeButton("no", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(BrowserActivity.this, "fake message: refuse download...",
										Toast.LENGTH_SHORT).show();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								Toast.makeText(BrowserActivity.this, "fake message: refuse download...",
										Toast.LENGTH_SHORT).show();
							}
						}).show();
			}
		});
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(false);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		// getDir with mode 0 creates private app directories for the cache, database and
		// geolocation stores.
		webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
		webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		System.currentTimeMillis();
		// mIntentUrl is null when the URL could not be built in onCreate, and the home page is
		// loaded instead.
		if (mIntentUrl == null) {
			mWebView.loadUrl(mHomeUrl);
		} else {
			mWebView.loadUrl(mIntentUrl.toString());
		}
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
		// This is the fallback that stops the loading animation if no page callback posts
		// MSG_Finish within 3 seconds.
		mTestHandler.sendEmptyMessageDelayed(MSG_Finish, 3000);
	}

	/**
	 * Back steps through the web view's history first. Only when there is no history, or the view
	 * does not exist yet, does it fall through to the default, which closes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TbsLog.d(TAG, "onActivityResult, requestCode:" + requestCode + ",resultCode:" + resultCode);
		// Request code 0 hands the picked file's URI to the pending upload callback. A cancelled
		// pick hands it null. The callback is cleared in both cases, so it is answered once.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {
				if (uploadFile == null) {
					return;
				}
				Uri result = null;
				if (data != null && resultCode == RESULT_OK) {
					result = data.getData();
				}
				uploadFile.onReceiveValue(result);
				uploadFile = null;
			}
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (uploadFile != null) {
				uploadFile.onReceiveValue(null);
				uploadFile = null;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (null != intent) {
			// Only a page of the app's own site is loaded, as in dealurl.
			if (null != mWebView && null != intent.getData() && isHomeHost(intent.getData().toString())) {
				mWebView.loadUrl(intent.getData().toString());
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed first so that a delayed MSG_INIT_UI or MSG_Finish cannot
		// run against a destroyed activity. Any exception is swallowed so that super.onDestroy
		// still runs.
		try {
			if (null != mTestHandler) {
				mTestHandler.removeCallbacksAndMessages(null);
			}
			if (null != mWebView) {
				mWebView.destroy();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	boolean[] m_selected = new boolean[]{true, true, true, true, false, false, true};

	private void intiEvt() {
		aq.id(R.id.btn_outall).clicked(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The main button toggles by its label. The first tap switches the label,
						// shows the select-all and cancel buttons, and calls the page's
						// showCheckAll(). Later taps call copySels() until cancel restores the
						// first label.
						if ("勾选复制".equals(aq.id(R.id.btn_outall).getText())) {
							aq.id(R.id.btn_outall).text("选中的复制");
							aq.id(R.id.btn_outall_all).visible();
							aq.id(R.id.btn_outall_canecl).visible();
							mWebView.loadUrl("javascript:showCheckAll();");
						} else {
							mWebView.loadUrl("javascript:copySels();");
						}
					}
				});
		aq.id(R.id.btn_outall_all).clicked(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mWebView.loadUrl("javascript:checkAll();");
					}
				});
		aq.id(R.id.btn_outall_canecl).clicked(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel restores the initial label and hides both extra buttons, so the
						// next main-button tap enters selection mode again.
						aq.id(R.id.btn_outall).text("勾选复制");
						aq.id(R.id.btn_outall_all).gone();
						aq.id(R.id.btn_outall_canecl).gone();
						mWebView.loadUrl("javascript:unCheckAll();");
					}
				});
		aq.id(R.id.img_close).clicked(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
