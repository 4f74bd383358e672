/*
 * Runs the final order-confirmation screen for a cart purchase, a single item or a group buy. It
 * builds the item parameters, asks the server for grouping, balance and pricing, and lets the user
 * change quantities, reward, coupon, pickup point, delivery address and pay method before
 * submitting. onCreate fills the cart buffers through intiCart and calls doBeforeOrder_getOutType;
 * its first response starts fun_doBeforeOrder, which prices the order and ends in netIck. Every
 * later change goes through setMoney, which locks the submit button until netIck unlocks it.
 * Submitting runs checkForm, saveorder and cartbuy, then a payment activity, onActivityResult,
 * doSucc and toSucc, sharing pmap, the cart buffers and the CouponListAct statics.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.WebViewActivity;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.CartItem;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.OrderInfo;
import com.calrilix.bean.RemarkItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.CartUtil;
import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.HpUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;
import framework.util.ILoginCallBack;
import framework.util.OrderUtil;
import framework.util.imgUtl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.buylast)
public class BuyActLast extends BaseActivity {

    /**
     * Drives the long-press repeat on cart +/- buttons. ACTION_DOWN sets it, and the worker thread
     * keeps stepping while it stays true. Touch-up, cancel or reaching a bound clears it, which
     * ends the loop. It is static, so onCreate and onDestroy both reset it to keep a stale value
     * from starting a loop on a new screen.
     */
    public static boolean img_add_OnClick = false;
    /**
     * Filled by doSucc from the payment-success response. red_money and red_tit are only updated
     * when this is non-empty, and all three are reset in onCreate.
     */
    public static String share_url;
    public static int red_money;
    public static String red_tit;
    /**
     * Upper bound on a quantity; 999999999 acts as no limit. fun_doBeforeOrder lowers it to
     * max_num minus buy_num when the server sends a positive max_num, e.g. max 50 with 48 bought
     * leaves 2.
     */
    int maxNum_buy = 999999999;
    CartItem cartItem;
    /**
     * t1 is the long-press worker; startAddJian interrupts any previous one before creating the
     * next, so at most one is meant to run.
     */
    Thread t, t1;
    View cart_sel;
    private LinearLayout ll_cart;
    View txt_sel_cart_addr, txt_sel_cart_addr_kd;
    DbUtils db;
    /**
     * Set in the pickup result handler when the chosen id contains s10. checkForm then requires
     * SHSM_addr, and saveorder puts that address in front of the remark.
     */
    private boolean hasSHSM = false;
    String SHSM_addr = "";
    /**
     * num is the quantity for a single item or group buy and is forced to 0 in cart mode; num_box
     * runs from 0 to 20 in setNumFh and is added one unit per box in netIck.
     */
    int num = 1, num_box = 0;
    String txt_1, txt_2, txt_3, hp_pic;
    private String nickname;
    // 1 微信, 2 支付宝, 4 余额
    private int pay_type = 2;
    int cid;
    String cook_pic;
    /**
     * Numeric order id set only when payment is needed; doSucc sends it to the pay-success
     * endpoint.
     */
    long oid;
    /**
     * Total parsed from the txt_pay_all text by the balance watcher; setBalPay compares it with
     * bal.
     */
    double p_all;
    double reward_money;
    ScrollView s_main;
    /**
     * Request code used to recognise the payment activity's result in onActivityResult.
     */
    int REQUEST_CODE_PAYMENT = 88;
    /**
     * When non-empty, appended to the typed remark after a semicolon in saveorder.
     */
    String re = "";
    /**
     * "-1" marks a normal (cart or single item) order; any other value is the group-buy id from
     * the intent. Many branches switch on this exact string.
     */
    String hid;
    /**
     * Sum of num*price over cart rows, accumulated as float; netIck adds it to the order total.
     */
    private float cartMoney = 0;
    private double money;
    View ll_main;
    EditText remark;
    long time_t;
    private Handler handler = new Handler();
    List<CartItem> cartlist;
    int cid_food;
    int img_add_s;
    /**
     * Last grouping response from doBeforeOrder_getOutType; setCart does nothing while it is null.
     */
    JsonResult4 js_cart;
    FlowLayout ll_buyers;
    LinearLayout ll_rms;
    double modifiedMoney;
    String modifiedMoney_dis_txt;
    String modifiedMoney_txt;
    String redtxt;
    String saveMoney_txt;
    /**
     * Key of the pickup group whose picker was opened last; the pickup result stores the chosen
     * point under this key in qhd_set.
     */
    String sel_fks;
    double sum_money;
    /**
     * sum_money is the total shown before coupon, and sum_money_o keeps the server figure without
     * reward, so reward taps recompute from a fixed base instead of piling up.
     */
    double sum_money_o;
    String sum_pay;
    private String uaid;
    private String uaname;
    /**
     * Cart food kinds joined with "├"; sent with the order.
     */
    String food_kinds = "";
    /**
     * Kept as the server string "true"/"false" and compared as text, not parsed to boolean.
     */
    String isCanSelAddr = "true";
    /**
     * Coupon amount as text; totals subtract it via getDoubleZero and an empty value hides the
     * coupon row in netIck.
     */
    String coupon_money = "";
    String byfee_txt = "";
    /**
     * -1 until the server answers; a positive value means a delivery address is needed, which
     * changes what ll_u_addrClick opens and what checkForm demands.
     */
    private int hasDeliver = -1;
    /**
     * Working count for the long-press loop, seeded from the item's count on ACTION_DOWN.
     */
    int toNum = 0;
    String dhtxt = "搭伙余额支付";

    /**
     * Requests the grouping and balance data for the current cart. The response sets the reward
     * unit, today's rewarded ids, the reward tip and the balance, and arms the balance switch. In
     * cart mode it also stores the response as js_cart, rebuilds the rows and runs ic; outside
     * cart mode ic is not called. The first response also fires the first priced request, because
     * reloadCart waits for isF0 to turn false. With an empty fids buffer nothing is sent and ic
     * never runs.
     */
    public void doBeforeOrder_getOutType(final ICallBack ic) {
        // fids always starts with a comma, so a length above 1 means at least one id, e.g. ",12".
        if (fids.length() > 1) {
            aq.id(R.id.loading_net).visible();

            Map<String, Object> prmap = new HashMap<String, Object>();
            prmap.put("cid", cid_food);
            // substring(1) drops the leading separator: ",12,15" becomes "12,15".
            prmap.put("fids", fids.substring(1));
            if (food_kinds_sb == null || food_kinds_sb.length() < 1) {
                prmap.put("food_kinds", "");
            } else {
                prmap.put("food_kinds", food_kinds_sb.substring(1));
            }
            // With no per-item group ids built (single-item path) the page's own hid is sent
            // instead.
            if (hid_s_sb == null || hid_s_sb.length() < 1) {
                prmap.put("hid_s", hid);
            } else {
                prmap.put("hid_s", hid_s_sb.substring(1));
            }
            // hgid_s is only sent when the cart produced that list.
            if (hgid_s_sb != null && hgid_s_sb.length() > 0) {
                prmap.put("hgid_s", hgid_s_sb.substring(1));
            }

            DdUtil.getJson(mthis, DdUtil.getUrl(mthis,
                    R.string.doBeforeOrder_getOutType), -1, LoadingType.PAGELOADING,
                    null, new OnCallBack() {
                        public void onGetFinish(String url, JsonResult4 j,
                                                AjaxStatus status) {
                            aq.id(R.id.loading_net).gone();
                            HashMap<String, Object> imap = DdUtil
                                    .getInfoMap(j);

                            // Price of one reward unit; the reward counter is multiplied by it
                            // wherever totals are rebuilt.
                            reward_money_one = DdUtil.getDoubleZero(imap
                                    .get("reward_money_one"));
                            // Pickup ids already rewarded today; changeReward_money adds no reward
                            // for ids found here.
                            user_sel_ids_today = DdUtil.getStr(imap
                                    .get("user_sel_ids_today"));
                            reward_money_tip = DdUtil.getStr(imap
                                    .get("reward_money_tip"));
                            bal = DdUtil.getDoubleZero(imap.get("bal"));
                            dhtxt = "搭伙余额支付(余额:"
                                    + DdUtil.getStr(bal)
                                    + "元)";
                            ;

                            aq.id(R.id.txt_bal).text(
                                    "(余额:"
                                            + DdUtil.getStr(imap.get("bal"))
                                            + "元)");
                            // With a positive balance the switch starts on (tag 1) and a watcher
                            // re-runs setBalPay whenever the shown total changes, so the balance
                            // split follows every recalculation.
                            if (bal > 0) {
                                aq.id(R.id.chk_bal).image(
                                        R.drawable.xitong_kai);
                                aq.id(R.id.chk_bal).tag(1);
                                aq.id(R.id.txt_pay_all).getTextView().addTextChangedListener(new TextWatcher() {
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Strips the "￥ " prefix the total is written with, e.g.
                                        // "￥ 12.50" gives 12.5.
                                        p_all = DdUtil.getDouble(s.toString().replace("￥ ", ""));
                                        setBalPay();
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });
                            }

                            // Only cart orders rebuild the item list here and run the callback.
                            if (OrderInfo.getInstance().getFromCart() == 1) {
                                js_cart = j;
                                setCart();

                                if (ic != null) {
                                    ic.OnCallBack();
                                }
                            }

                            // isF0 makes this block run once: the first response starts the priced
                            // request, with page loading only while isf is still 0. Later
                            // reloadCart requests it directly.
                            if (isF0) {
                                isF0 = false;
                                if (isf == 0) {
                                    isf = 1;
                                    fun_doBeforeOrder(LoadingType.PAGELOADING,
                                            netIck);
                                } else {
                                    fun_doBeforeOrder(LoadingType.NOLOADING,
                                            netIck);
                                }
                            }
                        }

                        @Override
                        public void onGetBinError(String msg) {

                        }

                        @Override
                        public void onGet(int percent) {

                        }
                    }, prmap);
        }
    }

    /**
     * Scrolls past the measured content height plus a margin; ScrollView clamps to its end, so the
     * remark suggestions end up visible. It is posted with a delay so layout has measured the new
     * rows.
     */
    private Runnable mScrollToBottom = new Runnable() {
        public void run() {
            int off = ll_main.getMeasuredHeight() + 500;
            if (off > 0) {
                s_main.smoothScrollTo(0, off);
            }
        }
    };

    /**
     * Shows the reward row when reward_money is positive and sets the counter to reward_money /
     * reward_money_one, e.g. 2.0 / 1.0 shows 2. reward_money is only built from multiples of the
     * unit, so a positive value implies a positive unit.
     */
    protected void showRewardMoney() {
        if (reward_money > 0) {
            aq.id(R.id.ll_reward_money).visible();
            aq.id(R.id.img_reward_money).image(R.drawable.f_kind_sel);
            aq.id(R.id.ll_rw_jj).visible();
            aq.id(R.id.txt_reward_money).getTextView()
                    .setText(Html.fromHtml("<u>感恩取货点，打赏下吧?</u>"));
            aq.id(R.id.txt_lovelist).getTextView()
                    .setText(Html.fromHtml("<u>爱心榜</u>"));
            aq.id(R.id.cart_num_rw).text(
                    ((int) (reward_money / reward_money_one)) + "");
        } else {
            aq.id(R.id.ll_reward_money).gone();
        }
    }

    /**
     * Posts the shared pmap to the pricing endpoint and applies the answer. For a group buy it
     * first fills the header: price, remaining count, buyer avatars and shipping label. For every
     * order it then stores the discount and total texts, shipping fee, initial pickup choice,
     * address flags and any pre-applied coupon. It rebuilds the cart rows and finally runs ick,
     * normally netIck, which ends the calculating state.
     */
    public void fun_doBeforeOrder(LoadingType lt, final ICallBack ick) {
        {
            String url = DdUtil.getUrl(mthis, R.string.doBeforeOrder);
            DdUtil.getJson(mthis, url, pmap, lt, new OnCallBack() {
                public void onGetFinish(String url, JsonResult4 j,
                                        AjaxStatus astatus) {

                    HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                    // Group-buy header only; normal orders skip straight to the shared money
                    // fields.
                    if (!"-1".equals(hid)) {
                        DdUtil.setTitle(mthis, "确认拼单");
                        // kdtype 1 labels the group buy as free shipping and 2 as shipping charged
                        // extra; other positive values show the row with its default text.
                        int kdtype = DdUtil.getInt(imap.get("kdtype"));
                        if (kdtype > 0) {
                            aq.id(R.id.ll_zckd).visible();
                            switch (kdtype) {
                                case 1:
                                    aq.id(R.id.ll_zckd).text(
                                            "包邮");
                                    break;
                                case 2:
                                    aq.id(R.id.ll_zckd).text(
                                            "邮费另计");
                                    break;

                                default:
                                    break;
                            }
                        }

                        aq.id(R.id.hphead).visible();
                        aq.id(R.id.txt_hp_tip).visible();

                        HpUtil.intiHpTop(mthis, imap, aq);

                        float hp_price = DdUtil.getFloat(DdUtil
                                .getFloat(imap.get("hp_price")));
                        // Stored in the OrderInfo singleton because netIck and setNum_view
                        // multiply it by num.
                        OrderInfo.getInstance().setPrice(hp_price);

                        aq.id(R.id.txt_price).text(
                                DdUtil.formatMoney(hp_price) + "元");

                        // A limit only applies when max_num is positive; the bound becomes what is
                        // left to sell.
                        int max_num = DdUtil.getInt(imap.get("max_num"));
                        if (max_num > 0) {
                            maxNum_buy = max_num
                                    - DdUtil.getInt(imap.get("buy_num"));
                        }

                        hp_pic = DdUtil.getStr(imap.get("pic"));
                        txt_1 = DdUtil.getStr(imap.get("fname"));
                        if (DdUtil.getStr(imap.get("food_kind")).length() > 0) {
                            txt_1 = txt_1 + " (" + imap.get("food_kind")
                                    + ")";
                        }

                        nickname = DdUtil.getStr(imap.get("nickname"));
                        HpUtil.showShare(imap.get("fid"), hid, DdUtil.getStr(imap.get("pic")), aq);

                        {
                            // The local num shadows the field and holds remaining portions. With
                            // num 10 and buy_num 7 the text shows 7 ordered and 3 still needed; at
                            // 0 or below it invites more orders instead. Any hpstatus other than 1
                            // replaces the whole text with the ended message.
                            int status = DdUtil.getInt(imap.get("hpstatus"));
                            int buy_num = DdUtil.getInt(imap.get("buy_num"));
                            int num = DdUtil.getInt(imap.get("num"));
                            num = num - buy_num;

                            String str = "已有<font color='#FF5600'> <big>" + buy_num
                                    + "</big> </font>份 "
                                    + (num > 0 ? (", 还差" + num + "份") : ", 还可继续下单");
                            if (status != 1) {
                                str = "该伙拼已结束,下次赶早哦~";
                            }

                            aq.id(R.id.txt_num).getTextView()
                                    .setText(Html.fromHtml(str), BufferType.SPANNABLE);
                        }

                        // Hides the single-item quantity and price rows, which the group-buy
                        // header replaces.
                        aq.id(R.id.fname).gone();
                        aq.id(R.id.line_rl_set_num).gone();
                        aq.id(R.id.rl1).gone();
                        aq.id(R.id.rl_needpay).gone();
                        aq.id(R.id.btn_look).gone();

                        // The null check on ll_buyers builds the avatars only once, although this
                        // callback runs on every recalculation.
                        if (imap.get("buyers") != null
                                && ll_buyers == null) {
                            ll_buyers = (FlowLayout) findViewById(R.id.ll_buyers);

                            ArrayList<HashMap<String, Object>> buyers = DdUtil
                                    .getList(imap.get("buyers"));
                            if (buyers.size() > 0) {
                                aq.id(R.id.ll_heads).visible();
                                aq.id(ll_buyers).visible();

                                int cend = buyers.size();
                                // At most 14 buyer avatars are drawn even if more are returned.
                                if (cend > 14) {
                                    cend = 14;
                                }
                                for (int i = 0; i < cend; i++) {
                                    HashMap<String, Object> map = buyers.get(i);

                                    View layout = aq.inflate(null,
                                            R.layout.buyer_img, null);
                                    aq.id(layout.findViewById(R.id.txt)).visible();
                                    aq.id(layout.findViewById(R.id.txt))
                                            .getTextView()
                                            .setText(
                                                    DdUtil.getStr(map
                                                            .get("num"))
                                                            + "份");

                                    final String pic = DdUtil.getStr(map
                                            .get("pic"));
                                    aq.id(layout.findViewById(R.id.img))
                                            .image(pic);
                                    // Tapping an avatar opens the image browser with the enlarged
                                    // picture as both the list and the current image.
                                    layout.setOnClickListener(new OnClickListener() {
                                        public void onClick(View v) {
                                            Intent it = new Intent(mthis,
                                                    ImageBrower.class);
                                            it.putExtra("urls", imgUtl
                                                    .getS500(pic));
                                            it.putExtra("url", imgUtl
                                                    .getS500(pic));
                                            startActivity(it);
                                        }
                                    });

                                    ll_buyers.addView(layout);
                                }
                            }
                        }
                    }

                    // modifiedMoney keeps its previous value when the key is absent.
                    if (imap.get("modifiedMoney") != null) {
                        modifiedMoney = DdUtil.getDouble(imap
                                .get("modifiedMoney"));
                    }
                    modifiedMoney_txt = DdUtil.getStr(imap
                            .get("modifiedMoney_txt"));
                    modifiedMoney_dis_txt = DdUtil
                            .getStr(imap.get("modifiedMoney_dis_txt"));
                    saveMoney_txt = DdUtil
                            .getStr(imap.get("saveMoney_txt"));

                    sum_pay = DdUtil.getStr(imap.get("sum_pay"));
                    sum_money = DdUtil.getDouble(imap.get("sum_money"));
                    sum_money_o = sum_money;
                    redtxt = DdUtil.getStr(imap.get("redtxt"));

                    // Without byfee the fee becomes 0, but byfee_txt and food_feeMap are only
                    // replaced when present, so earlier values stay shown.
                    if (imap.get("byfee") == null) {
                        byfee = 0;
                    } else {
                        byfee = DdUtil.getFloat(imap.get("byfee"));
                        byfee_txt = DdUtil.getStr(imap.get("byfee_txt"));
                        food_feeMap = DdUtil.getHashMap(imap.get("food_feeMap"));
                    }
                    set_yf_txt();

                    // The server's pickup choice is taken only while sel_id is still null, so a
                    // choice the user made later is not overwritten.
                    if (sel_id == null) {
                        setSel_id(DdUtil.getStr(imap.get("sel_id")));
                        setSel_addr(DdUtil.getStr(imap.get("sel_addr")));
                    }
                    if (sel_addr.length() > 0) {
                        aq.id(R.id.u_addr).text(sel_addr);
                    }

                    {
                        isCanSelAddr = DdUtil.getStr(imap
                                .get("isCanSelAddr"));// true/false;
                        hasDeliver = DdUtil.getInt(imap.get("hasDeliver"));
                        // The button text from the server is only shown while no user address is
                        // selected.
                        if (DdUtil.getStr(uaid).length() == 0) {
                            aq.id(R.id.txt_u_addr).text(
                                    DdUtil.getStr(imap.get("selBtnTxt")));
                        }
                        if ("false".equals(isCanSelAddr)) {// 不能修改地址
                            aq.id(R.id.u_addr).gone();
                            aq.id(R.id.img_arr_u_addr).gone();
                        }

                        // A positive coupon_id means the server applied a coupon itself. It is
                        // copied into the CouponListAct statics so the next request sends it, and
                        // setMoney starts that request.
                        int coupon_id = DdUtil.getInt(imap.get("coupon_id"));
                        coupon_money = DdUtil.getStr(imap.get("coupon_money"));
                        if (coupon_id > 0) {
                            coupon_money = DdUtil
                                    .getStr(imap.get("coupon_mon"));

                            CouponListAct.sel_coupon_id = coupon_id;
                            CouponListAct.sel_coupon_amt = DdUtil
                                    .getDoubleZero(coupon_money);
                            aq.id(R.id.txt_red).text(
                                    "-"
                                            + DdUtil.formatMoney(CouponListAct.sel_coupon_amt)
                                            + "元");

                            setMoney();
                        }

                        // Rebuilds the cart rows from js_cart; for a group buy without js_cart
                        // this does nothing.
                        setCart();

                        if (ick != null) {
                            ick.OnCallBack();
                        }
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

    /**
     * Replaces the buffer instead of appending, so each call sets the whole selection.
     */
    private void setSel_id(String val) {
        sel_id = new StringBuffer();
        sel_id.append(val);
    }

    private void setSel_addr(String val) {
        sel_addr = new StringBuffer();
        sel_addr.append(val);
    }

    /**
     * qhd_food_foodKind maps a group key to "┬fid+kind┬" tokens of the items in that group;
     * checkForm uses it to find each cart item's group. qhd_set and qhd_set_sel_addr map the same
     * key to the chosen pickup id and its address text.
     */
    HashMap<String, String> qhd_food_foodKind = new HashMap<String, String>();
    HashMap<String, String> qhd_set = new HashMap<String, String>();
    HashMap<String, String> qhd_set_sel_addr = new HashMap<String, String>();

    /**
     * Set in setCart when the grouping holds express items ("kdlist") or pickup groups; the shown
     * code only ever sets them to true.
     */
    private boolean hasKd = false, hasQhd = false;

    /**
     * Each fids/nums entry starts with a comma and each food_kinds_sb entry with "┬"; every reader
     * drops the first character.
     */
    StringBuffer fids = new StringBuffer(), nums = new StringBuffer(),
            food_kinds_sb = new StringBuffer();

    /**
     * One entry per cart item, with ", " when the item has no value, so positions line up with
     * fids.
     */
    StringBuffer hid_s_sb = new StringBuffer();
    StringBuffer hgid_s_sb = new StringBuffer();

    /**
     * True when express and pickup items are mixed or two or more groups exist. Choices are then
     * kept per group, and the single picker result does not overwrite sel_id.
     */
    boolean hasTwoType = false;

    /**
     * Rebuilds the cart rows from js_cart and the local database. Express items come first, then
     * each pickup group. Every server item is matched to the first cart item with the same fid,
     * kind and hid. The match takes the server price, adds to cartMoney and gets a row with
     * quantity controls, a shipping fee line and, for normal orders, one address or pickup header
     * per group. Any exception is printed and the partly built list is left as is.
     */
    protected void setCart() {
        try {
            if (js_cart != null) {
                ll_cart.removeAllViews();
                cartMoney = 0;
                cartlist = db.findAll(CartItem.class);
                if (cartlist != null) {
                    HashMap<String, Object> flist_map = DdUtil
                            .getHashMap(DdUtil
                                    .getInfoMap(js_cart)
                                    .get("flist"));

                    String lastqhd_kd_txt = "";
                    StringBuffer tits_sb = new StringBuffer();
                    qhd_food_foodKind.clear();

                    // The first loop puts "kdlist" into the LinkedHashMap first, so express items
                    // are drawn at the top. The second loop adds the rest without re-inserting it
                    // and records which kinds exist.
                    LinkedHashMap<String, Object> flist = new LinkedHashMap<String, Object>();
                    for (String key : flist_map.keySet()) {
                        if ("kdlist".equals(key)) {
                            flist.put(key, flist_map.get(key));
                            break;
                        }
                    }
                    for (String key : flist_map.keySet()) {
                        if ("kdlist".equals(key)) {
                            hasKd = true;
                        } else {
                            flist.put(key, flist_map.get(key));
                            hasQhd = true;
                        }
                    }
                    // Both kinds present: the single address row is hidden because each group gets
                    // its own header.
                    if (hasKd && hasQhd) {
                        hasTwoType = true;
                        aq.id(R.id.ll_u_addr).gone();
                    } else if (!hasKd && flist_map.size() >= 2) {
                        hasTwoType = true;
                    }
                    // With one group of express items the order needs a delivery address, so
                    // hasDeliver becomes 1.
                    if (flist.keySet().size() >= 2) {// 多个取货点,不给选地址
                        aq.id(R.id.ll_u_addr).gone();
                    } else {
                        if (hasKd) {
                            hasDeliver = 1;
                        }
                    }
                    // The shared address row is hidden in every case here; the pickup result can
                    // show it again for home delivery.
                    aq.id(R.id.ll_u_addr).gone();

                    {
                        ArrayList<Integer> fidshows = new ArrayList<Integer>();
                        for (final String qhd_kd_txt : flist.keySet()) {
                            ArrayList<HashMap<String, Object>> arr = DdUtil
                                    .getList(flist.get(qhd_kd_txt));
                            // i counts server items within a group, and item 0 shows the group's
                            // address header.
                            int i = 0;
                            for (HashMap<String, Object> hashMap : arr) {
                                int fid_ = DdUtil.getInt(hashMap.get("fid"));
                                String kind_name = DdUtil.getStr(hashMap
                                        .get("kind_name"));
                                int hid_com = DdUtil.getInt(hashMap.get("hid"));

                                // Matching needs fid, food kind and group-buy id to agree; the
                                // break after adding the row stops at the first match.
                                for (final CartItem cartItem : cartlist) {
                                    if (fid_ == cartItem.getFid()
                                            && kind_name.equals(cartItem
                                            .getFood_kind())
                                            && hid_com == DdUtil
                                            .getInt(cartItem.getHid())) {
                                        // Creates the entry on first use so the concatenation
                                        // doesn't start from null. Item 12 with kind "red" adds
                                        // "┬12red┬".
                                        if (qhd_food_foodKind.get(qhd_kd_txt) == null) {
                                            qhd_food_foodKind.put(qhd_kd_txt, "");
                                        }
                                        qhd_food_foodKind.put(
                                                qhd_kd_txt,
                                                qhd_food_foodKind.get(qhd_kd_txt)
                                                        + "┬" + fid_ + kind_name + "┬");
                                        int kdtype = DdUtil.getInt(hashMap
                                                .get("kdtype"));
                                        // The server price replaces the cached one before the row
                                        // total is computed.
                                        cartItem.setPrice(DdUtil
                                                .getDouble(hashMap.get("price")));
                                        double mon = cartItem.getNum()
                                                * cartItem.getPrice();
                                        cartMoney = (float) (cartMoney + mon);

                                        View cart = aq.inflate(null,
                                                R.layout.buy_last_cart_item,
                                                null);

                                        TextView cart_fname = (TextView) cart
                                                .findViewById(R.id.cart_fname);
                                        // Express items are tagged with their fid so rows of the
                                        // same fid can be found again for the shipping fee line.
                                        if (kdtype > 0) {
                                            cart_fname
                                                    .setTag(fid_);
                                            if (food_feeMap != null) {
                                                int j = 0;
                                                // When food_feeMap lists this fid, fee lines already
                                                // shown for that fid are hidden and the line is
                                                // shown on this row, so the fee appears once, on the
                                                // last row of that product.
                                                for (String key : food_feeMap
                                                        .keySet()) {// 同一个商品，有覆盖
                                                    if (fid_ == DdUtil
                                                            .getInt(key)) {
                                                        for (int k = 0; k < ll_cart
                                                                .getChildCount(); k++) {
                                                            View itm = ll_cart
                                                                    .getChildAt(k);
                                                            int fid_c = DdUtil
                                                                    .getInt(itm.findViewById(
                                                                            R.id.cart_fname)
                                                                            .getTag());
                                                            if (fid_c == fid_) {
                                                                itm.findViewById(
                                                                        R.id.line_yf)
                                                                        .setVisibility(
                                                                                View.GONE);// 将之前设置为显示的隐藏
                                                                itm.findViewById(
                                                                        R.id.rl_yf)
                                                                        .setVisibility(
                                                                                View.GONE);
                                                            }
                                                        }

                                                        cart.findViewById(
                                                                R.id.line_yf)
                                                                .setVisibility(
                                                                        View.VISIBLE);
                                                        cart.findViewById(
                                                                R.id.rl_yf)
                                                                .setVisibility(
                                                                        View.VISIBLE);
                                                        aq.id(cart.findViewById(R.id.txt_yf)).text(
                                                                food_feeMap.get(key)
                                                                        .toString());

                                                        fidshows.add(fid_);// 快递展示运费
                                                        break;
                                                    }
                                                    j++;
                                                }
                                            }
                                        }

                                        // Row tag combines fid, kind and hid as one string.
                                        cart.setTag(cartItem.getFid()
                                                + cartItem.getFood_kind()
                                                + cartItem.getHid());
                                        // Group-buy items (hid > 0) get a group-buy prefix on
                                        // their name.
                                        cart_fname.setText((cartItem.getHid() > 0 ? "【伙拼】"
                                                : "") + cartItem.getFname());
                                        aq.id(cart.findViewById(R.id.cart_num)).text(cartItem.getNum() + "");
                                        aq.id(cart.findViewById(R.id.cart_price)).text("¥ "
                                                + DdUtil.formatMoney(mon));
                                        if (DdUtil.getStr(cartItem.getFood_kind()).length() > 0) {
                                            aq.id(cart.findViewById(R.id.cart_food_kind)).visible();
                                            aq.id(cart.findViewById(R.id.cart_food_kind)).text(
                                                    "型号: "
                                                            + cartItem.getFood_kind());
                                        }

                                        final View cart_jian = cart
                                                .findViewById(R.id.cart_jian);
                                        final View cart_num = cart
                                                .findViewById(R.id.cart_num);
                                        final View cart_price = cart
                                                .findViewById(R.id.cart_price);
                                        final View cart_add = cart
                                                .findViewById(R.id.cart_add);
                                        cart_jian.setTag(cartItem);
                                        cart_add.setTag(cartItem);
                                        cart_num.setTag(cartItem);

                                        // Wires manual quantity editing; after an edit the
                                        // callback reprices through setMoney.
                                        CartUtil.intiCart_numEdt(mthis,
                                                cartItem, cart_num,
                                                cart_price,
                                                new ICallBack() {
                                                    @Override
                                                    public void OnCallBack() {
                                                        setMoney();
                                                    }
                                                });

                                        new Handler() {
                                            @Override
                                            public void handleMessage(
                                                    Message msg) {
                                                switch (msg.what) {
                                                    case 1:
                                                        doCartAddOrJian(cart_add, cart_jian,
                                                                cart_num, cart_price, 1);
                                                        break;
                                                    case 2:
                                                        doCartAddOrJian(cart_add, cart_jian,
                                                                cart_num, cart_price,
                                                                0);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        };
                                        // One listener serves both buttons. ACTION_DOWN copies the
                                        // current count into toNum and starts the repeat thread;
                                        // ACTION_UP and ACTION_CANCEL clear the flag and interrupt
                                        // it. Returning true consumes the event, so no separate
                                        // click is fired.
                                        OnTouchListener tol = new OnTouchListener() {
                                            public boolean onTouch(final View v,
                                                                   MotionEvent event) {
                                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                    img_add_OnClick = true;
                                                    toNum = cartItem
                                                            .getNum();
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
                                                return true;
                                            }

                                            protected void startAddJian(
                                                    final View v) {
                                                if (t1 != null) {
                                                    t1.interrupt();
                                                }

                                                // Steps toNum every 300 ms while the flag holds and
                                                // updates the row on the UI thread. + stops at
                                                // maxNum_buy and − at 0. Holding + for about 700 ms
                                                // from 3 steps three times to 6. After the loop the
                                                // final count is committed once, through the add
                                                // path or, once any − step ran, the remove path.
                                                t1 = new Thread() {
                                                    public void run() {
                                                        boolean joj = true;
                                                        while (img_add_OnClick) {
                                                            if (v.getId() == R.id.cart_add) {
                                                                toNum++;
                                                                if (toNum >= maxNum_buy) {
                                                                    toNum = maxNum_buy;
                                                                }
                                                                if (toNum == maxNum_buy) {
                                                                    img_add_OnClick = false;
                                                                    break;
                                                                }
                                                            } else {
                                                                joj = false;
                                                                toNum--;
                                                                if (toNum < 0) {
                                                                    toNum = 0;
                                                                }
                                                                if (toNum == 0) {
                                                                    img_add_OnClick = false;
                                                                    break;
                                                                }
                                                            }
                                                            mthis.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    aq.id(cart_num).text(toNum
                                                                            + "");
                                                                    aq.id(cart_price)
                                                                            .text("¥ "
                                                                                    + DdUtil.formatMoney(toNum
                                                                                    * cartItem.getPrice()));

                                                                }
                                                            });
                                                            // An interrupt during sleep is printed and the loop
                                                            // rechecks the flag, which touch-up has already
                                                            // cleared.
                                                            try {
                                                                Thread.sleep(300);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        // ToNum is passed as the exact count, so a count of
                                                        // 0 from − deletes the item.
                                                        doCartAddOrJian(toNum, cart_add, cart_jian,
                                                                cart_num, cart_price, joj ? 1 : 0);
                                                        if (t1 != null) {
                                                            t1.interrupt();
                                                        }
                                                    }
                                                };
                                                t1.start();
                                            }
                                        };
                                        cart_add.setOnTouchListener(tol);
                                        cart_jian.setOnTouchListener(tol);

                                        // Group headers are only built for normal orders; group
                                        // buys use the address row.
                                        if ("-1".equals(hid)) {
                                            final View txt_label = cart
                                                    .findViewById(R.id.txt_label);
                                            final View cart_addr = cart
                                                    .findViewById(R.id.cart_addr);
                                            final View line_cart_addr = cart
                                                    .findViewById(R.id.line_cart_addr);
                                            final View sel_cart_addr = cart
                                                    .findViewById(R.id.sel_cart_addr);
                                            if (i == 0) {
                                                aq.id(cart_addr).visible();
                                                aq.id(line_cart_addr).visible();
                                            }
                                            if (kdtype > 0) {
                                                // lastqhd_kd_txt makes only the first row of each
                                                // group show the header; later rows hide it.
                                                if (!lastqhd_kd_txt.equals(qhd_kd_txt)) {
                                                    // The section title is only shown when the grouping
                                                    // has more than one key.
                                                    if (flist_map.keySet().size() > 1) {
                                                        String tit = "快递到家";
                                                        setCart_Tit(tits_sb, txt_label, tit);
                                                    }
                                                    // Remembered so the address-list result can write
                                                    // the chosen address into this header.
                                                    txt_sel_cart_addr_kd = sel_cart_addr;
                                                    if (DdUtil.getStr(uaid).length() == 0) {
                                                        aq.id(sel_cart_addr).text("");
                                                        aq.id(cart
                                                                .findViewById(R.id.txt_cart_addr))
                                                                .text("请选择收货地址");
                                                    } else {
                                                        aq.id(cart
                                                                .findViewById(R.id.txt_cart_addr))
                                                                .text("请选择收货地址");
                                                        aq.id(cart
                                                                .findViewById(R.id.sel_cart_addr))
                                                                .text(txt_u_addr);
                                                    }
                                                    // Opens the address list in select mode; its answer
                                                    // comes back under request 577.
                                                    aq.id(cart.findViewById(R.id.cart_addr))
                                                            .clicked(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    Intent intent1 = new Intent(
                                                                            mthis,
                                                                            UserAddrListAct.class);
                                                                    intent1.putExtra("isSel", 1);
                                                                    startActivityForResult(
                                                                            intent1,
                                                                            577);
                                                                }
                                                            });

                                                    lastqhd_kd_txt = qhd_kd_txt;
                                                } else {
                                                    aq.id(cart_addr).gone();
                                                    aq.id(line_cart_addr).gone();
                                                }
                                            } else {
                                                if (!lastqhd_kd_txt.equals(qhd_kd_txt)) {
                                                    if (flist_map.keySet().size() > 1) {
                                                        String tit = "取货点取货";
                                                        setCart_Tit(tits_sb, txt_label, tit);
                                                    }
                                                    aq.id(cart.findViewById(R.id.txt_cart_addr))
                                                            .text("请选择取货点");
                                                    // Restores the pickup point chosen earlier for this
                                                    // group, so rebuilding the list keeps the selection.
                                                    if (qhd_set.get(qhd_kd_txt) != null) {
                                                        aq.id(sel_cart_addr).text(
                                                                qhd_set_sel_addr
                                                                        .get(qhd_kd_txt));
                                                    } else {
                                                        aq.id(sel_cart_addr).text("");
                                                    }
                                                    // Records the group key and target view before
                                                    // opening the web picker with the cid and group key.
                                                    // The answer comes back under 777 and is stored for
                                                    // this group.
                                                    aq.id(cart_addr).clicked(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            sel_fks = qhd_kd_txt;
                                                            txt_sel_cart_addr = sel_cart_addr;
                                                            Intent it = new Intent(mthis,
                                                                    WebViewActivity.class);

                                                            String url = "http://shop.example/ffood/app/chooseFoodAddr.jsp?cid="
                                                                    + cid_food
                                                                    + "&sel_ids="
                                                                    + qhd_kd_txt;
                                                            it.putExtra("url", url);
                                                            it.putExtra("tit", "选择取货点");
                                                            it.putExtra("btn", "确定");
                                                            BuyActLast.this.startActivityForResult(
                                                                    it, 777);
                                                        }
                                                    });

                                                    lastqhd_kd_txt = qhd_kd_txt;
                                                } else {
                                                    aq.id(cart_addr).gone();
                                                    aq.id(line_cart_addr).gone();
                                                }
                                            }
                                        }

                                        ll_cart.addView(cart);
                                        break;
                                    }
                                }
                                i++;
                            }
                        }
                    }

                    // Shows the cart item total summed above.
                    aq.id(R.id.txt_price).text(
                            DdUtil.formatMoney(cartMoney) + "元");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a section title the first time it appears in this pass; later sections with the same
     * title get a blank 8-pixel spacer. tits_sb is fresh on every setCart pass.
     */
    public void setCart_Tit(StringBuffer tits_sb, final View txt_label, String tit) {
        aq.id(txt_label).visible();
        if (tits_sb.indexOf(tit) < 0) {
            aq.id(txt_label).text(tit);
            tits_sb.append(tit);
        } else {
            aq.id(txt_label).text("");
            aq.id(txt_label).height(8);
        }
    }

    /**
     * Shows the shipping row only when the server sent fee text, turning each " | " into a line
     * break: "a | b" becomes two lines.
     */
    private void set_yf_txt() {
        if (byfee_txt.length() > 0) {
            aq.id(findViewById(R.id.ll_yf)).visible();
            aq.id(findViewById(R.id.yf_txt)).text(
                    byfee_txt.replace(" | ", "\n"));
            aq.id(findViewById(R.id.byfee_price)).text(byfee + "元");
        } else {
            aq.id(findViewById(R.id.ll_yf)).gone();
        }
    }

    /**
     * food_feeMap maps fid keys to per-product fee text; byfee is the order-wide fee added in
     * netIck.
     */
    Map<String, Object> food_feeMap = null;
    float byfee = 0;

    /**
     * -1 means a single step rather than an exact count.
     */
    private void doCartAddOrJian(View addv, View jianv, View cart_num,
                                 View cart_price, int isAdd) {
        doCartAddOrJian(-1, addv, jianv, cart_num, cart_price, isAdd);
    }

    /**
     * Applies a quantity change on the UI thread, since the long-press thread also calls it. On
     * add, -1 adds one through CartUtil.addHid; otherwise the exact count is written, saved when
     * it is 1 and updated when larger. On remove, the count is decremented or set, and at 0 the
     * controls hide and the item is deleted. The buffers are then rebuilt and the grouping
     * refetched, after which pickup choices are cleared and the reward row hidden. Both buttons
     * are re-tagged with the resulting item for the next press.
     */
    private void doCartAddOrJian(final int ToNum, final View addv,
                                 final View jianv, final View cart_num, final View cart_price,
                                 final int isAdd) {
        mthis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cartItem = null;
                if (isAdd > 0) {
                    cartItem = (CartItem) addv.getTag();
                    if (ToNum == -1) {
                        cartItem = CartUtil.addHid(mthis,
                                cartItem.getFid(), cartItem.getCid(), cartItem.getFname(),
                                cartItem.getPrice(), cartItem.getFood_kind(), 1, cartItem.getHid(),
                                cartItem.getFpic(), "");
                    } else {
                        cartItem.setNum(ToNum);
                        try {
                            if (ToNum == 1) {
                                db.save(cartItem);
                            } else {
                                db.update(cartItem);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    setCartNumAndMoney(cartItem, cart_num, cart_price);
                    aq.id(jianv).visible();
                    aq.id(cart_num).visible();
                } else {
                    cartItem = (CartItem) jianv.getTag();
                    try {
                        if (cartItem != null) {
                            int num = cartItem.getNum();
                            if (ToNum == -1) {
                                num = num - 1;
                            } else {
                                num = ToNum;
                            }
                            // A count of 0 or below hides the minus button and count, since the
                            // row is about to go.
                            if (num <= 0) {
                                num = 0;
                                aq.id(jianv).gone();
                                aq.id(cart_num).gone();
                            }
                            cartItem.setNum(num);

                            if (num < 0) {
                                num = 0;
                            }
                            db.update(cartItem);
                            if (num > 0) {
                                setCartNumAndMoney(cartItem, cart_num, cart_price);
                            } else {
                                db.delete(cartItem);
                                intiCart();
                                // Removing an item can change the groups, so the grouping is
                                // refetched. The callback clears the stored pickup choices because
                                // their group keys may no longer exist.
                                doBeforeOrder_getOutType(new ICallBack() {
                                    @Override
                                    public void OnCallBack() {
                                        setCartNumAndMoney(cartItem, cart_num, cart_price);
                                        qhd_set.clear();
                                        aq.id(R.id.ll_reward_money).gone();
                                    }
                                });
                            }
                        } else {
                            aq.id(jianv).visible();
                            aq.id(cart_num).visible();
                            setCartNumAndMoney(cartItem, cart_num, cart_price);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                addv.setTag(cartItem);
                jianv.setTag(cartItem);
            }
        });
    }

    /**
     * Recomputes cartMoney from every stored item, with items at 0 or below counting nothing. It
     * then shows that total and the given row's count and price, and reprices through setMoney. A
     * database error is printed and skips the repricing.
     */
    private void setCartNumAndMoney(CartItem cartItem2, View cart_num,
                                    View cart_price) {
        try {
            cartlist = db.findAll(CartItem.class);
            cartMoney = 0;
            if (cartlist.size() > 0) {
                for (CartItem cartItem : cartlist) {
                    double mon = cartItem.getNum() * cartItem.getPrice();
                    if (cartItem.getNum() <= 0) {
                        mon = 0;
                    }
                    cartMoney = (float) (cartMoney + mon);
                }
            }
            aq.id(R.id.txt_price).text(DdUtil.formatMoney(cartMoney) + "元");

            double mon = cartItem2.getNum() * cartItem2.getPrice();
            if (cartItem2.getNum() <= 0) {
                mon = 0;
            }

            aq.id(cart_num).text(cartItem2.getNum() + "");
            aq.id(cart_price)
                    .text("¥ " + DdUtil.formatMoney(mon));

            setMoney();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the reward between 0 and 1 unit, then rebuilds the total from the base. With base
     * 20, unit 1, count 1 and coupon 3, the shown total is 18.
     */
    @OnClick(R.id.img_reward_money)
    public void img_reward_moneyClick(View v) {
        int reward_money_user = DdUtil.getInt(aq.id(R.id.cart_num_rw).getText());
        if (reward_money_user > 0) {
            aq.id(R.id.cart_num_rw).text("0");
            aq.id(v).image(R.drawable.f_kind_unsel);
            aq.id(R.id.ll_rw_jj).gone();
        } else {
            aq.id(R.id.cart_num_rw).text("1");
            aq.id(v).image(R.drawable.f_kind_sel);
            aq.id(R.id.ll_rw_jj).visible();
        }

        int num = DdUtil.getInt(aq.id(R.id.cart_num_rw).getText());
        sum_money = sum_money_o + num * reward_money_one;
        aq.id(R.id.txt_pay_all).text(
                getSumStr("￥ "
                        + DdUtil.formatMoney(sum_money
                        - DdUtil.getDoubleZero(coupon_money))));
    }

    /**
     * Re-parses a "￥ "-prefixed amount. Exactly -1 shows the cannot-order text instead of a price,
     * and every other value is reformatted.
     */
    private String getSumStr(String mon) {
        double summon = DdUtil.getDoubleZero(mon.replace("￥ ", ""));
        String rs = "";
        if (summon == -1) {
            rs = "无法下单";
        } else {
            rs = "￥ " + DdUtil.formatMoney(summon);
        }
        return rs;
    }

    /**
     * When delivery is needed, opens the address list (result 577). Otherwise, if the server
     * allows choosing, opens the pickup page with user and cid, plus hid for a group buy or the
     * single cart fid. Its answer comes back under 777.
     */
    @OnClick(R.id.ll_u_addr)
    public void ll_u_addrClick(View v) {
        if (hasDeliver > 0) {
            Intent intent = (new Intent(mthis, UserAddrListAct.class));
            intent.putExtra("isSel", 1);
            startActivityForResult(intent, 577);
        } else if ("true".equals(isCanSelAddr)) {
            Intent it = new Intent(this, BrowserActivity.class);
            String url = "http://shop.example/ffood/app/foodAddr.jsp?uid="
                    + DdUtil.getUserId(mthis) + "&cid=" + cid_food;
            if (!"-1".equals(hid)) {
                url = url + "&hid=" + hid;
            } else {
                if (fid != 0) {
                    url = url + "&fid=" + fid;
                }
            }
            it.putExtra("url", url);
            it.putExtra("tit", "选择取货点");
            it.putExtra("btn", "确定");
            startActivityForResult(it, 777);
        }
    }

    /**
     * Collects the order parameters and submits them. Cart mode refuses when the cart is empty.
     * The remark combines the typed text, re and the home-delivery address. The coupon is only
     * sent when its amount is positive, and the reward is sent as count times unit. Full balance
     * payment (pay type 4) first shows a bottom confirmation sheet with the total, and only its
     * confirm button calls cartbuy.
     */
    private void saveorder() {
        if (OrderInfo.getInstance().getFromCart() == 1
                && CartUtil.getSum(mthis) == 0) {
            DdUtil.showTip(mthis, "您的购物车是空的,请返回添加!");
        } else {
            boolean isCanBuy = true;
            OrderInfo o = OrderInfo.getInstance();
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("fsid", o.getFsid());
            params.put("uid", DdUtil.getUserId(mthis));
            params.put("supply_type", 1);

            if (uaid != null) {
                params.put("uaid", uaid + "");
            }
            params.put("num", num);
            params.put("num_box", this.num_box);
            params.put("pay_type", pay_type);

            if (re.length() > 0) {
                params.put("remark", aq.id(R.id.remark).getText() + ";" + re);
            } else {
                params.put("remark", aq.id(R.id.remark).getText());
            }

            // The home-delivery address goes in front of whatever remark was built above.
            if (SHSM_addr.length() > 0) {
                params.put("remark",
                        SHSM_addr + "。" + params.get("remark") + "");
            }

            if (CouponListAct.sel_coupon_amt > 0) {
                params.put("coupon_id", CouponListAct.sel_coupon_id);
            }

            params.put("uname", aq.id(R.id.uname).getText().toString());
            params.put("food_kinds", food_kinds);
            params.put("sel_id", sel_id);
            params.put("sel_addr", sel_addr);
            if (!"-1".equals(hid)) {
                params.put("hid", hid);
            }
            // Counter times unit, e.g. 3 × 1.0 sends 3.0.
            params.put("reward_money_user", DdUtil.getInt(aq.id(R.id.cart_num_rw)
                    .getText()) * reward_money_one);// 给取货点的打赏
            params.put("use_bal", use_bal);
            params.put("s_u", DdUtil.readPreferences(mthis, "s_u"));

            String url = "";
            if (OrderInfo.getInstance().getFromCart() == 1) {// 购物车
                if ((cartlist != null && cartlist.size() > 0)) {
                    StringBuffer f_sb = new StringBuffer();
                    StringBuffer num_s_sb = new StringBuffer();
                    // Only items with a positive count go into fid_s and num_s; with none left the
                    // order is refused.
                    for (CartItem cartItem : cartlist) {
                        if (cartItem.getNum() > 0) {
                            f_sb.append("," + cartItem.getFid());
                            num_s_sb.append("," + cartItem.getNum());
                        }
                    }
                    if (f_sb.length() > 0) {
                        params.put("fid_s", f_sb.substring(1));
                        params.put("num_s", num_s_sb.substring(1));

                        // hid_s and hgid_s are sent whole as intiCart built them.
                        params.put("hid_s", hid_s_sb.substring(1));
                        params.put("hgid_s", hgid_s_sb.substring(1));
                    } else {
                        isCanBuy = false;
                    }
                }
                url = DdUtil.getUrl(mthis, R.string.cartBuy);
            } else {// 非购物车
                // A single item sends its fsid and num as one-element lists to the same endpoint.
                params.put("fid_s", o.getFsid());
                params.put("num_s", num);
                url = DdUtil.getUrl(mthis, R.string.cartBuy);
            }

            if (isCanBuy) {
                if (pay_type == 4) {
                    final HashMap<String, Object> params_f = params;
                    final String url_f = url;

                    final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
                    dlg.setCancelable(true);
                    dlg.setCanceledOnTouchOutside(true);
                    View layout = aq.inflate(null, R.layout.bal_pay_sure,
                            null);

                    TextView price = ((TextView) layout
                            .findViewById(R.id.price));
                    price.setText(aq.id(R.id.txt_pay_all).getText());
                    View btn_no = layout.findViewById(R.id.btn_no);
                    btn_no.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                    Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            cartbuy(params_f, url_f);
                            dlg.dismiss();
                        }
                    });

                    // Bottom gravity and full display width make the dialog sit as a sheet along
                    // the bottom edge.
                    Window w = dlg.getWindow();
                    w.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.x = 0;
                    final int cMakeBottom = -1000;
                    lp.y = cMakeBottom;
                    lp.gravity = Gravity.BOTTOM;
                    lp.width = (getWindowManager().getDefaultDisplay().getWidth());

                    dlg.onWindowAttributesChanged(lp);
                    dlg.setCanceledOnTouchOutside(true);

                    dlg.setContentView(layout);
                    dlg.show();
                } else {
                    cartbuy(params, url);
                }
            } else {
                DdUtil.showTip(mthis, "您的购物车是空的,请添加后重试!");
            }
        }
    }

    /**
     * Sends the order. On status 1 it stores the order number, cid and cook picture. When needpay
     * is "true" it starts the package's WXPayEntryActivity with the charge string and waits for
     * REQUEST_CODE_PAYMENT; otherwise it goes to the success screen. On failure it shows tipWin as
     * a dialog when present, else the message.
     */
    protected void cartbuy(HashMap<String, Object> params, String url) {
        DdUtil.getJson(mthis, url, params, LoadingType.SYSTEMLOADING,
                new OnCallBack() {
                    public void onGetFinish(String url, JsonResult4 j,
                                            AjaxStatus status) {
                        HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                        if (DdUtil.getInt(imap.get("status")) == 1) {
                            final String needpay = DdUtil.getStr(imap
                                    .get("needpay"));
                            // ordersn and oid both come from the same "oid" field: one as text for
                            // display and checks, one as a long for doSucc.
                            ordersn = DdUtil.getStr(imap.get("oid"));
                            cid = DdUtil.getInt(imap.get("cid"));
                            cook_pic = DdUtil.getStr(imap.get("cook_pic"));

                            if ("true".equals(needpay)) {
                                oid = DdUtil.getLong(imap.get("oid"));
                                String charge = DdUtil.getStr(imap
                                        .get("charge"));

                                Intent intent = new Intent();
                                String packageName = getPackageName();
                                ComponentName componentName = new ComponentName(
                                        packageName, packageName
                                        + ".wxapi.WXPayEntryActivity");
                                intent.setComponent(componentName);
                                intent.putExtra(
                                        "com.pingplusplus.android.PaymentActivity.CHARGE",
                                        charge);
                                mthis.startActivityForResult(intent,
                                        REQUEST_CODE_PAYMENT);
                            } else {// 不需要付钱
                                toSucc();
                            }
                        } else {
                            final String mess = DdUtil.getStr(imap
                                    .get("message"));
                            final String tipWin = DdUtil.getStr(imap
                                    .get("tipWin"));
                            if (tipWin.length() == 0) {
                                DdUtil.showTip(mthis, mess);
                                // indexOf greater than 0 wipes the local cart only when the
                                // clear-cart word appears after the first character of the
                                // message.
                                if (mess.indexOf("清空") > 0) {
                                    try {
                                        db.deleteAll(CartItem.class);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                DdUtil.showTipWin(mthis, tipWin);
                            }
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

    /**
     * Opens the success screen and closes the ordering flow. A normal order goes to BuySuccAct
     * with p_all plus the coupon, i.e. the amount before discount. A group buy goes to
     * HpBuySuccAct with text lines built from money and num. Afterwards the listed activities are
     * closed, the s_u preference cleared, the local cart deleted and this screen finished. An
     * exception is printed and stops the remaining steps.
     */
    private void toSucc() {
        try {
            Intent it;
            if ("-1".equals(hid)) {
                it = new Intent(mthis,
                        BuySuccAct.class);
                it.putExtra("price", p_all + DdUtil.getDoubleZero(coupon_money));
                it.putExtra("ordersn", ordersn);
                it.putExtra("cook_pic", cook_pic);

            } else {
                it = new Intent(mthis, HpBuySuccAct.class);
                txt_2 = "订单金额: <font color='#FF5600'>"
                        + DdUtil.formatMoney(money) + "</font>元";
                txt_3 = "数量: " + this.num + "份";
                it.putExtra("hp_pic", hp_pic);
                it.putExtra("txt_1", txt_1);
                it.putExtra("txt_2", txt_2);
                it.putExtra("txt_3", txt_3);
                it.putExtra("nickname", nickname);

                it.putExtra("hid", hid);
                it.putExtra("fid", OrderInfo.getInstance().getFsid());
            }
            it.putExtra("cid", cid);
            if (DdUtil.getStr(coupon_money).length() > 0) {
                it.putExtra("coupon_money", coupon_money);
            } else {
                it.putExtra("coupon_money", "");
            }
            mthis.startActivity(it);
            DdUtil.cleanAct("BuyAct1,BuyAct2,BuyActLast,FoodDetailAct,HpGroupSelAct");
            DdUtil.writePreferences(mthis, "s_u", "");

            db.deleteAll(CartItem.class);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After each remark edit, refreshes the saved-remark suggestions for the new text.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            intiRmList(s.toString());
        }
    };

    /**
     * Lists up to two saved remarks containing the typed word. Tapping one fills the remark field,
     * puts the cursor at the end and closes the list. The delete icon asks for confirmation,
     * removes the row and reruns the same search. Empty text only clears the list.
     */
    protected void intiRmList(final String word) {
        try {
            ll_rms.removeAllViews();
            if (word.length() > 0) {
                List<RemarkItem> list = db.findAll(Selector.from(
                        RemarkItem.class).where("txt", "like", "%" + word + "%"));
                if (list != null && list.size() > 0) {
                    // This local toNum shadows the field; min(2, size) rows are shown.
                    int toNum = 2;
                    if (list.size() <= 2) {
                        toNum = list.size();
                    }
                    for (int i = 0; i < toNum; i++) {
                        final RemarkItem remarkItem = list.get(i);
                        View v = aq.inflate(null, R.layout.rm_history_item,
                                null);
                        final TextView txt = (TextView) v.findViewById(R.id.txt);
                        txt.setTag(remarkItem.getId());
                        aq.id(txt).text(remarkItem.getTxt());
                        v.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                remark.setText(remarkItem.getTxt());
                                remark.setSelection(remark.getText().length());
                                ll_rms.removeAllViews();
                            }
                        });
                        v.findViewById(R.id.img_del).setOnClickListener(
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DdUtil.showDialog(mthis,
                                                "确定要删除吗?", new ICallBack() {
                                                    @Override
                                                    public void OnCallBack() {
                                                        try {
                                                            db.deleteById(
                                                                    RemarkItem.class,
                                                                    remarkItem.getId());
                                                            intiRmList(word);
                                                        } catch (DbException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                });
                                    }
                                });
                        ll_rms.addView(v);
                    }

                    // Scrolls down after layout so the new suggestions are not hidden under the
                    // keyboard area.
                    handler.postDelayed(mScrollToBottom, 200);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.img_jian)
    public void img_jianClick(View v) {
        setNum(v);
    }

    @OnClick(R.id.img_fh_jian)
    public void img_fh_jianClick(View v) {
        setNumFh(v);
    }

    @OnClick(R.id.img_fh_add)
    public void img_fh_addClick(View v) {
        setNumFh(v);
    }

    /**
     * The switch state lives in the view tag as 0 or 1, flipped here before the pay type is
     * recomputed.
     */
    @OnClick(R.id.chk_bal)
    public void chk_balClick(View v) {
        if (DdUtil.getInt(aq.id(R.id.chk_bal).getTag()) == 0) {
            aq.id(R.id.chk_bal).tag(1);
            aq.id(R.id.chk_bal).image(R.drawable.xitong_kai);
        } else {
            aq.id(R.id.chk_bal).tag(0);
            aq.id(R.id.chk_bal).image(R.drawable.xitong_guan);
        }
        setBalPay();
    }

    /**
     * Decides how the balance is used. No balance turns the switch off. With the switch on and bal
     * below p_all, e.g. 5 against 12, the third-party type stays, use_bal becomes 1 and 7 is shown
     * as still due. With bal covering the total, pay type 4 pays it all. The result is stored as
     * the preferred type.
     */
    private void setBalPay() {
        if (bal <= 0) {
            aq.id(R.id.chk_bal).image(R.drawable.xitong_guan);
            aq.id(R.id.chk_bal).tag(0);
            setPay_type_Default();
        } else if (DdUtil.getInt(aq.id(R.id.chk_bal).getTag()) == 1) {
            if (bal < p_all) {
                setPay_type_Default();

                aq.id(R.id.bal_needpay).text(
                        "还需要支付" + DdUtil.formatMoney(p_all - bal) + "元");
                use_bal = 1;
            } else {
                pay_type = 4;
                aq.id(R.id.bal_needpay).text("");
            }
        } else {
            aq.id(R.id.bal_needpay).text("");
            setPay_type_Default();
        }
        DdUtil.writePreferencesInt(mthis, "pay_type", pay_type);
    }

    /**
     * Resets balance use and restores the preferred third-party type. A stored 4 or a missing
     * value (-1) falls back to the picker's tag on rl_pay_type, and an untagged row (0) becomes 2.
     */
    private void setPay_type_Default() {
        use_bal = 0;
        pay_type = DdUtil.readPreferencesInt(mthis,
                "pay_type", -1);
        if (pay_type == 4 || pay_type == -1) {
            pay_type = DdUtil.getInt(aq.id(R.id.rl_pay_type)
                    .getTag());

            if (pay_type == 0) {
                pay_type = 2;
            }
        }
        showPayType();
    }

    @OnClick(R.id.rl_pay_type)
    public void rl_pay_typeClick(View v) {
        // Choice 0 maps to pay type 2 and choice 1 to pay type 1; the tag and preference let
        // setPay_type_Default restore it after the balance is turned off.
        final String[] payStr = {"支付宝支付", "微信支付"};
        DdUtil.showChoiceDialog(mthis, payStr, new IChoiceCallBack() {
            public void OnCallBack(int which) {
                if (which < payStr.length) {
                    aq.id(R.id.pay_ali).gone();
                    aq.id(R.id.pay_wx).gone();
                    switch (which + 1) {
                        case 1:
                            pay_type = 2;
                            aq.id(R.id.pay_ali).visible();
                            break;
                        case 2:
                            pay_type = 1;
                            aq.id(R.id.pay_wx).visible();
                            break;
                        default:
                            break;
                    }

                    aq.id(R.id.rl_pay_type).tag(pay_type);
                    DdUtil.writePreferencesInt(mthis,
                            "pay_type", pay_type);
                }
            }
        });
    }

    @OnClick(R.id.rl_coupon)
    public void rl_couponClick(View v) {
        if (OrderInfo.getInstance().getFromCart() == 1
                && CartUtil.getSum(mthis) == 0) {
            DdUtil.showTip(mthis, "您的购物车是空的,请返回添加!");
        } else {
            Intent it = new Intent(mthis, CouponListAct.class);
            it.putExtra("money", sum_money);
            startActivityForResult(it, 77);
        }
    }

    /**
     * Final step of every recalculation; it clears isCalc so submit is allowed again. money is
     * cartMoney + price×num + num_box + byfee − coupon; price 15, num 2, one box, no fee and a
     * coupon of 3 give 29. The shown total is the server's sum_pay plus reward units, counted only
     * while the reward row is visible.
     */
    ICallBack netIck = new ICallBack() {
        @Override
        public void OnCallBack() {
            aq.id(R.id.btn_ok).background(R.drawable.btn);
            aq.id(R.id.btn_ok).text("去付钱");
            money = cartMoney + OrderInfo.getInstance().getPrice() * num + num_box;
            money = money + byfee;
            money = money - CouponListAct.sel_coupon_amt;
            aq.id(R.id.saveMoney_txt).text(saveMoney_txt);

            int num_rw = aq.id(R.id.ll_reward_money).getView().getVisibility() == View.VISIBLE
                    ? DdUtil.getInt(aq.id(R.id.cart_num_rw).getText()) : 0;
            aq.id(R.id.txt_pay_all).text(
                    getSumStr("￥ "
                            + DdUtil.formatMoney(DdUtil.getDoubleZero(sum_pay) + num_rw * reward_money_one
                    )));
            if (DdUtil.getStr(modifiedMoney_txt).length() > 0) {
                aq.id(R.id.ll_mjmz).visible();
                aq.id(R.id.txt_mjmz).text(modifiedMoney_txt);
                aq.id(R.id.modifiedMoney_dis_txt).text(modifiedMoney_dis_txt);
            } else {
                aq.id(R.id.ll_mjmz).gone();
            }
            if (coupon_money.length() > 0) {
                // The coupon row shows for normal orders, or for a group buy once money reaches 5.
                // A group buy then shows sum_money minus the coupon as the total.
                if ("-1".equals(hid) || money >= 5) {
                    aq.id(R.id.ll_red).visible();
                    aq.id(R.id.redtxt).text(redtxt);
                    aq.id(R.id.coupon_money).text(
                            " - " + coupon_money + " 元");
                    if (!"-1".equals(hid)) {
                        aq.id(R.id.txt_pay_all).text(
                                getSumStr("￥ "
                                        + DdUtil.formatMoney(sum_money
                                        - DdUtil.getFloat(coupon_money))));
                    }
                } else {
                    aq.id(R.id.ll_red).gone();
                }
            } else {
                aq.id(R.id.ll_red).gone();
            }

            isCalc = 0;
        }
    };
    /**
     * Shared request parameters for the pricing endpoint. uid, cid and hid are set in onCreate;
     * cart lists, coupon, nums and uaid are updated by later steps.
     */
    Map<String, Object> pmap = new HashMap<String, Object>();
    String nname;
    /**
     * In the multi-group case each holds one "┬"-joined entry per cart item, with "-1" for items
     * without a choice; checkForm falls back to "s11".
     */
    StringBuffer sel_id, sel_addr;

    boolean isF0 = true;
    private double reward_money_one = 0;
    private String user_sel_ids_today = "";

    /**
     * Rebuilds the cart buffers and copies them into pmap when the cart is not empty. coupon_id is
     * sent when positive or -1 and removed otherwise, and a group buy sends num as nums. The
     * request itself only starts after the first grouping response has cleared isF0.
     */
    private void reloadCart(final ICallBack ick) {
        intiCart();
        if (fids.length() > 0) {
            pmap.put("fids", fids.substring(1));
            pmap.put("food_kinds", food_kinds_sb.substring(1));
            pmap.put("hid_s", hid_s_sb.substring(1));
            pmap.put("nums", nums.substring(1));
            pmap.put("num_box", num_box);
            pmap.put("hgid_s", hgid_s_sb.substring(1));
        }
        if (CouponListAct.sel_coupon_id > 0
                || CouponListAct.sel_coupon_id == -1) {
            pmap.put("coupon_id", CouponListAct.sel_coupon_id);
        } else {
            pmap.remove("coupon_id");
        }

        if (!"-1".equals(hid)) {
            pmap.put("nums", num);
        }

        if (!isF0) {
            if (isf == 0) {
                isf = 1;
                fun_doBeforeOrder(LoadingType.PAGELOADING, ick);
            } else {
                fun_doBeforeOrder(LoadingType.NOLOADING, ick);
            }
        }
    }

    /**
     * Rebuilds every per-item buffer from the stored cart; cid_food ends up as the last item's
     * cid. Empty kinds become a single space in food_kinds_sb so positions stay aligned, while
     * food_kinds keeps them empty. Items (3, no kind, hid 0) and (7, "L", hid 9) give fids ",3,7",
     * food_kinds_sb "┬ ┬L" and hid_s ", ,9". The group-id buffers are only reset when the query
     * returns a list.
     */
    private void intiCart() {
        try {
            fids = new StringBuffer();
            nums = new StringBuffer();
            food_kinds_sb = new StringBuffer();
            food_kinds = "";
            List<CartItem> list = db.findAll(CartItem.class);
            if (list != null) {
                hid_s_sb = new StringBuffer();
                hgid_s_sb = new StringBuffer();
                for (CartItem cartItem : list) {
                    cid_food = cartItem.getCid();
                    fids.append("," + cartItem.getFid());
                    nums.append("," + cartItem.getNum());
                    String fk = DdUtil.getStr(cartItem.getFood_kind());
                    if (fk.length() == 0) {
                        fk = " ";
                    }
                    food_kinds_sb.append("┬" + fk);
                    food_kinds += "├" + DdUtil.getStr(cartItem.getFood_kind());

                    if (cartItem.getHid() > 0) {
                        hid_s_sb.append("," + cartItem.getHid());
                    } else {
                        hid_s_sb.append(", ");
                    }

                    if (DdUtil.getStr(cartItem.getHgid()).length() > 0) {
                        hgid_s_sb.append("," + cartItem.getHgid());
                    } else {
                        hgid_s_sb.append(", ");
                    }
                }
            }
            if (food_kinds.length() > 0) {
                food_kinds = food_kinds.substring(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isCalc is 1 while a recalculation is pending and blocks submit; isf stays 0 until the first
     * priced request, which alone uses page loading.
     */
    private int isCalc = 1, isf = 0;
    /**
     * Set only when the cart holds exactly one item; the pickup page URL then carries that fid.
     */
    int fid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static and per-screen values are reset before setup so nothing carries over from an
        // earlier order.
        maxNum_buy = 999999999;
        share_url = "";
        red_money = 0;
        red_tit = "";

        super.onCreate(savedInstanceState);
        // Opened before any cart access; every cart and remark read and write goes through it.
        db = DbUtils.create(this);

        DdUtil.setTitle(mthis, "确认下单");
        ll_cart = (LinearLayout) findViewById(R.id.ll_cart);

        aq.id(R.id.fname).text(OrderInfo.getInstance().getFname());
        ll_main = findViewById(R.id.ll_main);
        remark = (EditText) findViewById(R.id.remark);
        ll_rms = (LinearLayout) findViewById(R.id.ll_rms);

        s_main = (ScrollView) findViewById(R.id.s_main);

        // Clears a coupon chosen on an earlier visit, since these statics outlive the screen.
        CouponListAct.sel_coupon_amt = 0;
        CouponListAct.sel_coupon_id = 0;
        aq.id(R.id.cart_num_rw).text("1");

        cid_food = OrderInfo.getInstance().getCid();
        if (getIntent().getStringExtra("hid") == null) {
            hid = "-1";
        } else {
            hid = getIntent().getStringExtra("hid");
            aq.id(R.id.rl_set_num).visible();
        }

        // The receiver name is prefilled from the account name unless that name is exactly 11
        // characters.
        if (DdUtil.getUserName(mthis).length() == 11) {
        } else {
            aq.id(R.id.uname).text(DdUtil.getUserName(mthis));
        }

        // Opened from a link: after login, loads the cart named by cartinfoid and syncs it into
        // the local cart. It then marks the order as a cart order and restarts this screen with
        // toBuy set, closing the current one.
        if (getIntent().getData() != null) {
            DdUtil.userLogin(mthis, new ILoginCallBack() {
                @Override
                public void OnLogin() {
                    int cartinfoid = DdUtil.getInt(getIntent().getData()
                            .getQueryParameter("cartinfoid"));
                    DdUtil.getJson(mthis,
                            DdUtil.getUrl(mthis, R.string.getH5Cart)
                                    + "?cartinfoid=" + cartinfoid,
                            LoadingType.PAGELOADING, new OnCallBack() {
                                @Override
                                public void onGetFinish(String url,
                                                        JsonResult4 j, AjaxStatus status) {
                                    ArrayList<HashMap<String, Object>> rlist = DdUtil
                                            .getResultList(j);
                                    if (rlist.size() > 0) {
                                        HashMap<String, Object> map = rlist.get(0);
                                        int cid = DdUtil.getInt(map.get("cid"));
                                        OrderUtil.SynCart(mthis, null, cid, DdUtil.getStr(map
                                                .get("cartinfo")));

                                        OrderInfo.getInstance().setCid(cid);
                                        OrderInfo.getInstance().setFromCart(1);
                                        Intent it = new Intent(mthis,
                                                BuyActLast.class);
                                        it.putExtra("toBuy", 1);
                                        startActivity(it);
                                        finish();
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
            });
        }

        // Type 4 orders hide the price rows and the total, and the button reads submit.
        if (OrderInfo.getInstance().getType() == 4) {
            aq.id(R.id.rl1).gone();
            aq.id(R.id.rl2).gone();
            aq.id(R.id.rl3).gone();
            aq.id(R.id.txt_pay_all).gone();
            aq.id(R.id.btn_ok).text("提交");
        } else {
            aq.id(R.id.txt_price).text(
                    DdUtil.formatMoney(num
                            * OrderInfo.getInstance().getPrice())
                            + "元");
        }
        // -1 keeps the default quantity; a stored 0 is raised to 1 and written back.
        if (OrderInfo.getInstance().getNum() != -1) {
            if (OrderInfo.getInstance() != null) {
                num = OrderInfo.getInstance().getNum();
            }
            if (num == 0) {
                num = 1;
                OrderInfo.getInstance().setNum(1);
            }

            aq.id(R.id.edt_num).text(String.valueOf(num));
            aq.id(R.id.txt_price).text(
                    DdUtil.formatMoney(num
                            * OrderInfo.getInstance().getPrice())
                            + "元");
        }

        remark.addTextChangedListener(watcher);

        aq.id(R.id.btn_ok).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a recalculation is running, so the order is never sent with a
                // stale total.
                if (isCalc == 1) {
                    DdUtil.showTip(mthis, "计算金额中, 请稍候重试点击");
                } else {
                    if (checkForm()) {
                        try {
                            // A non-empty remark is saved once for later suggestions; exact
                            // duplicates are skipped.
                            if (remark.getText().length() > 0) {
                                List<RemarkItem> list = db.findAll(Selector
                                        .from(RemarkItem.class)
                                        .where("txt", "=",
                                                remark.getText() + ""));
                                if (list == null || list.size() == 0) {
                                    RemarkItem remarkItem = new RemarkItem(
                                            remark.getText() + "");
                                    db.save(remarkItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        saveorder();
                    }
                }
            }
        });

        if (OrderInfo.getInstance().getFromCart() == 1) {// 购物车去要提交的
            try {
                intiCart();

                if (DdUtil.getStr(fids).length() > 0) {
                    String[] fid_s = fids.substring(1).split(",");
                    if (fid_s.length == 1) {
                        fid = DdUtil.getInt(fid_s[0]);
                    }
                    if (food_kinds.length() > 0) {
                        food_kinds = food_kinds.substring(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            aq.id(R.id.fname).gone();
            // In cart mode num is 0 so netIck's price×num adds nothing; the item total comes from
            // cartMoney.
            num = 0;
            add_boolean = new HashMap<String, Boolean>();
        } else {
            // A single item becomes one-element lists so doBeforeOrder_getOutType sees an id.
            fids.append("," + OrderInfo.getInstance().getFsid());
            nums.append("," + OrderInfo.getInstance().getNum());
            // Free items (price 0 or below) hide the coupon row.
            if (OrderInfo.getInstance().getPrice() <= 0) {
                aq.id(R.id.ll_coupon).gone();
            }
            food_kinds = DdUtil.getStr(OrderInfo.getInstance()
                    .getFoodKindName());
            if (food_kinds.length() > 0) {
                aq.id(R.id.fname).text(
                        aq.id(R.id.fname).getText() + " (" + food_kinds
                                + ")");
            }
        }

        // Starts the first grouping request; its callback reprices once a cart order's rows exist.
        doBeforeOrder_getOutType(new ICallBack() {
            @Override
            public void OnCallBack() {
                setMoney();
            }
        });

        pmap.put("uid", DdUtil.getUserId(mthis));
        pmap.put("cid", cid_food);
        if (!"-1".equals(hid)) {
            pmap.put("hid", hid);
            // A group buy starts at one portion; reloadCart replaces nums with num later.
            pmap.put("nums", "1");

            aq.id(R.id.img_btn).visible();
            aq.id(R.id.rl2).gone();
        }

        // Non-cart and group-buy orders reprice now, without waiting for cart rows.
        if (OrderInfo.getInstance().getFromCart() != 1
                || !"-1".equals(hid)) {
            setMoney();
        }

        pay_type = DdUtil.readPreferencesInt(mthis,
                "pay_type", -1);
        showPayType();

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        pmap.put("nums", new StringBuffer(num + ""));
                        setNum_view();
                        break;
                    default:
                        break;
                }
            }
        };

        img_add_OnClick = false;
        img_add = aq.id(R.id.img_add).getView();
        img_jian = aq.id(R.id.img_jian).getView();
        edt_num = aq.id(R.id.edt_num).getView();
        // Changes the group-buy or single quantity within 1..maxNum_buy, puts it in pmap and
        // refreshes the view.
        OnClickListener vol = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.img_add) {
                    num++;
                    if (num >= maxNum_buy) {
                        num = maxNum_buy;
                    }
                } else {
                    num--;
                    if (num <= 1) {
                        num = 1;
                    }
                }
                pmap.put("nums", new StringBuffer(num + ""));
                setNum_view();
            }
        };
        img_add.setOnClickListener(vol);
        img_jian.setOnClickListener(vol);
    }

    private View img_add, img_jian, edt_num;
    HashMap<String, Boolean> add_boolean = null;

    /**
     * Shows the icon for the current pay type. A stored 4 is shown and saved as 2, since balance
     * use is decided later by setBalPay. Any other value shows both icons and sets 2 without
     * saving it.
     */
    private void showPayType() {
        aq.id(R.id.pay_dh).gone();
        aq.id(R.id.pay_ali).gone();
        aq.id(R.id.pay_wx).gone();
        switch (pay_type) {
            case 1:
                aq.id(R.id.pay_wx).visible();
                break;
            case 2:
                aq.id(R.id.pay_ali).visible();
                break;
            case 4:
                aq.id(R.id.pay_ali).visible();
                pay_type = 2;
                DdUtil.writePreferencesInt(mthis,"pay_type", pay_type);
                break;
            default:
                aq.id(R.id.pay_ali).visible();
                aq.id(R.id.pay_wx).visible();

                pay_type = 2;
                break;
        }
    }

    /**
     * Keeps num between 1 and maxNum_buy, then refreshes and reprices.
     */
    public void setNum(View v) {
        if (R.id.img_jian == v.getId()) {
            if (num > 1) {
                num--;
            }
        } else if (R.id.img_add == v.getId()) {
            if (num < maxNum_buy) {
                num++;
            }
        }
        setNum_view();
    }

    /**
     * Greys the minus icon at 1 and the plus icon at the limit, then shows the count and num×price
     * and reprices.
     */
    private void setNum_view() {
        if (num == 1) {
            aq.id(R.id.img_jian).image(R.drawable.jian_gray);
        } else {
            aq.id(R.id.img_jian).image(R.drawable.jian);
        }
        if (num >= maxNum_buy) {
            aq.id(R.id.img_add).image(R.drawable.add_blue_gray);
        } else {
            aq.id(R.id.img_add).image(R.drawable.add_blue);
        }
        aq.id(R.id.edt_num).text(String.valueOf(num));
        aq.id(R.id.txt_price).text(
                DdUtil.formatMoney(num * OrderInfo.getInstance().getPrice())
                        + "元");
        setMoney();
    }

    /**
     * Keeps the box count between 0 and 20, greys the icons at those ends and shows one unit per
     * box, e.g. 3 boxes show "3元".
     */
    public void setNumFh(View v) {
        if (R.id.img_fh_jian == v.getId()) {
            if (num_box > 0) {
                num_box--;
            }
        } else if (R.id.img_fh_add == v.getId()) {
            if (num_box < 20) {
                num_box++;
            }
        }
        if (num_box == 0) {
            aq.id(R.id.img_fh_jian).image(R.drawable.jian_gray);
        } else {
            aq.id(R.id.img_fh_jian).image(R.drawable.jian);
        }
        if (num_box >= 20) {
            aq.id(R.id.img_fh_add).image(R.drawable.add_blue_gray);
        } else {
            aq.id(R.id.img_fh_add).image(R.drawable.add_blue);
        }
        aq.id(R.id.edt_fh_num).text(String.valueOf(num_box));
        aq.id(R.id.txt_fh_price).text(num_box + "元");

        setMoney();
    }

    /**
     * Locks the submit button in a calculating state and reloads; netIck unlocks it when the
     * pricing returns.
     */
    private void setMoney() {
        isCalc = 1;
        aq.id(R.id.btn_ok).backgroundColorId(R.color.gray_txt);
        aq.id(R.id.btn_ok).text("计算中");
        reloadCart(netIck);
    }

    /**
     * Clearing the flag ends the repeat loop even if the interrupt lands outside its sleep.
     */
    @Override
    protected void onDestroy() {
        img_add_OnClick = false;
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
        if (t1 != null && t1.isAlive()) {
            t1.interrupt();
        }
        DdUtil.cleanAct("BuyAct2");
        super.onDestroy();
    }

    /**
     * Checks the order in order: receiver name, delivery address, then pickup choices. Normal
     * orders need a point for every pickup group. The chosen ids and addresses are then expanded
     * into one "┬"-joined entry per cart item. Group buys only need a pickup address when no
     * delivery applies. Home delivery also needs its address. A chosen address fills an empty
     * receiver name, and single-type orders default sel_id to "s11".
     */
    private boolean checkForm() {
        if (uaname != null) {
            if (aq.id(R.id.uname).getText().length() == 0) {
                aq.id(R.id.uname).text(uaname);
            }
            if (!hasTwoType) {
                if (DdUtil.getStr(sel_id).length() == 0) {
                    setSel_id("s11");
                }
            }
        }

        if (aq.id(R.id.uname).getText().length() == 0) {
            DdUtil.showTip(mthis, "收货人不能为空!");
            return false;
        } else if (hasDeliver > 0 && DdUtil.getStr(uaid).length() == 0
                && DdUtil.getStr(sel_addr).trim().length() == 0) {
            DdUtil.showTip(mthis, "请选择收货地址!");
            return false;
        } else {
            if ("-1".equals(hid)) {
                // Counts pickup groups, skipping the express key, since express items need an
                // address rather than a point.
                int cnt = 0;
                for (String key : qhd_food_foodKind.keySet()) {
                    if ("kdlist".equals(key)) {

                    } else {
                        cnt++;
                    }
                }
                if (qhd_set.keySet().size() < cnt) {
                    // When express items still lack an address, that message is shown even if a
                    // pickup point is also missing.
                    if (hasKd && DdUtil.getStr(uaid).length() == 0) {
                        DdUtil.showTip(mthis, "请选择收货地址");
                    } else {
                        if (hasKd && hasQhd) {
                            DdUtil.showTip(mthis, "您还有"
                                    + (cnt - qhd_set.keySet().size())
                                    + "个美食的取货点未选");
                        } else {
                            DdUtil.showTip(mthis, "您还有"
                                    + (cnt - qhd_set.keySet().size())
                                    + "个美食的取货点未选");
                        }
                    }

                    return false;
                } else {
                    StringBuffer tmp_sel_id = new StringBuffer();
                    StringBuffer tmp_sel_addr = new StringBuffer();
                    if (ll_cart.getChildCount() > 0) {
                        try {
                            List<CartItem> list = db.findAll(CartItem.class);
                            if (list != null) {
                                // Finds each stored item's group through its "┬fid+kind┬" token
                                // and adds that group's choice, or "-1" for an express item. A
                                // picked point s3 plus an express item gives "s3┬-1".
                                for (CartItem cartItem : list) {
                                    for (String key : qhd_food_foodKind.keySet()) {
                                        if (DdUtil.getStr(qhd_food_foodKind.get(key)).indexOf("┬"
                                                + cartItem.getFid()
                                                + DdUtil.getStr(cartItem.getFood_kind())
                                                + "┬") >= 0) {
                                            if (qhd_set.get(key) != null) {
                                                tmp_sel_id.append("┬" + qhd_set.get(key));
                                                tmp_sel_addr.append("┬"
                                                        + qhd_set_sel_addr.get(key));
                                            } else {
                                                tmp_sel_id.append("┬" + "-1");
                                                tmp_sel_addr.append("┬" + "-1");
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (tmp_sel_id.length() <= 0) {
                        DdUtil.showTip(mthis, "请选择希望放到的取货点!");
                        return false;
                    } else {
                        setSel_id(tmp_sel_id.substring(1));
                        setSel_addr(tmp_sel_addr.substring(1));

                        if (hasKd && DdUtil.getStr(uaid).length() == 0) {
                            DdUtil.showTip(mthis, "请选择收货地址!");
                            return false;
                        }
                    }
                }
            } else {
                // Group buys without a delivery flag (hasDeliver below 0) need a pickup address.
                if (!"-1".equals(hid)) {
                    if (hasDeliver < 0
                            && DdUtil.getStr(sel_addr).trim().length() == 0) {
                        DdUtil.showTip(mthis, "请选择取货点!");
                        return false;
                    }
                }
            }
            if (hasSHSM && SHSM_addr.length() == 0) {
                DdUtil.showTip(mthis, "请选择送货上门的地址!");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Routes each returned screen by request code: payment, coupon (77), pickup point (777),
     * delivery address (577) and home-delivery address (5777). A payment cancel is still checked
     * with the server, and status 1 counts as paid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");

                if ("success".equals(result)) {
                    doSucc();
                } else if ("fail".equals(result)) {
                    DdUtil.showTip(mthis, "付款失败");
                }

                // Any result other than cancel also reads error_msg and reports when the payment
                // app is not installed.
                if ("cancel".equals(result)) {
                    DdUtil.getJson(mthis, "http://shop.example/ffood/fun.jsp?op=checkSnPayed&sn="
                                    + ordersn, LoadingType.SYSTEMLOADING,
                            new OnCallBack() {
                                @Override
                                public void onGetFinish(String url,
                                                        JsonResult4 j, AjaxStatus status) {
                                    if (DdUtil
                                            .getInt(DdUtil
                                                    .getInfoMap(j)
                                                    .get("status")) == 1) {
                                        doSucc();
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
                    String errorMsg = data.getExtras().getString("error_msg");
                    System.out.println(errorMsg);
                    if ("wx_app_not_installed".equals(errorMsg)) {
                        DdUtil.showTip(mthis, "还没有安装微信,不能调用微信支付");
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                DdUtil.showTip(mthis, "付款已取消");
            } else if (resultCode == 2) {
                DdUtil.showTip(mthis, "付款失败");
            }
        } else if (requestCode == 77) {// 返回优惠券
            // Shows the chosen coupon amount or clears it, then reprices with the new coupon_id.
            if (CouponListAct.sel_coupon_amt > 0) {
                aq.id(R.id.txt_red).text(
                        "-"
                                + DdUtil.formatMoney(CouponListAct.sel_coupon_amt)
                                + "元");
            } else {
                aq.id(R.id.txt_red).text("");
            }
            setMoney();
        } else if (requestCode == 777) {
            if (data != null) {
                if (data.getExtras().getString("sel_addr") != null) {
                    String sel_id_ = data.getExtras().getString("sel_id");
                    // With several groups the choice belongs only to the group that opened the
                    // picker, so the single selection is left alone.
                    if (!hasTwoType) {
                        setSel_id(sel_id_);
                        setSel_addr(data.getExtras().getString("sel_addr"));
                    }
                    String addr_ = data.getExtras().getString("sel_addr");
                    aq.id(R.id.u_addr).text(addr_);
                    if (txt_sel_cart_addr != null) {
                        aq.id(txt_sel_cart_addr).text(addr_);
                        aq.id(txt_sel_cart_addr).tag(
                                data.getExtras().getString("sel_id"));
                        qhd_set.put(sel_fks, data.getExtras().getString("sel_id"));
                        qhd_set_sel_addr.put(sel_fks,
                                data.getExtras().getString("sel_addr"));
                    }

                    changeReward_money();
                    // An id of s10, alone or inside the list, switches to home delivery. The
                    // address row is shown and routed to the address list under 5777; otherwise
                    // home delivery is cleared and the row routed back to 577.
                    if ("s10".equals(sel_id_) || sel_id.indexOf(",s10") >= 0
                            || sel_id.indexOf("s10,") >= 0) {
                        hasSHSM = true;
                        aq.id(R.id.ll_u_addr).visible();
                        aq.id(R.id.txt_u_addr).text("送货上门的地址:");
                        aq.id(R.id.u_addr).text("");
                        aq.id(R.id.u_addr).getTextView().setHint("请选择送货上门的地址");
                        aq.id(R.id.ll_u_addr).clicked(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent1 = (new Intent(mthis, UserAddrListAct.class));
                                intent1.putExtra("isSel", 1);
                                startActivityForResult(intent1, 5777);
                            }
                        });
                    } else {
                        hasSHSM = false;
                        SHSM_addr = "";
                        aq.id(R.id.ll_u_addr).gone();
                        aq.id(R.id.u_addr).text(SHSM_addr);
                        aq.id(R.id.txt_u_addr).text("您希望的取货点 :");
                        aq.id(R.id.u_addr).text("");
                        aq.id(R.id.u_addr).getTextView().setHint("请选择取货点");
                        aq.id(R.id.ll_u_addr).clicked(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent1 = (new Intent(mthis, UserAddrListAct.class));
                                intent1.putExtra("isSel", 1);
                                startActivityForResult(intent1, 577);
                            }
                        });
                    }
                }
            }
        } else if (requestCode == 577) {
            if (data != null) {
                // An id means a saved address was chosen: it is put into pmap, shown with name and
                // phone, and copied into the express header.
                if (data.getIntExtra("id", -1) != -1) {
                    uaid = data.getIntExtra("id", -1) + "";
                    pmap.put("uaid", uaid);

                    final Intent data_ = data;
                    uaname = data.getStringExtra("uaname");
                    txt_u_addr = data.getStringExtra("addr");
                    if (!hasTwoType) {
                        aq.id(R.id.ll_uname).gone();
                        aq.id(R.id.line_kd).visible();
                    }
                    String str = "<font>收货人："
                            + uaname
                            + "  "
                            + data.getStringExtra("uaphone")
                            + "</font><br><br>收货地址："
                            + txt_u_addr;
                    aq.id(R.id.txt_u_addr).getTextView()
                            .setText(Html.fromHtml(str), BufferType.SPANNABLE);

                    if (txt_sel_cart_addr_kd != null) {
                        aq.id(txt_sel_cart_addr_kd).getTextView()
                                .setText(txt_u_addr);
                    }

                    aq.id(R.id.u_addr).text("   ");
                    // Addresses without "·" are treated as missing province/city/district. The
                    // dialog clears the choice, reopens the list and opens the address editor for
                    // the same id.
                    if (txt_u_addr.indexOf("·") < 0) {
                        DdUtil.showTipDialog(mthis,
                                "该地址缺了省市行政区信息，需要完善下，避免配送出错",
                                new ICallBack() {

                                    @Override
                                    public void OnCallBack() {
                                        uaid = null;
                                        uaname = null;
                                        aq.id(R.id.txt_u_addr).getTextView().setText("");
                                        if (txt_sel_cart_addr_kd != null) {
                                            aq.id(txt_sel_cart_addr_kd).getTextView().setText("");
                                        }

                                        Intent intent1 = (new Intent(mthis, UserAddrListAct.class));
                                        intent1.putExtra("isSel", 1);
                                        intent1.putExtra("isSel_0", 1);
                                        startActivityForResult(intent1, 577);

                                        DdUtil.toUserAddr(mthis, data_.getIntExtra(
                                                "id", -1));
                                    }
                                });
                    }

                    // Reprices without a loading screen, since the address can change fees.
                    fun_doBeforeOrder(LoadingType.NOLOADING, netIck);
                } else {
                    // No id but a sel_addr means a pickup point came back instead; the address is
                    // cleared and the point stored.
                    if (data.getExtras().getString("sel_addr") != null) {
                        uaid = null;
                        uaname = null;
                        aq.id(R.id.ll_uname).visible();
                        aq.id(R.id.line_kd).gone();

                        setSel_id(data.getExtras().getString("sel_id"));
                        setSel_addr(data.getExtras().getString("sel_addr"));
                        aq.id(R.id.txt_u_addr).text("您希望的取货点 :");
                        aq.id(R.id.u_addr).text(sel_addr);
                        if (txt_sel_cart_addr != null) {
                            aq.id(txt_sel_cart_addr).text(sel_addr);
                        }

                        changeReward_money();
                    }
                }
            }
        } else if (requestCode == 5777) {
            if (data != null) {
                if (data.getIntExtra("id", -1) != -1) {
                    if (hasSHSM) {
                        SHSM_addr = data.getStringExtra("addr");
                        aq.id(R.id.u_addr).text(data.getStringExtra("addr"));
                    }
                }
            }
        }
    }

    /**
     * Marks the order paid and keeps any share data, then opens the success screen. The
     * network-error callback also goes to the success screen.
     */
    private void doSucc() {
        DdUtil.getJson(mthis,
                DdUtil.getUrl(mthis, R.string.setPaySucc) + "?oid="
                        + oid + "&uid=" + DdUtil.getUserId(mthis),
                LoadingType.SYSTEMLOADING, new OnCallBack() {
                    @Override
                    public void onGetFinish(String url, JsonResult4 j,
                                            AjaxStatus status) {
                        HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                        share_url = DdUtil.getStr(imap.get("share_url"));
                        if (share_url.length() > 0) {
                            red_money = DdUtil.getInt(imap.get("red_money"));
                            red_tit = DdUtil.getStr(imap.get("red_tit"));
                        }
                        toSucc();
                    }

                    @Override
                    public void onGetBinError(String msg) {
                        toSucc();
                    }

                    @Override
                    public void onGet(int percent) {

                    }
                });
    }

    private String txt_u_addr;

    /**
     * Shows the reward ranking from j_love in a centred dialog, numbering names from 1 with each
     * one's reward count. The height is 500 scaled by screen density, and tapping the list or
     * close icon dismisses it.
     */
    private void showLove() {
        final Dialog dlg = new Dialog(mthis, R.style.DataSheet);

        View layout = aq.inflate(null, R.layout.dlg_love_list,
                null);
        LinearLayout ll_list = ((LinearLayout) layout.findViewById(R.id.ll_list));
        ArrayList<HashMap<String, Object>> alist = DdUtil
                .getResultList(j_love);
        int i = 1;
        for (HashMap<String, Object> map : alist) {
            View vv = mthis.aq.inflate(null,
                    R.layout.txt_item, null);
            mthis.aq.id(vv.findViewById(R.id.txt)).text(i + ". " + DdUtil.getStr(map.get("uname")));
            mthis.aq.id(vv.findViewById(R.id.txt_r)).text("打赏"+DdUtil.formatMoney(map.get("mon"))+"次");
            ll_list.addView(vv);
            i++;
        }
        layout.findViewById(R.id.img_c).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        ll_list.setOnClickListener(new OnClickListener() {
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
        dlg.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dlg.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                (int) (500 * MainAct.density));

        dlg.show();
    }

    JsonResult4 j_love;

    /**
     * The ranking is fetched once and the cached result reused on later taps.
     */
    @OnClick(R.id.txt_lovelist)
    public void txt_lovelistClick(View v) {
        if (j_love == null) {
            DdUtil.getJson(mthis,
                    DdUtil.getUrl(mthis,
                            R.string.getLovelistBySel_id), LoadingType.SYSTEMLOADING,
                    new OnCallBack() {
                        @Override
                        public void onGetFinish(String url,
                                                JsonResult4 j, AjaxStatus status) {
                            j_love = j;
                            showLove();
                        }

                        @Override
                        public void onGetBinError(String msg) {

                        }

                        @Override
                        public void onGet(int percent) {

                        }
                    });
        } else {
            showLove();
        }

    }

    private String reward_money_tip;

    /**
     * Shows the server's reward explanation from reward_money_tip in a centred dialog.
     */
    @OnClick(R.id.txt_reward_money)
    public void txt_reward_moneyClick(View v) {
        final Dialog dlg = new Dialog(mthis, R.style.DataSheet);

        View layout = aq.inflate(null,
                R.layout.dlg_reward_money_tip, null);
        Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
        TextView content = (TextView) layout.findViewById(R.id.content);
        content.setText(reward_money_tip);
        btn_ok.setOnClickListener(new OnClickListener() {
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
        dlg.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        dlg.show();
    }

    /**
     * Raises the reward by one unit, capped at 10 with a notice, and rebuilds the total from the
     * base; base 20, unit 1, count 4 and no coupon give 24.
     */
    @OnClick(R.id.cart_add_rw)
    public void cart_add_rwClick(View v) {
        int num = DdUtil.getInt(aq.id(R.id.cart_num_rw).getText());
        num = num + 1;
        if (num > 10) {
            num = 10;
            DdUtil.showTip(mthis, "最多可以打赏10元哦");
        }
        aq.id(R.id.cart_num_rw).text(num + "");

        sum_money = sum_money_o + num * reward_money_one;
        aq.id(R.id.txt_pay_all).text(
                getSumStr("￥ "
                        + DdUtil.formatMoney(sum_money
                        - DdUtil.getDoubleZero(coupon_money))));
    }

    /**
     * Lowers the reward but not below 1; only the toggle can set it to 0.
     */
    @OnClick(R.id.cart_jian_rw)
    public void cart_jian_rwClick(View v) {
        int num = DdUtil.getInt(aq.id(R.id.cart_num_rw).getText());
        num = num - 1;
        if (num < 1) {
            num = 1;
        }
        aq.id(R.id.cart_num_rw).text(num + "");

        sum_money = sum_money_o + num * reward_money_one;
        aq.id(R.id.txt_pay_all).text(
                getSumStr("￥ "
                        + DdUtil.formatMoney(sum_money
                        - DdUtil.getDoubleZero(coupon_money))));
    }

    /**
     * Recomputes the reward from the chosen pickup ids. With several groups it collects the
     * distinct ids in qhd_set; otherwise it uses sel_id. Each id not rewarded today and not "-1",
     * "s11" or containing "ms" adds one unit. With ids "s3┬s5" and s5 listed today, the reward is
     * one unit.
     */
    private void changeReward_money() {
        reward_money = 0;
        String sel_id_str = "";
        if (hasTwoType) {
            if (qhd_set.keySet().size() > 0) {
                for (String key : qhd_set.keySet()) {
                    // Appending "┬" lets the "┬id┬" search match the last entry too, so each id is
                    // added once.
                    if ((sel_id_str + "┬").indexOf("┬" + qhd_set.get(key) + "┬") < 0) {
                        sel_id_str = sel_id_str + "┬" + qhd_set.get(key);
                    }
                }
                if (sel_id_str.length() > 0) {
                    sel_id_str = sel_id_str.substring(1);
                }
            }
        } else {
            sel_id_str = DdUtil.getStr(sel_id);
        }

        String[] arr1 = (sel_id_str.toString()).split("┬");
        for (String str1 : arr1) {
            if (((user_sel_ids_today + "┬").indexOf("┬" + str1 + "┬") < 0)
                    && !"-1".equals(str1) && !"s11".equals(str1)
                    && str1.indexOf("ms") < 0) {
                reward_money = reward_money + reward_money_one;
            }
        }

        // With reward_money_one at 0 the quotient is NaN and the int cast gives 0.
        aq.id(R.id.cart_num_rw).text((int) (reward_money / reward_money_one) + "");
        showRewardMoney();

        sum_money = sum_money_o + reward_money;
        aq.id(R.id.txt_pay_all).text(
                getSumStr("￥ "
                        + DdUtil.formatMoney(sum_money
                        - DdUtil.getDoubleZero(coupon_money))));
    }

    /**
     * use_bal is 1 when the balance covers part of the total and is sent with the order; bal holds
     * the server balance.
     */
    int use_bal = 0;
    double bal;

    /**
     * Text order number from the order response, used for the paid-check request and the success
     * screen.
     */
    String ordersn = "";
}
