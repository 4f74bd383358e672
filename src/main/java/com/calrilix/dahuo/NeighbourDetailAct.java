/*
 * Shows a paged list of shops and their foods for one neighbourhood, or for the area around given
 * coordinates when the needMore extra is present, using the PageListAct base class to fetch JSON
 * pages. Each page reaches OnGetJson, and intiList flattens it into the shared list of plain maps:
 * cook header rows, food rows, fold placeholders and closed markers. ListAdapter tells these rows
 * apart by their keys. The search fields, the two ordering tabs and the kind dialog change q,
 * ordertype and sel_kind, then call netErrorFun, which rebuilds the request URL and calls the base
 * class. Cart contents live in the local CartItem table, which setCart reads and CartUtil changes,
 * while doShopCartPushAnim flies an image along a curve to the cart button.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.DDApplication;
import com.taldario.act.PageListAct;
import com.taldario.android.anim.AnimatorPath;
import com.taldario.android.anim.PathEvaluator;
import com.taldario.android.anim.PathPoint;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.CartItem;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.OrderInfo;
import com.calrilix.bean.SearchItem_nei;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import framework.util.CartUtil;
import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ILoginCallBack;
import framework.util.MyQuery;
import framework.util.ShareUtil;
import framework.util.UpdateShopCartAfterAnimCls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NeighbourDetailAct extends PageListAct {
	/**
	 * Info map of the most recent JSON page; OnGetJson reads the neighbourhood name and the
	 * first_cook and best_cook values from it.
	 */
	HashMap<String, Object> imap = new HashMap<String, Object>();
	LinearLayout head;
	String n_id, n_name;
	/**
	 * to_cid is a cook id to scroll to once its row is loaded; -1 means none, and switching tabs
	 * or searching resets it.
	 */
	int first_cook, best_cook, to_cid;
	Dialog dialog, dialog_kind;
	/**
	 * Raw result rows of the latest page as returned by DdUtil.getResultList; intiList clones each
	 * row before changing it.
	 */
	ArrayList<HashMap<String, Object>> rslist;
	private View list_bot;
	public ListAdapter adapter;
	AnimatorSet animSet;
	private String baseUrl;
	int cid;
	/**
	 * Cook id of the very first cook row, set once while it is still 0; onScroll uses it to
	 * restore the normal title bar when that cook's header row comes back into view.
	 */
	public int cid_1;
	/**
	 * Cook last bound into the floating cook bar, so onScroll rebinds the bar's views only when
	 * the cook changes.
	 */
	public int cid_last;
	String cpic;
	DbUtils db;
	/**
	 * Number of foods per cook shown before the rest are folded behind a placeholder row; read
	 * from preferences with a default of 20.
	 */
	int foldnum;
	LinearLayout ll_search_his;
	AnimatorProxy mButtonProxy;
	/**
	 * Non-null when the intent carries needMore; this switches the screen to multi-neighbourhood
	 * mode with other tabs, another history panel and a separate search screen.
	 */
	String needMore;
	public String pic;
	ImageView pointmenu_image;
	public float price;
	private View rl_cart_tip;
	public ImageView selAdd;
	/**
	 * Overwritten by ListAdapter with the owning cook of each food row it binds, and later copied
	 * into OrderInfo at checkout.
	 */
	public int sel_cid;
	public int sel_fid;
	public HashMap<String, Object> sel_map;
	public View sel_v_add;
	public View sel_v_jian;
	private Animation shopping_cart_image_anim;
	private Animation.AnimationListener shopping_cart_image_anim_listener;
	EditText txt_search;
	EditText txt_search2;
	/**
	 * Reused buffers for getLocationOnScreen, holding x at index 0 and y at index 1.
	 */
	int[] location = new int[2];
	int[] shop_cart_loc = new int[2];
	/**
	 * Ordering sent as the ordertype parameter: 1 is the t_btn_1 tab and 2 the t_btn_2 tab; under
	 * 2, intiList also builds price text for cook rows.
	 */
	int ordertype = 1;
	/**
	 * lat and lng keep the sentinel -1 unless the needMore intent supplies coordinates.
	 */
	double lat = -1.0;
	double lng = -1.0;
	/**
	 * Kind filter 0, 1 or 2 picked in the kind dialog and sent as the kind parameter; when it is
	 * 2, foods of kind 2 are no longer folded.
	 */
	int sel_kind = 0;
	/**
	 * Maps each cook id to fold-0 copies of that cook's folded foods; the expand click inserts
	 * them back into the list.
	 */
	HashMap<Integer, ArrayList<HashMap<String, Object>>> cList = new HashMap<Integer, ArrayList<HashMap<String, Object>>>();
	/**
	 * Copies of every cook header row loaded so far; the favourites dialog lists them.
	 */
	ArrayList<HashMap<String, Object>> cooklist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Current search text; when it is empty the request carries an empty q parameter.
	 */
	String q = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything from here up to super.onCreate prepares the layout, list view, page size and
		// starting url.
		setContentView(R.layout.neighbour_detail_act);
		db = DbUtils.create(mthis);
		
		// Cache lifetime for fetched pages is the one-hour constant from DdUtil.
		cachetime=DdUtil.hour1;
		foldnum = DdUtil.readPreferencesInt(mthis, "foldnum", 20);
		needMore = this.getIntent().getStringExtra("needMore");

		// When the activity is opened from a URI, the neighbourhood id comes from its id query
		// parameter and n_name stays null until the first page sets it from nname.
		if (getIntent().getData() != null) {
			n_id = DdUtil.getStr(getIntent().getData()
					.getQueryParameter("id"));
		} else {
			n_id = getIntent().getStringExtra("n_id");
			n_name = getIntent().getStringExtra("n_name");
		}

		to_cid = getIntent().getIntExtra("to_cid", -1);
		aq = new MyQuery(this);

		listView = (ListView) aq.id(R.id.list).getListView();
		// Five shops per page.
		pagesize = 5;
		rl_cart_tip = findViewById(R.id.rl_cart_tip);
		// Shared by the tab button in the activity layout and its copy in the list header. It
		// opens the neighbourhood list, passes ismy when no coordinates were given, and closes
		// this screen with no transition.
		OnClickListener neis_tab_ol = new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mthis, NeighbourListAct.class);
				if (lat == -1) {
					it.putExtra("ismy", true);
				}
				startActivity(it);
				finish();
				overridePendingTransition(0, 0);
			}
		};
		// Example: nid 12 gives "?nid=12"; with needMore, "&needMore=1" is added; with coordinates
		// as well, the whole query becomes "?nid=-1&needMore=1&lat=..&lng=..".
		baseUrl = DdUtil
				.getUrl(mthis, R.string.listCookOfNid) + "?nid=" + n_id;
		if (needMore != null) {
			baseUrl += "&needMore=1";

			aq.id(R.id.rl_tab_more).visible();
			aq.id(R.id.tab_btn_more1).clicked(neis_tab_ol);

			aq.id(R.id.head_tit).gone();
			aq.id(R.id.ll_tab2).gone();
			lat = getIntent().getDoubleExtra("lat", -1);
			lng = getIntent().getDoubleExtra("lng", -1);
			if (lat != -1) {
				baseUrl = DdUtil.getUrl(mthis, R.string.listCookOfNid)
						+ "?nid=-1&needMore=1&lat=" + lat + "&lng=" + lng;
			}
		}
		// url holds the first request; later filter changes build burl in netErrorFun.
		url = baseUrl;

		pointmenu_image = (ImageView) findViewById(R.id.pointmenu_image);
		// The listener methods are empty; the cart bounce animation only plays.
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
		super.onCreate(savedInstanceState);
		aq.id(R.id.black_back_cart).clicked(new OnClickListener() {
			public void onClick(View v) {
				 if( rl_cart_tip.getVisibility()==View.VISIBLE){
					 CartUtil.hideCart(mthis);
				 }
			}
		});
		// Binds the flat list of row maps; ListAdapter.getView then shows or hides the cook or
		// food parts of the row layout.
		adapter = new ListAdapter(this.mthis, list,
				R.layout.neighbour_detail_item, new String[] { "nickname",
						"sellcount", "fname", "finfo", "price_str", "dic" },
				new int[] { R.id.nickname, R.id.sellcount, R.id.txt_fname,
						R.id.txt_finfo, R.id.txt_price, R.id.dic });
		// Footer spacer whose height setCart switches between 50 and 0, so the last row is not
		// hidden behind the bottom cart bar.
		list_bot = DdUtil.addFooter(aq, listView, R.layout.neighbour_detail_act_foot).findViewById(R.id.list_bot);
		listView.setAdapter(adapter);
		head = (LinearLayout) LayoutInflater.from(mthis).inflate(
				R.layout.neighbour_detail_head, null, false);
		// Because of this header, list view position p matches list index p - 1 in the item click
		// handler.
		listView.addHeaderView(head);
		// ==needMore
		if (needMore != null) {
			head.findViewById(R.id.ll_tab).setVisibility(View.GONE);
			aq.id(head.findViewById(R.id.rl_tab_more)).visible();
			aq.id(head.findViewById(R.id.tab_btn_more1)).clicked(neis_tab_ol);
		}
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header. Cook header rows, which carry cid, open cook details;
				// food rows, which carry fsid, open food details with the owning cook taken from
				// _cid.
				if(position>=1){
					HashMap<String, Object> map = DdUtil.getHashMap(list.get(position - 1));
					if (map.get("cid") != null) {
						Intent it = new Intent(mthis, CookDetailAct.class);
						it.putExtra("cid", DdUtil.getInt(map.get("cid")));
						startActivity(it);
					} else if (map.get("fsid") != null) {
						String pic = DdUtil.getStr(map.get("pic"));
						Intent it = new Intent(mthis, FoodDetailAct.class);
						it.putExtra("pic", pic);
						it.putExtra("fsid", DdUtil.getInt(map.get("fsid")));
						it.putExtra("cid", DdUtil.getInt(map.get("_cid")));
						it.putExtra("nname", n_name);
						// Tags are joined with commas: tags [1, 4] build ",1,4", and substring(1)
						// gives "1,4"; no tags give an empty string.
						ArrayList<Integer> tags = DdUtil.getListInt(map.get("tags"));
						StringBuffer sb = new StringBuffer();
						String tag_str = "";
						for (Integer tag : tags) {
							sb.append("," + tag);
						}
						if (sb.length() > 0) {
							tag_str = sb.substring(1);
						}
						it.putExtra("tags", tag_str);
						mthis.startActivity(it);
					}
				}
			}
		});
		// Test builds only: the back image opens a dialog prefilled with the neighbourhood id plus
		// "100,10". The edited text is sent as the p parameter of the setRed request, and on
		// success status the dialog closes and a share is started.
		if (DDApplication.isTest) {
			aq.id(R.id.img_back).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dlg = new Dialog(mthis, R.style.DataSheet);

					dlg.setCancelable(true);
					dlg.setCanceledOnTouchOutside(true);

					View layout = new MyQuery(mthis).inflate(null,
							R.layout.setred, null);
					TextView tit = (TextView) layout.findViewById(R.id.tit);
					final EditText content = (EditText) layout
							.findViewById(R.id.content);

					tit.setText("友情提示");
					content.setText(n_id + "," + "100,10");
					Button btn_no = (Button) layout.findViewById(R.id.btn_no);
					btn_no.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
					Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
					btn_ok.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							DdUtil.getJson(mthis,
									DdUtil.getUrl(mthis, R.string.setRed) + "?p="
											+ content.getText().toString(),
									DdUtil.LoadingType.SYSTEMLOADING,
									new OnCallBack() {
										public void onGetFinish(String url,
												JsonResult4 j, AjaxStatus status) {
											DdUtil.dealStatus(mthis, j, new ICallBack() {
												public void OnCallBack() {
													dlg.dismiss();
													// 分享
													ShareUtil.share(null, mthis, n_name
															+ "的红包来啦", n_name
															+ "天降红包了,快来抢啊!",
															"http://rest.app.example/ffood/htmls/imgs/512.png",
															"http://app.example/ffood/wap/getCouponByLib.do?type=2&t_id="
																	+ n_id);
												}
											});
										};

										public void onGetBinError(String msg) {
										};

										public void onGet(int p) {
										};
									});
						}
					});
					// A minimum width far larger than any screen makes the content fill the dialog
					// window's full width.
					layout.setMinimumWidth(10000);
					Window w = dlg.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.gravity = Gravity.CENTER;
					dlg.onWindowAttributesChanged(lp);
					dlg.setCanceledOnTouchOutside(true);

					dlg.setContentView(layout);

					dlg.show();
				}
			});
		}
		// Handles the dimmed backdrop. If the food-kind selector is open, it closes only that, and
		// also closes the cart and bottom bar when the cart sum is 0. Otherwise it closes the
		// cart.
		mthis.aq.id(R.id.black_back_cart).clicked(new OnClickListener() {
			public void onClick(View v) {
				if( mthis.aq.id(R.id.rl_food_kind).isVisible()){
					CartUtil.hideFkSel(mthis);
					if (CartUtil.getSum(mthis) == 0) {
						 CartUtil.hideCart(mthis);
						 aq.id(R.id.ll_bottom).gone();
					}
				}else{
					 CartUtil.hideCart(mthis);
				}
			 
			}
		}); 
		// Needs head inflated and added first, because it looks up the header copies of the tab
		// buttons.
		intiEvt();

		aq.id(R.id.t_btn_1).text("按小铺");
		 ll_search_his = (LinearLayout) findViewById(R.id.ll_search_his);
		txt_search = (EditText) head.findViewById(R.id.txt_search);
		txt_search2 = (EditText) findViewById(R.id.txt_search2);
		txt_search.setHint("在" + n_name + "搜索");
		txt_search2.setHint("在" + n_name + "搜索");
		// Multi-neighbourhood mode uses a different history container, and with coordinates the
		// hints name the current position instead of the neighbourhood.
		if (needMore != null) {
			ll_search_his = (LinearLayout) findViewById(R.id.ll_search_his_more);
			if (lat != -1) {
				txt_search.setHint("在当前位置附近搜索");
				txt_search2.setHint("在当前位置附近搜索");
			}
		}
		ll_search_his.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide_ll_search_his();
			}
		});
		// The history panel must be filled before watchSearch wires the focus listeners that show
		// it.
		intiHistory();
		watchSearch();

	}

	/**
	 * Clears focus and hides the keyboard for both search fields, then hides the history panel;
	 * the null checks allow calls before the fields exist.
	 */
	private void hide_ll_search_his() {
		if (txt_search != null) {
			txt_search.clearFocus();
			DdUtil.hideboardOfDlg(mthis,aq.id(txt_search).getEditText());
		}
		if (txt_search2 != null) {
			txt_search2.clearFocus();
			DdUtil.hideboardOfDlg(mthis,aq.id(txt_search2).getEditText());
		}
		aq.id(ll_search_his).gone();
	}

	protected void showShare() {
		ShareUtil.share(null, mthis, n_name, "来看看搭伙在【" + n_name + "】的小铺吧!",
				"http://cdn.app.example/120fill.png",
				"http://app.example/ffood/rest/n.do?n=" + n_id);
	}

	/**
	 * The dialog is built on first use and reused. Its list is backed by cooklist, and tapping a
	 * cook requires login, then sends favCook with op=1 for that cook and dismisses the dialog on
	 * success status.
	 */
	protected void showFav() {
		if (dialog == null) {
			dialog = new Dialog(mthis, R.style.dialog);
			dialog.setContentView(R.layout.pomenu_item);

			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP);
			// horizontal offset from location
			lp.x = MainAct.screenWidth;
			dialogWindow.setAttributes(lp);
			ListView ll_cooks = (ListView) dialog
					.findViewById(R.id.ll_cooks);
			CooksAdapter adapter_cook = new CooksAdapter(mthis, cooklist,
					R.layout.nei_cook_item, new String[] { "nickname" },
					new int[] { R.id.cname });
			ll_cooks.setAdapter(adapter_cook);

			adapter_cook.notifyDataSetChanged();
			ll_cooks.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					DdUtil.userLogin(mthis, new ILoginCallBack() {
						public void OnLogin() {
							HashMap<String, Object> map = DdUtil.getHashMap(cooklist
									.get(position));
							DdUtil.getJson(mthis,
									DdUtil.getUrl(mthis, R.string.favCook) + "?uid="
											+ DdUtil.getUserId(mthis) + "&cid="
											+ map.get("cid") + "&op=1",
									DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
										public void onGetFinish(String url,
												JsonResult4 j, AjaxStatus status) {
											DdUtil.dealStatus(mthis, j, new ICallBack() {
												public void OnCallBack() {
													dialog.dismiss();
												}
											});
										}

										public void onGetBinError(String msg) {
										}

										public void onGet(int p) {
										}
									});
						}
					});

				}
			});

		}
		dialog.show();

	}

	/**
	 * Most controls exist twice, once in the scrolling list header and once in the activity layout
	 * (ids ending in 2, 12, 22 or 33). Each pair shares one listener, so both copies stay styled
	 * alike.
	 */
	private void intiEvt() {
		findViewById(R.id.img_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		findViewById(R.id.img_fav).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFav();
			}
		});
		// Clears txt_search, hides the keyboard, then calls btn_searchClick(null). That copies the
		// empty text into txt_search2 and sets q to "", and because q is empty no reload follows.
		OnClickListener ol_ll_clear = new OnClickListener() {
			public void onClick(View v) {
				aq.id(txt_search).text("");
				InputMethodManager imm = (InputMethodManager) txt_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txt_search
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				btn_searchClick(null);
			}
		};
		head.findViewById(R.id.ll_clear).setOnClickListener(ol_ll_clear);
		findViewById(R.id.ll_clear2).setOnClickListener(ol_ll_clear);
		// Acts only when ordering 2 is active: it switches to 1, restyles both tab copies and
		// reloads through netErrorFun.
		OnClickListener ol_ll_btn_1 = new OnClickListener() {
			public void onClick(View v) {
				if (ordertype == 2) {
					to_cid=-1;
					ordertype = 1;
					aq.id(R.id.t_btn_1).textColorId(R.color.orange);
					aq.id(R.id.t_btn_1).background(R.drawable.white_tab);
					aq.id(R.id.t_btn_2).textColorId(R.color.black);
					aq.id(R.id.ll_t_btn_2)
							.backgroundColorId(R.color.white);
					aq.id(R.id.img_t_btn_2).image(R.drawable.arr_down);
					// ==for head
					aq.id(R.id.t_btn_12).textColorId(R.color.orange);
					aq.id(R.id.t_btn_12).background(R.drawable.white_tab);
					aq.id(R.id.t_btn_22).textColorId(R.color.black);
					aq.id(R.id.ll_t_btn_22)
							.backgroundColorId(R.color.white);
					aq.id(R.id.img_t_btn_22).image(R.drawable.arr_down);
					netErrorFun();
				}
			}
		};
		head.findViewById(R.id.ll_btn_1).setOnClickListener(ol_ll_btn_1);
		findViewById(R.id.ll_btn_12).setOnClickListener(ol_ll_btn_1);
		// Acts only when ordering 1 is active: it hides the floating cook bar, switches to 2,
		// restyles both tab copies and reloads.
		OnClickListener ol_ll_btn_2 = new OnClickListener() {
			public void onClick(View v) {
				if (ordertype == 1) {
					mthis.findViewById(R.id.rl_cook_top).setVisibility(View.GONE);
					to_cid=-1;
					ordertype = 2;
					aq.id(R.id.t_btn_1).textColorId(R.color.black);
					aq.id(R.id.t_btn_1).backgroundColorId(
							R.color.white);
					aq.id(R.id.t_btn_2).textColorId(R.color.orange);
					aq.id(R.id.ll_t_btn_2).background(R.drawable.white_tab);
					aq.id(R.id.img_t_btn_2).image(R.drawable.arr_down_org);
					// ==for head
					aq.id(R.id.t_btn_12).textColorId(R.color.black);
					aq.id(R.id.t_btn_12).backgroundColorId(
							R.color.white);
					aq.id(R.id.t_btn_22).textColorId(R.color.orange);
					aq.id(R.id.ll_t_btn_22).background(R.drawable.white_tab);
					aq.id(R.id.img_t_btn_22).image(R.drawable.arr_down_org);
					netErrorFun();
				}
			}
		};
		head.findViewById(R.id.ll_btn_2).setOnClickListener(ol_ll_btn_2);
		findViewById(R.id.ll_btn_22).setOnClickListener(ol_ll_btn_2);
		// The kind dialog is built once. Each time it opens, all three options are reset to black
		// and the current sel_kind is coloured orange.
		OnClickListener ol_ll_btn_3 = new OnClickListener() {
			public void onClick(View v) {
				if (null == dialog_kind) {
					dialog_kind = new Dialog(mthis, R.style.dialog);
					dialog_kind.setContentView(R.layout.menu_kind_item);

					Window dialogWindow = dialog_kind.getWindow();
					WindowManager.LayoutParams lp = dialogWindow
							.getAttributes();
					dialogWindow.setGravity(Gravity.TOP);

					lp.x = MainAct.screenWidth;
					lp.y = DdUtil.Dp2Px(mthis, 90);
					dialog_kind.findViewById(R.id.k0).setOnClickListener(
							new OnClickListener() {
								public void onClick(View v) {
									setKind(0);
								}
							});

					dialog_kind.findViewById(R.id.k1).setOnClickListener(
							new OnClickListener() {
								public void onClick(View v) {
									setKind(1);
								}
							});

					dialog_kind.findViewById(R.id.k2).setOnClickListener(
							new OnClickListener() {
								public void onClick(View v) {
									setKind(2);
								}
							});

				}
				aq.id(dialog_kind.findViewById(R.id.k0)).textColorId(R.color.black);
				aq.id(dialog_kind.findViewById(R.id.k1)).textColorId(R.color.black);
				aq.id(dialog_kind.findViewById(R.id.k2)).textColorId(R.color.black);
				switch (sel_kind) {
				case 0:
					aq.id(dialog_kind.findViewById(R.id.k0))
							.textColorId(R.color.orange);
					break;
				case 1:
					aq.id(dialog_kind.findViewById(R.id.k1))
							.textColorId(R.color.orange);
					break;
				case 2:
					aq.id(dialog_kind.findViewById(R.id.k2))
							.textColorId(R.color.orange);
					break;
				}
				dialog_kind.show();
			}
		};
		head.findViewById(R.id.ll_btn_3).setOnClickListener(ol_ll_btn_3);
		findViewById(R.id.ll_btn_33).setOnClickListener(ol_ll_btn_3);
	}

	/**
	 * Stores the chosen kind, closes the dialog and reloads with the new kind parameter.
	 */
	void setKind(int sel_kind_) {
		sel_kind = sel_kind_;
		dialog_kind.dismiss();
		netErrorFun();
	}

	/**
	 * Rotates the header tip text every 3 s, starting 3 s after the call, and keeps the current
	 * index in the view's tag. tips must be non-null and non-empty on entry. Any earlier timer is
	 * cancelled first.
	 */
	private void intiTimer() {
		String tip = tips.get(0);
		aq.id(head.findViewById(R.id.tip)).text(tip);
		aq.id(head.findViewById(R.id.tip)).tag(0);
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			@Override
			public void run() {
				// java.util.Timer runs tasks on its own thread, so the view update is posted to
				// the UI thread.
				runOnUiThread(new Runnable() { // UI thread
					@Override
					public void run() {
						if (tips.size() > 0) {
							// mi wraps around: with 3 tips and mi at 2, the increment gives 3,
							// which resets to 0.
							mi++;
							if (mi >= tips.size()) {
								mi = 0;
							}
							String tip = tips.get(mi);
							aq.id(head.findViewById(R.id.tip)).tag(mi);
							aq.id(head.findViewById(R.id.tip)).text(tip);
						} else {
							stopTimer();
						}
					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(task, 3000, 3000);
	}

	/**
	 * Cancels both the timer and its task; a later intiTimer creates new ones.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
	}

	private TimerTask task;
	private Timer timer;
	private int mi;
	ArrayList<String> tips;
	private JsonResult4 jnow;

	/**
	 * Runs for each loaded page. jnow must be set before intiList, which reads the rows from it,
	 * and the title is updated only for page 1.
	 */
	public boolean OnGetJson(JsonResult4 j) {
		jnow = j;
		imap = DdUtil.getInfoMap(j);
		if (topage == 1) {
			n_name = DdUtil.getStr(imap.get("nname"));
			((TextView) findViewById(R.id.g_head_top_tv)).setText(n_name);
		}
		if (imap.get("tips") != null) {
			aq.id(R.id.ll_head).gone();
		} else {
			aq.id(R.id.ll_head).gone();
		}
		intiList();
		adapter.notifyDataSetChanged();

		first_cook = DdUtil.getInt(imap.get("first_cook"));
		best_cook = DdUtil.getInt(imap.get("best_cook"));
		// A requested cook scrolls into view with a 70 dp (or 80 dp for the first rows) top offset
		// scaled by density. After 500 ms, head_run arms the one-time hiding of search_head in
		// onScroll.
		if (to_cid != -1) {
			if (to_pos > 1) {
				listView.setSelectionFromTop(to_pos, (int) MainAct.density * 70);
			} else {
				listView.setSelectionFromTop(to_pos, (int) MainAct.density * 80);
			}
			head_handler.postDelayed(head_run, 500);
			to_cid = -1;
		} else {
			if (needMore == null) {
				aq.id(R.id.search_head).gone();
			}
		}
		return super.OnGetJson(j);
	}

	/**
	 * Estimates the scroll offset by assuming every row has the first visible child's height:
	 * first visible 3, height 100, top -40 gives 340.
	 */
	public int getScrollY() {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();

		return -top + firstVisiblePosition * c.getHeight();
	}

	/**
	 * Turns each raw cook row into a flat cook header map. The nested foodlist is removed from
	 * that map, and its foods are appended after it as their own rows.
	 */
	void intiList() {
		rslist = DdUtil.getResultList(jnow);
		if (rslist.size() > 0) {
			for (int i = 0; i < rslist.size(); i++) {
				HashMap<String, Object> map = DdUtil.getHashMap(rslist.get(i).clone());
				if (i == 0 && cid_1 == 0) {
					cid_1 = DdUtil.getInt(map.get("cid"));
				}

				// Display decoration: sellcount gets a suffix, and a non-empty dic gets " | "
				// added so it reads as a separator before the next field.
				map.put("sellcount", map.get("sellcount") + "次分享");
				map.put("fold", 0);
				if (DdUtil.getStr(map.get("dic")).length() > 0) {
					map.put("dic", map.get("dic") + " | ");
				}
				if (ordertype == 2) {
					String price_des_ = DdUtil.getStr(map.get("price_des"));

					map.put("price_str", map.get("price"
							+ "") + "元"
							+ (price_des_.length() > 0 ? "/" + price_des_ : ""));

					map.put("finfo", map.get("nickname"));
				}
				map.remove("foodlist");
				list.add(map);

				// to_pos is list.size() right after adding the cook row. That is the row's index
				// plus 1, which equals its list view position because of the header.
				if (to_cid == DdUtil.getInt(map.get("cid"))) {
					to_pos = list.size();
				}
				cooklist.add(DdUtil.getHashMap(map.clone()));

				ArrayList<HashMap<String, Object>> foodlist = DdUtil.getList(rslist
						.get(i).get("foodlist"));
				if (foodlist.size() > 0) {
					int k = 0;
					ArrayList<HashMap<String, Object>> carr = new ArrayList<HashMap<String, Object>>();
					boolean isFold = false;
					for (HashMap<String, Object> hashMap : foodlist) {
						int kind = DdUtil.getInt(hashMap.get("kind"));
						// Each food row gets its owner's id, nickname, sex, notice and picture
						// under underscore keys. The adapter, the fold click and onScroll use
						// these to find the owning cook.
						hashMap.put("_cid", map.get("cid"));
						hashMap.put("_nickname", map.get("nickname"));
						hashMap.put("_sex", map.get("sex"));
						hashMap.put("_notice", map.get("notice"));
						hashMap.put("pic", map.get("pic"));
						String price_des = DdUtil.getStr(hashMap.get("price_des"));
						hashMap.put("price_str", hashMap.get("price"
								+ "")
								+ "元"
								+ (price_des.length() > 0 ? "/" + price_des : ""));
						hashMap.put("fold", 0);
						// A food folds when its index k reaches foldnum on a page with more than
						// one cook, or when it is kind 2 and sel_kind is not 2. Example: foldnum
						// 20, 25 foods, 2 cooks: k 0..19 are added as rows, and k 20 is added once
						// as the fold-1 placeholder. Fold-0 copies of k 20..24 (5 maps) go into
						// carr.
						if ((k >= foldnum && rslist.size() > 1)
								|| (kind == 2 && sel_kind != 2)) {
							hashMap.put("fold", 1);
							if (!isFold) {
								isFold = true;
								if (kind == 2) {
									hashMap.put("txt_close",
											"以下是小铺的非美食的内容, 要展开吗?");
								} else {
									hashMap.put("txt_close",
											"看看" + map.get("nickname")
													+ "的更多美食...");
								}
								list.add(hashMap);
							}
							HashMap<String, Object> hashMap_add = DdUtil.getHashMap(hashMap
									.clone());
							hashMap_add.put("fold", 0);
							carr.add(hashMap_add);
						} else {
							hashMap.put("fold", 0);
							list.add(hashMap);
						}
						k++;
					}
					cList.put(DdUtil.getInt(map.get("cid")), carr);
				} else if (ordertype == 1) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("isclose", "1");
					hashMap.put("_cid", map.get("cid"));
					hashMap.put("pic", map.get("pic"));
					hashMap.put("_nickname", map.get("nickname"));
					hashMap.put("_sex", map.get("sex"));
					hashMap.put("_notice", map.get("notice"));
					list.add(hashMap);
				}
			}
			listView.setVisibility(View.VISIBLE);
		} else {
			// An empty page shows the no-data tip and hides the share button. With a query, the
			// tip names the query and offers a link that searches it across neighbourhoods (type
			// 1).
			findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
			findViewById(R.id.img_btn).setVisibility(View.INVISIBLE);
			if (q.length() == 0) {
				aq.id(R.id.txt_nodata).text("暂无数据");
			} else {
				aq.id(R.id.txt_nodata).text(
						"对不起,在" + n_name + "没有找到" + "\n“" + q + "”相关的东东");
				aq.id(R.id.txt_nodata_key).text(
						"看看其他小区的“" + q + "”");
				aq.id(R.id.txt_nodata_key).clicked(new OnClickListener() {
					public void onClick(View v) {
						Intent it = new Intent(mthis,
								SearchFoodListDetailAct.class);
						it.putExtra("q", q);
						it.putExtra("type", 1);
						startActivity(it);
						overridePendingTransition(0, 0);
					}
				});
			}

		}

	}

	/**
	 * Back first closes an open cart or kind selector, then an open history panel; only when
	 * neither is open does it reach the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK &&
		 ( rl_cart_tip.getVisibility()==View.VISIBLE || aq
		 .id(R.id.rl_food_kind).isVisible())) {
			 CartUtil.hideCart(mthis);
			 CartUtil.hideFkSel(mthis);
		 } else 
	 	if (keyCode == KeyEvent.KEYCODE_BACK && ll_search_his.getVisibility()==View.VISIBLE) {
	 		hide_ll_search_his();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;	
	}
	@Override
	protected void onResume() {
		// Recomputes the cart bar and rebinds rows so the per-food cart state drawn by CartUtil
		// matches the database on return.
		setCart();
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	/**
	 * Totals quantity and price over every CartItem: items (12.5 × 2) and (3 × 1) give sum 3 and p
	 * 28.0. Any exception is printed and leaves the previous display.
	 */
	public void setCart() {
		int sum = 0;
		double p = 0;
		try {
			List<CartItem> list = db.findAll(CartItem.class);
			if (list != null) {
				for (CartItem c : list) {
					p += c.getPrice() * c.getNum();
					sum += c.getNum();
				}
			}
			if (sum > 0) {
				aq.id(R.id.ll_bottom).visible();
				// The footer spacer grows to 50 only while the bottom bar is visible.
				aq.id( list_bot ).height(50);
				aq.id(R.id.cart_num_round).text(sum + "");
				aq.id(R.id.txt_cart_price).text( "¥: " +  DdUtil.formatMoney(p));
			} else {
				aq.id(R.id.ll_bottom).gone();
				aq.id( list_bot ).height(0);
				CartUtil.hideCart(mthis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@OnClick(R.id.ll_cart_show)
	public void ll_cart_showClick(View v) {
		// Toggles the cart popup on the tip view's visibility.
		if( rl_cart_tip.getVisibility()==View.VISIBLE){
			 CartUtil.hideCart(mthis);
		 }else{
			 CartUtil.showCart(mthis);
		 }
	}
	@OnClick(R.id.clear_cart)
	public void clear_cartClick(View v) {
		// After confirmation, it deletes every cart row and calls showCart so the popup redraws
		// from the now empty table.
		DdUtil.showDialog(mthis, "确定要清空购物车吗?", new ICallBack() {
			public void OnCallBack() {
				try {
					db.deleteAll(CartItem.class);
					CartUtil.showCart(mthis);	
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * One button serves two roles, chosen by its current label. With the confirm label it applies
	 * a variant choice, which needs fk_sel_food_name to be non-empty. With any other label it
	 * checks out.
	 */
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if ("确定".equals(aq.id(v).getText().toString())) {
			if (DdUtil.getStr(fk_sel_food_name).length() == 0) {
				DdUtil.showTip(mthis, "请选择型号");
			} else {
				// jianAddType 1 means the pending action is a decrement; otherwise the item is
				// added with its imgsrc as picture.
				if (CartUtil.jianAddType == 1) {
					CartUtil.doJian(mthis,db,sel_v_jian,sel_map,sel_fid);
				} else {
					String fpic=DdUtil.getStr(sel_map.get("imgsrc"));
					CartUtil.doAdd(mthis,db,sel_v_add,sel_map,sel_fid,0,fpic);
				}
				CartUtil.hideFkSel(mthis);
			}	 
		} else {
			try {
				final List<CartItem> clist = db.findAll(CartItem.class);
				// Checkout needs a non-empty cart and a login. It then fills the shared OrderInfo
				// with the last bound cook, the neighbourhood name and the picture, marks it as
				// coming from the cart, and opens BuyActLast.
				if (clist != null && clist.size() != 0) {
					DdUtil.userLogin(mthis, new ILoginCallBack() {
						public void OnLogin() {
							StringBuffer sb = new StringBuffer();
							for (CartItem c : clist) {
								sb.append("," + c.getFid());
							}
							OrderInfo.getInstance().setCid(sel_cid);
							OrderInfo.getInstance().setNname(n_name);
							OrderInfo.getInstance().setPic(cpic);
							OrderInfo.getInstance().getFname();
							OrderInfo.getInstance().setFromCart(1);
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

	/**
	 * selAdd must already point at the tapped add button, because the flight starts at its screen
	 * position. The callback runs once the flight ends.
	 */
	public void doShopCartPushAnim(
			final UpdateShopCartAfterAnimCls.UpdateShopCartAfterAnim updateShopCart) {
		final View shopping_cart_image = aq.id(R.id.btn_cart).getView();
		if (mButtonProxy != null) {
			mButtonProxy.reset();
		}
		mButtonProxy = AnimatorProxy.wrap(pointmenu_image);
		mButtonProxy.setAlpha(1.0f);
		pointmenu_image.setVisibility(View.VISIBLE);
		selAdd.getLocationOnScreen(location);
		shopping_cart_image.getLocationOnScreen(shop_cart_loc);
		AnimatorPath path = new AnimatorPath();
		path.moveTo(location[0], location[1]);
		int startx = 0;
		int starty = 0;
		// The curve ends just right of the cart's x at the bottom of the screen. Example: cart x
		// 600 and height 1920 give end (610, 1920), v0 (435, 384) and v1 (522, 1645), using
		// integer division.
		int endx = shop_cart_loc[0] + 10;
		int endy = MainAct.screenHeight;
		// control points of the curve towards the cart
		int v0x = (endx - startx) * 5 / 7;
		int v0y = starty + (endy - starty) * 2 / 10;
		int v1x = (endx - startx) * 6 / 7;
		int v1y = starty + (endy - starty) * 6 / 7;
		path.curveTo(v0x, v0y, v1x, v1y, endx, endy);
		animSet = new AnimatorSet();
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"rotation", new float[] { 0.0f, 90.0f, 180.0f });
		rotateAnim.setDuration(600);
		ObjectAnimator sxAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"scaleX", new float[] { 1.0f, 0.3f });
		sxAnim.setDuration(300);
		ObjectAnimator syAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"scaleY", new float[] { 1.0f, 0.3f });
		sxAnim.setDuration(300);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"alpha", new float[] { 1.0f, 0.8f });
		// drives setButtonLoc along the path
		final ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
				new PathEvaluator(), path.getPoints().toArray());
		anim.setDuration(1000);
		animSet.playTogether(rotateAnim, sxAnim, syAnim, alphaAnim);
		// play(anim) adds the path animator with no ordering rule, so it starts together with the
		// rotation, scale and alpha animators.
		animSet.play(anim);
		animSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At the end it hides the flying image, lets the caller update the cart, bounces
				// the cart button, and replays the path backwards in a one-off set so the hidden
				// image returns towards its start.
				mButtonProxy.setAlpha(0.0f);
				updateShopCart.updateShopCart();
				shopping_cart_image.startAnimation(shopping_cart_image_anim);
				AnimatorSet animSet1 = new AnimatorSet();
				anim.reverse();
				anim.setDuration(1);
				animSet1.play(anim);
				animSet1.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animSet.start();
	}

	/**
	 * Translation is relative to the image's layout position, so path coordinates are offsets from
	 * that position.
	 */
	public void setButtonLoc(PathPoint newLoc) {
		mButtonProxy.setTranslationX(newLoc.mX);
		mButtonProxy.setTranslationY(newLoc.mY);
	}

	private Handler head_handler = new Handler();
	private Runnable head_run = new Runnable() {
		public void run() {
			// Arms onScroll to hide search_head after the next one-row scroll step.
			needHide_cnt = 1;
		}
	};
	/**
	 * needHide_cnt is 0 while idle, 1 once armed and 2 after the header has been hidden.
	 */
	int needHide_cnt = 0;
	/**
	 * Turns the first visible item into a header-adjusted position and compares it with the
	 * previous call. diff ±1 means a one-row step.
	 */
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int tpos) {
		int headnum = listView.getHeaderViewsCount();
		firstVisibleItem = firstVisibleItem + headnum;
		int diff = firstVisibleItem - firstVisiblePosition;
		firstVisiblePosition = firstVisibleItem;
		if (needMore == null) {
			if ((needHide_cnt == 1) && (diff == 1 || diff == -1)) {
				aq.id(R.id.search_head).gone();
				needHide_cnt++;
			}
			// In single-neighbourhood mode, the data row at the index equal to the list view's
			// first visible position decides the floating cook bar. A row with a positive _cid (a
			// food row or closed marker) shows its owner's bar.
			if (list.size() > listView.getFirstVisiblePosition()) {
				HashMap<String, Object> map = DdUtil.getHashMap(list.get(listView
						.getFirstVisiblePosition()));

				final int cid = DdUtil.getInt((map.get("_cid")));
				if (cid > 0) {
					mthis.findViewById(R.id.rl_cook_top).setVisibility(
							View.VISIBLE);
					mthis.findViewById(R.id.rl_cook_top).setOnClickListener(
							new OnClickListener() {
								public void onClick(View v) {
									Intent it = new Intent(mthis,
											CookDetailAct.class);
									it.putExtra("cid", cid);
									startActivity(it);
								}
							});
					findViewById(R.id.img_fav).setVisibility(View.GONE);

					// The bar's picture, name, notice badge, sex icon and favourite action are
					// rebound only when the cook differs from cid_last.
					if (cid_last != cid) {
						aq.id(R.id._img_pic).imageRound(
								DdUtil.getStr(map.get("pic")));
						((TextView) findViewById(R.id._nickname)).setText(DdUtil.getStr(map
								.get("_nickname")));

						final String notice = DdUtil.getStr(map.get("_notice"));
						if (notice.length() > 0) {
							aq.id(
									findViewById(R.id._img_firstcook))
									.visible();
							aq.id(findViewById(R.id._rl_img_firstcook))
									.clicked(new OnClickListener() {
										public void onClick(View v) {
											DdUtil.showTipWinClose(mthis, "小铺公告", notice);
										}
									});
						} else {
							aq.id(
									findViewById(R.id._img_firstcook))
									.gone();
						}
						// =for sex
						String sex = DdUtil.getStr(map.get("_sex"));

						if (sex.length() > 0) {
							aq.id(R.id._sex).visible();
							if ("男".equals(sex)) {
								aq.id(findViewById(R.id._sex)).image(
										R.drawable.male);
							} else {
								aq.id(findViewById(R.id._sex)).image(
										R.drawable.female);
							}
						} else {
							aq.id(R.id._sex).gone();
						}
						aq.id(R.id._ll_fav).clicked(new OnClickListener() {
							public void onClick(View v) {
								DdUtil.userLogin(mthis, new ILoginCallBack() {
									public void OnLogin() {
										DdUtil.getJson(mthis,
												DdUtil.getUrl(mthis, R.string.favCook)
														+ "?uid="
														+ DdUtil.getUserId(mthis)
														+ "&cid=" + cid
														+ "&op=1",
												DdUtil.LoadingType.SYSTEMLOADING,
												new OnCallBack() {
													public void onGetFinish(
															String url, JsonResult4 j,
															AjaxStatus status) {
														DdUtil.dealStatus(mthis, j,
																new ICallBack() {
																	public void OnCallBack() {
																		if (dialog != null) {
																			dialog.dismiss();
																		}
																	}
																});
													}

													public void onGetBinError(
															String msg) {
													}

													public void onGet(int p) {
													}
												});
									}
								});
							}
						});
						
					}
					cid_last=cid;
				} else {
					// A cook header row hides the floating bar and restores the favourite button
					// only when it is the first cook's row.
					int cid_ = DdUtil.getInt(map.get("cid"));
					if (cid_ ==cid_1) {
						mthis.findViewById(R.id.rl_cook_top).setVisibility(
								View.GONE);
						findViewById(R.id.img_fav).setVisibility(
								View.VISIBLE);
					}
				}
			}
		}
		super.onScroll(v, firstVisibleItem, visibleItemCount, tpos);
	}

	/**
	 * Renders the mixed rows of list. Recycled views keep old state, so getView first resets the
	 * close text and all five stars, then shows or hides each part for the row type.
	 */
	public class ListAdapter extends SimpleAdapter {
		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@SuppressWarnings("unchecked")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			final HashMap<String, Object> map = DdUtil.getHashMap(list
					.get(position));
			View txt_close = view.findViewById(R.id.txt_close);
			txt_close.setTag(position);
			aq.id(txt_close).text("今天休息中...");
			aq.id( view.findViewById(R.id.star5)).image(R.drawable.star);
			aq.id( view.findViewById(R.id.star4)).image(R.drawable.star);
			aq.id( view.findViewById(R.id.star3)).image(R.drawable.star);
			aq.id( view.findViewById(R.id.star2)).image(R.drawable.star);
			aq.id( view.findViewById(R.id.star1)).image(R.drawable.star);
			// Cook header row, marked by cid. The top line is hidden only at position 0, and the
			// food part and close text are hidden.
			if (map.get("cid") != null) {
				DdUtil.getInt(map.get("cid"));
				aq.id( view.findViewById(R.id.img_line_bot)).gone();
				if (position > 0) {
					aq.id( view.findViewById(R.id.img_line_top)).visible();
				} else {
					aq.id( view.findViewById(R.id.img_line_top)).gone();
				}
				aq.id( view.findViewById(R.id.ll_cook)).visible();
				aq.id( view.findViewById(R.id.rl_food)).gone();
				aq.id( view.findViewById(R.id.txt_close)).gone();

				// Counts the notice and mj_type badges; with two of them the nickname is limited
				// to 6 ems instead of 8 to leave room.
				int tagsize = 0;

				aq.id(view.findViewById(R.id.img_pic)).imageRound(
						DdUtil.getStr(map.get("pic")), R.drawable.none_cook);
				final String notice = DdUtil.getStr(map.get("notice"));
				if (notice.length() > 0) {
					tagsize++;
					aq.id(
							view.findViewById(R.id.img_firstcook)).visible();
					aq.id(view.findViewById(R.id.rl_img_firstcook))
							.clicked(new OnClickListener() {
								public void onClick(View v) {
									DdUtil.showTipWinClose(mthis, "小铺公告", notice);
								}
							});
				} else {
					aq.id(
							view.findViewById(R.id.img_firstcook))
							.gone();
				}
				aq.id( view.findViewById(R.id.img_mj)).gone();
				aq.id( view.findViewById(R.id.img_mz)).gone();
				int mj_type = DdUtil.getInt(map.get("mj_type"));
				switch (mj_type) {
				case 1:
					tagsize++;
					aq.id( view.findViewById(R.id.img_mj))
							.visible();
					break;
				case 2:
					tagsize++;
					aq.id( view.findViewById(R.id.img_mz))
							.visible();
					break;
				}
				TextView nickname = (TextView) view
						.findViewById(R.id.nickname);
				if (tagsize >= 2) {
					nickname.setMaxEms(6);
				} else {
					nickname.setMaxEms(8);
				}
				String sex = DdUtil.getStr(map.get("sex"));
				if (sex.length() > 0) {
					aq.id(R.id.sex).visible();
					if ("男".equals(sex)) {
						aq.id( view.findViewById(R.id.sex))
								.image(R.drawable.male);
					} else {
						aq.id( view.findViewById(R.id.sex))
								.image(R.drawable.female);
					}
				} else {
					aq.id(R.id.sex).gone();
				}

			} else {
				aq.id( view.findViewById(R.id.rl_food)).visible();
				aq.id( view.findViewById(R.id.img_line_top)).visible();
				// Closed-marker row: only the grey closed text is shown.
				if ("1".equals(DdUtil.getStr(map.get("isclose")))) {
					aq.id(txt_close).visible();
					aq.id(txt_close).textColorId(R.color.gray_txt);
					aq.id( view.findViewById(R.id.rl_food)).gone();
				} else {
					DdUtil.setStarsAndSellNum_Half(aq, map, view);

					aq.id(txt_close).textColorId(R.color.orange);
					// sel_cid follows whichever food row was bound last, not the row the user
					// touched.
					sel_cid = DdUtil.getInt(map.get("_cid"));
					CartUtil.setFoodListCart(mthis,view,map, db,  list,  sel_cid, null);
					aq.id(
							view.findViewById(R.id.rl_food)).visible();
					aq.id(
							txt_close).gone();

					// The separator under a food is hidden when the next row is a cook header or
					// when this is the last row.
					if( list.size() > (position + 1) ){
						if(DdUtil.getHashMap(list.get(position+1)).get("cid")!=null){
							aq.id( view.findViewById(R.id.img_line_food))
							.gone();
						}else{
							aq.id( view.findViewById(R.id.img_line_food))
							.visible(); 	
						}
					}else{
						aq.id( view.findViewById(R.id.img_line_food))
						.gone();	
					} 
					// ==美食加载
					int fold = DdUtil.getInt(map.get("fold"));
					if (fold == 0) {
						aq.id( view.findViewById(R.id.rl_food))
								.visible();
						aq.id( txt_close).gone();

						DdUtil.getInt(map.get("hasprocd"));
						View rl_foodmake = view.findViewById(R.id.rl_foodmake);
						rl_foodmake.setVisibility(View.GONE);
						
						int hp_num = DdUtil.getInt(map.get("hp_num"));
						if (hp_num > 0) {
							view.findViewById(R.id.hp_has_icon).setVisibility(
									View.VISIBLE);
						} else {
							view.findViewById(R.id.hp_has_icon).setVisibility(
									View.GONE);
						};
						aq.id(
								view.findViewById(R.id.img_imgsrc)).image(
								DdUtil.getStr(DdUtil.getStr(map.get("imgsrc"))));
						aq.id( view.findViewById(R.id.img_tag1))
								.gone();
						aq.id( view.findViewById(R.id.img_tag2))
								.gone();
						aq.id( view.findViewById(R.id.img_tag4))
								.gone();

						ArrayList<Integer> tags = DdUtil.getListInt(map.get("tags"));
						for (Integer tag : tags) {
							switch (tag) {
							case 1:
								aq.id( view.findViewById(R.id.img_tag1))
										.visible();
								break;
							case 2:
								aq.id( view.findViewById(R.id.img_tag2))
										.visible();
								break;
							case 4:
								aq.id( view.findViewById(R.id.img_tag4))
										.visible();
								break;
							}
						}

					} else {
						aq.id( view.findViewById(R.id.rl_food))
								.gone();
						aq.id(txt_close).visible();
						aq.id(txt_close).text(DdUtil.getStr(map.get("txt_close")));

						txt_close.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								String txt = aq.id(v).getText().toString();
								// The position comes from the view's tag, set on every bind, so a
								// recycled view acts on the row it currently shows.
								int position = DdUtil.getInt(v.getTag());
								HashMap<String, Object> cmap = DdUtil.getHashMap(list
										.get(position));
								int cid = DdUtil.getInt(cmap.get("_cid"));
								int kind = DdUtil.getInt(cmap.get("kind"));

								// Expand. It finds the cook's last row, meaning the row just
								// before the first later row with a different _cid, or the list
								// end, and sets that row's label to the collapse literal. Example:
								// cook rows 3..8 and row 9 of another cook give index 8. Five
								// copies then go in at 8..12, which pushes the placeholder to 13,
								// below them.
								if (!"收起".equals(txt)) {
									boolean isFind = false;
									int index = -1;
									for (int i = 0; i < list.size(); i++) {
										HashMap<String, Object> map = DdUtil.getHashMap(list
												.get(i));
										int cid_ = DdUtil.getInt(map.get("_cid"));
										if (cid == cid_) {
											isFind = true;
										}
										if (isFind && cid != cid_) {
											index = i - 1;
											((HashMap<String, Object>) list
													.get(index)).put(
													"txt_close", "收起");
											break;
										}
									}
									if (isFind && index == -1) {
										index = list.size() - 1;
										((HashMap<String, Object>) list
												.get(index)).put("txt_close",
												"收起");
									}

									if (index >= 0) {
										ArrayList<HashMap<String, Object>> carr = cList
												.get(cid);
										if (carr.size() > 0) {
											int i = 0;
											for (HashMap<String, Object> hashMap : carr) {
												// isadd marks the inserted copies so collapse can
												// find and remove them.
												hashMap.put("isadd", 1);
												list.add(index + i, hashMap);
												i++;
											}
											adapter.notifyDataSetChanged();
										}

									}

								} else {
									// Collapse. It resets the placeholder's label to the expand
									// text of its kind, gathers every row of this cook with isadd
									// 1, and remembers the index just before the first one. With
									// copies at 8..12 that is 7. It then removes them and scrolls
									// to that index.
									int i = 0;
									ArrayList<Object> ids = new ArrayList<Object>();
									int sel = 0;
									for (Object obj : list) {
										HashMap<String, Object> map = DdUtil.getHashMap(obj);
										int cid_ = DdUtil.getInt(map.get("_cid"));
										int isadd = DdUtil.getInt(map.get("isadd"));
										if (cid == DdUtil.getInt(map.get("cid"))) {
											if (kind == 2) {
												cmap.put(
														"txt_close",
														"以下是小铺的非美食的内容, 要展开吗?");
											} else {
												cmap.put(
														"txt_close",
														"看看"
																+ map.get("nickname")
																+ "的更多美食...");
											}
										}
										if (cid == cid_ && isadd == 1) {
											if (sel == 0) {
												sel = i - 1;
											}
											ids.add(obj);
										}
										i++;
									}
									if (ids.size() > 0) {
										for (Object obj : ids) {
											list.remove(obj);
										}
										adapter.notifyDataSetChanged();
										listView.setSelection(sel);
									}

								}

							}
						});
					}
				}
				// Every non-cook row hides the cook block. Under ordering 2, the food row also
				// shows the owner's sex icon and hides ll_p_n.
				aq.id( view.findViewById(R.id.img_line_top)).gone();
				aq.id(
						view.findViewById(R.id.ll_cook)).gone();
				if (ordertype == 2) {
					String sex = DdUtil.getStr(map.get("sex"));

					view.findViewById(R.id.sex2).setVisibility(View.VISIBLE);

					if ("男".equals(sex)) {
						aq.id( view.findViewById(R.id.sex2))
								.image(R.drawable.male);
					} else {
						aq.id( view.findViewById(R.id.sex2))
								.image(R.drawable.female);
					}
					aq.id( view.findViewById(R.id.ll_p_n))
							.gone();
				}
			}
			return view;
		}
	}// end adapter

	/**
	 * Header-adjusted first visible position from the previous onScroll call, used to compute
	 * diff.
	 */
	int firstVisiblePosition;
	private int to_pos;
 
	/**
	 * Name of the chosen variant in the food-kind selector; it must be non-empty before the
	 * confirm label adds or removes an item.
	 */
	public String fk_sel_food_name;
 
	/**
	 * Keeps both search fields equal. Only a call with txt_search2 takes that field as the source;
	 * any other argument, null included, copies txt_search into txt_search2.
	 */
	@OnClick(R.id.btn_search)
	public void btn_searchClick(View v) {
		String txt = DdUtil.getStr(aq.id(txt_search).getText());
		if (v == txt_search2) {
			txt = DdUtil.getStr(aq.id(txt_search2).getText());
			aq.id(txt_search).text(txt);
		} else {
			aq.id(txt_search2).text(txt);
		}
		DdUtil.hideboardOfDlg(mthis,aq.id(txt_search).getEditText());
		DdUtil.hideboardOfDlg(mthis, aq.id(txt_search2).getEditText());
		to_cid = -1;
		q = txt;
		// An empty query starts nothing. In multi-neighbourhood mode a query opens the
		// cross-neighbourhood search screen; otherwise it reloads this list through netErrorFun.
		if (q.length() > 0) {
			if (needMore != null) {
				Intent it = new Intent(mthis, SearchFoodListDetailAct.class);
				it.putExtra("q", DdUtil.getStr(aq.id(R.id.txt_search).getText()));
				it.putExtra("type", 1);
				startActivity(it);
				overridePendingTransition(0, 0);
			} else {
				netErrorFun();
			}
		}
		aq.id(ll_search_his).gone();
		// Moving focus to the tab button takes it away from the search fields, whose focus
		// listener then hides the history panel.
		aq.id(R.id.t_btn_12).Focus();
		
	}
	/**
	 * Rebuilds the history panel from the SearchItem_nei table, ordered by id with the descending
	 * flag set. Tapping an entry fills both fields and searches. A clear entry is added only when
	 * history exists, and after confirmation it deletes all rows and empties the panel.
	 */
	private void intiHistory() {
		try {
			final List<SearchItem_nei> list_s = db.findAll(Selector.from(
					SearchItem_nei.class).orderBy("id", true));
			ll_search_his.removeAllViews();
			if (list_s != null && list_s.size() > 0) {
				for (final SearchItem_nei searchItem : list_s) {
					View v_ = aq.inflate(null, R.layout.search_his_item,
							null);
					aq.id(v_.findViewById(R.id.his_name)).text(
							searchItem.getQ());
					aq.id(v_).clicked(new OnClickListener() {
						public void onClick(View v) {
							try {
								aq.id(txt_search).text(searchItem.getQ());
								aq.id(txt_search2).text(searchItem.getQ());

								btn_searchClick(txt_search);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
					ll_search_his.addView(v_);
				}
				View v_ = aq.inflate(null, R.layout.search_his_item,
						null);
				aq.id(v_.findViewById(R.id.his_name)).text("清空搜索历史");
				aq.id(v_).clicked(new OnClickListener() {
					public void onClick(View v) {
						DdUtil.showDialog(mthis, "确定要清空搜索历史吗?",
								new ICallBack() {
									public void OnCallBack() {
										try {
											db.deleteAll(SearchItem_nei.class);
											ll_search_his.removeAllViews();
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								});

					}
				});
				ll_search_his.addView(v_);
			}

		} catch (DbException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Stores the field text only when no row with the same q exists, then redraws the panel, so
	 * repeated searches keep one entry.
	 */
	protected void saveHis(EditText edt) {
		try {
			List<SearchItem_nei> list_s = db.findAll(Selector.from(
					SearchItem_nei.class).where("q", "=",
					aq.id(edt).getText().toString()));
			if (list_s == null || list_s.size() == 0) {
				final SearchItem_nei item = new SearchItem_nei(aq.id(edt).getText().toString());
				db.save(item);
				intiHistory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Focus on either field shows the history panel and losing focus hides it. The keyboard's
	 * search action hides the keyboard, runs the search, then saves the query, and returns true to
	 * consume the action.
	 */
	public void watchSearch() {
		OnFocusChangeListener fol = new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					aq.id(ll_search_his).visible();
				} else {
					aq.id(ll_search_his).gone();
				}
			}
		};
		txt_search.setOnFocusChangeListener(fol);
		txt_search2.setOnFocusChangeListener(fol);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	InputMethodManager imm = (InputMethodManager) txt_search.getContext()
            				.getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(mthis.getCurrentFocus()
            				.getWindowToken(),
                			InputMethodManager.HIDE_NOT_ALWAYS);
                    btn_searchClick(txt_search);
                    saveHis(txt_search);
                    
                    return true;
                }
                return false;
			}
		});
		txt_search2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	InputMethodManager imm = (InputMethodManager) txt_search2.getContext()
            				.getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(mthis.getCurrentFocus()
            				.getWindowToken(),
                			InputMethodManager.HIDE_NOT_ALWAYS);
                    btn_searchClick(txt_search2);
                    saveHis(txt_search2);
                 
                    return true;
                }
                return false;
			}
		});
	}

	@Override
	public void netErrorFun() {
		// Every filter change goes through here. Example: q "noodle soup", ordering 2 and kind 0
		// add "&q=noodle%20soup&ordertype=2&kind=0" to baseUrl.
		burl = baseUrl + "&q=" + Uri.encode(q) + "&ordertype=" + ordertype + "&kind=" + sel_kind;
		super.netErrorFun();
		// After the base call, it hides the history panel and clears focus from both fields; any
		// exception here is ignored.
		try {
			aq.id(ll_search_his).gone();
			if (txt_search != null) {
				txt_search.clearFocus();
			}
			if (txt_search2 != null) {
				txt_search2.clearFocus();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Adds a rounded avatar from cooklist's pic value to the nickname that SimpleAdapter binds.
	 */
	public class CooksAdapter extends SimpleAdapter {
		public CooksAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, Object> map = DdUtil.getHashMap(cooklist.get(position));

			aq.id(view.findViewById(R.id.pic)).imageRound(DdUtil.getStr(map.get("pic")));
			return view;
		}
	}

}
