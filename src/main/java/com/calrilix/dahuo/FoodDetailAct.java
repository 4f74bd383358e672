/*
 * Shows the detail screen for one dish or goods item identified by fsid. The first request fills
 * the shared fields (imap, arr, kinds, cid, price and others), builds the image or video banner,
 * shows reviews and records a browsing-history row. Most click handlers read those fields, so they
 * assume that request has finished. Cart adds pass through CartUtil.CheckCookDiff and then usually
 * a fly-to-cart animation, whose end callback writes the cart row and recounts the badge from the
 * local CartItem table. Booking goes from toBuy to CalendarActivity with request 77, and
 * onActivityResult turns the chosen day into a per-day remaining count.
 */
package com.calrilix.dahuo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseAppCompatActivity;
import com.taldario.android.anim.AnimatorPath;
import com.taldario.android.anim.PathEvaluator;
import com.taldario.android.anim.PathPoint;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.CartItem;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.OrderInfo;
import com.calrilix.bean.foodLogItem;
import com.calrilix.dahuo.view.FdvideoView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import framework.util.CartUtil;
import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.DpUtil;
import framework.util.ExtViewPager;
import framework.util.GifView;
import framework.util.ICallBack;
import framework.util.ILoginCallBack;
import framework.util.LinearLayoutForListView;
import framework.util.ReboundScrollView;
import framework.util.ReboundScrollView.ScrollViewListener;
import framework.util.ShareUtil;
import framework.util.imgUtl;
import framework.util.messUtil;
import framework.util.setUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import org.yczbj.ycvideoplayerlib.VideoPlayerManager;

/**
 * The xUtils ContentView annotation supplies the layout, and ViewInject and OnClick bind sl_main
 * and the click methods below. The class implements ScrollViewListener so that scrolling to the
 * bottom loads the next page of reviews.
 */
@ContentView(R.layout.fooddetail)
@SuppressLint("NewApi")
public class FoodDetailAct extends BaseAppCompatActivity implements ScrollViewListener {
	/**
	 * Static map keyed by fsid followed directly by the kind name, for example fsid 12 and kind
	 * "L" give key "12L". Each value is that kind's knum, filled when the kind chips are built.
	 * Because the map is static, entries outlive this activity.
	 */
	public static HashMap<String, Integer> knum_map = new HashMap<String, Integer>();
	private CookDianpinAct.ListAdapter adapter;
	/**
	 * Banner image maps taken from the detail result list. When a video exists, initBanner inserts
	 * an empty map at index 0 so that list positions match pager positions.
	 */
	ArrayList<HashMap<String, Object>> arr;
	private String canbook;
	String canbuy;
	String canbuy_message;
	/**
	 * Cook id from the detail response. It is used for the cook-difference check before any cart
	 * add, as the chat target "c"+cid, the "cart_cid" preference and the reply-permission check.
	 */
	int cid;

	DbUtils db;

	String finfo;
	private String fname;
	private String food_addr_set;
	/**
	 * Thumbnail stored with cart rows; it comes from the first banner image at the 200 size.
	 */
	String fpic;

	/**
	 * Comes from the deep-link query parameter "id" or from the "fsid" extra, which defaults to
	 * -1. It keys every request made by this screen.
	 */
	int fsid;
	/**
	 * hp_num and hg_num are two counts from the server. Together they decide which group-buy
	 * screen the hp_ol listener opens.
	 */
	int hg_num;
	int hp_num;

	HashMap<String, Object> imap;
	String isfav;
	/**
	 * A value of 1 switches the screen into goods mode through intiGoods and adds isgoods=1 to the
	 * detail and share requests.
	 */
	int isgoods;

	/**
	 * Kind (variant) list. It is null until the detail response arrives, then either the server
	 * list or an empty list, which is why the null-or-empty checks below treat both cases as
	 * having no kinds.
	 */
	List<HashMap<String, Object>> kinds;
	private LinearLayoutForListView listView;
	LinearLayout ll_cart;
	LinearLayout ll_dp;
	protected LinearLayout loadingLayout;
	String monGive;

	String monGiveNeedMony;
	private String nickname;
	String nname;
	int num;
	int num_day;
	/**
	 * Favourite operation: 1 adds and 2 removes. It is kept as a field because the response
	 * callback reads it to decide which icon to show.
	 */
	int op;
	long ordertime;
	String pic;
	/**
	 * Small image that flies into the cart during the add animation. It also shows the thumbnail
	 * of the current banner page.
	 */
	View pointmenu_image;
	public float price;
	private String price_des;
	public int pstatus;

	/**
	 * Day chosen in CalendarActivity, in milliseconds. A value of -1 means buy without a date and
	 * 0 means nothing was chosen.
	 */
	long selDate;
	/**
	 * Entries in the form "yyyy-MM-dd:count". It stays null when the server string is empty, and
	 * onActivityResult checks for that.
	 */
	String[] sell_numbyday;

	private String selloutDates;
	private Animation shopping_cart_image_anim;
	private AnimationListener shopping_cart_image_anim_listener;
	@ViewInject(R.id.sl_main)
	ReboundScrollView sl_main;

	String tags;
	private int type;

	ExtViewPager viewpager_banner;
	/**
	 * Raised to 6000 whenever the banner is touched or the scroll view callback fires.
	 */
	int changetime = 5000;
	final int changetime_new = 6000;
	Timer timer;
	TimerTask task;
	AnimatorProxy mButtonProxy;
	public ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	View rl_cart_tip;
	/**
	 * isPageing blocks a second page request while one is in flight. topage is the last review
	 * page requested, and hasNextPage is compared as the string "true".
	 */
	private boolean isPageing = false;
	int topage = 1;
	private String hasNextPage = "true";
	AnimatorSet animSet;
	/**
	 * The screen positions of the flying image and the cart icon are captured on the first
	 * animation only. Later animations reuse the same location and shop_cart_loc values.
	 */
	boolean isAddCart = false;
    int[] location = new int[2];
    int[] shop_cart_loc = new int[2]; 
    /**
     * Name of the kind chosen in the kind selector. It starts empty and is matched against the
     * keys of CartUtil.fk_cart_num.
     */
    public String fk_sel_food_name="";
    /**
     * Stays -1 until the detail response arrives. A value above 0 shows the delivery label, and it
     * is passed to every CartUtil.add call.
     */
    int hasDeliver=-1;
    FdvideoView videoplayer;
    String vodimg="";
    /**
     * vodimg and vodurl default to empty. A non-empty vodurl puts a video page in front of the
     * banner images.
     */
    String vodurl="";
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The local database holds the CartItem rows counted for the badge and the foodLogItem
		// history rows.
		db = DbUtils.create(this);
		// A deep link carries the item id and an "s_u" value. The s_u value is written to
		// preferences before anything else runs.
		if (getIntent().getData() != null) {
			fsid = DdUtil.getInt(getIntent().getData().getQueryParameter("id"));
			DdUtil.writePreferences(mthis,"s_u",DdUtil.getStr(getIntent().getData().getQueryParameter("s_u")));
		} else {
			fsid = getIntent().getIntExtra("fsid", -1);
		}
		isgoods = getIntent().getIntExtra("isgoods", 0);
		findViewById(R.id.btn_foot).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.toIntent(mthis, FootLogAct.class);
			}
		});
		tags = getIntent().getStringExtra("tags");
		nname = getIntent().getStringExtra("nname");
		pic = getIntent().getStringExtra("pic");
		// Footer view inflated once. It is appended to ll_dp while a review page loads and removed
		// when the response arrives.
		loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
		loadingLayout.findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
		ll_cart = (LinearLayout) findViewById(R.id.ll_cart);
		rl_cart_tip = findViewById(R.id.rl_cart_tip);

		pointmenu_image = findViewById(R.id.pointmenu_image);
		shopping_cart_image_anim_listener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		};
		shopping_cart_image_anim = AnimationUtils.loadAnimation(this, R.anim.shopping_cart_image_anim);
		shopping_cart_image_anim.setAnimationListener(shopping_cart_image_anim_listener);
		ll_dp = (LinearLayout) findViewById(R.id.ll_dp);
		// Main detail request. Everything inside this callback runs only after the response
		// arrives, so fields such as imap, arr, kinds and price are unset before then.
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodDetail) + "?fsid=" + fsid+"&isgoods="+isgoods, LoadingType.PAGELOADING, new OnCallBack() {
			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				imap = DdUtil.getInfoMap(j);
				arr = DdUtil.getResultList(j);
				// The cart thumbnail is taken from the first image; a dish with none has no thumbnail.
				fpic = arr.size() > 0 ? imgUtl.getS200(DdUtil.getStr(arr.get(0).get("imgsrc"))) : "";
				fname = DdUtil.getStr(imap.get("fname"));
				nickname = DdUtil.getStr(imap.get("nickname"));
				canbook = DdUtil.getStr(imap.get("canbook"));
				price = DdUtil.getFloat(imap.get("price"));
				cid = DdUtil.getInt(imap.get("cid"));
				aq.id(R.id.fname).text(fname);
				num = DdUtil.getInt(imap.get("num"));
				num_day = DdUtil.getInt(imap.get("num_day"));
				// Initial remaining-count text; it is replaced below when num_day is -1.
				aq.id(R.id.txt_num).text("剩余" + num + "份");
				ordertime = DdUtil.getLong(imap.get("ordertime"));
				selloutDates = DdUtil.getStr(imap.get("selloutDates"));
				String sell_numbyday_str = DdUtil.getStr(imap.get("sell_numbyday"));
				aq.id(R.id.tocook).imageRound(DdUtil.getStr(imap.get("cpic")), R.drawable.none, 10);
				nname = DdUtil.getStr(imap.get("nname"));
				aq.id(R.id.nname).text(nname);
				monGive = DdUtil.getStr(imap.get("monGive"));
				monGiveNeedMony = DdUtil.getStr(imap.get("monGiveNeedMony"));
				aq.id(R.id.btn_yj).text(" 送" + monGive + "元");
				String cookBySetTxt = DdUtil.getStr(imap.get("cookBySetTxt"));
				String cookMjSetTxt = DdUtil.getStr(imap.get("cookMjSetTxt"));
				// The tag row appears only when at least one of the two promotion texts is
				// non-empty, and each tag is shown separately.
				if(cookBySetTxt.length()>0 || cookMjSetTxt.length()>0){
					aq.id(R.id.ll_tags).visible();
					if(cookBySetTxt.length()>0){
						aq.id(R.id.tag_by).visible();
						aq.id(R.id.tag_by_txt).text(cookBySetTxt);
					}
					if(cookMjSetTxt.length()>0){
						// indexOf must be greater than 0, so "9折" (index 1) goes to the discount
						// tag, while a text starting with 折 (index 0) or lacking it goes to the mj
						// tag.
						if(cookMjSetTxt.indexOf("折")>0){
							//打折
							aq.id(R.id.tag_mz).visible();
							aq.id(R.id.tag_mz_txt).text(cookMjSetTxt);
						}else{
							aq.id(R.id.tag_mj).visible();
							aq.id(R.id.tag_mj_txt).text(cookMjSetTxt);
						}
					}
				}
				isfav = DdUtil.getStr(imap.get("isfav"));
				if ("true".equals(isfav)) {
					aq.id(R.id.img_fav).image(R.drawable.food_fav_sel);
				} else {
					aq.id(R.id.img_fav).image(R.drawable.food_fav);
				}
				hasDeliver = DdUtil.getInt(imap.get("hasDeliver"));
				food_addr_set = DdUtil.getStr(imap.get("food_addr_set"));
		        // The delivery label shown here is hidden again further down if any kind carries a
		        // kdtype above 0.
		        if(hasDeliver>0){
		        	aq.id(R.id.ll_zckd).visible();
					aq.id(R.id.ll_zckd).text("支持配送");
		        }
				pstatus = DdUtil.getInt(imap.get("pstatus"));
				hp_num = DdUtil.getInt(imap.get("hp_num"));
				hg_num = DdUtil.getInt(imap.get("hg_num"));
				// With any group-buy offer, hp_ol picks a target. Exactly one hp and no hg opens,
				// after login, HpGroupSelAct when hid contains "-", else HpDetailUserAct or
				// BuyActLast depending on is_hp_toHpdetail. Exactly one hg and no hp opens the
				// group web page. Every other mix, for example hp 1 and hg 1, or hp 2, opens
				// HpSelKindAct.
				if (hp_num > 0 || hg_num > 0) {
					OnClickListener hp_ol = new OnClickListener() {
						@Override
						public void onClick(View v) {
							// OrderInfo is filled before login so that BuyActLast finds the
							// quantity and kind already set.
							intiOrderInfo();
							if (hp_num == 1 && hg_num == 0) {
								// 一张普通拼购
								DdUtil.userLogin(mthis, new ILoginCallBack() {
									@Override
									public void OnLogin() {
										String hid = DdUtil.getStr(imap.get("hid"));
										Intent it;
										if (hid.indexOf("-") >= 0) {
											it = new Intent(mthis, HpGroupSelAct.class);
										} else {
											String is_hp_toHpdetail = DdUtil.getStr(imap.get("is_hp_toHpdetail"));
											if ("true".equals(is_hp_toHpdetail)) {
												it = new Intent(mthis, HpDetailUserAct.class);
											} else {
												it = new Intent(mthis, BuyActLast.class);
											}
										}
										it.putExtra("hid", hid);
										startActivity(it);
									}
								});
							} else if (hp_num == 0 && hg_num == 1) {
								// 一张拼购团
								DdUtil.userLogin(mthis, new ILoginCallBack() {
									@Override
									public void OnLogin() {
										String hid = DdUtil.getStr(imap.get("hid"));
										DdUtil.toWeb(mthis, "http://shop.example/ffood/wap/HpGroupPage.jsp?id=" + hid);
									}
								});
							} else {
								// 多个拼购，到选择拼购页面
								Intent it = new Intent(mthis, HpSelKindAct.class);
								it.putExtra("url", DdUtil.getUrl(mthis, R.string.getHpByFid) + "?fid=" + fsid);
								startActivity(it);
							}
						}
					};
					// With pstatus 1 the group-buy entry sits beside the normal cart. Otherwise
					// the bottom bar becomes group-buy only: cart and chat buttons are hidden and
					// btn_ok and btn_hp_icon_white are routed to hp_ol.
					if (pstatus == 1) {
						aq.id(R.id.rl_hp).visible();
						aq.id(R.id.hp_to_btn).clicked(hp_ol);
						aq.id(R.id.rl_hp).clicked(hp_ol);
					} else {
						aq.id(R.id.hp_icon_white).visible();
						aq.id(R.id.btn_hp_icon_white).text("参加拼单");
						aq.id(R.id.btn_ok).clicked(hp_ol);
						aq.id(R.id.btn_hp_icon_white).clicked(hp_ol);
						aq.id(R.id.btn_to_cart).gone();
						aq.id(R.id.rl_cart).gone();
						aq.id(R.id.btn_mess).gone();
						aq.id(R.id.ll_btns_funs).gone();
						aq.id(R.id.icon_tocart).gone();
						aq.id(R.id.btn_mess1).visible();
						if (hp_num > 0 || hg_num > 0) {
							aq.id(R.id.btn_ok).visible();
							aq.id(R.id.ll_yj).gone();
						}
					}
				} else {
					// With no group-buy offer and pstatus 0, the whole bottom bar is hidden and a
					// tip appears in its place.
					if (pstatus == 0) {
						aq.id(R.id.ll_bottom).gone();
						findViewById(R.id.txt_xx_tip).setVisibility(View.VISIBLE);
					}
				}
				DdUtil.setStarsAndSellNum_Half(aq, imap, getWindow().getDecorView());
				// The three sub-ratings are shown only when r1 is above 0; otherwise their row is
				// removed.
				if(DdUtil.getInt(imap.get("r1"))>0){
					aq.id(R.id.r1).text("外观 : " + imap.get("r1"));
					aq.id(R.id.r2).text("品质 : " + imap.get("r2"));
					aq.id(R.id.r3).text("服务 : " + imap.get("r3"));
				}else{
					aq.id(R.id.ll_r1r2r3).gone();
				}
				int has_food_make = DdUtil.getInt(imap.get("has_food_make"));
				if (has_food_make==0) {
					aq.id(R.id.img_foodmake).gone();
				}
				if (sell_numbyday_str.length() > 0)
					sell_numbyday = sell_numbyday_str.split(",");
				// A num_day of -1 means no daily limit, and the text shown earlier is overwritten.
				if (num_day == -1) {
					aq.id(R.id.txt_num).text("剩余 不限");
				}
				finfo =  DdUtil.getStr(DdUtil.getStr(imap.get("finfo")));
				aq.id(R.id.finfo).text(finfo);
				setUtil.intiRebate_tip(mthis,imap);
				String time_finishtime = DdUtil.getStr(imap.get("time_finishtime"));
				String time_delivertime = DdUtil.getStr(imap.get("time_delivertime"));
				String buytime_end_txt = DdUtil.getStr(imap.get("buytime_end_txt"));
				vodimg = DdUtil.getStr(imap.get("vodimg"));
				vodurl = DdUtil.getStr(imap.get("vodurl"));
				canbuy = DdUtil.getStr(imap.get("canbuy"));
				canbuy_message = DdUtil.getStr(imap.get("canbuy_message"));
				// An empty deadline text hides both deadline rows, while the delivery deadline
				// view keeps its layout text.
				if (buytime_end_txt.length() > 0) {
					aq.id(R.id.txt_otime1).text(buytime_end_txt);
					aq.id(R.id.txt_otime2).text(buytime_end_txt);
					aq.id(R.id.txt_otime_ps).text(buytime_end_txt);
				} else {
					aq.id(R.id.ll_otime1).gone();
					aq.id(R.id.ll_otime2).gone();
				}
				// Each kind becomes a chip in the FlowLayout, and the chip's text view carries the
				// price string as its tag. A tap adds one unit of that kind at the kind's own
				// price. It runs only after the cook-difference check passes and the fly-to-cart
				// animation ends.
				if(imap.get("kinds")!=null){
					kinds = DdUtil.getList(imap.get("kinds"));
					FlowLayout fl_kinds = (FlowLayout) mthis.findViewById(R.id.fl_kinds);
					aq.id(R.id.ll_kinds).visible();
					for (final HashMap<String, Object> map : kinds) {
						final String fkprice =DdUtil.getStr(map.get("price"));
						final String kind_name = (DdUtil.getStr(map.get("kind_name")));
						View v = mthis.aq.inflate(null, R.layout.fooddetail_fk_item, null);
						// For example, kind "L" at price "12" gives "L  ￥12". A shipping label in
						// bold HTML may be appended below before Html.fromHtml renders it.
						String fktxt = kind_name+"  ￥"+fkprice;
						TextView txt = (TextView)v.findViewById(R.id.txt);
						mthis.aq.id(txt).tag(fkprice);
						mthis.aq.id(v).textColorId(R.color.black);
						mthis.aq.id(v).background(R.drawable.round_black_inner_black);
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								CartUtil.CheckCookDiff(mthis, cid, new ICallBack() {
									@Override
									public void OnCallBack() {
										doShopCartPushAnim(new UpdateShopCartAfterAnim() {

											@Override
											public void updateShopCart() {
												CartUtil.add(mthis, fsid, cid, fname, DdUtil.getDouble(fkprice),kind_name,1,hasDeliver, fpic, "");
												DdUtil.writePreferencesInt(mthis, "cart_cid", cid);
												// The badge shows the total units over all cart
												// rows, not the number of rows, so two rows of 2 and
												// 3 show 5.
												int sum = 0;
												try {
													List<CartItem> list = db.findAll(CartItem.class);
													for (CartItem cartItem : list) {
														sum += cartItem.getNum();
													}
													aq.id(R.id.cart_num_round).text(sum + "");
												} catch (DbException e) {
													e.printStackTrace();
												}
												// If the cart panel is open, it is redrawn so the
												// new row appears at once.
												if (rl_cart_tip.getVisibility() == View.VISIBLE)
													CartUtil.showCart(mthis);
												aq.id(R.id.cart_num_round).visible();
											}
										});
									
									}
								});
								
							}
						});
						int knum = DdUtil.getInt(map.get("knum"));
						knum_map.put(fsid+kind_name,knum);
						int kdtype = DdUtil.getInt(map.get("kdtype"));
						// Any kdtype above 0 hides the general delivery label. Only 1 and 2 append
						// a shipping text; other positive values append nothing.
						if(kdtype>0){
							switch (kdtype) {
							case 1:fktxt += " "+"<b><font color='black'>快递-包邮</font></b>";break;
							case 2:fktxt += " "+"<b><font color='black'>快递-邮费另计</font></b>";break;
							}
							aq.id(R.id.ll_zckd).gone();
						}
						mthis.aq.id(txt).text(Html.fromHtml(fktxt));
						fl_kinds.addView(v);
					}
				}else{
					kinds = new ArrayList<HashMap<String,Object>>();
				}
				price_des = DdUtil.getStr(imap.get("price_des"));
				aq.id(R.id.price).text(DdUtil.getStr(imap.get("price"))+"元/"+price_des);
				// This local num shadows the field. A negative value leaves the "num" view
				// untouched.
				int num = DdUtil.getInt(imap.get("num"));
				if (num >= 0) {
					aq.id(R.id.num).text("剩余: " + num + "份");
				}
				// The banner is built only when the item has images. initBanner runs synchronously
				// here, before the review request below returns.
				if (arr.size() > 0) {
					initBanner();
					intiTimer();
				}
				CartUtil.setFoodKind(mthis, arr, DdUtil.getStr(imap.get("price_des")), kinds, null);
				int dianpingNum = DdUtil.getInt(imap.get("dianpingNum"));
				if (dianpingNum > 0) {
					aq.id(R.id.rl_ljdp).visible();
				} else {
					aq.id(R.id.rl_ljdp).gone();
					aq.id(R.id.img_dp_space).gone();
					aq.id(R.id.img_line_dp).gone();
					aq.id(ll_dp).gone();
				}
				CartUtil.SynCart(mthis,cid,imap);
				// First review page; no topage is sent, which matches the field's starting value
				// of 1. Each review's ctime is turned from milliseconds into yyyy-MM-dd, and zan 0
				// becomes an empty string, otherwise a like-count phrase.
				DdUtil.getJson(mthis,DdUtil.getUrl(mthis,R.string.getDianpinListByFsid) + "?fsid=" + fsid,LoadingType.NOLOADING, new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
						ArrayList<HashMap<String, Object>> list = DdUtil.getResultList(j);
						for (HashMap<String, Object> hashMap : list) {
							hashMap.put("ctime",DdUtil.FormatDate(new Date(DdUtil.getLong(hashMap.get("ctime"))),"yyyy-MM-dd"));
							int zan = DdUtil.getInt(hashMap.get("zan"));
							if(zan==0){
								hashMap.put("zan","");
							}else{
								hashMap.put("zan", "获得小铺"+zan+"个赞");
							}
							addItem(ll_dp, hashMap);
						}
						hasNextPage = DdUtil.getHasNextPage(j);
						try {
							// The history row for this item is deleted and then saved again, so
							// each fid keeps a single row holding the latest name, price and
							// picture.
							db.delete(foodLogItem.class, WhereBuilder.b("fid", "=",fsid));
							String fpic = arr.size() > 0 ? DdUtil.getStr(arr.get(0).get("imgsrc")) : "";
							// When there is a video, initBanner has already put an empty
							// placeholder at arr index 0, so the first real image is at index 1.
							if(vodurl.length()>0){
								fpic =DdUtil.getStr( arr.get(1).get("imgsrc")) ;
							}
							db.save(new foodLogItem(cid,fsid,fname,DdUtil.formatMoney(price)+"元/"+price_des,nickname,fpic));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onGetBinError(String msg) {
					}

					@Override
					public void onGet(int percent) {
					}
				});
				// Runs last because goods mode prefixes the price text that was set above.
				intiGoods();
			}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGet(int percent) {
			}
		});
		// The shared dark overlay closes the kind selector when it is visible, otherwise the cart
		// panel.
		mthis.aq.id(R.id.black_back_cart).clicked(new OnClickListener() {
			public void onClick(View v) {
				if(mthis.aq.id(R.id.rl_food_kind).isVisible()){
					CartUtil.hideFkSel(mthis);
				}else{
					CartUtil.hideCart(mthis);
				}
			}
		});
		// Lets onScrollChanged see every scroll so it can page the reviews.
		sl_main.setScrollViewListener(this);
		intiView();
		intiEvent();
	}

	@SuppressWarnings("deprecation")
	private void intiView() {
		GifView gif = (GifView) findViewById(R.id.gif_yj);
		gif.setMovieResource(R.raw.yj);
		gif.setPaused(false);
	}

	/**
	 * Builds the referral dialog for both the ll_yj and btn_yj views. The texts use monGive and
	 * monGiveNeedMony from the detail response, so they are empty if tapped before it loads. The
	 * confirm button starts the share-word request and closes the dialog without waiting for the
	 * reply.
	 */
	private void intiEvent() {
		OnClickListener ol_yj = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.userLogin(mthis, new ILoginCallBack() {
					public void OnLogin() {
						final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
						View layout = mthis.aq.inflate(null, R.layout.dlg_yj, null);
						Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
						btn_ok.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodShareWord) + "?fid=" + fsid,
										LoadingType.SYSTEMLOADING, new OnCallBack() {

											@Override
											public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
												HashMap<String, Object> imap = DdUtil.getInfoMap(j);
												if (DdUtil.getInt(imap.get("status")) == 1) {
													String turl = DdUtil.getStr(imap.get("turl"));
													// Unlike img_shareClick, this path never appends
													// isgoods to the shared link.
													String surl = turl;
													ShareUtil.share(surl, mthis, DdUtil.getStr(imap.get("tit")),DdUtil.getStr(imap.get("desc")),DdUtil.getStr(imap.get("pic")),surl,fname,"");
												} else {
													DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
												}
											}

											@Override
											public void onGetBinError(String msg) {
											}

											@Override
											public void onGet(int percent) {
											}
										});
								dlg.dismiss();
							}
						});
						TextView content = (TextView) layout.findViewById(R.id.content);
						final TextView tips = (TextView) layout.findViewById(R.id.tips);
						content.setText(new HtmlSpanner().fromHtml("转发搭伙平台任意商品链接给朋友下单，"
								+ "卖家出货后搭伙送您<font color='red'>"+monGive+"元! </font>可下单使用，<font color='red'>可提现！</font>新用户哦！ "),TextView.BufferType.SPANNABLE);
						tips.setText(new HtmlSpanner().fromHtml("1.朋友下单金额超过"+monGiveNeedMony+"元的商品<br>" + "2.羊毛党刷单将被<font color='red'>封号封店</font><br>"
								+ "3.可在搭伙app“买家-零钱包”提现<br>" + "4.推荐自己下单无效<br>5.如有疑问请在主页联系客服"),TextView.BufferType.SPANNABLE);
						final View img_updown =layout.findViewById(R.id.img_updown);
						img_updown.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The arrow's tag flips between 0 and 1: 0 expands the rules text
								// and sets 1, and any other value collapses it and sets 0.
								int tag = DdUtil.getInt(v.getTag());
								if(tag==0){
									aq.id(img_updown).image(R.drawable.arr_list_up);
									v.setTag(1);
									tips.setVisibility(View.VISIBLE);
								}else{
									aq.id(img_updown).image(R.drawable.arr_list_down);
									v.setTag(0);
									tips.setVisibility(View.GONE);
								}
							}
						});
						layout.findViewById(R.id.img_c).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
						layout.setMinimumWidth(300);
						Window w = dlg.getWindow();
						WindowManager.LayoutParams lp = w.getAttributes();
						lp.gravity = Gravity.CENTER;
						dlg.onWindowAttributesChanged(lp);
						dlg.setCanceledOnTouchOutside(true);
						dlg.setContentView(layout);
						// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the
						// input method.
						dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						dlg.show();
					}
				});
			}
		};
		aq.id(R.id.ll_yj).clicked(ol_yj);
		aq.id(R.id.btn_yj).clicked(ol_yj);
	}

	@Override
	protected void onResume() {
		int sum = 0;
		try {
			List<CartItem> list = db.findAll(CartItem.class);
			if (list != null) {
				for (CartItem cartItem : list) {
					sum += cartItem.getNum();
				}
			}
			aq.id(R.id.cart_num_round).text(sum + "");
			if (sum > 0) {
				aq.id(R.id.cart_num_round).visible();
				aq.id(R.id.btn_to_cart).text("去结算");
			} else {
				aq.id(R.id.cart_num_round).invisible();
				aq.id(R.id.btn_to_cart).text("加入购物车");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	public void do_to_cartClick() {
		do_to_cartClick(null);
	}
	
	/**
	 * Without kinds, one unit is added at the base price with a null kind. With kinds, every entry
	 * of CartUtil.fk_cart_num with a positive count is added at its fk_cart_price, and the
	 * selected kind is counted as 1 even at 0. For example {A:0, B:2} with A selected adds A×1 and
	 * B×2.
	 */
	private void doToCart(ICallBack ol){
		if(kinds==null || kinds.size()<1){
			CartUtil.add(mthis,fsid,cid, fname,price,null,1, hasDeliver,fpic,"");
		}else{
			Set<Entry<String, Integer>> sets = CartUtil.fk_cart_num.entrySet();
			Iterator<Entry<String, Integer>> entryKeyIterator = sets.iterator();
			while (entryKeyIterator.hasNext()) {
				Entry<String, Integer> e = (Entry<String, Integer>) entryKeyIterator.next();
				int f_selnum = e.getValue();
				if(f_selnum==0 && e.getKey().equals(fk_sel_food_name)){
					f_selnum=1;
				}
				if(f_selnum>0){
					CartUtil.add(mthis,fsid,cid,fname,CartUtil.fk_cart_price.get(e.getKey()).floatValue(),e.getKey(),f_selnum,hasDeliver,fpic,"");
				}
			}
		}
		// Records which cook the cart now belongs to.
		DdUtil.writePreferencesInt(mthis, "cart_cid", cid);
		try {
			int sum = 0;
			List<CartItem> list = db.findAll(CartItem.class);
			for (CartItem cartItem : list) {
				sum += cartItem.getNum();
			}
			aq.id(R.id.cart_num_round).text(sum + "");
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (rl_cart_tip.getVisibility() == View.VISIBLE)
			CartUtil.showCart(mthis);
		aq.id(R.id.cart_num_round).visible();
		// The callback runs after the cart row is written and the badge is updated.
		if (ol != null) {
			ol.OnCallBack();
		}
	}
	
	/**
	 * Both paths wait for the cook-difference check. With a callback the add happens at once with
	 * no animation; without one, the add waits for the fly-to-cart animation to end.
	 */
	public void do_to_cartClick(final ICallBack ol) {
		CartUtil.CheckCookDiff(mthis, cid, new ICallBack() {
			@Override
			public void OnCallBack() {
				if (ol != null) {
					doToCart(ol);
				}else{
					doShopCartPushAnim(new UpdateShopCartAfterAnim() {

						@Override
						public void updateShopCart() {
							doToCart(ol);
						}
					});
				}
			}
		});
		
	};

	@OnClick(R.id.ll_map)
	public void ll_mapClick(View v) {
		// Reads coordinates from imap, so this needs the detail response to have arrived.
		double lat = DdUtil.getDouble(imap.get("lat"));
		double lng = DdUtil.getDouble(imap.get("lng"));
		Intent intent = new Intent(mthis, BaseMapDemo.class);
		intent.putExtra("lng", lng);
		intent.putExtra("lat", lat);
		intent.putExtra("n_name", nname);
		intent.putExtra("key", "");
		startActivity(intent);
	}

	@OnClick(R.id.icon_tocart)
	public void icon_tocartClick(View view) {
		// Without kinds the item is added directly; otherwise the kind selector opens so the user
		// can pick one.
		if (kinds == null || kinds.size() < 1) {
			do_to_cartClick();
		} else {
			CartUtil.setFoodKind(mthis, arr, price_des, kinds, null);
			CartUtil.showFkSel(mthis, true);
		}
	}

	@OnClick(R.id.btn_to_cart)
	public void btn_to_cartClick(View view) {
		// An empty cart makes this act like an add button; any units in the cart make it go to
		// checkout, matching the label set in onResume.
		if (CartUtil.getSum(mthis) <= 0) {
			if (kinds == null || kinds.size() < 1) {
				do_to_cartClick();
			} else {
				CartUtil.setFoodKind(mthis, arr, price_des, kinds, null);
				CartUtil.showFkSel(mthis, true);
			}
		} else {
			cartToBuyPage();
		}
	}

	private void cartToBuyPage() {
		DdUtil.userLogin(mthis, new ILoginCallBack() {

			@Override
			public void OnLogin() {
				// Fills the OrderInfo singleton for a cart checkout, marked fromCart 1 and
				// carrying the selected kind, then closes the cart panel behind BuyActLast.
				OrderInfo.getInstance(nname, pic, type, cid, fname, fsid, num, price);
				OrderInfo.getInstance().setFromCart(1);
				OrderInfo.getInstance().setFoodKindName(fk_sel_food_name);
				Intent it = new Intent(mthis, BuyActLast.class);
				startActivity(it);
				CartUtil.hideCart(mthis);
			}
		});
	}

	@OnClick(R.id.rl_cart)
	public void rl_cartClick(View view) {
		if (rl_cart_tip.getVisibility() == View.VISIBLE) {
			CartUtil.hideCart(mthis);
		} else {
			CartUtil.showCart(mthis);
		}

	}

	/**
	 * Builds one review row and appends it to ll_dp. When replytime is present it is replaced in
	 * the map with a yyyy-MM-dd string, so the map is changed in place.
	 */
	private void addItem(LinearLayout ll_dp, final HashMap<String, Object> dianping) {
		if (dianping.get("replytime") != null)
			dianping.put("replytime", DdUtil.FormatDate(DdUtil.getLong(dianping.get("replytime")), "yyyy-MM-dd"));
		final View view = aq.inflate(null, R.layout.cookdianpin_item, null);
		view.findViewById(R.id.img_dp_line).setVisibility(View.VISIBLE);
		aq.id(view.findViewById(R.id.uname)).text(DdUtil.getStr(dianping.get("uname")));
		aq.id(view.findViewById(R.id.dianpin)).text(DdUtil.getStr(dianping.get("dianpin")));
		aq.id(view.findViewById(R.id.ctime)).text(DdUtil.getStr(dianping.get("ctime")));
		aq.id(view.findViewById(R.id.replytxt)).text(DdUtil.getStr(dianping.get("txt")));
		aq.id(view.findViewById(R.id.replytime)).text(DdUtil.getStr(dianping.get("replytime")));
		int star_rating = DdUtil.getInt(dianping.get("star_rating"));
		aq.id(view.findViewById(R.id.ustar5)).image(R.drawable.star);
		aq.id(view.findViewById(R.id.ustar4)).image(R.drawable.star);
		aq.id(view.findViewById(R.id.ustar3)).image(R.drawable.star);
		aq.id(view.findViewById(R.id.ustar2)).image(R.drawable.star);
		// Rating n greys the top 5−n stars among ustar2 to ustar5. For example, 2 greys ustar5,
		// ustar4 and ustar3. Values outside 1 to 5 leave all four lit.
		switch (star_rating) {
		case 5:
			break;
		case 4:
			aq.id(view.findViewById(R.id.ustar5)).image(R.drawable.star_g);
			break;
		case 3:
			aq.id(view.findViewById(R.id.ustar5)).image(R.drawable.star_g);
			aq.id(view.findViewById(R.id.ustar4)).image(R.drawable.star_g);
			break;
		case 2:
			aq.id(view.findViewById(R.id.ustar5)).image(R.drawable.star_g);
			aq.id(view.findViewById(R.id.ustar4)).image(R.drawable.star_g);
			aq.id(view.findViewById(R.id.ustar3)).image(R.drawable.star_g);
			break;
		case 1:
			aq.id(view.findViewById(R.id.ustar5)).image(R.drawable.star_g);
			aq.id(view.findViewById(R.id.ustar4)).image(R.drawable.star_g);
			aq.id(view.findViewById(R.id.ustar3)).image(R.drawable.star_g);
			aq.id(view.findViewById(R.id.ustar2)).image(R.drawable.star_g);
			break;
		default:
			break;
		}
		// The reply block and its divider appear only when the cook's reply text is non-empty.
		if (DdUtil.getStr(dianping.get("txt")).length() > 0) {
			view.findViewById(R.id.ll_reply).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_replytxt).setVisibility(View.VISIBLE);
			view.findViewById(R.id.img_line_dp).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.ll_reply).setVisibility(View.GONE);
			view.findViewById(R.id.ll_replytxt).setVisibility(View.GONE);
			view.findViewById(R.id.img_line_dp).setVisibility(View.GONE);
		}
		aq.id(view.findViewById(R.id.upic)).imageRound(imgUtl.getS200(dianping.get("pic")), R.drawable.none_user);
		aq.id(view.findViewById(R.id.upic)).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis,ImageBrower.class);
				String pic = DdUtil.dealpic(dianping.get("pic"));
				it.putExtra("urls", pic);
				it.putExtra("url", pic);
				startActivity(it);
			}
		});
		aq.id(view.findViewById(R.id.btn_share)).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String txt = DdUtil.getStr(dianping.get("txt"));
				DpUtil.showDpShare(mthis, aq,txt,dianping,adapter);
			}
		});
		aq.id(view.findViewById(R.id.btn_copy)).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DpUtil.copyDpTxt(mthis, aq, dianping);
			}
		});
		
		// Each review picture opens the image browser with the whole set of that review's
		// pictures.
		ArrayList<HashMap<String, Object>> dppics = DdUtil.getList(dianping.get("dppics"));
		if (dppics.size() > 0) {
			aq.id(view.findViewById(R.id.hs_dp)).visible();
			LinearLayout ll_dp_1 = (LinearLayout) view.findViewById(R.id.ll_dp_1);
			ll_dp_1.removeAllViews();
			for (HashMap<String, Object> kMap : dppics) {   
				RelativeLayout rl_img = (RelativeLayout) LayoutInflater.from(mthis).inflate(R.layout.cookdetail_imageview, ll_dp_1, false);
				ImageView img = (ImageView)rl_img.findViewById(R.id.img); 
				aq.id(img).image(DdUtil.getStr(kMap.get("imgsrc")));
				TextView txt = (TextView)rl_img.findViewById(R.id.txt);  
				aq.id(txt).gone();
				setImgClick(dppics, kMap, img);
				ll_dp_1.addView(rl_img);
			}
		} else {
			aq.id(view.findViewById(R.id.hs_dp)).gone();
		}
		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DdUtil.showDialog(mthis, "要复制这条点评内容到剪贴板吗?", new ICallBack() {
					@Override
					public void OnCallBack() {
						ClipboardManager cmb = (ClipboardManager) mthis.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(DdUtil.getStr(dianping.get("dianpin")));
						DdUtil.showTip(mthis, "已复制到剪贴板!");
					}
				});
				// Returning false leaves the long-press unconsumed after the copy dialog is shown.
				return false;
			}
		});
		// Reply controls appear only when the signed-in cook owns this item and the screen is not
		// in goods mode. An existing reply offers edit and delete instead of reply.
		if (cid == DdUtil.getInt(DdUtil.getCookId(mthis)) && isgoods == 0) {
			String txt = DdUtil.getStr(dianping.get("txt"));
			aq.id(view.findViewById(R.id.btn_reply)).visible();
			if (txt.length() == 0) {
				aq.id(view.findViewById(R.id.btn_reply)).visible();
			} else {
				aq.id(view.findViewById(R.id.btn_edit)).visible();
				aq.id(view.findViewById(R.id.btn_del)).visible();
				aq.id(view.findViewById(R.id.btn_reply)).gone();
				aq.id(view.findViewById(R.id.btn_del)).clicked(new OnClickListener() {
					public void onClick(View v) {
						DpUtil.showDpDelDlg(mthis, dianping, null, view);
					}
				});
			}
			// Reply and edit share one listener, which opens the reply dialog prefilled with the
			// current reply text.
			OnClickListener ol = new OnClickListener() {
				public void onClick(View v) {
					DpUtil.showDpReplyDlg(mthis, aq,((TextView) view.findViewById(R.id.replytxt)).getText().toString(), dianping, null, view);
				}
			};
			aq.id(view.findViewById(R.id.btn_reply)).clicked(ol);
			aq.id(view.findViewById(R.id.btn_edit)).clicked(ol);
		} else {
			aq.id(view.findViewById(R.id.btn_reply)).gone();
		}
		ll_dp.addView(view);
	}



	/**
	 * The "urls" extra is every picture joined with a leading comma each, so pictures a and b give
	 * ",a,b", while "url" names the picture that was tapped.
	 */
	private void setImgClick(ArrayList<HashMap<String, Object>> dppics, final HashMap<String, Object> kMap, ImageView img) {
		final String imgsrc = DdUtil.dealpic(kMap.get("imgsrc"));
		final StringBuffer sb = new StringBuffer();
		for (HashMap<String, Object> hashMap : dppics) {
			sb.append("," + DdUtil.dealpic(hashMap.get("imgsrc")));
		}
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, ImageBrower.class);
				it.putExtra("urls", sb.toString());
				it.putExtra("url", imgsrc);
				startActivity(it);
			}
		});
	}

	private void intiTimer() {
	}

	@OnClick(R.id.img_share)
	public void img_shareClick(View v) {
		// On status 1 the link is shared. For goods, "&isgoods=1" is appended only to the second
		// link argument; the first stays as the server sent it.
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodShareWord) + "?fid=" + fsid+"&isgoods="+isgoods, LoadingType.SYSTEMLOADING, new OnCallBack() {

			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				HashMap<String, Object> imap = DdUtil.getInfoMap(j);
				if (DdUtil.getInt(imap.get("status")) == 1) {
					String turl = DdUtil.getStr(imap.get("turl"));
					String surl = turl;
					if (isgoods == 1) {
						surl +=  "&isgoods=1";
					}
					ShareUtil.share(turl, mthis, DdUtil.getStr(imap.get("tit")),DdUtil.getStr(imap.get("desc")),DdUtil.getStr(imap.get("pic")),surl,fname,"");
				} else {
					DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
				}
			}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGet(int percent) {
			}
		});
	}

	@OnClick(R.id.clear_cart)
	public void clear_cartClick(View v) {
		DdUtil.showDialog(mthis, "确定要清空购物车吗?", new ICallBack() {
			@Override
			public void OnCallBack() {
				// A failed delete leaves the cart panel as it was.
				try {
					db.deleteAll(CartItem.class);
					CartUtil.showCart(mthis);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@OnClick(R.id.img_back_g)
	public void img_back_gClick(View v) {
		finish();
	}

	@OnClick(R.id.ll_tocook)
	public void ll_tocookClick(View v) {
		Intent it = new Intent(mthis, CookDetailAct.class);
		it.putExtra("cid", cid);
		startActivity(it);
	}

	/**
	 * Builds the banner pages. An optional video page made by KfChatAct.inFdVod comes first,
	 * followed by one page per image. The first image also sets the flying thumbnail. Afterwards a
	 * placeholder is inserted at arr index 0 when there is a video, so arr positions match the
	 * pager.
	 */
	public void initBanner() {
		DdUtil.setFillView(mthis, R.id.viewpager_banner, 100, 100);
		sl_main.iCallBack = new ICallBack() {
			@Override
			public void OnCallBack() {
				changetime=6000;
				intiTimer();
			}
		};

		PagerAdapter mPagerAdapter;
		final ArrayList<View> adviews =  new ArrayList<View>();
		if (adviews.size() == 0) {
			int i = 0;
			if(vodurl.length()>0){
				videoplayer= KfChatAct.inFdVod(mthis,aq,videoplayer, vodurl, arr, adviews);
			}
			for (HashMap<String, Object> map : arr) {
				View va = aq.inflate(null, R.layout.detail_img, null);
				ImageView imageView = (ImageView) va.findViewById(R.id.image_id);
				imageView.setScaleType(ScaleType.FIT_XY);
				String imurl = imgUtl.getS800(DdUtil.dealpic(map.get("imgsrc")));
				mthis.aq.id(imageView).image(imgUtl.getOri(DdUtil.dealpic(map.get("imgsrc"))),1000,1000);
				adviews.add(va);
				if (i == 0)
					mthis.aq.id(pointmenu_image).image(imgUtl.getS100(imurl));
				i++;
			}
			if(vodurl.length()>0){
				arr.add(0, new HashMap<String, Object>());
			}
		}
		// POSITION_NONE makes the pager rebuild its pages on every notifyDataSetChanged.
		mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return adviews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(adviews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				// addView throws if the page view still has a parent; the empty catch keeps that
				// from crashing and still returns the view.
				try {
					((ViewPager) container).addView(adviews.get(position));
				} catch (Exception e) {
				}
				return adviews.get(position);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		if (viewpager_banner == null) {
			viewpager_banner = ((ExtViewPager) findViewById(R.id.viewpager_banner));
		}
		viewpager_banner.setAdapter(mPagerAdapter);

		// Keeps horizontal swipes inside the pager. Distances moved are summed, and while x is at
		// least y the parent scroll view is told not to intercept. DOWN falls into MOVE with both
		// sums 0, which counts as a drag from the first touch. Returning false lets the pager
		// handle the event too.
		viewpager_banner.setOnTouchListener(new View.OnTouchListener() {

			private boolean mIsBeingDragged;
			private float mLastMotionX;
			private float mLastMotionY;
			private float xDistance;
			private float yDistance;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewpager_banner.getGestureDetector().onTouchEvent(event);
				final float x = event.getRawX();
				final float y = event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xDistance = yDistance = 0f;
					mLastMotionX = x;
					mLastMotionY = y;
				case MotionEvent.ACTION_MOVE:

					final float xDiff = Math.abs(x - mLastMotionX);
					final float yDiff = Math.abs(y - mLastMotionY);

					xDistance += xDiff;
					yDistance += yDiff;

					float diff = xDistance - yDistance;
					if (xDistance > yDistance || Math.abs(xDistance - yDistance) < 0.00001f) {
						mIsBeingDragged = true;
						mLastMotionX = x;
						mLastMotionY = y;
						v.getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						mIsBeingDragged = false;
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				case MotionEvent.ACTION_CANCEL:

					if (mIsBeingDragged) {
						v.getParent().requestDisallowInterceptTouchEvent(false);

					}
					break;
				}
				changetime=6000;
				intiTimer();
				return false;
			}
		});
		LinearLayout indicator = (LinearLayout) findViewById(R.id.iv_image);
		final ArrayList<ImageView> list1;
		// Dots appear only when arr has more than one entry; one image plus the video placeholder
		// already counts as two.
		if(arr.size()>1){
			list1 = DdUtil.init_Point(mthis, indicator, adviews.size());
		}else{
			list1 =  new ArrayList<ImageView>();
		}
		viewpager_banner.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Updates the flying thumbnail and the dot for the new page. With a video, the play
			// icon shows only on page 0 while the player view is GONE.
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 < arr.size()) {
					mthis.aq.id(pointmenu_image).image(imgUtl.getS100(DdUtil.dealpic(arr.get(arg0).get("imgsrc"))));
					DdUtil.changeIndicator(list1, arg0);
					if(vodurl.length()>0){
						if(arg0==0){
							try{
								if(videoplayer!=null && videoplayer.getVisibility()==View.GONE){
									aq.id(findViewById(R.id.img_play)).visible();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}else{
							aq.id(findViewById(R.id.img_play)).gone();
						}
					}
				}
			}
		});
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void gotoBuy(boolean isCart) {
	}

	@OnClick(R.id.btn_hp_icon_white)
	public void btn_hp_icon_whiteClick(View v) {
		btn_okClick(null);
	}
	@OnClick(R.id.btn_mess1)
	public void btn_mess1Click(View v) {
		btn_messClick(null);
	}
	@OnClick(R.id.btn_mess)
	public void btn_messClick(View v) {
		// Chat ids are the user id prefixed with "u" and the cook id prefixed with "c".
		messUtil.startChatting(mthis, "u"+DdUtil.getUserId(mthis), "c"+cid);
	}

	/**
	 * With the kind selector open, the selector is closed and the chosen kind is added with the
	 * animation. Otherwise the tap goes to checkout.
	 */
	public void doBtn_okClick(View v) {
		if(kinds.size()>0 && fk_sel_food_name==null){
			DdUtil.showTip(mthis, "请选择型号");
		}else{
			if(mthis.aq.id(R.id.rl_food_kind).isVisible()){
				CartUtil.hideFkSel(mthis);
				do_to_cartClick(null);
			}else{
				cartToBuyPage();
			}
		}
	}
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		// When a group buy exists, a dialog asks first. Its group-buy button simulates a tap on
		// hp_to_btn, which carries hp_ol when pstatus is 1. The other button continues with the
		// normal order.
		if (hp_num > 0) {
			String title = "此美食有伙拼哦, 确定要以普通方式下单吗?";
			Dialog dlg = new Dialog(mthis, R.style.DataSheet);
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(true);
			View layout = aq.inflate(null, R.layout.cooksure, null);
			((TextView)layout.findViewById(R.id.tit)).setText("友情提示");
			TextView content = (TextView)layout.findViewById(R.id.content);
			content.setText(Html.fromHtml(title.replace("\n", "<br>")),TextView.BufferType.SPANNABLE);
			content.setGravity(Gravity.LEFT);
			Button btn_no = (Button)layout.findViewById(R.id.btn_no);
			btn_no.setText("不拼单, 普通下单");
			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doBtn_okClick(v);
					dlg.dismiss();
				}
			});
			Button btn_ok = (Button)layout.findViewById(R.id.btn_ok);
			btn_ok.setText("去拼单");
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					aq.id(R.id.hp_to_btn).click();
					dlg.dismiss();
				}
			});
			// A width far beyond any screen, so the layout takes the widest size the dialog window
			// allows.
			layout.setMinimumWidth(10000);
			Window w = dlg.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.gravity = Gravity.CENTER;
			dlg.onWindowAttributesChanged(lp);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(layout);
			dlg.show();
		} else {
			doBtn_okClick(v);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 77, the same number used as the request code in toBuy, marks a calendar
		// result. A date of -1 buys without a date. Any other non-zero date looks up its remaining
		// count: the first "yyyy-MM-dd:n" entry whose day matches gives n, else null. A date of 0
		// only hides the overlay.
		if (resultCode == 77) {
			selDate = data.getLongExtra("selDate", 0);
			if (selDate == -1) {
				toBuy(false, null);
			} else if (selDate != 0) {
				DdUtil.log(new Date(selDate).toLocaleString());
				Integer num = null;
				if (sell_numbyday != null) {
					for (String s : sell_numbyday) {
						String[] d = s.split(":");
						if (d.length >= 2 && DdUtil.FormatDate(new Date(selDate), "yyyy-MM-dd").equals(d[0])) {
							num = Integer.parseInt(d[1]);
							break;
						}
					}
				}
				toBuy(true, num);
			}
			aq.id(R.id.black_back).gone();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Without kinds the order quantity is 1. With kinds, the selected kind's cart count is used, 0
	 * becoming 1, or -1 when that kind has no entry. If fk_cart_num is empty, no getInstance call
	 * with arguments is made, and the setters act on whatever getInstance() returns.
	 */
	private void intiOrderInfo() {
		if (kinds == null || kinds.size() < 1) {
			OrderInfo.getInstance(nname, pic, type, cid, fname, fsid, 1,price);
		} else {
			if (CartUtil.fk_cart_num.size() > 0) {
				if (CartUtil.fk_cart_num.get(fk_sel_food_name) != null) {
					int f_selnum = CartUtil.fk_cart_num.get(fk_sel_food_name);
					if(f_selnum==0){
						f_selnum = 1;
					}
					OrderInfo.getInstance(nname, pic, type, cid, fname, fsid, f_selnum,price);
				} else {
					OrderInfo.getInstance(nname, pic, type, cid, fname, fsid, -1,price);
				}
			}
		}
		OrderInfo.getInstance().setFromCart(0);
		OrderInfo.getInstance().setFoodKindName(fk_sel_food_name);
	}
	private void toBuy(final boolean isBoook, final Integer numremain) {
		DdUtil.userLogin(mthis, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				boolean iscanbuy;
				// A booked date (isBoook true) is always buyable; otherwise canbuy must be the
				// string "true".
				if (!isBoook && !"true".equals(canbuy)) {
					iscanbuy = false;
				} else {
					iscanbuy = true;
				}
				if (!iscanbuy) {
					// If booking is allowed, confirming opens the calendar for request 77 with no
					// transition and shows the overlay that onActivityResult hides. Otherwise only
					// the server's message is shown.
					if ("true".equals(canbook)) {
						DdUtil.showDialog(mthis, canbuy_message + "\n是否要预订?", Gravity.CENTER, new ICallBack() {
							@Override
							public void OnCallBack() {
								Intent it = new Intent(mthis, CalendarActivity.class);
								it.putExtra("ordertime", ordertime);
								startActivityForResult(it, 77);
								overridePendingTransition(0, 0);
								aq.id(R.id.black_back).visible();
							}
						});
					} else {
						DdUtil.showTipWinCenter(mthis, canbuy_message);
					}
				} else {
					intiOrderInfo();
					Intent it = new Intent(mthis, BuyActLast.class);
					startActivity(it);
				}
			}
		});
	}

	@Override
	public void onScrollChanged(ReboundScrollView scrollView, int x, int y, int oldx, int oldy) {
		if ("true".equals(hasNextPage)) {
			View childView = scrollView.getChildAt(0);
			// Fires only when y is exactly the bottom, for example child height 3000 and view
			// height 1000 give y 2000. The footer is added and the view scrolled to reveal it.
			// topage rises before the request. An empty page leaves isPageing true and hasNextPage
			// unchanged, which stops further paging.
			if (y == childView.getHeight() - scrollView.getHeight()) {
				if (isPageing == false) {
					ll_dp.addView(loadingLayout);
					int off = aq.id(R.id.ll_main).getView().getMeasuredHeight() - sl_main.getHeight();
					if (off > 0)
						sl_main.scrollTo(0, off);
					isPageing = true;
					topage++;
					DdUtil.getJson(mthis,DdUtil.getUrl(mthis,R.string.getDianpinListByFsid) + "?fsid=" + fsid + "&topage=" + topage,LoadingType.NOLOADING, new OnCallBack() {
						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							ll_dp.removeView(loadingLayout);
							ArrayList<HashMap<String, Object>> list = DdUtil.getResultList(j);
							if (list.size() > 0) {
								for (HashMap<String, Object> hashMap : list) {
									hashMap.put("ctime",DdUtil.FormatDate(new Date(DdUtil.getLong(hashMap.get("ctime"))),"yyyy-MM-dd"));
									int zan = DdUtil.getInt(hashMap.get("zan"));
									if(zan==0){
										hashMap.put("zan","");
									}else{
										hashMap.put("zan", "获得小铺"+zan+"个赞");
									}
									addItem(ll_dp, hashMap);
								}
								isPageing = false;
								hasNextPage = DdUtil.getHasNextPage(j);
							}
						}

						@Override
						public void onGetBinError(String msg) {
						}

						@Override
						public void onGet(int percent) {
						}
					});
				}
			}
		}
	}

	/**
	 * Flies pointmenu_image along a curve to the cart icon, and the cart update runs only when the
	 * animation ends; a cancelled animation adds nothing. The first control point equals the
	 * start, and the second is ((endx−startx)*3/7, endy*6/7). For example, start (100,400) and end
	 * (50,1800) give (-21, 1542) after integer division.
	 */
	public void doShopCartPushAnim(final UpdateShopCartAfterAnim updateShopCart) {
		View back_img = aq.id(R.id.img_back_g).getView();
		final View shopping_cart_image = aq.id(R.id.btn_cart).getView();
		// The previous proxy is reset so its leftover alpha and translation do not carry into this
		// run.
		if(mButtonProxy!=null){
			mButtonProxy.reset();
		} 
		mButtonProxy = AnimatorProxy.wrap(pointmenu_image);
		mButtonProxy.setAlpha(1);
		pointmenu_image.setVisibility(View.VISIBLE);
        

        if (!isAddCart) {
        	pointmenu_image.getLocationOnScreen(location);
    		shopping_cart_image.getLocationOnScreen(shop_cart_loc);
    		isAddCart=true;	 
		}
        AnimatorPath path = new AnimatorPath();
        path.moveTo(location[0], location[1]);
        int startx = location[0];
        int starty = location[1];
        int endx = shop_cart_loc[0];
        int endy = shop_cart_loc[1];
        int midX = (endx-startx)*5/7;
        int midY = starty+(endy-starty)*2/10;
        int ctrlX = (endx-startx)*3/7;
        int ctrlY = endy*6/7;
        
        path.curveTo(startx,starty,ctrlX, ctrlY, endx, endy);
        animSet = new AnimatorSet();
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(pointmenu_image, "rotation",0f,90f,180f);
        rotateAnim.setDuration(600);
        
        ObjectAnimator sxAnim = ObjectAnimator.ofFloat(pointmenu_image, "scaleX", 1f,0.3f);
        sxAnim.setDuration(300);
        
        ObjectAnimator syAnim = ObjectAnimator.ofFloat(pointmenu_image, "scaleY", 1f,0.3f);
        sxAnim.setDuration(300);
        
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(pointmenu_image, "alpha", 1f,0.8f);
        
        // The "buttonLoc" property makes the animator call setButtonLoc with each PathPoint that
        // PathEvaluator produces along the path.
        final ObjectAnimator anim = ObjectAnimator.ofObject(FoodDetailAct.this, "buttonLoc", new PathEvaluator(), path.getPoints().toArray());
        anim.setDuration(600);
        
        // The rotation, scale and alpha animators and the path animator all start at the same
        // moment.
        animSet.playTogether(rotateAnim,sxAnim,syAnim,alphaAnim);
        animSet.play(anim);
        animSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Hides the image, runs the cart update, bounces the cart icon and sends the path
				// animator back toward its start with a 1 ms duration, ready for the next add.
				mButtonProxy.setAlpha(0);
				//加入购物车
				updateShopCart.updateShopCart();
				
				shopping_cart_image.startAnimation(shopping_cart_image_anim);
				AnimatorSet animSet = new AnimatorSet();
				anim.reverse();
				anim.setDuration(1);
				animSet.play(anim);
				animSet.start();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
        animSet.start();
	}
	/**
	 * Called by reflection through the "buttonLoc" property, so the name and the public PathPoint
	 * signature must stay as they are.
	 */
	public void setButtonLoc(PathPoint newLoc) {
		mButtonProxy.setTranslationX(newLoc.mX);
        mButtonProxy.setTranslationY(newLoc.mY);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// While the cart or kind panel is open, Back closes both panels. Skipping super means the
		// key is not tracked, so the press does not also leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && (rl_cart_tip.getVisibility() == View.VISIBLE || aq.id(R.id.rl_food_kind).isVisible())) {
			CartUtil.hideCart(mthis);
			CartUtil.hideFkSel(mthis);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@OnClick(R.id.rl_fav)
	public void rl_favClick(View v){
		// The response updates the icon and isfav only on status 1. A removal also sets
		// CooksBuyedListAct.isRefresh. When not signed in, the login callback does nothing, so the
		// user has to tap again.
		if (DdUtil.isUserLogin(mthis)) {
			if ("true".equals(isfav)) {
				op = 2;
			} else {
				op = 1;
			}
			DdUtil.getJson(mthis,
					DdUtil.getUrl(mthis, R.string.favFood) + "?uid=" + DdUtil.getUserId(mthis) + "&fid=" + fsid + "&op=" + op, LoadingType.SYSTEMLOADING,
					new OnCallBack() {
						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);

							if (DdUtil.getInt(imap.get("status")) == 1) {
								DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
								if (op == 1) {
									aq.id(R.id.img_fav).image(R.drawable.food_fav_sel);
									isfav = "true";
								} else {
									aq.id(R.id.img_fav).image(R.drawable.food_fav);
									isfav = "false";
									CooksBuyedListAct.isRefresh = true;
								}
							} else {
								DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
							}
						}

						@Override
						public void onGetBinError(String msg) {
						}

						@Override
						public void onGet(int percent) {
						}
					});
		} else {
			DdUtil.userLogin(mthis, new ILoginCallBack() {
				@Override
				public void OnLogin() {

				}

			});
		}
	}
	private void intiGoods() {
		// Goods mode hides dish-only views and prefixes the price text already on screen, so it
		// must run after that text is set. It shows the seller block, whose tap opens the cook,
		// and the bottom bar and btn_daili, which both open chat.
		if (isgoods == 1) {
			aq.id(R.id.btn_foot).gone();
			aq.id(R.id.ling_finfo).gone();
			aq.id(R.id.rl_fav).gone();
			aq.id(R.id.ll_tocook).invisible();
			aq.id(R.id.ll_bottom_remain).gone();
			aq.id(R.id.ll_txt_cn).gone();
			aq.id(R.id.price).text("零售参考价: "+aq.id(R.id.price).getText());
			aq.id(R.id.txt_sellnum).text("历史订单数："+imap.get("sellnum"));
			aq.id(R.id.tocook1).imageRound(DdUtil.getStr(imap.get("cpic")), R.drawable.none, 10);
			aq.id(R.id.nickname).text(DdUtil.getStr(imap.get("nickname")));
			aq.id(R.id.ll_goods_cook).visible();
			aq.id(R.id.ll_bottom_goods).visible();
			aq.id(R.id.ll_goods_cook).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DdUtil.toCook(mthis, cid);
				}
			});
			aq.id(R.id.ll_bottom_goods).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					messUtil.startChatting(mthis, "u"+DdUtil.getUserId(mthis), "c"+cid);
				}
			});
			aq.id(R.id.btn_daili).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					messUtil.startChatting(mthis, "u"+DdUtil.getUserId(mthis), "c"+cid);
				}
			});
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the shared video player whenever the screen stops.
		VideoPlayerManager.instance().releaseVideoPlayer();
	}
	@Override
	public void onBackPressed() {
		// The video player gets the first chance to consume Back; only when it declines does the
		// screen handle it.
		if (!VideoPlayerManager.instance().onBackPressed()){
			super.onBackPressed();
		}
	}
	/**
	 * Work that doShopCartPushAnim runs once its animation has ended.
	 */
	private interface UpdateShopCartAfterAnim {
		void updateShopCart();
	}
}
