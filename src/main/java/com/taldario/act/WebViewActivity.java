/*
 * Shows a web page in an in-app WebView, built from the launch Intent. onCreate resolves the base
 * URL from the "url" extra or from the "url" query parameter of the Intent's data URI. It then
 * decides whether a share button appears, configures the title bar and an optional action button,
 * and wires the WebView's JavaScript bridge, navigation, progress and download handling. intiUrl
 * appends device and user parameters for trusted hosts before the first load. The loading
 * animation is stopped through mTestHandler, either once progress passes half or after a
 * three-second fallback, and the back key walks the page history.
 */
package com.taldario.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.taldario.util.WebJs;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.Preferences;
import com.calrilix.dahuo.R;

import framework.util.DdUtil;
import framework.util.ShareUtil;

import java.util.HashMap;

public class WebViewActivity extends BaseActivity {
	public static final int MSG_OPEN_TEST_URL = 0;
	public static final int MSG_INIT_UI = 1;
	public static final int MSG_Finish = 2;
	
	private final int mUrlStartNum = 0;
	private int mCurrentUrl;
	private static final int THUMB_SIZE = 150;
	
	private HashMap<String,String>tjmap=new HashMap<String,String>();
	public WebView webView; 
	boolean bFromBanner=false;
	String wap_image_url;
	String wap_title;
	String wap_content;
	String second_link_content;
	/**
	 * Static, so every instance shares it; onCreate resets both fields to -1, and a banner launch
	 * overwrites them, using 0 when the extra is absent.
	 */
	public static int fmcoupon_id;
	public static int  wap_support_type;
	
	String tit;
	int isapp=0;
	private boolean isneedparm;
	private boolean isneedpg;
	private String baseurl;
	public String url;
	Intent urlintent;
	/**
	 * Only MSG_Finish does anything: it stops the loading animation. It may arrive many times per
	 * page, from every progress callback at 50 or more and from the fallback in intiUi.
	 */
	private Handler mTestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OPEN_TEST_URL:
				break;
			case MSG_INIT_UI:
				break;
			case MSG_Finish:
				DdUtil.stopLoadingAnim(mthis);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	 public ProgressBar progressBar;
	LinearLayout  share;

	protected void intiView() {
		setContentView(R.layout.webview);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fmcoupon_id=-1;
		wap_support_type= -1;
		intiView();
		share=(LinearLayout)findViewById(R.id.share);
		urlintent = getIntent();
		isapp = urlintent.getIntExtra("isapp", 0);
		baseurl = urlintent.getStringExtra("url");
		// When built against a development server, point the page at that server
		if(mthis.getResources().getString(DdUtil.surl).indexOf("http://192.168.1.188")>=0){
			baseurl =baseurl.replace("http://app-host.example", "http://192.168.1.188");
		}else if(mthis.getResources().getString(DdUtil.surl).indexOf("http://192.168.1.88")>=0){
			baseurl =baseurl.replace("http://app-host.example", "http://192.168.1.88");
		}else if(mthis.getResources().getString(DdUtil.surl).indexOf("http://192.168.199.188")>=0){
			baseurl =baseurl.replace("http://app-host.example", "http://192.168.199.188");
		}else if(mthis.getResources().getString(DdUtil.surl).indexOf("http://hcsf")>=0){
			baseurl =baseurl.replace("http://app-host.example", "http://hcsf");
		}else if(mthis.getResources().getString(DdUtil.surl).indexOf("http://hc")>=0){
			baseurl =baseurl.replace("http://app-host.example", "http://hc");
		}else if(mthis.getResources().getString(DdUtil.surl).indexOf("http://hcqq")>=0){
			baseurl =baseurl.replace("http://app-host.example", "http://hcqq");
		}
		// Used only when there is no "url" extra; the page's "s_u" query value is also saved to
		// preferences for later use.
		if (baseurl==null&&urlintent.getData()!=null) {
			if(urlintent.getData().getQueryParameter("url")!=null){
			  baseurl =urlintent.getData().getQueryParameter("url");
			  DdUtil.writePreferences(mthis, "s_u", DdUtil.getStr(DdUtil.getQueryString(baseurl, "s_u")));
			}
		}
		
		if (baseurl!=null) {
			if (baseurl.indexOf(":")<0) {
				baseurl="http://"+baseurl;
			}
			if(baseurl.indexOf("canShare=1")>0&&baseurl.indexOf("&stit=")>0&&baseurl.indexOf("&stxt=")>0&&baseurl.indexOf("&s_end=1")>0){
				final String stit = baseurl.substring(baseurl.indexOf("&stit=")+6, baseurl.indexOf("&stxt="));
				final String stxt = baseurl.substring(baseurl.indexOf("&stxt=")+6, baseurl.indexOf("&s_end=1"));
				share.setVisibility(View.VISIBLE);
				share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ShareUtil.share(null, mthis, stit, stxt, "http://images.example/512.png", urlintent.getStringExtra("url"));
					}
				});
				}else if(baseurl.indexOf("HpGroupPage.jsp")>0){
					share.setVisibility(View.VISIBLE);
					share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Appending "&" ensures there is a terminator, so
							// "...HpGroupPage.jsp?id=42" becomes "id=42&" and hid is "42". The
							// share text, picture and target URL are then fetched from the server
							// rather than read from the page URL.
							String url = baseurl+"&";
							url = url.substring(url.indexOf("id=")+3);
							final String hid = url.substring(0, url.indexOf("&"));
							DdUtil.getJson(mthis, DdUtil.getUrl(mthis,R.string.getHpShareWord)+"?hid="+hid+"&ishg=1", DdUtil.LoadingType.NOLOADING, new OnCallBack() {
								@Override
								public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
									HashMap<String, Object> imap = DdUtil.getInfoMap(j);
									String tit  =DdUtil.getStr(imap.get("tit"));
									String desc =DdUtil.getStr(imap.get("desc"));
									String pic =DdUtil.getStr(imap.get("pic"));
									String turl =DdUtil.getStr(imap.get("turl"));;
									ShareUtil.share(null, mthis, tit, desc, DdUtil.getStr(pic), turl,tit,null);
								}
								@Override
								public void onGetBinError(String message) {
								}
								
								@Override
								public void onGet(int precent) {
								}
							});
						}
					});
				}
			}
		if (urlintent!=null) {
			bFromBanner = urlintent.getBooleanExtra("isFromBanner", false);
			if (bFromBanner) {
				wap_image_url = urlintent.getStringExtra("wap_image_url");
				wap_title = urlintent.getStringExtra("wap_title");
				wap_content = urlintent.getStringExtra("wap_content");
				
				// Banner launches carry extra share data; second_link_content falls back to the
				// base URL when it is missing or empty.
				fmcoupon_id = urlintent.getIntExtra("coupon_id", 0);
				wap_support_type = urlintent.getIntExtra("wap_support_type", 0);
				second_link_content = urlintent.getStringExtra("second_link_content");
				if (second_link_content==null||second_link_content.length()==0) {
					second_link_content=baseurl;
				}
			}
		}
		try {
			super.onCreate(savedInstanceState);
			// Without a network connection the activity finishes immediately and no page is
			// loaded.
			if (DdUtil.CheckNetwork(mthis, true)) {
				tjmap=(HashMap<String,String>)getIntent().getSerializableExtra("tjmap");
				if(tjmap==null){
					tjmap=new HashMap<String,String>();
				}
				isneedparm=urlintent.getBooleanExtra("isneedparm",true);
				isneedpg=urlintent.getBooleanExtra("isneedpg",true);
				// When the title is hidden, tit stays null, so none of the title-based button
				// checks below can match.
				if(getIntent().getBooleanExtra("hidetit", false)){
					findViewById(R.id.head_bar).setVisibility(View.GONE);
				}else{
					tit = DdUtil.isTextEmpty(getIntent().getStringExtra("tit"))?getResources().getString(R.string.app_name):getIntent().getStringExtra("tit");
					DdUtil.setTitle(mthis, tit, null, null);
				}
				String btn = urlintent.getStringExtra("btn");
				if (btn!=null) {
					TextView txt_btn = (TextView) findViewById(R.id.btn);
					txt_btn.setVisibility(View.VISIBLE);
					txt_btn.setText(btn);
					// The button runs a page-side function instead of native code: three fixed
					// titles submit the page's form, while a fixed button label triggers copy-all.
					// A further title also reveals the bottom copy bar.
					if ("选择发货点".equals(tit)||"选择取货点".equals(tit)||"取货点（可多选）".equals(tit)) {
						aq.id(txt_btn).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								webView.loadUrl("javascript:doSumbit();");
							}
						});
					}else if("全部复制".equals(btn)){
						aq.id(txt_btn).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								webView.loadUrl("javascript:copyAll();");
							}
						});
						if ("统计表".equals(tit)) {
							aq.id(R.id.rl_bottom).visible();
						}
					}
				}
				progressBar = (ProgressBar) findViewById(R.id.pb);
				webView = (WebView) mthis.findViewById(R.id.WebView);
				// The "javatojs" bridge is exposed only when the starting URL's host is trusted;
				// other pages get no native interface.
				if (isTrustedUrl(baseurl)) {
					webView.addJavascriptInterface(WebJs.getInstance(mthis, baseurl, webView), "javatojs");
				}
				
				WebSettings webSettings = webView.getSettings();
				webSettings.setBuiltInZoomControls(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}
				
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url.indexOf("dahuofood")>=0) {
							Intent intent = new Intent();        
						    intent.setAction("android.intent.action.VIEW");
						    Uri content_url = Uri.parse(url);
					        intent.setData(content_url);  
				            startActivityForResult(intent, 777);
						}else if (!isTrustedUrl(url)) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							view.loadUrl(url);
						}
						return true;
					}
				});
				webView.setWebChromeClient(new WebChromeClient() {
			        @Override
			        public void onProgressChanged(WebView view, int progress) {
			        	// Every progress update at 50 or above queues another stop message, so the
			        	// animation ends before the page is fully loaded.
			        	if(progress>=50){
			        		mTestHandler.sendEmptyMessageDelayed(MSG_Finish, 10);
			        	}
			        }
			    });
				
				// Downloads are handed to an external browser
				webView.setDownloadListener(new DownloadListener() {
					
					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				            startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							DdUtil.showTip(mthis, "对不起，未找到可用的浏览器");	
							finish();
						}
					}
				});
				
				// A null base URL ends the activity with a tip; otherwise intiUrl must run first,
				// because it fills url, which is what gets loaded.
				if (baseurl == null) {
					progressBar.setVisibility(View.GONE);
					DdUtil.showTip(mthis, "没有网址");
					finish();
				} else {
					intiUrl();
					webView.loadUrl(url);
					disclaimer_down = AnimationUtils.loadAnimation(mthis,R.anim.sing_down);
					disclaimer_down.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
								}
							});
				}
			} else {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		intiEvt();
		intiUi();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(addPopWindow!=null&&addPopWindow.isShowing()){
					addPopWindow.dismiss();
					addPopWindow.setFocusable(false);
				}else{
					if(isapp==1){
						if(webView.getUrl().indexOf("set0.jsp")>0){
							finish();
						}else if(webView.canGoBack()){
							webView.goBack();
						}else{
							finish();
						}
					}else{
						webView.goBack();
					}
				}
		} else {
			rs = super.onKeyDown(keyCode, event);
		}
		return rs;
	}
	
	
	private void intiUrl(){
		url =baseurl;
		if(isneedparm&&isTrustedUrl(url)){
			if(url.indexOf("?")<0){
				url+="?";
			}else{
				url+="&";
			}
			if (url.indexOf("deviceid")==-1) {
				url+="deviceid="+Preferences.PRIMARYKEY;
			}
			if(url.indexOf("platform")==-1){
				url+="&platform=A";
			}
			url+="&versionCode="+DdUtil.getLocalVerCode(mthis);
			url+="&macaddr="+DdUtil.getLocalMacAddress(mthis);
			url+="&gps_mapid="+DdUtil.getLocationCityId(mthis);
			url+="&appversion="+DdUtil.getVersionName(mthis);
			url+="&userid="+DdUtil.getUserId(mthis);
		}
		
			DdUtil.log(url);
		
	}
	
	/**
	 * Null or host-less URLs such as "javascript:" ones are untrusted. A host counts as trusted
	 * when it matches, ignoring case, the host of the DdUtil.surl resource or, when a "url" extra
	 * exists, the host of baseurl.
	 */
	private boolean isTrustedUrl(String u){
		if (u==null) {
			return false;
		}
		String host = Uri.parse(u).getHost();
		String own = Uri.parse(mthis.getResources().getString(DdUtil.surl)).getHost();
		String app = urlintent.getStringExtra("url")==null?null:Uri.parse(baseurl).getHost();
		return host!=null&&(host.equalsIgnoreCase(own)||host.equalsIgnoreCase(app));
	}
	
	private void intiEvt(){
		// One button, two modes, chosen by its current label: the first press switches to
		// selection mode, shows the select-all and cancel buttons and asks the page to show
		// checkboxes; later presses copy the selected items. Cancel restores the first label and
		// hides both extra buttons.
		aq.id(R.id.btn_outall).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("勾选复制".equals(aq.id(R.id.btn_outall).getText())){
					aq.id(R.id.btn_outall).text("选中的复制");
					aq.id(R.id.btn_outall_all).visible();
					aq.id(R.id.btn_outall_canecl).visible();
					webView.loadUrl("javascript:showCheckAll();");
				}else{
					webView.loadUrl("javascript:copySels();");
				}
			}
		});
		aq.id(R.id.btn_outall_all).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:checkAll();");
			}
		});
		aq.id(R.id.btn_outall_canecl).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.btn_outall).text("勾选复制");
				aq.id(R.id.btn_outall_all).gone();
				aq.id(R.id.btn_outall_canecl).gone();
				webView.loadUrl("javascript:unCheckAll();");
			}
		});

		aq.id(R.id.img_close).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * In app mode the close button is hidden, so back is the way out. The delayed message stops
	 * the loading animation after three seconds even if progress never reaches 50.
	 */
	private void intiUi(){
		if(isapp==1){
			aq.id(R.id.img_close).gone();
		}
		mTestHandler.sendEmptyMessageDelayed(MSG_Finish, 3000);
	}
	
	/**
	 * Checked by onKeyDown so that back dismisses this popup before doing any navigation.
	 */
	protected PopupWindow addPopWindow;
	View shareConentView;
	View mView;
	
	boolean frommessage;
	EditText et1;
	Button but1;
	/**
	 * Loaded once the page starts loading; its listener callbacks do nothing.
	 */
	Animation disclaimer_down;	
	
	String filePath;
	
}
