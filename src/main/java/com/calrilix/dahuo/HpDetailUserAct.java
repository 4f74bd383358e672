/*
 * Shows a group-buy detail screen and lets the user add the item to the local cart or go straight
 * to ordering. onCreate sums the cart quantities from the database into the badge, reads the
 * group-buy id from a deep-link URI or the "hid" extra, and fetches the details; the network
 * callback fills the views and stores cid, fname, fsid, price, price_des and kinds for the click
 * handlers. Cart additions first pass CartUtil.CheckCookDiff, then doShopCartPushAnim flies the
 * product image to the cart button and writes the cart only when that animation ends. Ordering
 * goes through DdUtil.userLogin, then intiOrderInfo fills the OrderInfo singleton from the fields
 * and the shared CartUtil.fk_cart_num map before BuyActLast starts.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.android.anim.AnimatorPath;
import com.taldario.android.anim.PathEvaluator;
import com.taldario.android.anim.PathPoint;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.CartItem;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.OrderInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import framework.util.CartUtil;
import framework.util.DdUtil;
import framework.util.HpUtil;
import framework.util.ICallBack;
import framework.util.ILoginCallBack;
import framework.util.imgUtl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The layout comes from the ContentView annotation, and the handlers below are bound by their
 * OnClick view ids rather than being set in onCreate.
 */
@ContentView(R.layout.hpdetailuser)
public class HpDetailUserAct extends BaseActivity {
    /**
     * Kind name used as a key into CartUtil.fk_cart_num by doToCart and intiOrderInfo; this class
     * only reads it, so any selection must be written from outside.
     */
    public String fk_sel_food_name = "";
    /**
     * Set from the response's "cid"; used for CheckCookDiff, every cart entry, the "cart_cid"
     * preference and the OrderInfo.
     */
    int cid;
    /**
     * Passed to OrderInfo.getInstance as is; it stays an empty string within this class.
     */
    String nname = "";
    /**
     * Image URL from the response's "pic"; used for both rounded images and stored with each cart
     * entry and the order.
     */
    private String fpic;
    private Animation.AnimationListener shopping_cart_image_anim_listener;
    /**
     * Loaded in onCreate and played on the cart button once a flight animation lands.
     */
    private Animation shopping_cart_image_anim;
    /**
     * Wraps pointmenu_image so setButtonLoc can move it by translation; a new wrapper is made for
     * each flight.
     */
    AnimatorProxy mButtonProxy;
    AnimatorSet animSet;
    /**
     * Once true, later flights reuse the screen coordinates captured on the first flight instead
     * of measuring again.
     */
    boolean isAddCart = false;
    /**
     * pointmenu_image is the copy of the product picture that flies to the cart; rl_cart_tip's
     * visibility serves as the "cart panel is open" flag throughout.
     */
    View pointmenu_image, rl_cart_tip;
    /**
     * Start and end screen positions as [x, y], filled by getLocationOnScreen.
     */
    int[] location = new int[2];
    int[] shop_cart_loc = new int[2];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // db must exist before the cart count below and before any click handler runs findAll or
        // deleteAll.
        db = DbUtils.create(this);
        DdUtil.setTitle(mthis, "伙拼详情");
        // 更新购物车数量
        try {
            // A null result takes the branch that drops the CartItem table and shows a badge of 0.
            List<CartItem> list = db.findAll(CartItem.class);
            if (list == null) { // 删除购物车表
                DbUtils db = DbUtils.create(mthis);
                db.dropTable(CartItem.class);
                aq.id(R.id.cart_num_round).text("0");
            } else {
                // The badge shows total quantity, not row count: rows with num 2 and 3 show "5".
                int sum = 0;
                for (CartItem cartItem : list) {
                    sum += cartItem.getNum();
                }
                aq.id(R.id.cart_num_round).text(sum + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pointmenu_image = findViewById(R.id.pointmenu_image);
        rl_cart_tip = findViewById(R.id.rl_cart_tip);
        shopping_cart_image_anim = AnimationUtils.loadAnimation(this, R.anim.shopping_cart_image_anim);
        shopping_cart_image_anim.setAnimationListener(shopping_cart_image_anim_listener);
        // A deep link carries the id as the "id" query parameter; a normal launch passes it as the
        // "hid" string extra.
        if (getIntent().getData() != null)
            hid = DdUtil.getStr(this.getIntent().getData().getQueryParameter("id"));
        else
            hid = getIntent().getStringExtra("hid");
        // The request URL is the getHpDetail resource plus "?hid=" and the id; everything below
        // runs only in the finish callback.
        DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getHpDetail) + "?hid=" + hid,
                DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
                    @Override
                    public void onGet(int percent) {
                    }

                    @Override
                    public void onGetBinError(String error) {

                    }

                    @Override
                    public void onGetFinish(String url, JsonResult4 j, AjaxStatus ajstatus) {
                        // Kept final because the "look" button listener captures it later.
                        final HashMap<String, Object> imap = DdUtil
                                .getInfoMap(j);
                        HpUtil.showShare(imap.get("fid"),
                                hid,
                                DdUtil.getStr(imap.get("pic")),
                                aq
                        );
                        HpUtil.intiTimeSet(mthis, imap, aq);
                        cid = DdUtil.getInt(imap.get("cid"));
                        fname = DdUtil.getStr(imap.get("fname"));
                        String food_kind = DdUtil.getStr(imap
                                .get("food_kind"));
                        // fname is stored in a field because cart entries and the order reuse it.
                        aq.id(findViewById(R.id.tit)).text(fname);
                        // The kind label keeps its layout text unless the response supplies a
                        // non-empty one.
                        if (food_kind.length() > 0)
                            aq.id(findViewById(R.id.food_kind)).text(food_kind);
                        HashMap<String, Object> fpicmap = new HashMap<String, Object>();
                        fpic = DdUtil.getStr(imap.get("pic"));
                        fpicmap.put("imgsrc", fpic);
                        // The size check keeps arr at one image map even if this callback runs
                        // again; arr is handed to CartUtil.setFoodKind.
                        if (arr.size() == 0)
                            arr.add(fpicmap);

                        aq.id(findViewById(R.id.pic)).imageRound(fpic);
                        aq.id(findViewById(R.id.pointmenu_image)).imageRound(fpic);
                        // price_des is the unit shown after "元/"; price is the unit price used
                        // when the item has no kinds.
                        price_des = DdUtil.getStr(imap.get("price_des"));
                        price = DdUtil.getFloat(imap.get("price"));
                        final String hp_desc = DdUtil.getStr(imap.get("hp_desc"));
                        // The description row appears only for non-empty text, and tapping it
                        // shows the full text in a tip window.
                        if (hp_desc.length() > 0) {
                            aq.id(findViewById(R.id.hp_desc)).visible();
                            aq.id(findViewById(R.id.hp_desc)).text("伙拼描述：" + hp_desc);
                            aq.id(findViewById(R.id.hp_desc)).clicked(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DdUtil.showTipWin(
                                            mthis,
                                            "伙拼描述: " + hp_desc
                                    );
                                }
                            });

                        }

                        // 价格
                        String hp_price_s_old = DdUtil.getStr(imap
                                .get("hp_price_s_old"));
                        String hp_price_s = DdUtil.getStr(imap
                                .get("hp_price_s"));
                        // Both range strings must be non-empty; each is split on "┬", parsed and
                        // sorted ascending so the first element is the minimum and the last the
                        // maximum, e.g. "12┬8┬10" becomes [8, 10, 12] and shows "8 ~ 12".
                        if (hp_price_s_old.length() > 0 && hp_price_s.length() > 0) {
                            String[] hp_price_s_old_arr = hp_price_s_old.split("┬");
                            String[] hp_price_s_arr = hp_price_s.split("┬");
                            ArrayList<Double> hps_old = new ArrayList<Double>();
                            ArrayList<Double> hps = new ArrayList<Double>();
                            for (String s : hp_price_s_old_arr)
                                hps_old.add(DdUtil.getDouble(s));
                            for (String s : hp_price_s_arr)
                                hps.add(DdUtil.getDouble(s));

                            // Plain ascending numeric order via Double.compare.
                            Comparator<Double> cm = new Comparator<Double>() {
                                @Override
                                public int compare(Double p1, Double p2) {
                                    return Double.compare(p1, p2);
                                }
                            };

                            Collections.sort(hps_old, cm);
                            Collections.sort(hps, cm);
                            // A single price still prints as a range with equal ends, e.g. "8 ~
                            // 8".
                            aq.id(findViewById(R.id.price_old)).text("原价: " + DdUtil.formatMoney(hps_old.get(0)) + " ~ " + DdUtil.formatMoney(hps_old.get(hps_old.size() - 1)) + "元/" + price_des);
                            aq.id(findViewById(R.id.hp_price)).text("伙拼价: "
                                    + DdUtil.formatMoney(hps.get(0)) + " ~ " + DdUtil.formatMoney(hps.get(hps.size() - 1)) + "元/" + price_des);
                        }
                        // num is the target quantity and buy_num the quantity bought so far; both
                        // feed the status text and the progress bar.
                        int num = DdUtil.getInt(imap.get("num"));
                        int buy_num = DdUtil.getInt(imap.get("buy_num"));
                        aq.id(findViewById(R.id.num)).text(num + "份");
                        int status = DdUtil.getInt(imap.get("status"));
                        // Status 1 shows progress, -1 shows terminated, 2 shows success; any other
                        // value leaves txt_num as the layout set it.
                        switch (status) {
                            case 1:
                                // Remaining quantity, e.g. num 10 and buy_num 7 gives "还差3份"; at
                                // zero or below the text invites further orders instead.
                                int r_num = num - buy_num;
                                // Html.fromHtml renders the bought count in a larger orange font,
                                // so the text is set as spannable.
                                aq.id(findViewById(R.id.txt_num))
                                        .getTextView()
                                        .setText(
                                                Html.fromHtml((
                                                        "已有<font color='#FF5600'> <big>"
                                                                + buy_num + "</big>"
                                                                + " </font>份 "
                                                                + (r_num > 0 ? ", 还差" + r_num + "份" : "还可继续下单")

                                                )), TextView.BufferType.SPANNABLE);
                                // The arrow is shown only while the group-buy is open.
                                aq.id(findViewById(R.id.img_arr_hp_desc)).visible();
                                break;

                            case -1:

                                aq.id(findViewById(R.id.txt_num))
                                        .getTextView()
                                        .setText(
                                                Html.fromHtml(("伙拼已终止")),
                                                TextView.BufferType.SPANNABLE);
                                break;


                            case 2:
                                aq.id(findViewById(R.id.txt_num))
                                        .getTextView()
                                        .setText(
                                                Html.fromHtml(("伙拼成功, 已买"
                                                        + "<font color='#FF5600'> <big>"
                                                        + buy_num + "</big>"
                                                        + " </font>份")), TextView.BufferType.SPANNABLE);
                                break;
                            default:
                                break;
                        }

                        // Max is the target and progress the bought count, so 7 of 10 fills 70%;
                        // ProgressBar clamps a progress above max to max.
                        ProgressBar pb = (ProgressBar) aq.id(
                                findViewById(R.id.pb)).getView();
                        pb.setMax(num);
                        pb.setProgress(buy_num);
                        // fsid is the same "fid" value passed to the share setup, parsed as an int
                        // for cart and order records.
                        fsid = DdUtil.getInt(imap.get("fid"));

                        // Kinds exist only when the response has a "kinds" entry; otherwise the
                        // field stays null and the no-kind paths are used.
                        if (imap.get("kinds") != null) {
                            kinds = DdUtil.getList(imap.get("kinds"));
                            FlowLayout fl_kinds = (FlowLayout) mthis.findViewById(R.id.fl_kinds);
                            aq.id(R.id.ll_kinds).visible();

                            // One chip per kind, in response order, showing "name ￥price" with the
                            // price string also kept as the view tag.
                            for (final HashMap<String, Object> map : kinds) {
                                final String fkprice = DdUtil
                                        .getStr(map.get("price"));
                                final String kind_name = DdUtil
                                        .getStr(map.get("kind_name"));
                                int kdtype = DdUtil
                                        .getInt(map.get("kdtype"));
                                View v = mthis.aq.inflate(null,
                                        R.layout.fooddetail_fk_item, null);
                                TextView txt = (TextView) v
                                        .findViewById(R.id.txt);
                                mthis.aq.id(txt).text(kind_name
                                        + "  \uffe5" + fkprice);
                                mthis.aq.id(txt).tag(fkprice);
                                mthis.aq.id(v).textColorId(R.color.black);
                                mthis.aq.id(v).background(R.drawable.round_orange_inner_black);
                                // Tapping a chip runs the CheckCookDiff gate, then the flight
                                // animation; only when it lands is one unit of this kind added at
                                // the chip's price, the cid remembered and the badge recounted.
                                v.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CartUtil.CheckCookDiff(mthis, cid, new ICallBack() {
                                            @Override
                                            public void OnCallBack() {

                                                doShopCartPushAnim(new UpdateShopCartAfterAnim() {
                                                    @Override
                                                    public void updateShopCart() {
                                                        CartUtil.addHid(mthis, fsid, cid,
                                                                fname, DdUtil.getDouble(fkprice), kind_name, 1, DdUtil.getInt(hid), fpic, "");
                                                        DdUtil.writePreferencesInt(mthis, "cart_cid", cid);
                                                        // 更新购物车数量
                                                        try {
                                                            List<CartItem> list = db.findAll(CartItem.class);
                                                            int sum = 0;
                                                            // Recounts the whole cart after the write, so the
                                                            // badge reflects every row, not just this addition.
                                                            for (CartItem cartItem : list) {
                                                                sum += cartItem.getNum();
                                                            }
                                                            aq.id(R.id.cart_num_round).text(sum + "");

                                                        } catch (DbException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // If the cart panel is open it is shown again so its
                                                        // contents include the new row.
                                                        if (rl_cart_tip.getVisibility() == View.VISIBLE)
                                                            CartUtil.showCart(mthis);
                                                        aq.id(R.id.cart_num_round).visible();
                                                    }
                                                });
                                            }
                                        });
                                    }

                                });

                                // A positive delivery type labels the chip: 1 is free shipping, 2
                                // is shipping charged extra; any such kind also hides ll_zckd.
                                if (kdtype > 0) {
                                    aq.id(R.id.kdtype_txt).visible();
                                    switch (kdtype) {
                                        case 1:
                                            aq.id(v
                                                    .findViewById(R.id.kdtype_txt))
                                                    .text("快递-包邮");
                                            break;
                                        case 2:
                                            aq.id(v
                                                    .findViewById(R.id.kdtype_txt))
                                                    .text("快递-邮费另计");
                                            break;
                                        default:
                                            break;

                                    }
                                    aq.id(R.id.ll_zckd).gone();

                                }

                                // Chips are appended to the flow layout, which wraps them onto new
                                // lines.
                                fl_kinds.addView(v);
                            }
                        }

                        // 看了
                        aq.id(findViewById(R.id.btn_look))
                                .clicked(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Uses the same response map captured when the callback
                                        // ran.
                                        HpUtil.showBuyers(imap,
                                                aq);
                                    }
                                });
                        // 显示下单的人
                        if (imap.get("buyers") != null) {
                            // The buyers section stays hidden unless the list has at least one
                            // entry.
                            ArrayList<HashMap<String, Object>> buyers = DdUtil
                                    .getList(imap.get("buyers"));
                            if (buyers.size() > 0) {
                                FlowLayout ll_buyers = (FlowLayout) findViewById(R.id.ll_buyers);
                                aq.id(R.id.ll_heads).visible();
                                aq.id(ll_buyers).visible();

                                // Each buyer gets an avatar with a "N份" count; tapping it opens
                                // ImageBrower with the larger image URL from imgUtl.getS500 as
                                // both "urls" and "url".
                                for (HashMap<String, Object> map : buyers) {
                                    View layout = aq.inflate(null,
                                            R.layout.buyer_img, null);
                                    aq.id(layout
                                            .findViewById(R.id.txt)).visible();
                                    aq.id(layout.findViewById(R.id.txt))
                                            .getTextView()
                                            .setText(DdUtil.getStr(map.get("num")) + "份");
                                    final String pic = DdUtil.getStr(map
                                            .get("pic"));
                                    aq.id(layout.findViewById(R.id.img))
                                            .image(pic);
                                    layout.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            Intent it = new Intent(
                                                    mthis,
                                                    ImageBrower.class);
                                            it.putExtra(
                                                    "urls", imgUtl.getS500(pic));
                                            it.putExtra(
                                                    "url",
                                                    imgUtl.getS500(pic));
                                            startActivity(it);
                                        }
                                    });
                                    ll_buyers.addView(layout);
                                }

                            }
                        }
                    }
                });
    }


    /**
     * Called by the path ObjectAnimator through the "buttonLoc" property name, so the method must
     * stay public and keep this name; it moves pointmenu_image by translation to the point's
     * coordinates.
     */
    public void setButtonLoc(PathPoint newLoc) {
        mButtonProxy.setTranslationX(newLoc.mX);
        mButtonProxy.setTranslationY(newLoc.mY);
    }

    /**
     * Writes the current selection into the cart. Without kinds it adds one unit at price. With
     * kinds it walks CartUtil.fk_cart_num (kind name to quantity) and adds each positive count; a
     * zero entry for the selected kind counts as 1, so {A:0, B:2} with A selected adds A×1 and
     * B×2. It then stores cart_cid, recounts the badge, refreshes an open panel, and finally runs
     * ol.
     */
    private void doToCart(ICallBack ol) {
        if (kinds == null || kinds.size() < 1) {
            CartUtil.addHid(mthis, fsid, cid,
                    fname, price, null, 1, DdUtil.getInt(hid), fpic, "");
        } else {
            Iterator<Map.Entry<String, Integer>> entryKeyIterator = CartUtil.fk_cart_num
                    .entrySet().iterator();
            while (entryKeyIterator.hasNext()) {
                Map.Entry<String, Integer> e = entryKeyIterator.next();
                int f_selnum = (Integer) e.getValue();
                if (f_selnum == 0) {
                    if (e.getKey().equals(fk_sel_food_name)) {
                        f_selnum = 1;
                    }
                }

                // The unit price is looked up in CartUtil.fk_cart_price under the same kind key.
                if (f_selnum > 0)
                    CartUtil.addHid(mthis, fsid, cid,
                            fname, CartUtil.fk_cart_price.get(e
                                    .getKey()).floatValue(), e
                                    .getKey(), f_selnum, DdUtil.getInt(hid), fpic, "");

            }
        }

        DdUtil.writePreferencesInt(mthis, "cart_cid", cid);

        // 更新购物车数量
        try {
            List<CartItem> list = db.findAll(CartItem.class);
            int sum = 0;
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

        // ol runs only after the cart rows are written, so cartToBuyPage sees the updated cart.
        if (ol != null) {
            ol.OnCallBack();
        }
    }

    /**
     * Both paths pass CheckCookDiff first; with a callback the cart is written immediately without
     * animation, with null the flight animation plays and doToCart runs when it lands.
     */
    public void do_to_cartClick(final ICallBack ol) {// 去购物车

        CartUtil.CheckCookDiff(mthis, cid, new ICallBack() {
            @Override
            public void OnCallBack() {
                if (ol != null) {
                    doToCart(ol);
                } else {
                    doShopCartPushAnim(new UpdateShopCartAfterAnim() {
                        @Override
                        public void updateShopCart() {
                            doToCart(ol);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only items with kinds open the kind selector here; for an item without kinds this button
     * does nothing.
     */
    @OnClick(R.id.btn_to_cart)
    public void btn_to_cartClick(View v) // 去购物车
    {
        if (kinds != null && kinds.size() >= 1) {
            CartUtil.setFoodKind(mthis, arr, price_des,
                    kinds, null);
            CartUtil.showFkSel(mthis, true);
        }
    }

    /**
     * Toggles the cart panel based on its current visibility.
     */
    @OnClick(R.id.rl_cart)
    public void rl_cartClick(View v) {
        if (rl_cart_tip.getVisibility() == View.VISIBLE) {
            CartUtil.hideCart(mthis);
        } else {
            CartUtil.showCart(mthis);
        }
    }


    /**
     * The dimmed backdrop closes both the cart panel and the kind selector.
     */
    @OnClick(R.id.black_back)
    public void black_back_cartClick(View v) {
        CartUtil.hideCart(mthis);
        CartUtil.hideFkSel(mthis);
    }

    /**
     * Login comes first; only after it succeeds is the order filled from the cart, BuyActLast
     * opened and the panel hidden.
     */
    private void cartToBuyPage() {
        DdUtil.userLogin(mthis, new ILoginCallBack() {
            @Override
            public void OnLogin() {
                intiOrderInfo();
                Intent it = new Intent(mthis,
                        BuyActLast.class);
                startActivity(it);
                CartUtil.hideCart(mthis);
            }
        });
    }

    // 从详细页前往买单页面
    private void intiOrderInfo() {
        // Without kinds the order is one unit at price. With kinds the quantity comes from
        // fk_cart_num for the selected name (0 becomes 1, a missing entry gives -1). If that map
        // is empty no argument form is called, so the no-arg getInstance calls below modify
        // whichever instance already exists.
        if (kinds == null || kinds.size() < 1) {
            OrderInfo.getInstance(nname, fpic, 1,
                    cid, fname, fsid, 1, price);
        } else {
            if (CartUtil.fk_cart_num.size() > 0) {
                if (CartUtil.fk_cart_num.get(fk_sel_food_name) != null) {
                    int f_selnum = CartUtil.fk_cart_num
                            .get(fk_sel_food_name);
                    if (f_selnum == 0) {
                        f_selnum = 1;
                    }
                    OrderInfo.getInstance(nname, fpic, 1,
                            cid, fname, fsid, f_selnum, price);
                } else if (CartUtil.fk_cart_num
                        .get(fk_sel_food_name) == null) {
                    OrderInfo.getInstance(nname, fpic, 1,
                            cid, fname, fsid, -1, price);
                }

            }
            OrderInfo.getInstance().setFoodKindName(fk_sel_food_name);
        }
        OrderInfo.getInstance().setHid(hid);
        OrderInfo.getInstance().setFromCart(1);
        OrderInfo.getInstance().setCid(cid);
    }

    /**
     * Same login-then-order flow as cartToBuyPage, but the cart panel is left as it is.
     */
    private void toBuy(boolean isBoook, Integer numremain) {
        DdUtil.userLogin(mthis, new ILoginCallBack() {
            @Override
            public void OnLogin() {
                intiOrderInfo();
                Intent it = new Intent(mthis,
                        BuyActLast.class);
                startActivity(it);
            }
        });
    }

    /**
     * After confirmation every CartItem row is deleted and the panel is redrawn through showCart.
     */
    @OnClick(R.id.clear_cart)
    public void clear_cartClick(View v) {
        DdUtil.showDialog(mthis, "确定要清空购物车吗?", new ICallBack() {
            @Override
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
     * The white group-buy icon behaves exactly like the order button.
     */
    @OnClick(R.id.btn_hp_icon_white) // 下单
    public void btn_hp_icon_whiteClick(View v) {
        btn_okClick(v);
    }

    /**
     * Behaviour depends on which panel is open. With the kind selector open it confirms the choice
     * and either orders or adds to cart, depending on CartUtil.isFkCart. Otherwise, with the cart
     * panel closed, it clears the cart and adds this item (through the selector when kinds exist)
     * before ordering; with the panel open it orders the cart as it stands.
     */
    @OnClick(R.id.btn_ok) // 选择菜式
    public void btn_okClick(View v) {
        if (aq.id(R.id.rl_food_kind).isVisible()) { // 是否已经下拉
            // In this class the selector is shown only when kinds is non-empty, so kinds is set
            // whenever this branch runs.
            if (kinds.size() > 0 && fk_sel_food_name == null) {
                DdUtil.showTip(mthis, "请选择型号");
            } else {
                CartUtil.hideFkSel(mthis);
                if (!CartUtil.isFkCart) {
                    toBuy(false, null);
                } else {
                    do_to_cartClick(null);
                }
            }

        } else {// 点击添加食物进购物车
            // 选择菜式
            if (rl_cart_tip.getVisibility() != View.VISIBLE) {
                // Clearing first makes a direct order contain only this group-buy item.
                CartUtil.clearCart(mthis);
                if (kinds == null || kinds.size() < 1) {
                    do_to_cartClick(new ICallBack() {
                        @Override
                        public void OnCallBack() {
                            cartToBuyPage();
                        }
                    });
                } else {
                    CartUtil.setFoodKind(mthis, arr, price_des,
                            kinds, null, new ICallBack() {
                                @Override
                                public void OnCallBack() {
                                    CartUtil.hideFkSel(mthis);
                                    do_to_cartClick(new ICallBack() {
                                        @Override
                                        public void OnCallBack() {
                                            cartToBuyPage();
                                        }
                                    });
                                }
                            });

                    CartUtil.showFkSel(mthis, true);
                }
            } else {// 去下单了
                cartToBuyPage();
            }

        }
    }

    /**
     * Callback run when the flight animation ends; implementations perform the actual cart write.
     */
    private interface UpdateShopCartAfterAnim {
        void updateShopCart();
    }

    /**
     * 更新购物车
     *
     * @param updateShopCart
     */
    public void doShopCartPushAnim(final UpdateShopCartAfterAnim updateShopCart) {
        aq.id(R.id.img_back_g).getView();
        // The cart button is the flight target and also receives the bounce animation on landing.
        final View shopping_cart_image = aq.id(R.id.btn_cart).getView();

        if (mButtonProxy != null)
            mButtonProxy.reset();
        mButtonProxy = AnimatorProxy.wrap(pointmenu_image);

        // Alpha and visibility are restored because the previous flight ended with the image at
        // alpha 0.
        mButtonProxy.setAlpha(1.0f);
        pointmenu_image.setVisibility(View.VISIBLE);

        // Screen positions are measured once, after layout, on the first flight.
        if (!isAddCart) {
            // 当前位置
            pointmenu_image.getLocationOnScreen(location);
            shopping_cart_image.getLocationOnScreen(shop_cart_loc);
            isAddCart = true;
        }
        // The path starts at the image's screen position and ends at the cart button's.
        AnimatorPath path = new AnimatorPath();
        path.moveTo(location[0], location[1]);

        int startx = location[0];
        int starty = location[1];
        int endx = shop_cart_loc[0];
        int endy = shop_cart_loc[1];

        int ctrlX1 = ((endx - startx) * 5) / 7;
        int ctrlY1 = starty + ((endy - starty) * 2) / 10;

        // Integer division truncates, e.g. start (100, 400) and end (600, 1200) give the second
        // control point x = 1500 / 7 = 214 and y = 7200 / 7 = 1028; the curve's first control
        // point equals the start.
        int ctrlX2 = ((endx - startx) * 3) / 7;
        int ctrlY2 = (endy * 6) / 7;

        path.curveTo(startx, starty, ctrlX2, ctrlY2, endx, endy);

        animSet = new AnimatorSet();
        // Over the flight the image turns 180 degrees, shrinks to 30% and fades to 80% opacity.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(pointmenu_image,
                "rotation", 0f, 90f, 180f);
        rotateAnim.setDuration(600);
        ObjectAnimator sxAnim = ObjectAnimator.ofFloat(pointmenu_image,
                "scaleX", 1.0f, 0.3f);
        sxAnim.setDuration(300);
        ObjectAnimator syAnim = ObjectAnimator.ofFloat(pointmenu_image,
                "scaleY", 1.0f, 0.3f);
        sxAnim.setDuration(300);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(pointmenu_image,
                "alpha", 1.0f, 0.8f);

        // 通过 setButtonLoc 沿路径移动
        final ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
                new PathEvaluator(), path.getPoints().toArray());
        // PathEvaluator interpolates between the path's points, and each value is passed to
        // setButtonLoc; 600 ms matches the rotation.
        anim.setDuration(600);

        // play(anim) adds the path animator with no ordering, so all five start together and the
        // set ends when the 600 ms animators finish.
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
                // The image is hidden, the cart is written, and the cart button bounces; then the
                // path animator is run back to the start almost instantly while invisible, ready
                // for the next flight.
                mButtonProxy.setAlpha(0.0f);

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
     * Null until a response contains "kinds"; several handlers choose the no-kind path when it is
     * null or empty.
     */
    ArrayList<HashMap<String, Object>> kinds;
    DbUtils db;


    /**
     * The group-buy id as received; DdUtil.getInt converts it for cart entries, while OrderInfo
     * receives the string.
     */
    String hid;
    String fname;
    int fsid;
    String price_des;

    /**
     * Holds the single image map built in the response callback, passed to CartUtil.setFoodKind.
     */
    ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();

    /**
     * Unit price from the response, used for no-kind cart entries and orders.
     */
    public float price;
}
