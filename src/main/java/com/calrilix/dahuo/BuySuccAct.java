/*
 * Shows the screen after a successful order: the cook's picture, a tip message, and a red-packet
 * share window if BuyActLast left one pending. When the price reaches DdUtil.Red_give_mon, the
 * large red-packet button fetches share details for this order from the server and shares them;
 * otherwise a plain button opens a friend-invite page. The bottom buttons return to the main
 * screen, open the order list, or reopen the cook's detail page.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.ICallBack;
import framework.util.ShareUtil;

import java.util.HashMap;

@ContentView(R.layout.buysucc)
public class BuySuccAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DdUtil.setTitle(mthis, "提示");
        // Defaults to -1 when absent, and btn_goonClick passes it on to CookDetailAct.
        cid = getIntent().getIntExtra("cid", -1);
        cook_pic = getIntent().getStringExtra("cook_pic");
        getIntent().getStringExtra("coupon_money");
        ordersn = getIntent().getStringExtra("ordersn");
        // Defaults to 0, which keeps the red-packet branch off unless the threshold is 0 or less.
        price = getIntent().getDoubleExtra("price", 0);
        DdUtil.setFillView(mthis, R.id.rl_tip, 205, 106);

        aq.id(R.id.pic).imageRound(cook_pic, R.drawable.none_user);

        showShareWin();

        String tipHtml = "为及时用微信收到取货通知，请关注搭伙微信公众号<font color='#FF6E27'>17搭伙</font>并绑定。";
        tipHtml += "同时也会收到短信。";
        tipHtml += "为保证新鲜美味，请及时领取哦。";

        aq.id(R.id.tip_msg).getTextView().setText(Html.fromHtml(tipHtml), TextView.BufferType.SPANNABLE);

        aq.id(R.id.img_nored_send_big).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DdUtil.toWebqq(mthis, "http://app-home.example/ffood/wap/dh_friend_2.jsp");
            }
        });
        // At or above the threshold, the red-packet button and its text replace the plain send
        // button.
        if (price >= DdUtil.Red_give_mon) {
            aq.id(R.id.tip1).text("订好啦！快来分享红包吧！");
            aq.id(R.id.img_red_send_big).visible();
            aq.id(R.id.img_nored_send_big).gone();
            aq.id(R.id.img_red_send_big).clicked(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The share content is keyed by ordersn, and red_url is used both as the first
                    // argument and as the shared link.
                    DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getRedLink) + "?ordersn=" + ordersn,
                            LoadingType.SYSTEMLOADING, new OnCallBack() {
                                @Override
                                public void onGetBinError(String url) {
                                }

                                @Override
                                public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                                    HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                                    String tit = DdUtil.getStr(imap.get("tit"));
                                    String desc = DdUtil.getStr(imap.get("desc"));
                                    String pic = DdUtil.getStr(imap.get("pic"));
                                    String red_url = DdUtil.getStr(imap.get("red_url"));
                                    ShareUtil.share(red_url, mthis, tit, desc, pic, red_url);
                                }

                                @Override
                                public void onGet(int percent) {
                                }
                            });
                }
            });
        }
    }

    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v) {
        // MainAct is started, and this screen finished, only when no MainAct instance is alive.
        DdUtil.cleanActsExcept("MainAct");
        if (!DdUtil.hasAct("MainAct")) {
            Intent intent = new Intent(mthis, MainAct.class);
            startActivity(intent);
            finish();
        }
    }

    @OnClick(R.id.btn_orderlist)
    public void btn_orderlistClick(View v) {
        // A fresh MainAct gets toOrderListAct=1 to lead on to the order list, while a live one is
        // bypassed by opening OrderListAct directly. This screen finishes either way.
        if (!DdUtil.hasAct("MainAct")) {
            Intent intent = new Intent(mthis, MainAct.class);
            intent.putExtra("toOrderListAct", 1);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mthis, OrderListAct.class);
            startActivity(intent);
        }
        finish();
    }

    String ordersn = "";
    double price = 0;

    @OnClick(R.id.btn_goon)
    public void btn_goonClick(View v) {
        // Clears the HpSelKindAct and CookDetailAct instances before opening a fresh CookDetailAct
        // for the same cid.
        DdUtil.cleanAct("HpSelKindAct,CookDetailAct");
        Intent it = new Intent(mthis, CookDetailAct.class);
        it.putExtra("cid", cid);
        startActivity(it);
        finish();
    }

    int cid;
    String cook_pic;

    /**
     * Runs only while BuyActLast.red_money is positive. The link is copied into a final local
     * before the static fields are reset, so a later click still shares it, and the reset keeps
     * the window from showing again for the same purchase.
     */
    public void showShareWin() {
        if (BuyActLast.red_money > 0) {
            final String url = BuyActLast.share_url;
            DdUtil.showTipWin(mthis, BuyActLast.red_tit, R.layout.win_sharered, new ICallBack() {
                @Override
                public void OnCallBack() {
                    ShareUtil.share(url, mthis, DdUtil.getUserName(mthis) + "在搭伙给你发红包了",
                            DdUtil.getUserName(mthis) + "在搭伙下单获得了红包,邀请你一起分享,快拆开看看吧!",
                            DdUtil.getUserPic(mthis), url);
                }
            });
            BuyActLast.red_money = 0;
            BuyActLast.share_url = "";
        }
    }
}
