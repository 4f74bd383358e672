/*
 * Base activity that the app's screens extend. onCreate builds the MyQuery helper, registers the
 * activity with DdUtil, and wires whichever shared views the layout contains: back buttons, the
 * loading, error and no-data overlays, and a five-tab bottom bar. Tab taps go through
 * intiMainBtns, which recolors the tabs and usually replaces the current screen; tab 5 opens a
 * message menu built by messClick and drawn by MessMenuAdapter. Three static unread counters are
 * shared across instances: onResume shows a badge from their sum, and a menu tap resets them.
 * startActivity and finish add slide transitions.
 */
package com.taldario.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.jpush.android.api.JPushInterface;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.util.AndroidUtil;
import com.calrilix.dahuo.BuyActLast;
import com.calrilix.dahuo.FootLogAct;
import com.calrilix.dahuo.HotFoodListAct;
import com.calrilix.dahuo.MainAct;
import com.calrilix.dahuo.NeiListAct;
import com.calrilix.dahuo.Preferences;
import com.calrilix.dahuo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.UMShareAPI;

import framework.util.DdUtil;
import framework.util.ILoginCallBack;
import framework.util.MyQuery;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity {
	/**
	 * Alias for this, so anonymous listeners and callbacks can pass the activity without writing
	 * BaseActivity.this.
	 */
	public final BaseActivity mthis = this;
	public LocationHandler handler = null;
	protected boolean isAminRun = false;
	/**
	 * Unread counts for buyer, seller and customer-service messages. Being static, every screen
	 * sees the same numbers; messClick and onResume read them, and a tap on any menu row zeroes
	 * all three.
	 */
	public static int new_mess_user = 0;
	public static int new_mess_cook = 0;
	public static int new_mess_kf = 0;
	
	/**
	 * When false, showAnim and finish skip their slide transitions.
	 */
	protected boolean needAnim = true;
	/**
	 * Tab that onResume highlights in the bottom bar; 1 unless a subclass sets its own index.
	 */
	public int mainbom_index = 1;
	public MyQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An aq assigned earlier by a subclass is kept.
		if (aq == null) {
			aq = new MyQuery(this);
		}
		LogUtils.customTagPrefix = "dahuo";
		LogUtils.allowI = false;
		ViewUtils.inject(this); // 注入view和事件
		super.onCreate(savedInstanceState);
		mLayoutInflater = LayoutInflater.from(this);
		// The key is fetched when it is unset or holds the literal text "null".
		if (Preferences.PRIMARYKEY == null
				|| "null".equals(Preferences.PRIMARYKEY)) {
			AndroidUtil.getPrimaryKey(mthis);
		}
		// onDestroy later removes this activity from DdUtil.actset if it is present there.
		DdUtil.addActivity(this);
		DdUtil.checkNeedRestart(mthis);
		// These lookups only find views if the subclass called setContentView before calling
		// super.onCreate; otherwise every branch below is skipped.
		if (findViewById(R.id.img_back) != null) {
			findViewById(R.id.img_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
		}
		if (findViewById(R.id.img_back2) != null) {
			findViewById(R.id.img_back2).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
		}
		setAllLoadingClickListener();
		// 绑定底部事件
		if(findViewById(R.id.ll_mainbt)!=null){
			// Only ll_mainbt is checked, so a layout containing the bar must also contain all five
			// buttons and black_back.
			findViewById(R.id.mainbom_btn1).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							intiMainBtns(1);
						}
					});
			findViewById(R.id.mainbom_btn2).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							intiMainBtns(2);
						}
					});
			findViewById(R.id.mainbom_btn3).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							intiMainBtns(3);
						}
					});
			findViewById(R.id.mainbom_btn4).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							intiMainBtns(4);
						}
					});
			findViewById(R.id.mainbom_btn5).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							intiMainBtns(5);
						}
					});
			// The dimmed backdrop is visible only while the message menu is open; tapping it
			// closes both.
			aq.id(R.id.black_back).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog_mess.dismiss();
					aq.id(R.id.black_back).gone();
				}
			});
		}
	}
	
	/**
	 * Tap form of the method: isInti is false, so the target screen is actually opened.
	 */
	void intiMainBtns(int index){
		intiMainBtns(index, false);
	}
	
	/**
	 * Grays out all five tabs, highlights the chosen one in orange and builds an Intent for its
	 * screen. With isInti true, as called from onResume, it only repaints: nothing is launched and
	 * the login and message prompts are skipped. Index 5 skips the gray reset, so the current tab
	 * stays highlighted while the menu opens.
	 */
	void intiMainBtns(int index,boolean isInti){
			if(index!=5){
				aq.id(R.id.mainbom_img1).image(R.drawable.mainbom1_g);
				aq.id(R.id.mainbom_img2).image(R.drawable.mainbom2_g);
				aq.id(R.id.mainbom_img3).image(R.drawable.mainbom3_g);
				aq.id(R.id.mainbom_img4).image(R.drawable.mainbom4_g);
				aq.id(R.id.mainbom_img5).image(R.drawable.mainbom5_g);
				aq.id(R.id.mainbom_txt1).textColorId( R.color.gray_txt);
				aq.id(R.id.mainbom_txt2).textColorId( R.color.gray_txt);
				aq.id(R.id.mainbom_txt3).textColorId( R.color.gray_txt);
				aq.id(R.id.mainbom_txt4).textColorId( R.color.gray_txt);
				aq.id(R.id.mainbom_txt5).textColorId( R.color.gray_txt);
			}
			Intent it=null;
			switch (index) {
			case 1:
				aq.id(R.id.mainbom_img1).image(R.drawable.mainbom1);
				aq.id(R.id.mainbom_txt1).textColorId( R.color.orange);
				it = new Intent(mthis, MainAct.class);
				// Brings an existing MainAct forward instead of stacking a new instance.
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				break;
			case 2:
				aq.id(R.id.mainbom_img2).image(R.drawable.mainbom2);
				aq.id(R.id.mainbom_txt2).textColorId( R.color.orange);
				double[] xy = DdUtil.getXy_baidu(mthis);
				// An x coordinate of exactly 0 counts as no location fix yet. In that case it
				// stays null and only a tip is shown, so the current screen remains.
				if(xy[0]==0){
					DdUtil.showTip(mthis,"还在定位中,请稍等...");
				}else{
					it = new Intent(mthis, NeiListAct.class);
				}
				break;
			case 3:
				aq.id(R.id.mainbom_img3).image(R.drawable.mainbom3);
				aq.id(R.id.mainbom_txt3).textColorId( R.color.orange);
				it = new Intent(mthis, HotFoodListAct.class);
				it.putExtra("isFcate", 1);
				it.putExtra("hot", 0);
				it.putExtra("fcate", 0);
				break;
			case 4:
				aq.id(R.id.mainbom_img4).image(R.drawable.mainbom4);
				aq.id(R.id.mainbom_txt4).textColorId( R.color.orange);
				// Tab 4 requires a login. FootLogAct is started from the login callback, so it
				// stays null and the common launch below does nothing.
				if(!isInti){
					DdUtil.userLogin(mthis,new ILoginCallBack() {
						@Override
						public void OnLogin() {
							Intent it = new Intent(mthis, FootLogAct.class);
							startActivity(it);
							overridePendingTransition(0, 0);
							finish();
						}
					});
				}
				break;
			case 5:
				// Case 5 falls through into default, which only breaks; it stays null, so nothing
				// is launched.
				if(!isInti){
					messClick(null);
				}
			default:
				break;
			}
			// The current screen finishes after launching the target, so tabs replace one another
			// instead of piling up on the back stack.
			if(!isInti&&it!=null){
				startActivity(it);
				overridePendingTransition(0, 0);
				finish();
			}
	}

	/**
	 * Chooses the message target by login state. A seller-only login opens the recent contacts for
	 * the cook id with prefix c, and a buyer-only login uses the user id with prefix u. With
	 * neither login, a buyer login is requested first. With both logins, a popup menu offers
	 * buyer, seller and customer-service rows.
	 */
	public void messClick(View v) {
		if(DdUtil.isCookLogin(mthis)&&!DdUtil.isUserLogin(mthis)){
			messUtil.toRecentContact(mthis, "c"+DdUtil.getCookId(mthis));
		}else if(!DdUtil.isCookLogin(mthis)&&DdUtil.isUserLogin(mthis)){
			messUtil.toRecentContact(mthis, "u"+DdUtil.getUserId(mthis));
		}else if(!DdUtil.isCookLogin(mthis)&&!DdUtil.isUserLogin(mthis)){
			DdUtil.userLogin(mthis, new ILoginCallBack() {
				@Override
				public void OnLogin() {
					                        messUtil.toRecentContact(mthis, "u"+DdUtil.getUserId(mthis));
				}
			});
		}else{
			// The list is rebuilt on every open, and each row carries its label and its unread
			// count under red. Both logins hold in this branch, so all three rows are added.
			messlist.clear();
			if(DdUtil.isUserLogin(mthis)){
				HashMap<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("txt","我是买家");
				mMap.put("red", new_mess_user);
				messlist.add(mMap);
			}
			if(DdUtil.isCookLogin(mthis)){
				HashMap<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("txt","我是卖家");
				mMap.put("red", new_mess_cook);
				messlist.add(mMap);
			}
			if(DdUtil.isUserLogin(mthis)){
				HashMap<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("txt","联系客服");
				mMap.put("red", new_mess_kf);
				messlist.add(mMap);
			}
			// A new Dialog is created on each open. Cancelling it hides the backdrop, which is
			// shown right after show().
			dialog_mess = new Dialog(mthis, R.style.dialog);
			dialog_mess.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					aq.id(R.id.black_back).gone();
				}
			});

			dialog_mess.setContentView(R.layout.pomenu_main_mess);
			// 设置窗口样式
			Window dialogWindow = dialog_mess.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 设置顶部对齐
			dialogWindow.setGravity(Gravity.TOP);
			// 根据坐标设置位置
			lp.x = (int) ((MainAct.screenWidth) - 270 * MainAct.density);
			// The menu is top-aligned near the right edge and raised 55dp per row above an 80dp
			// bottom margin. For example, on a 1080x1920 screen at density 3 with three rows: x =
			// 1080 - 810 = 270 and y = 1920 - 240 - 495 = 1185.
			lp.y = (int) (MainAct.screenHeight - 80 * MainAct.density-55 * MainAct.density* messlist.size());
			dialogWindow.setAttributes(lp);
			ListView ll_cooks = (ListView) dialog_mess.findViewById(R.id.ll_cooks);
			
			dapter_MessMenuAdapter = new MessMenuAdapter(mthis, messlist,
					R.layout.menu_main_mess_item, new String[] { "txt" }, new int[] {
							R.id.txt });
			ll_cooks.setAdapter(dapter_MessMenuAdapter);
			ll_cooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialog_mess.dismiss();
				}
			});
			dapter_MessMenuAdapter.notifyDataSetChanged();
			dialog_mess.show();
			aq.id(R.id.black_back).visible();
		}
	}
	
	/**
	 * Rows of the message menu; messClick fills them and MessMenuAdapter reads them by position.
	 */
	ArrayList<HashMap<String, Object>> messlist = new ArrayList<HashMap<String, Object>>();
	Dialog dialog_mess;
	MessMenuAdapter dapter_MessMenuAdapter;

	/**
	 * Inner row adapter that reads the outer activity's messlist and aq, not only the data passed
	 * to its constructor.
	 */
	public class MessMenuAdapter extends SimpleAdapter {
		public MessMenuAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			final HashMap<String, Object> map = DdUtil.getHashMap(messlist
					.get(position));
			// Only the last row hides its divider line.
			if (position == (messlist.size() - 1)) {
				aq.id(view.findViewById(R.id.line)).gone();
			} else {
				aq.id(view.findViewById(R.id.line)).visible();
			}
			int red = DdUtil.getInt(map.get("red"));
			// The red dot appears when a row's count is above zero; for example, new_mess_cook at
			// 2 marks the seller row.
			if (red > 0) {
				aq.id(view.findViewById(R.id.pic)).visible();
			} else {
				aq.id(view.findViewById(R.id.pic)).invisible();
			}
			// Routes the tap by the row's label text. Any row tap zeroes all three counters and
			// hides the bottom-bar badge, not just the tapped row's count.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String txt = DdUtil.getStr(map.get("txt"));
					if("我是买家".equals(txt)){
						messUtil.toRecentContact(mthis, "u"+DdUtil.getUserId(mthis));
					}else if("我是卖家".equals(txt)){
						messUtil.toRecentContact(mthis, "c"+DdUtil.getCookId(mthis));
					}else{
						messUtil.toKf(mthis, "u"+DdUtil.getUserId(mthis));
					}
					aq.id(view.findViewById(R.id.pic)).invisible();
					aq.id(R.id.black_back).gone();
					new_mess_user = 0;
					new_mess_cook = 0;
					new_mess_kf = 0;
					aq.id(R.id.red5).gone();
					dialog_mess.dismiss();
				}
			});
			return view;
		}
	}
	
	protected LayoutInflater mLayoutInflater;

	/**
	 * Empty by default; subclasses override these hooks as needed.
	 */
	public void onEvent(Object switchEvent) {
	}

	public void onMainEvent(Object switchEvent) {
	}

	public void onAsynEvent(Object switchEvent) {
	}

	public Animation animLoading;
	// 旧有的Loading动画，直接播放动画即可
	public ImageView loading_pbview;// 加载等待圈圈

	/**
	 * Every focus change calls startLoadingAnim, which isAminRun limits to one start per activity.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 启动动画
		startLoadingAnim();
		super.onWindowFocusChanged(hasFocus);
	}

	public AnimationDrawable loadingAnimation;

	/**
	 * Does nothing without loading_net in the layout. The frame animation is set up on the first
	 * call that finds loading_pb. isAminRun then blocks later starts, and stopLoadingAnim only
	 * hides the overlay without clearing that flag.
	 */
	public void startLoadingAnim() {
		if (findViewById(R.id.loading_net) == null) {
			return;
		}
		if (!isAminRun) {
			isAminRun = true;
			if (loading_pbview == null && findViewById(R.id.loading_pb) != null) {
				loading_pbview = (ImageView) findViewById(R.id.loading_pb);
				animLoading = AnimationUtils.loadAnimation(mthis,
						R.anim.loading_anim);
				loading_pbview.setBackgroundResource(R.anim.donkey_loading_anim);
				loadingAnimation = (AnimationDrawable) loading_pbview
						.getBackground();
			}
			if (loadingAnimation != null) {
				loadingAnimation.start();
			}
		}

	}

	/**
	 * Shows the error overlay after stopping the loading one. Its retry button restores the
	 * loading overlay, hides the error overlay and calls netErrorFun, which is empty here and can
	 * be overridden by subclasses.
	 */
	public void setError() {
		// 停止缓冲动画
		stopLoadingAnim();
		if (findViewById(R.id.error_net) != null) {
			findViewById(R.id.error_net).setVisibility(View.VISIBLE);
			// Each call sets a new listener on the button, replacing the previous one.
			Button error_net_but = (Button) findViewById(R.id.error_net_but);
			error_net_but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (findViewById(R.id.loading_net) != null) {
						findViewById(R.id.loading_net).setVisibility(
								View.VISIBLE);
					}
					if (findViewById(R.id.error_net) != null) {
						findViewById(R.id.error_net).setVisibility(View.GONE);
					}
					netErrorFun();
				}
			});
		}

	}

	public void netErrorFun() {
	}

	public void stopLoadingAnim() {
		if (findViewById(R.id.loading_net) != null) {
			findViewById(R.id.loading_net).setVisibility(View.GONE);
		}
	}

	// 拦截加载层的点击，避免穿透到下层视图
	public void setAllLoadingClickListener() {
		if (findViewById(R.id.error_net) != null) {
			findViewById(R.id.error_net).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

						}
					});
		}
		if (findViewById(R.id.loading_net) != null) {
			findViewById(R.id.loading_net).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

						}
					});
		}
		if (findViewById(R.id.tip_nodata) != null) {
			findViewById(R.id.tip_nodata).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

						}
					});
		}

	}

	/**
	 * Hides all three overlays; any that are missing from the layout are skipped.
	 */
	public void hideAllLoadingLayout() {
		if (findViewById(R.id.error_net) != null) {
			findViewById(R.id.error_net).setVisibility(View.GONE);
		}
		if (findViewById(R.id.loading_net) != null) {
			findViewById(R.id.loading_net).setVisibility(View.GONE);
		}
		if (findViewById(R.id.tip_nodata) != null) {
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}
	}

	private boolean needLoactioninit = false;

	/**
	 * Sets the flag so onDestroy resets handler.islocation. A location request starts only when
	 * islocation is false.
	 */
	protected void needLoactioninit() {
		needLoactioninit = true;

		if (handler == null) {
			handler = LocationHandler.instance(this);
			handler.setActivity(mthis);
		}
		if (!handler.islocation)
			handler.doLocation();
	}

	/**
	 * Cleanup errors are printed and swallowed so that super.onDestroy still runs.
	 * DdUtil.onClickLayout is cleared whenever any of these activities is destroyed.
	 */
	protected void onDestroy() {
		try {
			if (needLoactioninit) {
				if (null == handler) {
					handler = LocationHandler.instance(this);
				}
				handler.islocation = false;
			}
			if (DdUtil.actset != null && DdUtil.actset.contains(this)) {
				DdUtil.actset.remove(this);
				DdUtil.log("DdUtil.actset.remove(this);-------------------------------------------------");
				DdUtil.log("DdUtil.actset.size()" + DdUtil.actset.size());
			}
			DdUtil.onClickLayout = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public void showAnim() {
		if (needAnim) {
			if (Build.VERSION.SDK_INT >= 7) {// 2.1
				mthis.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
	}

	/**
	 * Every launch from these screens goes through showAnim, including the tab launches in
	 * intiMainBtns.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		showAnim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so the Umeng share library receives results of the
		// activities it started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Plays the reverse slide after every finish, including finishes triggered by tab switches and
	 * login callbacks.
	 */
	@Override
	public void finish() {
		super.finish();
		if (needAnim) {
			if (Build.VERSION.SDK_INT >= 7) {// 2.1
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);//返回全局动画
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Push session tracking runs only when DDApplication.isTest is set.
		if (DDApplication.isTest) {
			JPushInterface.onResume(getApplicationContext());
		}
		// Whenever any of these screens resumes, BuyActLast.img_add_OnClick is reset to false.
		BuyActLast.img_add_OnClick = false;
		if(findViewById(R.id.ll_mainbt)!=null){
			// Repaint only, since isInti is true. The badge shows when the three counters sum to
			// more than zero; for example, 0 + 1 + 0 shows it.
			intiMainBtns(mainbom_index,true);
			if(new_mess_user+new_mess_cook+new_mess_kf>0){
				aq.id(R.id.red5).visible();
			}else{
				aq.id(R.id.red5).gone();
			}
		}
		String s_u = DdUtil.getStr(DdUtil.readPreferences(mthis, "s_u"));
		if(s_u.length()>0){
			System.out.println("s_u: "+s_u);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (DDApplication.isTest) {
			JPushInterface.onPause(getApplicationContext());
		}
	}

	/**
	 * Resets the configuration to defaults on every lookup, so resources resolve with default
	 * settings such as font scale, whatever the system uses.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	/**
	 * Screens without the bottom bar, and FootLogAct, keep normal key handling. Other screens call
	 * DdUtil.exitApp on a first Back press (repeat count 0) and return false for every key without
	 * calling the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (findViewById(R.id.ll_mainbt) == null || mthis instanceof FootLogAct) {
			return super.onKeyDown(keyCode, event);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				DdUtil.exitApp(mthis);
			}
		}
		return false;
	}
}
