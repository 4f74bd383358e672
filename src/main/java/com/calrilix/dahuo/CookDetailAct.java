/*
 * Shows one cook's shop page. onCreate reads the shop id from a deep-link URI or an intent extra,
 * wires the buttons and calls initData. initData fetches the shop JSON and fills the header, tags,
 * notice, photos, reviews, board jump list and dish list from it. The dishes are flattened into
 * foodlist, where each board title is its own row and dishes are paired two per row, with the
 * second dish's fields copied under keys ending in "2". FoodListAdapter draws these rows and
 * splits each pair back out for CartUtil, which keeps cart state in the local database db.
 * Scrolling sets pos_num, which drives the title bar opacity. btn_okClick either applies a pending
 * style choice or opens checkout.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.DDApplication;
import com.taldario.android.anim.AnimatorPath;
import com.taldario.android.anim.PathEvaluator;
import com.taldario.android.anim.PathPoint;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.CartItem;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.OrderInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import framework.util.CartUtil;
import framework.util.DdUtil;
import framework.util.DpUtil;
import framework.util.ICallBack;
import framework.util.ILoginCallBack;
import framework.util.MyQuery;
import framework.util.ReboundScrollView;
import framework.util.ShareUtil;
import framework.util.StrUtil;
import framework.util.UpdateShopCartAfterAnimCls;
import framework.util.imgUtl;
import framework.util.messUtil;
import framework.util.setUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ReboundScrollView.ScrollViewListener so that onScrollChanged receives the vertical
 * offset of sl_main; the listener is registered in onCreate.
 */
public class CookDetailAct extends BaseActivity implements
		ReboundScrollView.ScrollViewListener {
	/**
	 * Despite the name, this is a ListView holding the board and dish rows. After its adapter is
	 * set, its height is stretched to fit its children, so the outer sl_main does the scrolling
	 * and board jumps can use child tops.
	 */
	ListView gridview;
	/**
	 * Holds the server's favourite flag as a string; only the exact value "true" counts as
	 * favourited. rl_favClick reads it to pick op and flips it after a successful toggle.
	 */
	String isfav;
	Dialog dlg;
	View rl_black_back_bsetlist;
	/**
	 * Shop id sent with every request on this page. It is -1 when the intent has neither a data
	 * URI nor a "cid" extra.
	 */
	public int cid;
	RelativeLayout rl_head;
	AnimatorProxy mButtonProxy;
	/**
	 * Is 1 to add the favourite and 2 to remove it. It is kept in a field because the response
	 * callback of rl_favClick reads it to choose which icon to show.
	 */
	int op;
	ReboundScrollView sl_main;
	ImageView pointmenu_image;
	/**
	 * Screen-coordinate buffers filled by getLocationOnScreen in doShopCartPushAnim: location
	 * holds the start point (selAdd) and shop_cart_loc the cart button position.
	 */
	int[] location = new int[2];
	int[] shop_cart_loc = new int[2];
	String nname;
	String nid;
	AnimatorSet animSet;
	String tags;
	View tit;
	private View ll_main;
	public float price;
	ArrayList<LinearLayout> kind2s = new ArrayList<LinearLayout>();
	/**
	 * Rows for FoodListAdapter. It is cleared and rebuilt on each successful initData response. A
	 * header row holds only board_name_tit; a dish row holds one dish plus an optional second dish
	 * under keys ending in "2".
	 */
	ArrayList<HashMap<String, Object>> foodlist = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cookdetail);

		super.onCreate(savedInstanceState);

		findViewById(R.id.btn_foot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.toIntent(mthis, FootLogAct.class);
			}
		});


		// The loading overlay stays up until the detail request answers. A successful load shows
		// it again briefly, and mScrollToTop hides it for good.
		findViewById(R.id.loading_net).setVisibility(View.VISIBLE);


		// Local cart database shared by CartUtil calls, the adapter, onResume and clear_cartClick.
		// It is created before initData so it exists when the response arrives.
		db = DbUtils.create(mthis);
		sl_main = (ReboundScrollView) findViewById(R.id.sl_main);
		sl_main.setScrollViewListener(this);
		tit = this.findViewById(R.id.tit);
		gridview = (ListView) findViewById(R.id.gridview);
		rl_black_back_bsetlist = findViewById(R.id.rl_black_back_bsetlist);
		pointmenu_image = (ImageView) findViewById(R.id.pointmenu_image);

		// The listener does nothing. The animation it is attached to pulses the cart button at the
		// end of each fly-to-cart run in doShopCartPushAnim.
		shopping_cart_image_anim_listener = new Animation.AnimationListener() {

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

		shopping_cart_image_anim = AnimationUtils.loadAnimation(this,
				R.anim.shopping_cart_image_anim);
		shopping_cart_image_anim
				.setAnimationListener(shopping_cart_image_anim_listener);

		// When the page is opened from a URI, the shop id comes from its "id" query parameter and
		// "s_u" is saved to preferences. Otherwise the "cid" extra is used, with -1 as the
		// default.
		if ((this.getIntent().getData() != null)) {
			cid = DdUtil.getInt(this.getIntent().getData()
					.getQueryParameter("id"));
			DdUtil.writePreferences(mthis, "s_u", DdUtil.getStr(this
					.getIntent().getData().getQueryParameter("s_u")));
		} else {
			cid = this.getIntent().getIntExtra("cid", -1);
		}
		rl_head = (RelativeLayout) this.findViewById(R.id.rl_head);
		DdUtil.setTitle(mthis, "TA的小铺");
		ll_main = this.findViewById(R.id.ll_main);
		// rl_head must be looked up before intiEvt, because intiEvt attaches the long-press
		// cover-change handler to it.
		intiEvt();
		DdUtil.setFillView(this, R.id.rl_head, 300f, 300f);

		// Each action has two icons (img_fav and img_fav_, img_share and img_share_) that share
		// one handler, so both copies always show the same state.
		findViewById(R.id.img_fav).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rl_favClick(v);
					}
				});
		findViewById(R.id.img_fav_).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rl_favClick(v);
					}
				});

		findViewById(R.id.img_share).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rl_shareClick(v);
					}
				});
		findViewById(R.id.img_share_).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rl_shareClick(v);
					}
				});

		// Tapping the dark cart backdrop closes the style picker if it is open, and also hides the
		// cart when CartUtil.getSum reports zero. With the picker closed, it just hides the cart.
		mthis.aq.id(R.id.black_back_cart).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mthis.aq.id(R.id.rl_food_kind).isVisible()) {
					CartUtil.hideFkSel(mthis);
					if (CartUtil.getSum(mthis) == 0) {
						CartUtil.hideCart(mthis);
					}
				} else {
					CartUtil.hideCart(mthis);
				}

			}
		});
		initData();
		// A failure while closing any open WebViewActivity is only logged, so page setup
		// continues.
		try {
			DdUtil.cleanAct("WebViewActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In test mode, back leads to CookLoginAct for the same cid instead of closing the page.
	 */
	void setFini() {
		if (DDApplication.isTest) {
			Intent it = new Intent(mthis, CookLoginAct.class);
			it.putExtra("cid", cid);
			mthis.startActivity(it);

		} else
			CookDetailAct.this.finish();
	}

	FoodListAdapter food_adapter;

	/**
	 * Loads the shop detail for cid and builds the page in a single response callback. Fields read
	 * before the status check are shown even for a refused shop. Everything from reviews to the
	 * dish list happens only when status is not 0. The group-buy button at the end is wired in
	 * either case.
	 */
	void initData() {

		aq.id(R.id.ll_main).backgroundColorId(R.color.white);

		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.CookDetail)
				+ "?cid=" + cid, DdUtil.LoadingType.PAGELOADING,
				new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						

						findViewById(R.id.loading_net).setVisibility(View.GONE);
						// imap is the info map of the response; every field below is read from it
						// through the DdUtil getters.
						final LinkedHashMap<String, Object> imap = j.getInfoMap();
						String notice = DdUtil.getStr(imap.get("notice"));

						nname = DdUtil.getStr(imap.get("nname"));

						nid = DdUtil.getStr(imap.get("nid"));

						String cookBySetTxt = DdUtil.getStr(imap
								.get("cookBySetTxt"));
						String cookMjSetTxt = DdUtil.getStr(imap
								.get("cookMjSetTxt"));

						// The tag strip appears when either promo text is present. The second text
						// goes to tag_mz when "折" appears after its first character, and to tag_mj
						// otherwise. For example, "9折" finds the character at index 1 and selects
						// tag_mz.
						if (cookBySetTxt.length() > 0
								|| cookMjSetTxt.length() > 0) {
							aq.id(R.id.ll_tags).visible();
							if (cookBySetTxt.length() > 0) {
								aq.id(R.id.tag_by).visible();
								aq.id(R.id.tag_by_txt).text(cookBySetTxt);
							}
							if (cookMjSetTxt.length() > 0) {
								if (cookMjSetTxt.indexOf("折") > 0) {
									aq.id(R.id.tag_mz).visible();
									aq.id(R.id.tag_mz_txt).text(cookMjSetTxt);
								} else {
									aq.id(R.id.tag_mj).visible();
									aq.id(R.id.tag_mj_txt).text(cookMjSetTxt);
								}

							}

						}

						isfav = DdUtil.getStr(imap.get("isfav"));

						if ("true".equals(isfav)) {
							aq.id(R.id.img_fav).image(R.drawable.fav_cook);

							aq.id(R.id.img_fav_).image(R.drawable.fav_cook);
						} else {
							aq.id(R.id.img_fav).image(R.drawable.fav_no_small);
							aq.id(R.id.img_fav_).image(
									R.drawable.fav_no_small);
						}
						// With a notice, the tips block is shown. Without one, the block is hidden
						// and a spacer image takes its place.
						if (notice.length() > 0) {
							aq.id(R.id.ll_tips_out).visible();
							aq.id(R.id.ll_tips).visible();
							aq.id(R.id.cooknotic).text(notice);
							aq.id(R.id.txt_cooknotic_none).gone();
						} else {
							aq.id(R.id.ll_tips).gone();
							aq.id(R.id.img_space_no_notic).visible();
						}

						DdUtil.setStarsAndSellNum_Half(aq, imap, getWindow()
								.getDecorView());

						// Status 0 means the server refused the shop. Its message is shown and the
						// page closes, but the group-buy block after this if/else still runs
						// before finish takes effect.
						if (DdUtil.getInt(imap.get("status")) == 0) {

							DdUtil.showTip(mthis,
									DdUtil.getStr(imap.get("message")));
							finish();
						} else {

							DdUtil.getResultList(j);

							final double lat = DdUtil.getDouble(imap.get("lat"));
							final double lng = DdUtil.getDouble(imap.get("lng"));
							// The map tap is wired only for a positive latitude. A zero or missing
							// value leaves rl_map without a handler.
							if (lat > 0) {
								aq.id(R.id.rl_map).clicked(
										new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent(
														mthis, BaseMapDemo.class);

												intent.putExtra("lng", lng);
												intent.putExtra("lat", lat);
												intent.putExtra("n_name",
														nname);
												intent.putExtra("key", "");

												startActivity(intent);
											}
										});
							}
							nickname = DdUtil.getStr(imap.get("nickname"));

							aq.id(R.id.nickname).text(nickname);
							aq.id(R.id.sellcount).text(
									DdUtil.getInt(imap.get("sellcount"))
											+ "次分享");
							aq.id(R.id.addr).text(nname);
							aq.id(R.id.txt_othercook).text(
									"看看“" + nname + "”的其他小铺");

							pic = DdUtil.getStr(imap.get("pic"));
							aq.id(R.id.pic).imageRound(pic, R.drawable.none_cook);

							aq.id(R.id.pic).clicked(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									String pic = DdUtil.dealpic(imap
											.get("pic"));
									Intent it = new Intent(mthis,
											ImageBrower.class);
									it.putExtra("urls", pic);
									it.putExtra("url", pic);
									startActivity(it);

								}
							});
							if ("true".equals(DdUtil.getStr(imap
									.get("first_cook")))) {
								aq.id(R.id.img_firstcook).visible();
							}

							// The intro section depends on an "info" map. A non-empty back_pic
							// also switches ll_cooktop to a text background and loads the cover
							// through setCover.
							if (imap.get("info") != null) {
								aq.id(R.id.rl_txt_know).visible();
								aq.id(R.id.txt_know).text(
										"认识一下"
												+ DdUtil.getStr(imap
														.get("nickname")));
								HashMap<String, Object> info = DdUtil
										.getHashMap(imap.get("info"));

								back_pic = DdUtil.getStr(info.get("back_pic"));
								if (back_pic.length()>0){
									aq.id(R.id.ll_cooktop).getView().setBackgroundResource(R.drawable.txt_back);
									setCover();
								}

								String desc = DdUtil
										.getStr(info.get("desc"));
								if (desc.length() > 0) {
									aq.id(R.id.txt_info).text(desc);
								}
								String pics = DdUtil.getStr(info
										.get("pics"));
								if (pics.length() > 0) {

									// pics is a comma-separated URL list. Each URL has its 200x200
									// resize parameters replaced with 500x500 before loading; URLs
									// without that exact suffix load unchanged.
									String[] arr1 = pics.split(",");
									if (arr1.length > 0) {

										LinearLayout imgll = (LinearLayout) aq
												.id(R.id.ll_imgs).getView();

										for (String imgsrc : arr1) {
											View imageViewRl = LayoutInflater
													.from(mthis)
													.inflate(
															R.layout.fooddetail_image,
															null, false);

											ImageView img = (ImageView) imageViewRl
													.findViewById(R.id.img);
											imgsrc = imgsrc
													.replace(
															"?x-oss-process=image/resize,m_fill,w_200,h_200,limit_0/auto-orient,0/quality,q_75",
															"?x-oss-process=image/resize,m_fill,w_500,h_500,limit_0/auto-orient,0/quality,q_75");
											aq.id(img).image(imgsrc);
											DdUtil.setFillView(mthis, img,
													480f, 480f);
											imgll.addView(imageViewRl);

										}

									}

								}
							} else {
								aq.id(R.id.rl_txt_know).gone();
							}

							aq.id(R.id.rl_foodlist).clicked(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent it = new Intent(mthis,
											FoodListAct.class);
									it.putExtra("cid", cid);
									startActivity(it);
								}
							});

							// Each kitchen photo gets its own inflated tile in ll_hs_1 with the
							// caption hidden. setImgClick receives the whole list so a tap can
							// browse all the photos.
							final ArrayList<HashMap<String, Object>> kitchenPics = DdUtil
									.getList(imap.get("kitchenPics"));

							if (kitchenPics.size() > 0) {
								aq.id(R.id.rl_cfhj).visible();
								LinearLayout ll_hs_1 = (LinearLayout) findViewById(R.id.ll_hs_1);

								for (HashMap<String, Object> kMap : kitchenPics) {
									RelativeLayout rl_img = (RelativeLayout) LayoutInflater
											.from(mthis)
											.inflate(
													R.layout.cookdetail_imageview,
													ll_hs_1, false);
									ImageView img = (ImageView) rl_img
											.findViewById(R.id.img);
									aq.id(img).image(
											DdUtil.getStr(kMap.get("imgsrc")));
									TextView txt = (TextView) rl_img
											.findViewById(R.id.txt);
									aq.id(txt).gone();
									DdUtil.setImgClick(mthis, kitchenPics,
											kMap, img);
									ll_hs_1.addView(rl_img);
								}
							} else {
								aq.id(R.id.rl_cfhj).gone();
							}
							// This section is always hidden on this page.
							aq.id(R.id.rl_scly).gone();

							// Passes cid with a null fsid, so the "all reviews" tap in setDp opens
							// CookDianpinAct by shop id.
							setDp(mthis, aq, imap,cid,null);
							String tagsstr = DdUtil.getStr(imap.get("tags"));
							// tags is a comma list. Any "2" anywhere in it reveals rl_auth, and
							// positions 0 to 2 each toggle ll_a1 to ll_a3 only when that entry is
							// exactly "2". For example, "1,2" shows ll_a2 and hides ll_a1 and
							// ll_a3.
							if (tagsstr.indexOf("2") >= 0) {
								aq.id(R.id.rl_auth).visible();
								String[] tags = tagsstr.split(",");
								if ("2".equals(tags[0])) {
									aq.id(R.id.ll_a1).visible();
								} else {
									aq.id(R.id.ll_a1).gone();
								}
								if (tags.length > 1 && "2".equals(tags[1])) {
									aq.id(R.id.ll_a2).visible();
								} else {
									aq.id(R.id.ll_a2).gone();
								}
								if (tags.length > 2 && "2".equals(tags[2])) {
									aq.id(R.id.ll_a3).visible();
								} else {
									aq.id(R.id.ll_a3).gone();
								}
							} else {
								aq.id(R.id.rl_auth).gone();
							}

							// The phone icon requires login and then opens a chat between "u" plus
							// the user id and "c" plus the shop id.
							aq.id(R.id.img_phone).clicked(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									DdUtil.userLogin(mthis,
											new ILoginCallBack() {
												@Override
												public void OnLogin() {
													messUtil.startChatting(
															mthis, "u"
																	+ DdUtil.getUserId(mthis),
															"c" + cid);
												}
											});
								}
							});

							// Flattening example: board A with dishes d0, d1 and d2 gives three
							// rows: header A, then d0 carrying d1's fields as *2 keys, then d2
							// alone. isBig is set only when a board has exactly one dish.
							foodlist.clear();
							LinkedHashMap<String, Object> fmap = DdUtil
									.getLinkedHashMap(imap
											.get("board_foodlist"));

							for (String key : fmap.keySet()) {

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("board_name_tit", key);

								foodlist.add(map);

								ArrayList<HashMap<String, Object>> list_ = DdUtil
										.getList(fmap.get(key));

								for (int i = 0; i < list_.size(); i += 2) {
									HashMap<String, Object> hashMap1 = list_
											.get(i);

									if (list_.size() == 1) {
										hashMap1.put("isBig", 1);
									}
									// The display price is built as price, " / " and price_des.
									// The same is done for the paired dish under price_str2.
									hashMap1.put("price_str",
											hashMap1.get("price") + " / "
													+ hashMap1.get("price_des"));
									foodlist.add(hashMap1);

									if (list_.size() > i + 1) {
										HashMap<String, Object> hashMap2 = list_
												.get(i + 1);

										hashMap1.put("food_addr_set2",
												hashMap2.get("food_addr_set"));
										hashMap1.put("pstatus2",
												hashMap2.get("pstatus"));
										hashMap1.put("hp_num2",
												hashMap2.get("hp_num"));
										hashMap1.put("food_kinds2",
												hashMap2.get("food_kinds"));
										hashMap1.put("rate2",
												hashMap2.get("rate"));
										hashMap1.put("fsid2",
												hashMap2.get("fsid"));
										hashMap1.put("fname2",
												hashMap2.get("fname"));
										hashMap1.put("finfo2",
												hashMap2.get("finfo"));
										hashMap1.put("cid_2", hashMap2.get("cid_"));
										hashMap1.put("price2",
												hashMap2.get("price"));
										hashMap1.put("price_des2",
												hashMap2.get("price_des"));
										hashMap1.put("type2",
												hashMap2.get("type"));
										hashMap1.put("sellnum2",
												hashMap2.get("sellnum"));
										hashMap1.put("ordertime2",
												hashMap2.get("ordertime"));
										hashMap1.put("num_change_time2",
												hashMap2.get("num_change_time"));

										hashMap1.put("hasprocd2",
												hashMap2.get("hasprocd"));
										hashMap1.put("kind2",
												hashMap2.get("kind"));
										hashMap1.put("imgsrc2",
												hashMap2.get("imgsrc"));
										hashMap1.put("tags2",
												hashMap2.get("tags"));
										hashMap1.put("hasDeliver2",
												hashMap2.get("hasDeliver"));

										hashMap1.put(
												"price_str2",
												hashMap2.get("price") + " / "
														+ hashMap2
																.get("price_des"));

										hashMap1.put("is_sellout2",
												hashMap2.get("is_sellout"));

										hashMap1.put("videoid2",
												hashMap2.get("videoid"));

									}

								}

							}

							LinearLayout rl_morefood = (LinearLayout) findViewById(R.id.rl_morefood);
							// Header rows count here, so a board with no dishes still makes the
							// list visible.
							if (foodlist.size() > 0) {

								ArrayList<HashMap<String, Object>> bsetlist = DdUtil
										.getList(imap.get("bsetlist"));
								// The board jump menu is built only when there is more than one
								// board.
								if (bsetlist.size() > 1) {
									LinearLayout ll_bsetlist = (LinearLayout) findViewById(R.id.ll_bsetlist);
									for (final HashMap<String, Object> hashMap : bsetlist) {
										String b_tit = DdUtil
												.getStr(hashMap.get("b_tit"));
										// "┴" separates a board title from its description. Only
										// the part before it is shown, and only when the separator
										// is not the first character.
										if (b_tit.indexOf("┴") > 0) {
											b_tit = b_tit.split("┴")[0];
										}

										View v_ = aq.inflate(null,
												R.layout.cookdetail_board_item,
												null);

										aq.id(v_.findViewById(R.id.txt_b_tit))
												.text(b_tit);

										v_.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												// Counts foodlist rows up to the header whose full
												// text matches b_tit, then scrolls sl_main to the
												// top of the list child at that index. This relies
												// on the ListView having a child view at that
												// position.
												flisti = 0;
												for (HashMap<String, Object> map : foodlist) {
													String board_name_tit = DdUtil
															.getStr(map.get("board_name_tit"));
													if (board_name_tit
															.equals(DdUtil
																	.getStr(hashMap
																			.get("b_tit")))) {
														sl_main.scrollTo(
																0,
																gridview.getChildAt(
																		flisti)
																		.getTop());
														aq.id(R.id.black_back_bsetlist)
																.gone();
														aq.id(R.id.rl_black_back_bsetlist)
																.gone();
														break;
													}
													flisti++;
												}
											}
										});

										ll_bsetlist.addView(v_);
									}
									findViewById(R.id.btn_board).setVisibility(
											View.VISIBLE);
									findViewById(R.id.btn_board)
											.setOnClickListener(
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {

															aq.id(R.id.black_back_bsetlist)
																	.visible();
															aq.id(rl_black_back_bsetlist)
																	.visible();
														}
													});
									findViewById(R.id.black_back_bsetlist)
											.setOnClickListener(
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															aq.id(R.id.black_back_bsetlist)
																	.gone();
															aq.id(R.id.rl_black_back_bsetlist)
																	.gone();

														}
													});

								}

								aq.id(rl_morefood).visible();

								// getView is overridden without calling super, so the from/to
								// arrays only satisfy the SimpleAdapter constructor.
								food_adapter = new FoodListAdapter(mthis,
										foodlist, R.layout.cook_foodlist_item,
										new String[] { "board_name_tit",
												"fname", "price_str" },
										new int[] { R.id.board_name_tit,
												R.id.fname, R.id.txt_price });
								gridview.setAdapter(food_adapter);
							} else {
								aq.id(rl_morefood).gone();
								aq.id(R.id.line_rl_foodlist).gone();
							}

							// The overlay is shown again while the freshly inflated content
							// settles. mScrollToTop then resets the scroll to the top and hides
							// the overlay 100 ms later.
							findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
							handler.postDelayed(mScrollToTop, 100);

							// The spacer is removed only when the info, moreinfo, health and
							// kitchen photo sections are all absent.
							if (imap.get("info") == null
									&& StrUtil.isNullOrEmpty(imap
											.get("moreinfo"))
									&& !"true".equals(DdUtil.getStr(imap
											.get("health")))
									&& kitchenPics.size() == 0) {
								aq.id(R.id.img_space).gone();
							}

							setUtil.intiRebate_tip(mthis, imap);

							// Passes the loaded shop map to CartUtil.SynCart together with this
							// shop's cid.
							CartUtil.SynCart(mthis, cid, imap);

							ArrayList<HashMap<String, Object>> foodmakelist = DdUtil
									.getList(imap.get("foodmakelist"));
							// For each recipe, fm_stat -2, -1 and -3 show a status label, 1 shows
							// the share button, and any other value shows neither. Tapping the row
							// opens shareUrl in the web view.
							if (foodmakelist.size() > 0) {
								final LinearLayout ll_fms_out = (LinearLayout) findViewById(R.id.ll_fms_out);
								ll_fms_out.setVisibility(View.VISIBLE);
								int i = 0;
								for (final HashMap<String, Object> map : foodmakelist) {
									View view = aq.inflate(null,
											R.layout.foodmakecooklist_item,
											null);
									final String shareUrl = DdUtil.getStr(map
											.get("shareUrl"));
									aq.id(view.findViewById(R.id.tit)).text(
											DdUtil.getStr(map.get("tit")));
									aq.id(view.findViewById(R.id.ctime)).text(
											DdUtil.getStr(map.get("ctime")));
									aq.id(view.findViewById(R.id.pic))
											.imageRound(
													DdUtil.getStr(map.get("pic")));

									int fm_stat = DdUtil.getInt(map
											.get("fm_stat"));

									aq.id(view.findViewById(R.id.fm_stat))
											.gone();
									aq.id(view.findViewById(R.id.btn_share))
											.gone();

									if (fm_stat == -2) {
										aq.id(view.findViewById(R.id.fm_stat))
												.visible();

										aq.id(view.findViewById(R.id.fm_stat))
												.text("[草稿]");
									} else if (fm_stat == -1) {
										aq.id(view.findViewById(R.id.fm_stat))
												.visible();

										aq.id(view.findViewById(R.id.fm_stat))
												.text("[审核中]");
									} else if (fm_stat == -3) {
										aq.id(view.findViewById(R.id.fm_stat))
												.visible();

										aq.id(view.findViewById(R.id.fm_stat))
												.text("[审核未通过]");
									} else if (fm_stat == 1) {

										aq.id(view.findViewById(R.id.btn_share))
												.visible();

										aq.id(view.findViewById(R.id.btn_share))
												.clicked(new OnClickListener() {

													@Override
													public void onClick(
															View arg0) {
														final String tit = DdUtil
																.getStr(map
																		.get("tit"));
														final String pic = DdUtil
																.getStr(map
																		.get("pic"));
														final String shareTxt = DdUtil
																.getStr(map
																		.get("shareTxt"));

														ShareUtil
																.share(shareUrl,
																		mthis,
																		tit,
																		shareTxt,
																		pic,
																		shareUrl);
													}
												});
									}

									view.setTag(i);
									view.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {

											DdUtil.toWeb(mthis, shareUrl);

										}
									});
									ll_fms_out.addView(view);
									i++;
								}
							}

							// Expands the ListView to the total height of its rows so the page
							// scrolls as one piece inside sl_main.
							DdUtil.setListViewHeightBasedOnChildren(gridview,
									gridview.getAdapter());

						}
						// Group-buy routing uses two counts. (1,0) logs in and then picks a target
						// by hid: a hid containing "-" opens group selection, otherwise a detail
						// page or direct purchase. (0,1) opens a web page for hid. Any other
						// combination, such as (2,0), opens HpSelKindAct with the shop's list URL.
						final int hp_num = DdUtil.getInt(imap.get("hp_num"));
						final int hp_num_g = DdUtil.getInt(imap.get("hg_num"));
						if (hp_num > 0 || hp_num_g > 0) {
							OnClickListener hp_ol = new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (hp_num == 1 && hp_num_g == 0) {

										DdUtil.userLogin(mthis,
												new ILoginCallBack() {
													@Override
													public void OnLogin() {
														String hid = DdUtil
																.getStr(imap.get("hid"));
														Intent it;
														if (hid
																.indexOf("-") >= 0) {
															it = new Intent(
																	mthis,
																	HpGroupSelAct.class);
														} else {
															String is_hp_toHpdetail = DdUtil
																	.getStr(imap
																			.get("is_hp_toHpdetail"));
															if ("true"
																	.equals(is_hp_toHpdetail)) {
																it = new Intent(
																		mthis,
																		HpDetailUserAct.class);
															} else
																it = new Intent(
																		mthis,
																		BuyActLast.class);
														}

														it.putExtra(
																"hid",
																hid);
														startActivity(it);
													}
												});
									} else if (hp_num == 0 && hp_num_g == 1) {
										DdUtil.userLogin(mthis,
												new ILoginCallBack() {
													@Override
													public void OnLogin() {
														String hid = DdUtil
																.getStr((imap
																		.get("hid")));
														DdUtil.toWeb(
																mthis,
																"http://app.example/ffood/wap/HpGroupPage.jsp?id="
																		+ hid);
													}
												});
									} else {

										Intent it = new Intent(mthis,
												HpSelKindAct.class);
										it.putExtra(
												"url",
												DdUtil.getUrl(mthis,
														R.string.getHpByFid)
														+ "?cid=" + cid);
										startActivity(it);
									}

								}
							};
							aq.id(R.id.rl_hp).visible();
							aq.id(R.id.rl_hp).clicked(hp_ol);
						}

					}

					// If the detail request fails, the user gets a retry hint and the page closes.
					public void onGetBinError(String url) {
						DdUtil.showTip(mthis, "加载失败,请重试下");
						finish();

					}

					public void onGet(final int percent) {
					}
				});
	}

	/**
	 * Slides a view horizontally with overshoot. A TranslateAnimation only moves the drawing, so
	 * on end the view is laid out again by the same delta. For example, startX 0 and endX -200
	 * move it 200 px left and then hide it, because endX is negative.
	 */
	public void slideview(final View view, long durationMillis,
			final float startX, final float endX) {
		aq.id(view).visible();
		TranslateAnimation animation = new TranslateAnimation(startX, endX,

		0, 0);

		animation.setInterpolator(new OvershootInterpolator());

		animation.setDuration(durationMillis);

		animation.setStartOffset(0);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int left = view.getLeft() + (int) (endX - startX);

				int top = view.getTop();

				int width = view.getWidth();

				int height = view.getHeight();

				view.clearAnimation();

				view.layout(left, top, left + width, top + height);
				if (endX < 0) {
					aq.id(view).gone();
				} else
					aq.id(view).visible();
			}
		});

		view.startAnimation(animation);

	}

	/**
	 * Title-bar opacity from 0 to 255, derived from the scroll offset in onScrollChanged.
	 */
	int pos_num;
	/**
	 * Row counter shared with the board-jump click handlers; each click resets it to 0.
	 */
	int flisti = 0;
	private Handler handler = new Handler();
	// scrolls back to the top and hides the loading view
	private Runnable mScrollToTop = new Runnable() {
		@Override
		public void run() {
			sl_main.scrollTo(0, 0);
			findViewById(R.id.loading_net).setVisibility(View.GONE);
		}
	};
	private Animation shopping_cart_image_anim;

	private Animation.AnimationListener shopping_cart_image_anim_listener;
	private DbUtils db;

	@Override
	public void onScrollChanged(ReboundScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// A scroll offset of y gives alpha y/3, capped at 255. For example, y=300 gives 100, and
		// any y of 765 or more gives 255.
		pos_num = y / 3;
		if (pos_num > 255) {
			pos_num = 255;
		}
		setTitBack();
	}

	/**
	 * Up to 50, the bar is fully transparent with no title. From 51 to 79, it gets a white
	 * background at alpha pos_num. From 80, it also shows the nickname and the dark back arrow.
	 * For example, y=180 gives 60: a faint white bar with no title.
	 */
	private void setTitBack() {
		aq.id(R.id.txt_tit).text("");

		aq.id(R.id.img_back).image(R.drawable.arrow_white);
		if (pos_num > 50) {
			aq.id(tit).backgroundColorId(R.color.white);
			tit.getBackground().setAlpha(pos_num);

			if (pos_num >= 80) {
				aq.id(R.id.txt_tit).text(nickname);
				aq.id(R.id.img_back).image(R.drawable.back_small);
			}
		} else {
			aq.id(tit).backgroundColorId(R.color.white_tran);
			tit.getBackground().setAlpha(0);
		}

	}

	@Override
	protected void onDestroy() {
		// Restores the title background to full opacity before the screen is destroyed.
		tit.getBackground().setAlpha(255);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The bar is hidden when leaving in its transparent state; onResume makes it visible again
		// and reapplies setTitBack.
		if (pos_num < 80) {
			aq.id(tit).gone();
		}
		tit.getBackground().setAlpha(255);
	}

	/**
	 * Fills the review list and returns the review count. ctime and replytime are converted from
	 * epoch milliseconds to yyyy-MM-dd, and a zan of 0 becomes an empty string. The context must
	 * be a BaseActivity for DpUtil. In the "all reviews" tap, cid wins over fsid, and with both
	 * null the tap does nothing.
	 */
	public int setDp(final Context mthis, MyQuery aq,
			HashMap<String, Object> imap, final Integer cid,
			final Integer fsid) {
		int dianpingNum = DdUtil.getInt(imap.get("dianpingNum"));
		if (dianpingNum > 0) {
			aq.id(R.id.rl_ljdp).visible();
			LinearLayout ll_dps = (LinearLayout) findViewById(R.id.ll_dps);
			ArrayList<HashMap<String, Object>> dianping_list = DdUtil
					.getList(imap.get("dianping_list"));
			int position = 0;
			for (HashMap<String, Object> dianping : dianping_list) {
				dianping.put("ctime", DdUtil.FormatDate(
						new Date(DdUtil.getLong(dianping.get("ctime"))),
						"yyyy-MM-dd"));
				dianping.put("replytime", DdUtil.FormatDate(
						new Date(DdUtil.getLong(dianping.get("replytime"))),
						"yyyy-MM-dd"));
				int zan = DdUtil.getInt(dianping.get("zan"));
				if (zan == 0) {
					dianping.put("zan", "");
				} else {
					dianping.put("zan", "获得小铺" + zan + "个赞");
				}
				View view = aq.inflate(null, R.layout.cookdianpin_item, null);
				view = DpUtil.setDpView((BaseActivity) mthis, view, dianping,
						cid, null);
				ll_dps.addView(view);
				position++;
			}
			aq.id(R.id.rl_ljdp).clicked(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (cid != null) {
						Intent it = new Intent(mthis, CookDianpinAct.class);
						it.putExtra("cid", cid);
						mthis.startActivity(it);
					} else if (fsid != null) {
						Intent it = new Intent(mthis, CookDianpinAct.class);
						it.putExtra("fsid", fsid);
						mthis.startActivity(it);
					}
				}
			});
		} else {
			aq.id(R.id.rl_ljdp).gone();
			aq.id(R.id.img_dp_space).gone();
		}
		return dianpingNum;
	}

	public class FoodListAdapter extends SimpleAdapter {

		public FoodListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows come from the outer foodlist, not from the adapter's own data, so both lists
			// must be the same instance.
			final HashMap<String, Object> map = DdUtil.getHashMap(foodlist
					.get(position));

			final ViewHolder viewHolder;
			// The holder is created only for a new view; a recycled view reuses the holder stored
			// in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(mthis);

				convertView = mInflater.inflate(R.layout.cook_foodlist_item,
						null);
				viewHolder.fname = convertView.findViewById(R.id.fname);

				viewHolder.txt_price = convertView.findViewById(R.id.txt_price);

				viewHolder.star1 = convertView.findViewById(R.id.star1);
				viewHolder.star2 = convertView.findViewById(R.id.star2);
				viewHolder.star3 = convertView.findViewById(R.id.star3);
				viewHolder.star4 = convertView.findViewById(R.id.star4);
				viewHolder.star5 = convertView.findViewById(R.id.star5);

				viewHolder.imgsrc = convertView.findViewById(R.id.imgsrc);

				viewHolder.hp_has_icon = convertView
						.findViewById(R.id.hp_has_icon);

				viewHolder.ll_zckd = convertView.findViewById(R.id.ll_zckd);
				viewHolder.rl_foodmake = convertView
						.findViewById(R.id.rl_foodmake);
				viewHolder.is_sellout_img = convertView
						.findViewById(R.id.is_sellout_img);

				viewHolder.ll_p_n = convertView.findViewById(R.id.ll_p_n);

				viewHolder.fname2 = convertView.findViewById(R.id.fname2);

				viewHolder.txt_price2 = convertView
						.findViewById(R.id.txt_price2);

				viewHolder.star12 = convertView.findViewById(R.id.star12);
				viewHolder.star22 = convertView.findViewById(R.id.star22);
				viewHolder.star32 = convertView.findViewById(R.id.star32);
				viewHolder.star42 = convertView.findViewById(R.id.star42);
				viewHolder.star52 = convertView.findViewById(R.id.star52);

				viewHolder.imgsrc2 = convertView.findViewById(R.id.imgsrc2);

				viewHolder.hp_has_icon2 = convertView
						.findViewById(R.id.hp_has_icon2);

				viewHolder.ll_zckd2 = convertView.findViewById(R.id.ll_zckd2);
				viewHolder.rl_foodmake2 = convertView
						.findViewById(R.id.rl_foodmake2);

				viewHolder.ll_board_name_tit = convertView
						.findViewById(R.id.ll_board_name_tit);
				viewHolder.ll_main = convertView.findViewById(R.id.ll_main);

				viewHolder.board_name_tit = convertView
						.findViewById(R.id.board_name_tit);

				viewHolder.ll_1 = convertView.findViewById(R.id.ll_1);
				viewHolder.ll_2 = convertView.findViewById(R.id.ll_2);

				viewHolder.board_name_desc = convertView
						.findViewById(R.id.board_name_desc);

				viewHolder.ll_top = convertView.findViewById(R.id.ll_top);

				viewHolder.ll_p_n2 = convertView.findViewById(R.id.ll_p_n2);

				viewHolder.is_sellout_img2 = convertView
						.findViewById(R.id.is_sellout_img2);
				viewHolder.img_play = convertView.findViewById(R.id.img_play);
				viewHolder.img_play2 = convertView.findViewById(R.id.img_play2);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String board_name_tit = DdUtil.getStr(map.get("board_name_tit"));
			// A header row hides the dish area. A title containing "┴" is split so that the part
			// before it is the name and the part after it is the description.
			if (board_name_tit.length() > 0) {

				viewHolder.ll_top.setVisibility(View.VISIBLE);
				viewHolder.ll_board_name_tit.setVisibility(View.VISIBLE);
				viewHolder.ll_main.setVisibility(View.GONE);
				if (board_name_tit.indexOf("┴") < 0) {
					aq.id(viewHolder.board_name_tit).text(board_name_tit);
					aq.id(viewHolder.board_name_desc).gone();
				} else {
					String[] strs = board_name_tit.split("┴");
					aq.id(viewHolder.board_name_tit).text(strs[0]);
					aq.id(viewHolder.board_name_desc).visible();
					aq.id(viewHolder.board_name_desc).text(strs[1]);

				}

			} else {

				// A single-dish board shows one large 500 px image stretched across the row with
				// ll_2 hidden. Otherwise, compressed 300 px images are loaded for both halves.
				int isBig = DdUtil.getInt(map.get("isBig"));
				if (isBig == 1) {

					aq.id(viewHolder.imgsrc).image(
							imgUtl.getS500(DdUtil.getStr(map.get("imgsrc"))),
							false);

					DdUtil.setFillView(mthis, viewHolder.imgsrc, 500f, 500f);
					viewHolder.ll_1
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									1f));
					viewHolder.ll_2.setVisibility(View.GONE);

				} else {

					aq.id(viewHolder.imgsrc).imageCompress(
							imgUtl.getS300(DdUtil.getStr(map.get("imgsrc"))), 2);
					viewHolder.ll_2.setVisibility(View.VISIBLE);
				}

				viewHolder.ll_top.setVisibility(View.GONE);
				viewHolder.ll_board_name_tit.setVisibility(View.GONE);
				viewHolder.ll_main.setVisibility(View.VISIBLE);

				aq.id(viewHolder.fname).text(DdUtil.getStr(map.get("fname")));
				aq.id(viewHolder.fname2).text(DdUtil.getStr(map.get("fname2")));

				aq.id(viewHolder.txt_price).text(
						DdUtil.getStr(map.get("price_str")));
				aq.id(viewHolder.txt_price2).text(
						DdUtil.getStr(map.get("price_str2")));

				String videoid = DdUtil.getStr(map.get("videoid"));
				String videoid2 = DdUtil.getStr(map.get("videoid2"));

				if (videoid.length() > 0) {
					aq.id(viewHolder.img_play).visible();
				} else {
					aq.id(viewHolder.img_play).gone();
				}

				if (videoid2.length() > 0) {
					aq.id(viewHolder.img_play2).visible();
				} else {
					aq.id(viewHolder.img_play2).gone();
				}

				aq.id(viewHolder.imgsrc2).imageCompress(
						imgUtl.getS300(DdUtil.getStr(map.get("imgsrc2"))), 2);

				// All ten stars are reset first because the view may be recycled. The two helper
				// calls then set them from the first and second dish's fields.
				aq.id(viewHolder.star1).image(R.drawable.star);
				aq.id(viewHolder.star2).image(R.drawable.star);
				aq.id(viewHolder.star3).image(R.drawable.star);
				aq.id(viewHolder.star4).image(R.drawable.star);
				aq.id(viewHolder.star5).image(R.drawable.star);

				aq.id(viewHolder.star12).image(R.drawable.star);
				aq.id(viewHolder.star22).image(R.drawable.star);
				aq.id(viewHolder.star32).image(R.drawable.star);
				aq.id(viewHolder.star42).image(R.drawable.star);
				aq.id(viewHolder.star52).image(R.drawable.star);

				DdUtil.setStarsAndSellNum_Half(aq, map, convertView);
				DdUtil.setStarsAndSellNum_Half2(aq, map, convertView);

				if (DdUtil.getInt(map.get("hp_num")) > 0) {
					viewHolder.hp_has_icon.setVisibility(View.VISIBLE);
				} else {

					viewHolder.hp_has_icon.setVisibility(View.GONE);

				}
				if (DdUtil.getInt(map.get("hp_num2")) > 0) {

					viewHolder.hp_has_icon2.setVisibility(View.VISIBLE);

				} else {

					viewHolder.hp_has_icon2.setVisibility(View.GONE);

				}
				if (DdUtil.getInt(map.get("hasDeliver")) > 0) {
					viewHolder.ll_zckd.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ll_zckd.setVisibility(View.GONE);
				}
				if (DdUtil.getInt(map.get("hasDeliver2")) > 0) {
					viewHolder.ll_zckd2.setVisibility(View.VISIBLE);

				} else {
					viewHolder.ll_zckd2.setVisibility(View.GONE);

				}

				// Cart controls are bound twice. First they are bound for the first dish with map.
				// Then map2 is built from every key ending in "2", with the 2 removed and is2 set
				// to 1, and bound for the second dish. For example, "fname2" becomes "fname" and
				// "cid_2" becomes "cid_". Keys without a trailing "2" are left out of map2.
				CartUtil.setFoodListCart(mthis, convertView, map, db,
						foodlist, cid, null);
				HashMap<String, Object> map2 = new HashMap<String, Object>();

				for (String key : map.keySet()) {

					// 最后为2的键属于第二个菜
					if (key.lastIndexOf("2") == key.length() - 1) {
						map2.put(key.substring(0, key.length() - 1),
								map.get(key));
					}

				}

				map2.put("is2", 1);

				CartUtil.setFoodListCart(mthis, convertView, map2, db, foodlist,
						cid, null);

				// Both sold-out badges are cleared first. Each dish then shows its badge and hides
				// its quantity controls when its is_sellout value is 1.
				viewHolder.is_sellout_img.setVisibility(View.GONE);
				viewHolder.is_sellout_img2.setVisibility(View.GONE);

				int is_sellout = DdUtil.getInt(map.get("is_sellout"));
				if (is_sellout == 1) {
					viewHolder.is_sellout_img.setVisibility(View.VISIBLE);
					viewHolder.ll_p_n.setVisibility(View.GONE);
				} else {
					viewHolder.ll_p_n.setVisibility(View.VISIBLE);
				}

				int is_sellout2 = DdUtil.getInt(map.get("is_sellout2"));
				if (is_sellout2 == 1) {
					viewHolder.is_sellout_img2.setVisibility(View.VISIBLE);
					viewHolder.ll_p_n2.setVisibility(View.GONE);
				} else {
					viewHolder.ll_p_n2.setVisibility(View.VISIBLE);
				}

				// An empty fname2 marks a row with no second dish, such as the trailing odd dish
				// of a board, so the right half is hidden.
				if ("".equals(DdUtil.getStr(map.get("fname2")))) {
					viewHolder.ll_2.setVisibility(View.GONE);
				} else {
					viewHolder.ll_2.setVisibility(View.VISIBLE);
				}

			}
			// Each half opens FoodDetailAct with the fsid of the dish it shows.
			viewHolder.ll_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent;
					intent = new Intent(mthis, FoodDetailAct.class);

					intent.putExtra("fsid", DdUtil.getInt(map.get("fsid")));
					startActivity(intent);
				}
			});

			viewHolder.ll_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent;
					intent = new Intent(mthis, FoodDetailAct.class);

					intent.putExtra("fsid", DdUtil.getInt(map.get("fsid2")));
					startActivity(intent);
				}
			});

			return convertView;

		}

	}

	/**
	 * Selection state read by btn_okClick: the chosen style name, the dish id, the dish map and
	 * its add, minus and count views. selAdd is also the start point of doShopCartPushAnim.
	 */
	public String fk_sel_food_name;// 弹出款式选择窗口的菜名
	public int sel_fid;

	public ImageView selAdd;

	public HashMap<String, Object> sel_map;

	public View sel_v_add;

	public View sel_v_jian;

	public View sel_v_num;

	/**
	 * The button has two roles, chosen by its label. Labelled "确定", it confirms a style choice: it
	 * warns when none is picked, otherwise removes an item when jianAddType is 1 or adds one with
	 * the dish image, then closes the picker. With any other label, it checks out. Exceptions are
	 * only logged, and the picker stays open after a failure.
	 */
	public void btn_okClick(View v) {
		if ("确定".equals(aq.id(v).getText().toString())) {

			if (DdUtil.getStr(fk_sel_food_name).length() == 0) {
				DdUtil.showTip(mthis, "请选择型号");
			} else {

				try {
					if (CartUtil.jianAddType == 1) {
						CartUtil.doJian(mthis, db, sel_v_jian, sel_map, sel_fid);
					} else {
						String fpic = DdUtil.getStr(sel_map.get("imgsrc"));

						CartUtil.doAdd(mthis, db, sel_v_add, sel_map, sel_fid,
								0, fpic);
					}
					CartUtil.hideFkSel(mthis);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {

			try {

				// Checkout needs a non-empty cart in db and a logged-in user. The OrderInfo
				// singleton then gets this shop's name, picture and cid, with fromCart set to 1,
				// before BuyActLast opens and the cart closes.
				final List<CartItem> clist = db.findAll(CartItem.class);
				if (clist != null && clist.size() != 0) {

					DdUtil.userLogin(mthis, new ILoginCallBack() {
						@Override
						public void OnLogin() {

							final StringBuffer sb = new StringBuffer();

							for (CartItem cartItem : clist) {
								sb.append("," + cartItem.getFid());

							}
							OrderInfo.getInstance().setNname(nname);

							OrderInfo.getInstance().setPic(pic);

							OrderInfo.getInstance().getFname();
							OrderInfo.getInstance().setFromCart(1);

							OrderInfo.getInstance().setCid(cid);
							Intent it = new Intent(mthis, BuyActLast.class);

							startActivity(it);
							CartUtil.hideCart(mthis);
						}
					});

				} else {
					DdUtil.showTip(mthis, "您的购物车是空的");
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

		}

	}

	String nickname;
	public String pic;

	/**
	 * Rejects empty text with a hint. Otherwise it posts cid, user id and content. On status 1, it
	 * shows a confirmation, dismisses dlg if set and clears edt_ly; on any other status, it shows
	 * the server message.
	 */
	private void sengMsg(String content) {
		if (DdUtil.getStr(content).length() == 0) {
			DdUtil.showTip(mthis, "请输入留言内容");
		} else {
			Map<String, Object> pram = new HashMap<String, Object>();
			pram.put("cid", cid);
			pram.put("uid", DdUtil.getUserId(mthis));
			pram.put("content", content);
			DdUtil.getJson(mthis,
					DdUtil.getUrl(mthis, R.string.sendMsgToCook), pram,
					DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
						@Override
						public void onGetBinError(String url) {
						}

						public void onGet(int percent) {
						}

						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {

							HashMap<String, Object> imap = DdUtil
									.getInfoMap(j);

							if (DdUtil.getInt(imap.get("status")) == 1) {
								DdUtil.showTipWin(
										mthis,
										"您的留言已发给小铺，TA可能会回复您。回复内容会出现在您的搭伙app首页");
								if (dlg != null) {
									dlg.dismiss();
								}
								EditText edt_ly = (EditText) findViewById(R.id.edt_ly);
								edt_ly.setText("");

							} else {
								DdUtil.showTip(mthis,
										DdUtil.getStr(imap.get("message")));
							}

						}
					});
		}
	}

	/**
	 * Fetches the share text for this shop. On status 1, it shares turl with the returned title
	 * and description plus the shop picture and nickname; on any other status, it shows the server
	 * message.
	 */
	public void rl_shareClick(View v) {

		DdUtil.getJson(mthis,
				DdUtil.getUrl(mthis, R.string.getCookShareWord) + "?cid=" + cid,
				DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

					@Override
					public void onGetBinError(String url) {
					}

					public void onGet(int percent) {
					}

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {

						HashMap<String, Object> imap = DdUtil
								.getInfoMap(j);

						if (DdUtil.getInt(imap.get("status")) == 1) {

							ShareUtil.share(DdUtil.getStr(imap.get("turl")),
									mthis, DdUtil.getStr(imap.get("tit")),
									DdUtil.getStr(imap.get("desc")), pic,
									DdUtil.getStr(imap.get("turl")), nickname,
									null);

						} else {
							DdUtil.showTip(mthis,
									DdUtil.getStr(imap.get("message")));
						}

					}
				});

	}

	/**
	 * Without a login, only the login flow starts; its callback is empty, so the user must tap
	 * again to toggle. With a login, it sends op according to isfav and updates the icons and
	 * isfav only on status 1.
	 */
	public void rl_favClick(View v) {
		if (DdUtil.isUserLogin(mthis)) {
			if ("true".equals(isfav)) {
				op = 2;
			} else {
				op = 1;
			}
			DdUtil.getJson(mthis,
					DdUtil.getUrl(mthis, R.string.favCook) + "?uid="
							+ DdUtil.getUserId(mthis) + "&cid=" + cid
							+ "&op=" + op,
					DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

						@Override
						public void onGetBinError(String url) {
						}

						public void onGet(int percent) {
						}

						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {

							HashMap<String, Object> imap = DdUtil
									.getInfoMap(j);

							if (DdUtil.getInt(imap.get("status")) == 1) {
								DdUtil.showTip(mthis,
										DdUtil.getStr(imap.get("message")));
								if (op == 1) {
									aq.id(R.id.img_fav).image(R.drawable.fav_cook);
									aq.id(R.id.img_fav_).image(R.drawable.fav_cook);
									isfav = "true";
								} else {
									// Removing a favourite also raises CooksBuyedListAct's refresh
									// flag.
									CooksBuyedListAct.isRefresh = true;
									aq.id(R.id.img_fav).image(
											R.drawable.fav_no_small);
									aq.id(R.id.img_fav_).image(
											R.drawable.fav_no_small);
									isfav = "false";
								}
							} else {
								DdUtil.showTip(mthis,
										DdUtil.getStr(imap.get("message")));
							}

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

	public void btn_sendClick(View v) {

		sengMsg(aq.id(R.id.edt_ly).getText().toString());

	}

	/**
	 * Flies pointmenu_image from selAdd's screen position along a cubic curve to the cart button.
	 * selAdd must be set before the call. The end point is the cart's x plus 10 at the bottom of
	 * the screen, and the control points are taken from the origin. For example, with the cart at
	 * x=600 and a screen height of 1920: end (610,1920), control points (435,384) and (522,1645).
	 */
	public void doShopCartPushAnim(
			UpdateShopCartAfterAnimCls.UpdateShopCartAfterAnim updateShopCart) {

		final View shopping_cart_image = this.aq.id(R.id.btn_cart).getView();

		if (mButtonProxy != null) {
			mButtonProxy.reset();
		}
		mButtonProxy = AnimatorProxy.wrap(pointmenu_image);
		mButtonProxy.setAlpha(1);

		pointmenu_image.setVisibility(View.VISIBLE);

		selAdd.getLocationOnScreen(location);

		shopping_cart_image.getLocationOnScreen(shop_cart_loc);

		AnimatorPath path = new AnimatorPath();
		path.moveTo(location[0], location[1]);
		int startx = 0;
		int starty = 0;
		int endx = shop_cart_loc[0] + 10;
		int endy = MainAct.screenHeight;
		int v0x = ((endx - startx) * 5 / 7);
		int v0y = (starty + (endy - starty) * 2 / 10);
		int v1x = ((endx - startx) * 6 / 7);
		int v1y = (starty + (endy - starty) * 6 / 7);
		path.curveTo(v0x, v0y, v1x, v1y, endx, endy);

		// Rotation, scale and fade run together while play(anim) adds the 1000 ms path move, which
		// also starts with the set. The end listener therefore fires after the path finishes.
		animSet = new AnimatorSet();
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"rotation", new float[] { 0.0F, 90.0F, 180.0F });
		rotateAnim.setDuration(600);

		ObjectAnimator sxAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"scaleX", new float[] { 1.0F, 0.3f });
		sxAnim.setDuration(300);

		ObjectAnimator syAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"scaleY", new float[] { 1.0F, 0.3f });
		sxAnim.setDuration(300);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"alpha", new float[] { 1, 0.8f });
		// The "buttonLoc" property makes the animator call setButtonLoc through reflection, so
		// that method's name and public access must stay as they are.
		final ObjectAnimator anim = ObjectAnimator.ofObject(this,
				"buttonLoc", new PathEvaluator(),
				path.getPoints().toArray());

		anim.setDuration(1000);

		animSet.playTogether(rotateAnim, sxAnim, syAnim, alphaAnim);
		animSet.play(anim);
		animSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {

				// At the end, the icon is hidden, the caller's cart update runs, and the cart
				// button pulses. The path animator is then reversed and replayed in a second set
				// to move the hidden proxy back along the path.
				mButtonProxy.setAlpha(0);
				updateShopCart.updateShopCart();
				shopping_cart_image.startAnimation(shopping_cart_image_anim);
				AnimatorSet animSet1 = new AnimatorSet();
				anim.reverse();
				anim.setDuration(1);

				animSet1.play(anim);

				animSet1.start();

			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		animSet.start();
	}

	/**
	 * Applies each interpolated path point as the proxy's translation; mButtonProxy must already
	 * wrap pointmenu_image.
	 */
	public void setButtonLoc(PathPoint newLoc) {

		mButtonProxy.setTranslationX(newLoc.mX);
		mButtonProxy.setTranslationY(newLoc.mY);
	}

	/**
	 * Cached views for one list row: the first dish's views, their "2" counterparts for the second
	 * dish, and the header and container views.
	 */
	private static class ViewHolder {
		View fname;
		View txt_price;
		View star1;
		View star2;
		View star3;
		View star4;
		View star5;
		View imgsrc;
		View hp_has_icon;
		View ll_zckd;
		View rl_foodmake;
		View is_sellout_img;
		View ll_p_n;

		View fname2;
		View txt_price2;
		View star12;
		View star22;
		View star32;
		View star42;
		View star52;
		View imgsrc2;
		View hp_has_icon2;
		View ll_zckd2;
		View rl_foodmake2;

		View ll_board_name_tit;
		View ll_main;
		View board_name_tit;
		View board_name_desc;
		View ll_top;
		View ll_1;
		View ll_2;
		View ll_p_n2;
		View is_sellout_img2;
		View img_play;
		View img_play2;

	}

	@Override
	protected void onResume() {
		// setCart returns the number of items in the cart. The list's cart state is refreshed only
		// when rl_morefood has more than two children.
		int cartsum = CartUtil.setCart(mthis, db);

		LinearLayout rl_morefood = (LinearLayout) mthis
				.findViewById(R.id.rl_morefood);

		if (rl_morefood.getChildCount()>2){
			CartUtil.updateCookDetailList(aq, db, CookDetailAct.this);
		}

		aq.id(tit).visible();

		setTitBack();
		aq.id(R.id.ll_bottom).visible();

		if (cartsum > 0) {
			// A non-empty cart relabels the main button so that btn_okClick takes its checkout
			// branch.
			aq.id(R.id.btn_hp_icon_white).text("去结算");
		}
		super.onResume();
	}

	/**
	 * Toggles the cart panel based on whether rl_cart_tip is currently visible, and keeps the
	 * bottom bar shown in both cases.
	 */
	public void ll_cart_showClick(View v) {

		if (aq.id(R.id.rl_cart_tip).getView().getVisibility() == View.VISIBLE) {

			CartUtil.hideCart(mthis);
		} else {
			CartUtil.showCart(mthis);
		}
		aq.id(R.id.ll_bottom).visible();

	}

	/**
	 * After confirmation, deletes every CartItem row, redraws the cart panel and refreshes the
	 * list so the quantity controls reset. A database error is only logged.
	 */
	public void clear_cartClick(View v) {
		DdUtil.showDialog(mthis, "确定要清空购物车吗?", new ICallBack() {

			@Override
			public void OnCallBack() {

				try {
					db.deleteAll(CartItem.class);
					CartUtil.showCart(mthis);

					if (food_adapter != null) {
						food_adapter.notifyDataSetChanged();
					}
					aq.id(R.id.ll_bottom).visible();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});

	}

	String back_pic;
	/**
	 * Request 77 comes from the long press on rl_head in intiEvt. A returned "cimg" becomes
	 * back_pic and is applied through setCover; other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {

		if (requestCode == 77 && data != null && data.getStringExtra("cimg") != null) {
			back_pic = data.getStringExtra("cimg");
			setCover();
		}
		super.onActivityResult(requestCode, responseCode, data);
	}

	/**
	 * Loads back_pic into img_head and, once it has loaded, also uses the bitmap as the rl_head
	 * background. It calls setBackground on API 16 and later, and setBackgroundDrawable below
	 * that. A failed load leaves the background unchanged.
	 */
	private void setCover() {
		aq.id(R.id.img_head).image(back_pic, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap b) {
				Drawable imagebakground = new BitmapDrawable(getResources(),b);
				if (Build.VERSION.SDK_INT >= 16) {
					rl_head.setBackground(imagebakground);
				} else {
					rl_head.setBackgroundDrawable(imagebakground);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	public void rl_othercookClick(View v) {
		DdUtil.toNeighbour(mthis, nname, nid);
	}

	/**
	 * Connects the page's buttons to the public click methods. The header long-press opens
	 * CookHeadChangeAct with the current cover for request 77, and returns false so the event is
	 * not consumed.
	 */
	private void intiEvt() {
		aq.id(R.id.img_back).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFini();
			}
		});

		aq.id(rl_head).longClicked(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent it = new Intent(mthis, CookHeadChangeAct.class);
				it.putExtra("cid", cid);
				it.putExtra("back_pic", back_pic);
				mthis.startActivityForResult(it, 77);

				return false;
			}
		});
		aq.id(R.id.rl_othercook).clicked(new OnClickListener() {
			@Override
			public void onClick(View view) {
				rl_othercookClick(view);
			}
		});
		aq.id(R.id.ll_cart_show).clicked(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ll_cart_showClick(view);
			}
		});
		aq.id(R.id.clear_cart).clicked(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clear_cartClick(view);
			}
		});
		aq.id(R.id.btn_hp_icon_white).clicked(new OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_okClick(view);
			}
		});
		aq.id(R.id.btn_send).clicked(new OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_sendClick(view);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes the cart or style picker, then the board menu. In those cases
		// super is skipped, so the press does not close the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
			if (findViewById(R.id.rl_cart_tip).getVisibility() == View.VISIBLE
					|| aq.id(R.id.rl_food_kind).isVisible()) {
				CartUtil.hideCart(mthis);
				CartUtil.hideFkSel(mthis);
				return false;
			} else if (findViewById(R.id.black_back_bsetlist).getVisibility() == View.VISIBLE) {
				aq.id(R.id.black_back_bsetlist).gone();
				aq.id(R.id.rl_black_back_bsetlist).gone();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
