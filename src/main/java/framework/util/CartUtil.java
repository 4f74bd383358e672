/*
 * Keeps a shopping cart as rows of CartItem in a local xUtils DbUtils table and keeps the cart
 * widgets of several detail screens in step with it. setFoodListCart binds the minus and add
 * buttons of each food row: a food whose "food_kinds" string is non-empty opens a kind picker
 * built by setFoodKind and shown by showFkSel, while any other food goes straight to doJian or
 * doAdd. doAdd first passes through CheckCookDiff, which lets only one shop's food into the cart,
 * then calls add, which merges into a matching row or inserts a new one. setCart, showCart and
 * updateCookDetailList recount the rows and redraw totals, badges and per-row counts. The kind
 * panel shares static state (fk_cart_num, fk_cart_price, sel_food_name, fk_kinds, num_edt), so
 * setFoodKind must run before showFkSel, clearFkSel or the stepper buttons; the cart list shares
 * toNum, img_add_OnClick and t1 with its press-and-hold thread.
 */
package framework.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.taldario.framework.view.FlowLayout;
import com.calrilix.bean.CartItem;
import com.calrilix.dahuo.BuyActLast;
import com.calrilix.dahuo.CartListAct;
import com.calrilix.dahuo.CookDetailAct;
import com.calrilix.dahuo.FoodDetailAct;
import com.calrilix.dahuo.HpDetailUserAct;
import com.calrilix.dahuo.MainAct;
import com.calrilix.dahuo.NeighbourDetailAct;
import com.calrilix.dahuo.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CartUtil {
	/**
	 * Holds the isCart flag passed to the most recent showFkSel call.
	 */
	public static boolean isFkCart;

	/**
	 * Opens the kind-picker panel for the food prepared by the last setFoodKind call. It zeroes
	 * every per-kind count and clears the activity's chosen kind, switches the bottom bar to its
	 * confirm state, and wires the quantity stepper.
	 */
	public static void showFkSel(final Activity mthis, boolean isCart) {
		// Drops any quantity typed during an earlier opening, so that doAdd does not pick up a
		// stale num_edt.
		num_edt = 0;
		final MyQuery aq = new MyQuery(mthis);
		aq.id(R.id.line_ll_fk_num).gone();
		aq.id(R.id.ll_fk_num).gone();
		// Zeroes each kind's count in place. Putting a value on a key that already exists is not a
		// structural change to a HashMap, so the iteration does not throw.
		Iterator<Map.Entry<String, Integer>> entryKeyIterator = fk_cart_num
				.entrySet().iterator();
		while (entryKeyIterator.hasNext()) {
			Entry<String, Integer> e = entryKeyIterator.next();
			fk_cart_num.put(e.getKey(), 0);
		}
		// doAdd and doJian read the activity's fk_sel_food_name, so clearing it forces a fresh
		// kind choice before the next add.
		if (mthis instanceof FoodDetailAct) {
			((FoodDetailAct) mthis).fk_sel_food_name = null;
		} else if (mthis instanceof CookDetailAct) {
			((CookDetailAct) mthis).fk_sel_food_name = null;
		} else if (mthis instanceof HpDetailUserAct) {
			((HpDetailUserAct) mthis).fk_sel_food_name = null;
		}

		aq.id(R.id.btn_ok).visible();
		aq.id(R.id.rl_food_kind).visible();
		mthis.findViewById(R.id.black_back_cart).setVisibility(View.VISIBLE);
		aq.id(R.id.btn_hp_icon_white).text("确定");
		aq.id(R.id.btn_to_cart).gone();
		aq.id(R.id.btn_mess).gone();
		aq.id(R.id.ll_yj).gone();
		aq.id(R.id.rl_cart).gone();
		aq.id(R.id.rl_fav).gone();
		aq.id(R.id.ll_btns_funs).gone();
		// btn_tj is hidden only while the panel is open. Tag 1 records that it was visible, so
		// hideCart and hideFkSel know to show it again.
		if (aq.id(R.id.btn_tj).isVisible()) {
			aq.id(R.id.btn_tj).gone();
			aq.id(R.id.btn_tj).tag(1);
		}
		isFkCart = isCart;

		aq.id(R.id.fk_cart_num).text("1");
		// A click listener makes the panel clickable, so taps on its empty area are consumed by
		// the panel instead of reaching the views beneath it.
		aq.id(R.id.rl_food_kind).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		OnClickListener ol = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		aq.id(R.id.ll_fk_price).clicked(ol);
		aq.id(R.id.txt_fk_price).clicked(ol);

		// Decrements the chosen kind's count with a floor of 1: 3 becomes 2, and 1 drops to 0 and
		// is raised back to 1. The result goes to both the field and fk_cart_num.
		aq.id(R.id.fk_cart_jian).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int _fk_cart_num = fk_cart_num.get(sel_food_name);
				if (--_fk_cart_num <= 1) {
					_fk_cart_num = 1;
				}
				aq.id(R.id.fk_cart_num).text("" + _fk_cart_num);
				fk_cart_num.put(sel_food_name, _fk_cart_num);
			}
		});
		// A stored 0 means the count has not changed since the kind was picked, while the field
		// shows "1". It is therefore treated as 1, so the first press gives 2. Any exception here,
		// such as having no kind chosen, shows the choose-first tip.
		aq.id(R.id.fk_cart_add).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (fk_cart_num != null) {
						int _fk_cart_num = fk_cart_num.get(sel_food_name);
						if (_fk_cart_num == 0) {
							_fk_cart_num = 1;
						}
						++_fk_cart_num;
						aq.id(R.id.fk_cart_num).text(""
								+ _fk_cart_num);
						fk_cart_num.put(sel_food_name, _fk_cart_num);
					} else {
						DdUtil.showTip(mthis, "请先选择一项");
					}
				} catch (Exception e) {
					DdUtil.showTip(mthis, "请先选择一项");
				}

			}
		});
		// Adds the watcher that copies a typed quantity into num_edt, which doAdd then uses in
		// place of the stored count.
		intiFkCartNum(mthis);
	}

	/**
	 * Delegates with isJian false and no callback.
	 */
	public static void setFoodKind(final Activity mthis,
			ArrayList<HashMap<String, Object>> foodlist, final String price_des,
			List<HashMap<String, Object>> kinds, HashMap<String, Object> fmap) {
		setFoodKind(mthis, foodlist, price_des, kinds, fmap, false, null);
	}

	/**
	 * Delegates with isJian false and passes the callback, which runs after each kind chip is
	 * tapped.
	 */
	public static void setFoodKind(final Activity mthis,
			ArrayList<HashMap<String, Object>> foodlist, final String price_des,
			List<HashMap<String, Object>> kinds,
			HashMap<String, Object> fmap, final ICallBack cbl) {
		setFoodKind(mthis, foodlist, price_des, kinds, fmap, false, cbl);
	}

	/**
	 * Chip container filled by the last setFoodKind call. clearFkSel walks its children, so it
	 * stays null until setFoodKind has run with at least one kind.
	 */
	static FlowLayout fk_kinds;
	/**
	 * Kind name of the last tapped chip. It is the key into fk_cart_num for the stepper buttons
	 * and the typed-quantity watcher.
	 */
	static String sel_food_name;

	/**
	 * Builds one chip per kind map, replaces fk_cart_num and fk_cart_price with fresh maps keyed
	 * by kind_name, and writes the price range into two views. When kinds is null or empty it
	 * changes nothing.
	 */
	public static void setFoodKind(final Activity mthis,
			ArrayList<HashMap<String, Object>> foodlist, final String price_des,
			List<HashMap<String, Object>> kinds,
			HashMap<String, Object> fmap, boolean isJian, final ICallBack cbl) {
		final MyQuery aq = new MyQuery(mthis);

		if (kinds != null && kinds.size() > 0) {

			fk_kinds = (FlowLayout) mthis.findViewById(R.id.fk_kinds);
			// Chip spacing is 10 density-independent units: with a density of 2.0 both gaps come
			// to 20 pixels.
			fk_kinds.vertical_spacing = (int) (10 * MainAct.density);
			fk_kinds.horizontal_spacing = (int) (10 * MainAct.density);
			fk_kinds.removeAllViews();
			// The panel picture prefers fmap's "imgsrc" and falls back to the first foodlist
			// entry. It is skipped when foodlist is empty.
			if (foodlist.size() > 0) {
				if (fmap != null
						&& DdUtil.getStr(fmap.get("imgsrc")).length() != 0) {
					aq.id(R.id.fk_pic).image(
							DdUtil.dealpic(fmap.get("imgsrc")));
				} else {
					aq.id(R.id.fk_pic).image(
							DdUtil.dealpic((foodlist.get(0).get("imgsrc"))));
				}

			}
			ArrayList<Float> plist = new ArrayList<Float>();
			// New maps on every call mean only the current food's kinds are tracked. Two kinds
			// with the same name share one key, and the later price wins.
			fk_cart_num = new HashMap<String, Integer>();
			fk_cart_price = new HashMap<String, Float>();
			for (final HashMap<String, Object> map : kinds) {
				final float fkprice = DdUtil.getFloat(map.get("price"));
				plist.add(fkprice);
				View v = aq.inflate(null,
						R.layout.leave_words_examples_item, null);
				TextView txt = (TextView) v.findViewById(R.id.txt);
				aq.id(txt).text(map.get("kind_name").toString());
				aq.id(txt).tag(DdUtil.getDouble(map.get("price")));

				fk_cart_num.put(map.get("kind_name").toString(), 0);
				fk_cart_price.put(map.get("kind_name").toString(),
						DdUtil.getFloat(map.get("price")));

				// Tapping a chip resets every chip's look and highlights this one. It shows this
				// kind's price, makes it the selection, restores its stored count, shows stock
				// when knum is zero or more, copies the kind and price into the host activity,
				// runs the callback, and reveals the quantity row.
				aq.id(txt).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearFkSel(mthis);
						aq.id(v).textColorId(R.color.white);
						aq.id(v)
								.background(R.drawable.round_view_orange_fill);
						aq.id(R.id.fk_price).text(DdUtil
								.formatMoney(fkprice) + " 元/" + price_des);
						sel_food_name = map.get("kind_name").toString();
						int f_sel_num = fk_cart_num.get(sel_food_name);
						int knum = DdUtil.getInt(map.get("knum"));
						aq.id(R.id.fk_cart_num).tag(sel_food_name);
						// A count of 0 means nothing has been chosen yet for this kind, so the
						// field shows the default of 1 rather than 0.
						if (f_sel_num == 0) {
							aq.id(R.id.fk_cart_num).text("1");
						} else {
							aq.id(R.id.fk_cart_num).text(""
									+ String.valueOf(fk_cart_num
											.get(sel_food_name)));
						}
						if (knum >= 0) {
							aq.id(R.id.fk_knum).text("库存: " + knum);
						} else {
							aq.id(R.id.fk_knum).text("");
						}

						// Each host activity keeps its own fk_sel_food_name and price fields,
						// hence the type chain. Any other activity type gets only the panel
						// updates.
						if (mthis instanceof FoodDetailAct) {
							((FoodDetailAct) mthis).fk_sel_food_name = map.get(
									"kind_name").toString();
							((FoodDetailAct) mthis).price = fkprice;
							aq.id(R.id.fk_price_txt)
									.text("已选: "
											+ ((FoodDetailAct) mthis).fk_sel_food_name);
						} else if (mthis instanceof CookDetailAct) {
							((CookDetailAct) mthis).fk_sel_food_name = map.get(
									"kind_name").toString();
							((CookDetailAct) mthis).price = fkprice;
							aq.id(R.id.fk_price_txt)
									.text("已选: "
											+ ((CookDetailAct) mthis).fk_sel_food_name);
						} else if (mthis instanceof NeighbourDetailAct) {
							((NeighbourDetailAct) mthis).fk_sel_food_name = map
									.get("kind_name").toString();
							((NeighbourDetailAct) mthis).price = fkprice;
							aq.id(R.id.fk_price_txt)
									.text("已选: "
											+ ((NeighbourDetailAct) mthis).fk_sel_food_name);
						} else if (mthis instanceof HpDetailUserAct) {
							((HpDetailUserAct) mthis).fk_sel_food_name = map
									.get("kind_name").toString();
							((HpDetailUserAct) mthis).price = fkprice;
							aq.id(R.id.fk_price_txt)
									.text("已选: "
											+ ((HpDetailUserAct) mthis).fk_sel_food_name);
						}
						if (cbl != null) {
							cbl.OnCallBack();
						}
						aq.id(R.id.line_ll_fk_num).visible();
						aq.id(R.id.ll_fk_num).visible();
					}
				});
				fk_kinds.addView(v);
			}
			// After the ascending sort the first element is the lowest price and the last is the
			// highest. Prices 12, 8 and 15 give "8~15" plus the unit, each side passed through
			// formatMoney. A single kind still shows as the same price on both sides.
			Collections.sort(plist);
			String p_str = DdUtil.formatMoney(plist.get(0))
					+ "~"
					+ DdUtil.formatMoney(plist.get(plist.size() - 1))
					+ " 元/" + price_des;
			aq.id(R.id.fk_price).text(p_str);
			aq.id(R.id.price).text(p_str);
		}

	}

	/**
	 * Adds one food to the cart. A cid of 0 is replaced by the host activity's shop id, and the
	 * actual write happens inside the CheckCookDiff callback. That callback runs at once when the
	 * cart holds only this shop's rows, or after the user agrees to clear another shop's rows.
	 */
	public static void doAdd(final Activity mthis, final DbUtils db, View v,
			final HashMap<String, Object> map, final int fid, int cid,
			final String fpic) {
		// is2 picks which of the two add icons becomes the animation source on CookDetailAct.
		int is2 = DdUtil.getInt(map.get("is2"));
		if (cid == 0) {
			if (mthis instanceof CookDetailAct) {
				cid = ((CookDetailAct) mthis).cid;
			} else if (mthis instanceof NeighbourDetailAct) {
				cid = ((NeighbourDetailAct) mthis).sel_cid;
			}
		}
		final int cid_ = cid;
		CheckCookDiff(mthis, cid, new ICallBack() {
			@Override
			public void OnCallBack() {
				// Remembers which shop the cart now belongs to.
				DdUtil.writePreferencesInt(mthis, "cart_cid", cid_);
				String fname = DdUtil.getStr(map.get("fname"));
				// The map's price may carry a currency suffix, so that suffix is removed before
				// parsing.
				double price = DdUtil.getDouble(map.get("price").toString()
						.replace("元", ""));
				int hasDeliver = DdUtil.getInt(map.get("hasDeliver"));
				String fk_sel_food_name = null;
				if (mthis instanceof CookDetailAct) {
					fk_sel_food_name = ((CookDetailAct) mthis).fk_sel_food_name;
				} else if (mthis instanceof NeighbourDetailAct) {
					fk_sel_food_name = ((NeighbourDetailAct) mthis).fk_sel_food_name;
				}
				String food_kinds = DdUtil.getStr(map.get("food_kinds"));

				// "food_kinds" holds entries separated by '├', each with fields separated by '┬':
				// name, price and an optional stock. With "A┬5├B┬7" and B chosen, the price
				// becomes 7.
				if (food_kinds.length() > 0
						&& DdUtil.getStr(fk_sel_food_name).length() > 0) {
					String[] s1s = food_kinds.split("├");
					for (String str : s1s) {
						String[] s2s = str.split("┬");
						if (s2s.length >= 2) {
							if (s2s[0].equals(fk_sel_food_name)) {
								price = DdUtil.getDouble(s2s[1]);
								break;
							}
						}
					}
				}
				// These views were stored in the map by setFoodListCart. CookDetailAct's
				// remembered views take precedence when present.
				View cart_jian = (View) map.get("cart_jian");
				View cart_num = (View) map.get("cart_num");

				if (mthis instanceof CookDetailAct) {
					if (((CookDetailAct) mthis).sel_v_jian != null) {
						cart_jian = ((CookDetailAct) mthis).sel_v_jian;
					}
					if (((CookDetailAct) mthis).sel_v_num != null) {
						cart_num = ((CookDetailAct) mthis).sel_v_num;
					}
				}
				if (mthis instanceof CookDetailAct) {
					if (is2 == 1) {
						((CookDetailAct) mthis).selAdd = (ImageView) v
								.findViewById(R.id.img_cart_add2);
					} else {
						((CookDetailAct) mthis).selAdd = (ImageView) v
								.findViewById(R.id.img_cart_add);
					}
					DdUtil.writePreferences(mthis, "cart_cpic",
							((CookDetailAct) mthis).pic);
				} else if (mthis instanceof NeighbourDetailAct) {
					((NeighbourDetailAct) mthis).selAdd = (ImageView) v
							.findViewById(R.id.img_cart_add);
					DdUtil.writePreferences(mthis, "cart_cpic",
							((NeighbourDetailAct) mthis).pic);
				}
				// Kind path: finds the chosen kind's count, where an untouched 0 counts as 1. A
				// typed num_edt overrides it and is reset to 0 once used. The row is added at that
				// kind's price from fk_cart_price.
				if (food_kinds.length() > 0
						&& DdUtil.getStr(fk_sel_food_name).length() > 0) {
					Iterator<Entry<String, Integer>> entryKeyIterator = fk_cart_num
							.entrySet().iterator();
					while (entryKeyIterator.hasNext()) {
						Entry<String, Integer> e = entryKeyIterator.next();
						if (fk_sel_food_name.equals(e.getKey())) {
							int f_selnum = e.getValue();
							if (f_selnum == 0
									&& e.getKey().equals(fk_sel_food_name)) {
								f_selnum = 1;
							}
							if (num_edt > 0) {
								f_selnum = num_edt;
								num_edt = 0;
							}
							if (f_selnum > 0) {
								CartUtil.add(mthis, fid, cid_, fname, fk_cart_price.get(e.getKey()),
										e.getKey(), f_selnum, hasDeliver, fpic,
										"");
							}
							break;
						}
					}

				} else {
					// No kind chosen, or no kinds at all: adds a single unit at the price computed
					// above.
					CartUtil.add(mthis, fid, cid_, fname, price,
							fk_sel_food_name, 1, hasDeliver, fpic, "");
				}
				cart_jian.setVisibility(View.VISIBLE);
				cart_num.setVisibility(View.VISIBLE);
				mthis.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
				// setCart refreshes the overall totals, and setFidNum sums this food's rows across
				// all kinds into its count view.
				CartUtil.setCart(mthis, db);
				CartUtil.setFidNum(mthis, db, fid, cart_num);

				if (mthis instanceof CookDetailAct) {
					((CookDetailAct) mthis)
							.doShopCartPushAnim(new UpdateShopCartAfterAnimCls.UpdateShopCartAfterAnim() {
								@Override
								public void updateShopCart() {
								}
							});
				} else if (mthis instanceof NeighbourDetailAct) {
					((NeighbourDetailAct) mthis)
							.doShopCartPushAnim(new UpdateShopCartAfterAnimCls.UpdateShopCartAfterAnim() {
								@Override
								public void updateShopCart() {
								}
							});
				}

				// Resets the chosen kind to empty so the next plain add or minus on another row
				// does not reuse it.
				if (mthis instanceof CookDetailAct) {
					((CookDetailAct) mthis).fk_sel_food_name = "";
				} else if (mthis instanceof NeighbourDetailAct) {
					((NeighbourDetailAct) mthis).fk_sel_food_name = "";
				}
			}
		});
	}

	/**
	 * Returns true when any cart row has this fid. A database error is logged and gives false.
	 */
	public static boolean isFoodAdd(Context mthis, int fid) {
		boolean isAdded = false;
		DbUtils db = DbUtils.create(mthis);
		try {
			CartItem ci = db.findFirst(Selector.from(CartItem.class).where(
					"fid", "=", fid));
			if (ci != null) {
				isAdded = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isAdded;
	}

	public static int getSum(Context mthis) {
		return getSum(mthis, false);
	}

	/**
	 * Counts rows, not units: rows with quantities 3 and 2 give 2. With hideHg only rows whose
	 * hgid is null are counted.
	 */
	public static int getSum(Context mthis, boolean hideHg) {
		int sum = 0;
		DbUtils db = DbUtils.create(mthis);
		try {
			List<CartItem> list;
			if (!hideHg) {
				list = db.findAll(CartItem.class);
			} else {
				list = db.findAll(Selector.from(CartItem.class).where("hgid",
						"=", null));
			}
			if (list != null) {
				sum = list.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * Passes -8 as hasDeliver, which add treats as "leave the delivery value unset or unchanged".
	 */
	public static CartItem addHid(Activity mthis, int fid, int cid,
			String fname, double price, String food_kind, int num, int hid,
			String fpic, String hgid) {
		return add(mthis, fid, cid, fname, price, food_kind, num, hid, -8, fpic,
				hgid);
	}

	/**
	 * Passes -1 as hid. add normalises that to 0 when at least one row exists, and otherwise
	 * leaves hid unset on the new row.
	 */
	public static CartItem add(Activity mthis, int fid, int cid, String fname,
			double price, String food_kind, int num, int hasDeliver,
			String fpic, String hgid) {
		return add(mthis, fid, cid, fname, price, food_kind, num, -1,
				hasDeliver, fpic, hgid);
	}

	/**
	 * Merges into existing rows or inserts a new one, then returns the affected row. A row matches
	 * on equal fid and equal hid, and on equal kind unless food_kind is blank. Each matching row
	 * gets num added, since the loop does not stop at the first match. Errors are logged and can
	 * leave the result null.
	 */
	public static CartItem add(Activity mthis, int fid, int cid, String fname,
			double price, String food_kind, int num, int hid, int hasDeliver,
			String fpic, String hgid) {
		CartItem cartItem = null;
		DbUtils db = DbUtils.create(mthis);
		try {
			boolean isAdded = false;
			List<CartItem> list = db.findAll(CartItem.class);
			if (list != null) {
				for (CartItem item : list) {
					if (hid == -1) {
						hid = 0;
					}
					// A blank food_kind matches any kind of that food: fid 5 with kind "" merges
					// into an existing fid 5 row of kind "A".
					if (DdUtil.getInt(item.getFid()) == fid
							&& (DdUtil.getStr(food_kind).trim().length() == 0 || food_kind
									.equals(item.getFood_kind()))
							&& hid == DdUtil.getInt(item.getHid())) {
						item.setNum(item.getNum() + num);
						if (hasDeliver != -8) {
							item.setHasDeliver(hasDeliver);
						}
						db.update(item);
						cartItem = item;
						isAdded = true;
					}
				}
			}
			if (!isAdded) {
				CartItem newItem = new CartItem();
				newItem.setCid(cid);
				newItem.setFid(fid);
				newItem.setFname(fname);
				newItem.setPrice(price);
				newItem.setNum(num);
				if (DdUtil.getStr(hgid).length() > 0) {
					newItem.setHgid(hgid);
				}
				if (DdUtil.getStr(fpic).length() > 0) {
					newItem.setFpic(fpic);
				}
				if (DdUtil.getStr(food_kind).length() > 0) {
					newItem.setFood_kind(food_kind);
				} else {
					newItem.setFood_kind("");
				}
				if (hasDeliver != -8) {
					newItem.setHasDeliver(hasDeliver);
				}
				if (hid != -1) {
					newItem.setHid(hid);
				}
				db.save(newItem);
				// Re-reads the table to return the saved row: the first row with this fid and the
				// same kind, or with any kind when food_kind is null.
				for (CartItem item : db.findAll(CartItem.class)) {
					if (item.getFid() == fid
							&& (food_kind == null || food_kind.equals(item
									.getFood_kind()))) {
						cartItem = item;
						break;
					}
				}
			}
			if (mthis.findViewById(R.id.cart_num_round) != null) {
				mthis.findViewById(R.id.cart_num_round).setVisibility(View.VISIBLE);
			}
			// A null DbUtils makes setCart create its own instance.
			setCart(mthis, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cartItem;
	}

	/**
	 * Enforces one shop per cart. A row from another shop raises a dialog whose confirmation
	 * deletes every row and then runs icb, and the method returns false. Otherwise, including an
	 * empty cart, icb runs at once and the method returns true.
	 */
	public static boolean CheckCookDiff(Activity mthis, int cid, ICallBack icb) {
		DbUtils db = DbUtils.create(mthis);
		boolean isHas = false;
		try {
			List<CartItem> list = db.findAll(CartItem.class);
			if (list != null) {
				for (final CartItem cartItem : list) {
					if (cid != cartItem.getCid()) {
						if (icb != null) {
							isHas = true;
							DdUtil.showDialog(mthis,
									"您的购物车里有其他小铺的美食,是否要清空?",
									new ICallBack() {
										@Override
										public void OnCallBack() {
											try {
												db.deleteAll(CartItem.class);
												icb.OnCallBack();
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									});
						}
						// Returns at the first row from another shop, so at most one dialog is
						// shown per call.
						return false;
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (!isHas) {
			icb.OnCallBack();
		}
		return true;
	}

	public static List<CartItem> showCart(Activity mthis) {
		return showCart(mthis, false);
	}

	/**
	 * Working quantity shared by the touch handler, the stepping thread and the UI runnables it
	 * posts.
	 */
	static int toNum = 0;
	/**
	 * Loop flag for the stepping thread. It is set on press and cleared on release or cancel, or
	 * when a limit is reached.
	 */
	static boolean img_add_OnClick = false;

	/**
	 * Rebuilds the ll_cart list from the database, one inflated row per CartItem, and puts the
	 * bottom bar into its checkout state. It writes the total unit count to the badge, hides the
	 * cart when that count is 0, then refreshes the host activity's food list.
	 */
	public static List<CartItem> showCart(final Activity mthis, boolean hideHg) {
		List<CartItem> list = null;
		final MyQuery aq = new MyQuery(mthis);
		final DbUtils db = DbUtils.create(mthis);
		final LinearLayout ll_cart = (LinearLayout) mthis
				.findViewById(R.id.ll_cart);
		ll_cart.removeAllViews();

		aq.id(R.id.black_back_cart).visible();
		aq.id(R.id.btn_hp_icon_white).text("去结算");

		aq.id(R.id.btn_ok).visible();
		aq.id(R.id.ll_yj).gone();
		aq.id(R.id.btn_mess).gone();
		aq.id(R.id.rl_fav).gone();
		aq.id(R.id.btn_to_cart).gone();

		if (aq.id(R.id.btn_tj).isVisible()) {
			aq.id(R.id.btn_tj).gone();
			aq.id(R.id.btn_tj).tag(1);
		}

		try {
			aq.id(R.id.rl_cart_tip).visible();
			list = db.findAll(CartItem.class);
			int sum = 0;

			if (list != null) {
				for (final CartItem cartItem : list) {
					if (DdUtil.getStr(cartItem.getHgid()).length() != 0
							&& hideHg) {
						continue;
					}
					View cart;
					// CartListAct rows act as checkboxes: tag 1 is checked and tag 0 unchecked.
					// Each tap flips the tag and icon and recomputes the price, and the picture
					// and name open the food's page.
					if (mthis instanceof CartListAct) {
						cart = aq.inflate(null, R.layout.cartlist_item, null);
						aq.id(cart.findViewById(R.id.fpic)).image(
								cartItem.getFpic());
						cart.setTag(1);
						cart.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int tg = DdUtil.getInt(v.getTag());
								if (tg == 1) {
									v.setTag(0);
									aq
											.id(v.findViewById(R.id.img_left))
											.image(R.drawable.nim_checkbox_not_checked);
								} else {
									v.setTag(1);
									aq
											.id(v.findViewById(R.id.img_left))
											.image(R.drawable.checkbox);
								}
								((CartListAct) mthis).showPrice();
							}
						});
						OnClickListener ol = new OnClickListener() {
							@Override
							public void onClick(View v) {
								DdUtil.toFood(mthis, DdUtil.getInt(cartItem
										.getFid()));
							}
						};
						cart.findViewById(R.id.fpic).setOnClickListener(ol);
						cart.findViewById(R.id.cart_fname).setOnClickListener(
								ol);
					} else {
						cart = aq.inflate(null, R.layout.fd_cart_item, null);
					}
					final View cart_add = cart.findViewById(R.id.cart_add);
					final View cart_num = cart.findViewById(R.id.cart_num);
					final View cart_price = cart.findViewById(R.id.cart_price);
					final View cart_jian = cart.findViewById(R.id.cart_jian);
					// Rows with a positive hid get a prefix label before the food name.
					aq.id(cart.findViewById(R.id.cart_fname))
							.text((cartItem.getHid() > 0 ? "【伙拼】" : "")
									+ cartItem.getFname());

					if (DdUtil.getStr(cartItem.getFood_kind()).length() > 0) {
						aq.id(cart
								.findViewById(R.id.cart_food_kind)).visible();
						// Stock is looked up by fid and kind joined as text, so fid 12 with kind
						// "A" uses the key "12A". A value above -1 adds a remaining-stock line.
						int knum = DdUtil.getInt_(FoodDetailAct.knum_map
								.get(cartItem.getFid()
										+ cartItem.getFood_kind()));
						if (knum > -1) {
							aq.id(cart
									.findViewById(R.id.cart_food_kind))
									.text("型号: " + cartItem.getFood_kind()
											+ "\n剩余: " + knum + "份");
						} else {
							aq.id(cart
									.findViewById(R.id.cart_food_kind))
									.text("型号: " + cartItem.getFood_kind());
						}
					}

					aq.id(cart_num).text(cartItem.getNum() + "");
					// The line price is quantity times unit price: 3 × 4.5 shows 13.5 after
					// formatMoney.
					aq.id(cart_price).text("¥ "
							+ DdUtil.formatMoney(cartItem.getNum()
									* cartItem.getPrice()));

					aq.id(cart_add).tag(cartItem);
					aq.id(cart_jian).tag(cartItem);

					// Press and hold: ACTION_DOWN starts a stepping thread from the row's current
					// quantity, and UP or CANCEL clears the flag and interrupts it. Returning true
					// consumes the whole gesture, so no click listener fires.
					OnTouchListener tol = new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								img_add_OnClick = true;
								toNum = cartItem.getNum();
								startAddJian(v);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								img_add_OnClick = false;
								if (t1 != null) {
									t1.interrupt();
								}
							} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								img_add_OnClick = false;
								if (t1 != null) {
									t1.interrupt();
								}
							}

							return true;// 处理了触摸信息，消息不再传递
						}

						// Only one stepping thread runs at a time. Any previous one is interrupted
						// before t1 is replaced.
						protected void startAddJian(final View v) {
							if (t1 != null) {
								t1.interrupt();
							}
							t1 = new Thread() {
								@Override
								public void run() {
									// Steps once at once and then about every 300 ms, so a short
									// tap changes the count by one. Add caps at maxNum and minus
									// floors at 0. Holding minus from 2 gives 1, then 0, and 0
									// deletes the row and rebuilds the list.
									while (img_add_OnClick) {
										if (v.getId() == R.id.cart_add) {
											toNum++;
											if (toNum >= maxNum) {
												toNum = maxNum;
											}
											// Reaching maxNum stops the loop before posting, so
											// pressing add at the cap changes nothing.
											if (toNum == maxNum) {
												img_add_OnClick = false;
												break;
											}
										} else {
											toNum--;
											if (toNum < 0) {
												toNum = 0;
											}
											if (toNum == 0) {
												img_add_OnClick = false;
											}
										}
										mthis.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													if (toNum > 0) {
														cartItem.setNum(toNum);
														db.update(cartItem);
														aq
																.id(cart_num)
																.text(toNum + "");
														aq
																.id(cart_price)
																.text("¥ "
																		+ DdUtil.formatMoney(toNum
																				* cartItem
																						.getPrice()));
													} else {
														db.delete(cartItem);
														img_add_OnClick = false;
														showCart(mthis);
													}
													// The cart list screen refreshes through netErrorFun
													// after every step.
													if (mthis instanceof CartListAct) {
														((CartListAct) mthis)
																.netErrorFun();
													}
												} catch (DbException e) {
													e.printStackTrace();
												}
											}
										});
										// An interrupt during the sleep is only logged. The loop
										// ends because release clears img_add_OnClick before the
										// interrupt.
										try {
											Thread.sleep(300);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									if (t1 != null) {
										t1.interrupt();
									}
								}
							};
							t1.start();
						}
					};
					// 设置触摸事件
					cart_add.setOnTouchListener(tol);
					cart_jian.setOnTouchListener(tol);
					ll_cart.addView(cart);
					intiCart_numEdt(mthis, cartItem, cart_num, cart_price);
				}
				// The badge total adds every row's quantity, including rows skipped above by
				// hideHg.
				for (CartItem item : list) {
					sum += item.getNum();
				}
			}

			aq.id(R.id.cart_num_round).text(sum + "");
			if (sum == 0) {
				hideCart(mthis);
			}
			if (mthis instanceof NeighbourDetailAct) {
				((NeighbourDetailAct) mthis).setCart();
				((NeighbourDetailAct) mthis).adapter.notifyDataSetChanged();
			} else if (mthis instanceof CookDetailAct) {
				updateCookDetailList(aq, db, (CookDetailAct) mthis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * For each LinearLayout row in rl_morefood that has a cart_jian view, reads "fsid" from the
	 * map tagged on that view by setFoodListCart. It sums that food's quantities across all kinds,
	 * then shows the minus button and count or hides both at zero.
	 */
	public static void updateCookDetailList(MyQuery aq, DbUtils db,
			CookDetailAct mthis) {
		setCart(mthis, db);
		LinearLayout rl_morefood = (LinearLayout) mthis
				.findViewById(R.id.rl_morefood);
		for (int i = 0; i < rl_morefood.getChildCount(); i++) {
			if (rl_morefood.getChildAt(i) instanceof LinearLayout) {
				LinearLayout rl_img = (LinearLayout) rl_morefood
						.getChildAt(i);
				View cart_jian = rl_img.findViewById(R.id.cart_jian);
				View cart_num = rl_img.findViewById(R.id.cart_num);
				if (cart_jian != null) {
					int fid = DdUtil.getInt(DdUtil
							.getHashMap(cart_jian.getTag()).get("fsid"));
					try {
						List<CartItem> cartItem_list = db
								.findAll(Selector.from(CartItem.class).where(
										"fid", "=", fid));
						int sum = 0;
						if (cartItem_list != null
								&& cartItem_list.size() > 0) {
							for (CartItem cartItem : cartItem_list) {
								sum += cartItem.getNum();
							}
							aq.id(cart_num)
									.text(sum + "");
							aq.id(cart_jian).visible();
							aq.id(cart_num).visible();
						} else {
							aq.id(cart_num)
									.text("0");
							aq.id(cart_jian).gone();
							aq.id(cart_num).gone();
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Restores the default bottom bar and empties the cart list. btn_tj reappears only if its tag
	 * is 1, set when it was hidden, and on FoodDetailAct only when pstatus is also 1. Screens
	 * other than FoodDetailAct and HpDetailUserAct then get the checkout label.
	 */
	public static void hideCart(Activity mthis) {
		MyQuery aq = new MyQuery(mthis);
		LinearLayout ll_cart = (LinearLayout) mthis.findViewById(R.id.ll_cart);
		ll_cart.removeAllViews();
		aq.id(R.id.btn_hp_icon_white).text("马上来份");
		aq.id(R.id.btn_to_cart).visible();
		aq.id(R.id.btn_mess).visible();
		aq.id(R.id.rl_fav).visible();
		aq.id(R.id.btn_ok).gone();
		if (aq.id(R.id.btn_tj) != null) {
			if (mthis instanceof FoodDetailAct) {
				FoodDetailAct fmthis = (FoodDetailAct) mthis;
				if (fmthis.pstatus == 1
						&& DdUtil.getInt(aq.id(R.id.btn_tj).getTag()) == 1) {
					aq.id(R.id.btn_tj).visible();
				}
			} else {
				if (DdUtil.getInt(aq.id(R.id.btn_tj).getTag()) == 1) {
					aq.id(R.id.btn_tj).visible();
				}
			}
		}
		mthis.findViewById(R.id.black_back_cart).setVisibility(View.GONE);
		aq.id(R.id.rl_cart_tip).gone();
		if (!(mthis instanceof FoodDetailAct)
				&& !(mthis instanceof HpDetailUserAct)) {
			aq.id(R.id.btn_hp_icon_white).text("去结算");
		}
	}

	/**
	 * Returns every chip to its unselected colours. Needs fk_kinds from a prior setFoodKind call.
	 */
	public static void clearFkSel(Activity mthis) {
		MyQuery aq = new MyQuery(mthis);
		for (int i = 0; i < fk_kinds.getChildCount(); i++) {
			aq.id(fk_kinds.getChildAt(i))
					.textColorId(R.color.black);
			aq.id(fk_kinds.getChildAt(i))
					.background(R.drawable.round_view_orange);
		}
	}

	/**
	 * Closes the kind panel and undoes showFkSel's changes to the bottom bar, using the same
	 * btn_tj rule as hideCart.
	 */
	public static void hideFkSel(Activity mthis) {
		MyQuery aq = new MyQuery(mthis);
		aq.id(R.id.rl_food_kind).gone();
		mthis.findViewById(R.id.black_back_cart).setVisibility(View.GONE);

		if (!(mthis instanceof FoodDetailAct)
				&& !(mthis instanceof HpDetailUserAct)) {
			aq.id(R.id.btn_hp_icon_white).text("去结算");
		} else {
			aq.id(R.id.btn_hp_icon_white).text("马上来份");
		}
		aq.id(R.id.btn_to_cart).visible();
		aq.id(R.id.btn_mess).visible();
		aq.id(R.id.rl_cart).visible();
		aq.id(R.id.rl_fav).visible();
		aq.id(R.id.ll_btns_funs).visible();
		aq.id(R.id.btn_ok).gone();
		if (aq.id(R.id.btn_tj) != null) {
			if (mthis instanceof FoodDetailAct) {
				FoodDetailAct fmthis = (FoodDetailAct) mthis;
				if (fmthis.pstatus == 1
						&& DdUtil.getInt(aq.id(R.id.btn_tj).getTag()) == 1) {
					aq.id(R.id.btn_tj).visible();
				}
			} else {
				if (DdUtil.getInt(aq.id(R.id.btn_tj).getTag()) == 1) {
					aq.id(R.id.btn_tj).visible();
				}
			}
		}
	}

	/**
	 * Set by setFoodListCart's minus and add listeners before they do anything else.
	 */
	public static int jianAddType = 1;// 1:jian,2:add
	/**
	 * Upper bound for a row quantity, applied by the stepping thread and by typed quantities.
	 */
	public static final int maxNum = 999999999;

	/**
	 * Binds one food row. is2 selects the second layout variant of the stepper views, which are
	 * stored in the map and tagged as the map on both buttons. The row shows this food's unit
	 * total across all kinds. Minus and add open the kind picker when "food_kinds" is non-empty
	 * and otherwise call doJian or doAdd.
	 */
	public static void setFoodListCart(final Activity mthis,
			final View rl_img, final HashMap<String, Object> map,
			final DbUtils db, final ArrayList<HashMap<String, Object>> foodlist,
			final int cid, final String fpic) {
		final MyQuery aq = new MyQuery(mthis);

		View cart_jian, cart_num, cart_add;
		int is2 = DdUtil.getInt(map.get("is2"));
		if (is2 == 1) {
			rl_img.findViewById(R.id.ll_p_n2).setVisibility(View.VISIBLE);
			cart_jian = rl_img.findViewById(R.id.cart_jian2);
			cart_num = rl_img.findViewById(R.id.cart_num2);
			cart_add = rl_img.findViewById(R.id.cart_add2);
		} else {
			rl_img.findViewById(R.id.ll_p_n).setVisibility(View.VISIBLE);
			cart_jian = rl_img.findViewById(R.id.cart_jian);
			cart_num = rl_img.findViewById(R.id.cart_num);
			cart_add = rl_img.findViewById(R.id.cart_add);
		}
		// Storing the views in the map lets doAdd and doJian find them from the button's tag
		// alone.
		map.put("cart_jian", cart_jian);
		map.put("cart_num", cart_num);
		map.put("cart_add", cart_add);
		cart_jian.setTag(map);
		cart_add.setTag(map);
		int fid = DdUtil.getInt(map.get("fsid"));
		try {
			List<CartItem> cartItem_list = db.findAll(Selector.from(
					CartItem.class).where("fid", "=", fid));
			int sum = 0;
			if (cartItem_list != null && cartItem_list.size() > 0) {
				for (CartItem cartItem : cartItem_list) {
					sum += cartItem.getNum();
				}
				aq.id(cart_jian).visible();
				aq.id(cart_num).visible();
				aq.id(cart_num).text(sum + "");
			} else {
				aq.id(cart_num).text("0");
				aq.id(cart_jian).gone();
				aq.id(cart_num).gone();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		cart_jian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				jianAddType = 1;
				if (mthis instanceof CookDetailAct) {
					((CookDetailAct) mthis).sel_v_jian = v;
					((CookDetailAct) mthis).sel_v_num = rl_img
							.findViewById(is2 == 1 ? R.id.cart_num2 : R.id.cart_num);
				} else if (mthis instanceof NeighbourDetailAct) {
					((NeighbourDetailAct) mthis).sel_v_jian = v;
				}
				final HashMap<String, Object> map = DdUtil.getHashMap(v
						.getTag());
				final int fid = DdUtil.getInt(map.get("fsid"));
				String food_kinds = DdUtil.getStr(map.get("food_kinds"));
				if (food_kinds.length() > 0) {
					List<HashMap<String, Object>> kinds = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> fkmap;
					// Entries with fewer than two fields are skipped, and a third field becomes
					// the kind's stock ("knum").
					String[] fks = food_kinds.split("├");
					for (String str : fks) {
						fkmap = new HashMap<String, Object>();
						String[] fks_arr = str.split("┬");
						if (fks_arr.length >= 2) {
							fkmap.put("kind_name", fks_arr[0]);
							fkmap.put("price", (fks_arr[1]));
							if (fks_arr.length >= 3) {
								fkmap.put("knum", (fks_arr[2]));
							}
							kinds.add(fkmap);
						}
					}
					if (mthis instanceof CookDetailAct) {
						((CookDetailAct) mthis).sel_map = map;
						((CookDetailAct) mthis).sel_fid = fid;
					} else if (mthis instanceof NeighbourDetailAct) {
						((NeighbourDetailAct) mthis).sel_map = map;
						((NeighbourDetailAct) mthis).sel_fid = fid;
					}
					aq.id(R.id.ll_bottom).visible();
					// The minus path builds the picker with isJian true and no callback. The add
					// path below uses the shorter overload.
					CartUtil.setFoodKind(mthis, foodlist,
							DdUtil.getStr(map.get("price_des")), kinds, map,
							true, null);
					showFkSel(mthis, true);
				} else {
					doJian(mthis, db, v, map, fid);
				}

			}
		});
		cart_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jianAddType = 2;
				if (mthis instanceof CookDetailAct) {
					((CookDetailAct) mthis).sel_v_add = v;
					if (is2 == 1) {
						((CookDetailAct) mthis).sel_v_jian = rl_img
								.findViewById(R.id.cart_jian2);
						((CookDetailAct) mthis).sel_v_num = rl_img
								.findViewById(R.id.cart_num2);
					} else {
						((CookDetailAct) mthis).sel_v_jian = rl_img
								.findViewById(R.id.cart_jian);
						((CookDetailAct) mthis).sel_v_num = rl_img
								.findViewById(R.id.cart_num);
					}
				} else if (mthis instanceof NeighbourDetailAct) {
					((NeighbourDetailAct) mthis).sel_v_add = v;
				}
				HashMap<String, Object> map = DdUtil.getHashMap(v.getTag());
				int fid = DdUtil.getInt(map.get("fsid"));
				String food_kinds = DdUtil.getStr(map.get("food_kinds"));
				if (food_kinds.length() > 0) {
					List<HashMap<String, Object>> kinds = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> fkmap;
					String[] fks = food_kinds.split("├");
					for (String str : fks) {
						fkmap = new HashMap<String, Object>();
						String[] fks_arr = str.split("┬");
						if (fks_arr.length >= 2) {
							fkmap.put("kind_name", fks_arr[0]);
							fkmap.put("price", (fks_arr[1]));
							if (fks_arr.length >= 3) {
								fkmap.put("knum", fks_arr[2]);
							}
							kinds.add(fkmap);
						}
					}
					if (mthis instanceof CookDetailAct) {
						((CookDetailAct) mthis).sel_map = map;
						((CookDetailAct) mthis).sel_fid = fid;
					} else if (mthis instanceof NeighbourDetailAct) {
						((NeighbourDetailAct) mthis).sel_map = map;
						((NeighbourDetailAct) mthis).sel_fid = fid;
					}
					aq.id(R.id.ll_bottom).visible();
					CartUtil.setFoodKind(mthis, foodlist,
							DdUtil.getStr(map.get("price_des")), kinds, map);
					showFkSel(mthis, true);
				} else {
					// The cart picture falls back to "imgsrc2" when "imgsrc" is empty.
					String fpic_= DdUtil.getStr(map.get("imgsrc"));
					if (fpic_.length()==0){
						fpic_= DdUtil.getStr(map.get("imgsrc2"));
					}
					doAdd(mthis, db, v, map, fid, cid, fpic_);
				}
			}
		});
		OnClickListener ol_hp = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.showTip(mthis, "该美食卖家只开放了伙拼活动，请单独下单");
			}
		}, ol_diff = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.showTip(mthis, "取货点独立的美食不能放入同一辆购物车哦!");
			}
		};
		// A positive hasDeliver shows a delivery label, with different text for 1 and for 2. Zero
		// or less hides the label and shows the stepper, and a missing key leaves both as they
		// are.
		if (map.get("hasDeliver") != null) {
			int hasDeliver = DdUtil.getInt(map.get("hasDeliver"));
			if (hasDeliver > 0) {
				if (is2 == 1) {
					aq.id(rl_img.findViewById(R.id.ll_zckd2))
							.visible();
					if (hasDeliver == 1) {
						aq.id(rl_img.findViewById(R.id.ll_zckd2))
								.text("快递");
					} else if (hasDeliver == 2) {
						aq.id(rl_img.findViewById(R.id.ll_zckd2))
								.text("快递-邮费另计");
					}
				} else {
					aq.id(rl_img.findViewById(R.id.ll_zckd))
							.visible();
					if (hasDeliver == 1) {
						aq.id(rl_img.findViewById(R.id.ll_zckd))
								.text("快递");
					} else if (hasDeliver == 2) {
						aq.id(rl_img.findViewById(R.id.ll_zckd))
								.text("快递-邮费另计");
					}
				}
			} else {
				if (is2 == 1) {
					aq.id(rl_img.findViewById(R.id.ll_zckd2))
							.gone();
					aq.id(rl_img.findViewById(R.id.ll_p_n2))
							.visible();
				} else {
					aq.id(rl_img.findViewById(R.id.ll_zckd))
							.gone();
					aq.id(rl_img.findViewById(R.id.ll_p_n))
							.visible();
				}
			}
		}
		// With pstatus 0 the add button's listener is replaced by a tip, so adding is blocked
		// while minus still works. This must come after the listener set above.
		if (DdUtil.getInt(map.get("pstatus")) == 0) {
			cart_add.setOnClickListener(ol_hp);
		}
	}

	/**
	 * Totals price and units over every row and returns the unit count. Rows 2 × 3.5 and 1 × 10
	 * give 3 units and 17.0. A positive count shows the bottom bar with the total price, and 0
	 * hides it and calls hideCart.
	 */
	public static int setCart(Activity mthis_, DbUtils db) {
		MyQuery aq = new MyQuery(mthis_);

		int sum = 0;
		try {
			double p = 0;
			if (db == null) {
				db = DbUtils.create(mthis_);
			}
			List<CartItem> list = db.findAll(CartItem.class);
			if (list != null) {
				for (CartItem cartItem : list) {
					p += cartItem.getPrice() * cartItem.getNum();
					sum += cartItem.getNum();
				}
			}
			if (mthis_ instanceof Activity) {
				Activity mthis = (Activity) mthis_;
				aq.id(R.id.cart_num_round).text(sum + "");
				if (sum > 0) {
					aq.id(R.id.ll_bottom).visible();
					aq.id(R.id.list_bot).height(50);
					aq.id(R.id.txt_cart_price).text("¥: "
							+ DdUtil.formatMoney(p));
					if (mthis instanceof FoodDetailAct) {
						aq.id(R.id.btn_to_cart).text("去结算");
					}
				} else {
					aq.id(R.id.ll_bottom).gone();
					aq.id(R.id.list_bot).height(0);
					aq.id(R.id.btn_to_cart).text("加入购物车");
					hideCart(mthis);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * Removes one unit of a food. It finds the row for the chosen kind, or the first row for the
	 * fid when no kind is chosen. It shows the food's total across all kinds minus one, and hides
	 * the minus button and count at 0. With rows A = 2 and B = 1 and B chosen, B is deleted and
	 * "2" is shown.
	 */
	public static void doJian(Activity mthis, DbUtils db, View v,
			HashMap<String, Object> map, int fid) {
		MyQuery aq = new MyQuery(mthis);
		try {
			View cart_num = (View) map.get("cart_num");
			if (mthis instanceof CookDetailAct) {
				if (((CookDetailAct) mthis).sel_v_num != null) {
					cart_num = ((CookDetailAct) mthis).sel_v_num;
				}
			}
			CartItem cartItem = null;
			String fk_sel_food_name = null;
			if (mthis instanceof CookDetailAct) {
				fk_sel_food_name = ((CookDetailAct) mthis).fk_sel_food_name;
			} else if (mthis instanceof NeighbourDetailAct) {
				fk_sel_food_name = ((NeighbourDetailAct) mthis).fk_sel_food_name;
			}
			if (fk_sel_food_name != null && fk_sel_food_name.length() != 0) {
				cartItem = db.findFirst(Selector.from(CartItem.class)
						.where("fid", "=", fid)
						.and("food_kind", "=", fk_sel_food_name));
			} else {
				cartItem = db.findFirst(Selector.from(CartItem.class).where(
						"fid", "=", fid));
			}
			// The row's new quantity. A result of 0 deletes the row instead of storing 0.
			int num = 0;
			if (cartItem != null) {
				num += cartItem.getNum() - 1;
				List<CartItem> cartItem_list = db.findAll(Selector.from(
						CartItem.class).where("fid", "=", fid));
				int sum = 0;
				for (CartItem cartItem_ : cartItem_list) {
					sum += cartItem_.getNum();
				}
				--sum;
				if (sum <= 0) {
					sum = 0;
					aq.id(v).gone();
					aq.id(cart_num).gone();
				}
				aq.id(cart_num).text(sum + "");
				if (num > 0) {
					cartItem.setNum(num);
					db.update(cartItem);
				} else {
					db.delete(cartItem);
				}
				setCart(mthis, db);
			} else {
				aq.id(v).visible();
				aq.id(cart_num).visible();
				setCart(mthis, db);
			}
			if (mthis instanceof CookDetailAct) {
				((CookDetailAct) mthis).fk_sel_food_name = "";
			} else if (mthis instanceof NeighbourDetailAct) {
				((NeighbourDetailAct) mthis).fk_sel_food_name = "";
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes this food's quantity, summed across all kinds, into the count view. With no rows the
	 * view keeps its text.
	 */
	public static void setFidNum(Activity mthis, DbUtils db, int fid,
			View cart_num) {
		try {
			MyQuery aq = new MyQuery(mthis);
			List<CartItem> cartItem_list = db.findAll(Selector.from(
					CartItem.class).where("fid", "=", fid));
			int sum = 0;
			if (cartItem_list != null && cartItem_list.size() > 0) {
				for (CartItem cartItem : cartItem_list) {
					sum += cartItem.getNum();
				}
				aq.id(cart_num).text(sum + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every cart row. The widgets are not redrawn here.
	 */
	public static void clearCart(Activity mthis) {
		try {
			DbUtils db = DbUtils.create(mthis);
			db.deleteAll(CartItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void SynCart(Activity mthis, int cid,
			HashMap<String, Object> imap) {
	}

	static int sel_fk_cart_num = 1;
	/**
	 * Per-kind quantity for the food in the kind panel, where 0 means untouched. It is replaced
	 * wholesale by each setFoodKind call.
	 */
	public static HashMap<String, Integer> fk_cart_num = new HashMap<String, Integer>();
	/**
	 * Per-kind unit price for the same food. doAdd reads the row price from it.
	 */
	public static HashMap<String, Float> fk_cart_price = new HashMap<String, Float>();

	public static void btn_okClick(Activity mthis, DbUtils db, View v) {
	}

	/**
	 * Looks up the row for the food and kind, or the food's first row when no kind is given, then
	 * wires the quantity field to it.
	 */
	private static void intiCart_numEdt(Activity mthis, int fid,
			String fk_sel_food_name, View cart_num, View cart_price) {
		DbUtils db = DbUtils.create(mthis);
		try {
			CartItem cartItem;
			if (fk_sel_food_name != null && fk_sel_food_name.length() != 0) {
				cartItem = db.findFirst(Selector.from(CartItem.class)
						.where("fid", "=", fid)
						.and("food_kind", "=", fk_sel_food_name));
			} else {
				cartItem = db.findFirst(Selector.from(CartItem.class).where(
						"fid", "=", fid));
			}
			intiCart_numEdt(mthis, cartItem, cart_num, cart_price);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void intiCart_numEdt(final Activity mthis,
			final CartItem cartItem, final View cart_num,
			final View cart_price) {
		intiCart_numEdt(mthis, cartItem, cart_num, cart_price, null);
	}

	/**
	 * Applies a typed quantity. Over maxNum, the text is rewritten to maxNum with the cursor at
	 * the end, and values of 0 or less are ignored. A positive value is saved, then totals, line
	 * price and callback follow.
	 */
	private static void onCartNumEdtChange(Activity mthis,
			final CartItem cartItem, final View cart_num,
			final View cart_price, final ICallBack ick, final DbUtils db,
			final EditText edt, String edtStr) {
		MyQuery aq = new MyQuery(mthis);
		int num = DdUtil.getInt(edtStr);
		if (num > maxNum) {
			((EditText) cart_num).setText(maxNum + "");
			((EditText) cart_num).setSelection(edt.getText().length());
			// Outside BuyActLast the setText above fires the text watcher again with the capped
			// value. BuyActLast's watcher only marks the field dirty, so the capped value is
			// applied here by recursion.
			if (mthis instanceof BuyActLast) {
				onCartNumEdtChange(mthis, cartItem, cart_num, cart_price, ick,
						db, edt, edt.getText().toString());
			}
		} else if (num > 0) {
			cartItem.setNum(num);
			try {
				db.update(cartItem);
				setCart(mthis, db);
				aq.id(cart_price).text("¥ "
						+ DdUtil.formatMoney(cartItem.getNum()
								* cartItem.getPrice()));
				if (ick != null) {
					ick.OnCallBack();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless cart_num is an EditText. On BuyActLast a typed quantity is committed on
	 * the Done action or on focus loss, and only if the text changed since the field gained focus.
	 * Elsewhere every text change is committed immediately.
	 */
	public static void intiCart_numEdt(final Activity mthis,
			final CartItem cartItem, final View cart_num,
			final View cart_price, final ICallBack ick) {
		if (cart_num instanceof EditText) {
			final DbUtils db = DbUtils.create(mthis);
			final EditText edt = (EditText) cart_num;
			if (mthis instanceof BuyActLast) {
				edt.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence arg0, int start,
							int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable str) {
						// A non-null tag marks the field as edited since it last gained focus.
						edt.setTag(1);
					}
				});
				edt.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) edt
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mthis.getCurrentFocus()
									.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							if (edt.getTag() != null) {
								onCartNumEdtChange(mthis, cartItem, cart_num,
										cart_price, ick, db, edt, edt.getText()
												.toString());
							}
							return true;
						}
						return false;
					}
				});
				edt.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							if (edt.getTag() != null) {
								onCartNumEdtChange(mthis, cartItem, cart_num,
										cart_price, ick, db, edt, edt.getText()
												.toString());
							}
						} else {
							// Gaining focus clears the dirty mark, so simply tapping into the
							// field commits nothing.
							edt.setTag(null);
						}
					}
				});
				// Detects the soft keyboard by the gap between the root view's height and
				// ll_main's height. A gap of 150 pixels or more marks the keyboard open with tag
				// 1. When the gap shrinks again, ll_main takes focus, which makes the field lose
				// focus and commit. For example, a 1920 root and an 1100 main give a gap of 820,
				// so the keyboard counts as open.
				final View s_main = mthis.findViewById(R.id.ll_main);
				s_main.setTag(0);
				s_main.getViewTreeObserver().addOnGlobalLayoutListener(
						new OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								int heightDiff = s_main.getRootView()
										.getHeight() - s_main.getHeight();
								if (heightDiff < 150) {
									if (DdUtil.getInt(s_main.getTag()) == 1) {
										s_main.setFocusable(true);
										s_main.setFocusableInTouchMode(true);
										s_main.requestFocus();
										s_main.setTag(0);
									}
								} else {
									s_main.setTag(1);
								}
							}
						});
			} else {
				edt.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence arg0, int start,
							int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable str) {
						onCartNumEdtChange(mthis, cartItem, cart_num,
								cart_price, ick, db, edt, str.toString());
					}
				});
			}
		}
	}

	/**
	 * Last quantity typed in the kind panel. doAdd uses it and resets it to 0, and showFkSel
	 * clears it.
	 */
	static int num_edt = 0;

	/**
	 * Adds a watcher to the panel's quantity field when fk_cart_num has kinds and the field is an
	 * EditText. Errors are only logged.
	 */
	private static void intiFkCartNum(Activity mthis) {
		try {
			final MyQuery aq = new MyQuery(mthis);
			if (fk_cart_num.keySet().size() > 0
					&& aq.id(R.id.fk_cart_num) != null) {
				View fk_cart_num = aq.id(R.id.fk_cart_num).getView();
				if (fk_cart_num instanceof EditText) {
					EditText edt = aq.id(R.id.fk_cart_num).getEditText();
					edt.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence arg0,
								int start, int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable str) {
							// Typed text is recorded only once a kind chip has been chosen.
							if (DdUtil.getStr(sel_food_name).length() > 0) {
								num_edt = DdUtil.getInt(str.toString());
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The one press-and-hold stepping thread used by showCart's rows.
	 */
	private static Thread t1;
}
