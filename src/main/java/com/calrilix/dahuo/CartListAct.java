/*
 * Shows the shopping cart as a list of rows in ll_cart, each row's tag holding 1 when selected and
 * 0 when not, and keeps a running total of the selected rows. netErrorFun reloads list from
 * CartUtil and toggles the empty-state views; it runs on every resume and after the cart is
 * cleared. The select-all toggle rewrites every row's tag and icon and then calls showPrice.
 * Checkout deletes unselected rows from the database and, after login, opens BuyActLast.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.taldario.act.BaseActivity;
import com.calrilix.bean.CartItem;
import com.calrilix.bean.OrderInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.CartUtil;
import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ILoginCallBack;

import java.util.List;

@ContentView(R.layout.cartlist)
public class CartListAct extends BaseActivity {
    LinearLayout                  ll_cart;
    /**
     * Read by index alongside ll_cart: child i of ll_cart is treated as the row for list.get(i).
     */
    List<CartItem>      list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq.id(R.id.txt_nodata).text("购物车为空~");
        // The title's right-hand action clears the whole cart only after the confirm dialog, then
        // calls netErrorFun so the list and the bottom bar refresh at once.
        DdUtil.setTitle(mthis, "购物车", "清空购物车", new ICallBack() {
            @Override
            public void OnCallBack() {
                // 清空购物车前先确认
                DdUtil.showDialog(mthis, "确定要清空购物车吗?", new ICallBack() {
                    @Override
                    public void OnCallBack() {
                        CartUtil.clearCart(mthis);
                        netErrorFun();
                    }
                });
            }
        });
        aq.id(R.id.ll_cart).Focus();
        // rl_cart uses the same tag convention as the rows: 1 means all selected, 0 means none.
        aq.id(R.id.rl_cart).tag(1);//默认全选
        ll_cart = (LinearLayout) mthis.findViewById(R.id.ll_cart);
        final DbUtils db = DbUtils.create(mthis);
        aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 判断是否有选中的
                    int sum = 0;
                    // Because each row tag is 0 or 1, the sum is the number of selected rows; zero
                    // means nothing is selected.
                    for (int i = 0; i < ll_cart.getChildCount(); i++) {
                        View vw = ll_cart.getChildAt(i);
                        int tg = DdUtil.getInt(vw.getTag());
                        sum += tg;
                    }
                    if (sum == 0) {
                        DdUtil.showTip(mthis, "您的购物车是空的");
                    } else {
                        // 要执行的操作
                        // 1、把没选中的从数据库清除掉
                        for (int i = 0; i < ll_cart.getChildCount(); i++) {
                            View vw = ll_cart.getChildAt(i);
                            int tg = DdUtil.getInt(vw.getTag());
                            if (tg == 0) {
                                // The deletion runs before userLogin is called, so unselected
                                // items are removed from the database whatever the login step
                                // does.
                                db.delete(list.get(i));
                            }
                        }
                        // 2、跳转到确认订单页面
                        DdUtil.userLogin(mthis, new ILoginCallBack() {
                            @Override
                            public void OnLogin() {
                                // The order takes its cid from the first remaining list entry and
                                // is marked as coming from the cart.
                                OrderInfo.getInstance().setCid(list.get(0).getCid());
                                OrderInfo.getInstance().setFromCart(1);
                                Intent it = new Intent(mthis, BuyActLast.class);
                                startActivity(it);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        aq.id(R.id.rl_cart).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tg = DdUtil.getInt(v.getTag());
                // Flips the select-all state and forces every row to match it, so any mix of
                // per-row selections is replaced.
                if (tg == 1) {
                    // 当前选中，要改为没选中
                    // 全选的设置为没选中
                    v.setTag(0);
                    aq.id(R.id.img_chkall).image(R.drawable.nim_checkbox_not_checked);
                    // 要把所有的复选框改为不选中
                    for (int i = 0; i < ll_cart.getChildCount(); i++) {
                        View vw = ll_cart.getChildAt(i);
                        vw.setTag(0);
                        aq.id(vw.findViewById(R.id.img_left)).image(R.drawable.nim_checkbox_not_checked);
                    }
                } else {
                    // 全选的设置为选中
                    v.setTag(1);
                    aq.id(R.id.img_chkall).image(R.drawable.checkbox);
                    // 要把所有的复选框改为选中
                    for (int i = 0; i < ll_cart.getChildCount(); i++) {
                        View vw = ll_cart.getChildAt(i);
                        vw.setTag(1);
                        aq.id(vw.findViewById(R.id.img_left)).image(R.drawable.checkbox);
                    }
                }
                showPrice();
            }
        });
    }

    @Override
    public void netErrorFun() {
        // 绑定数据源
        list = CartUtil.showCart(mthis, true);

        // 当前是否有选中
        int num = CartUtil.getSum(mthis, true);
        // A zero count hides the bottom bar with its total and shows the no-data tip; otherwise
        // the total is recomputed.
        if (num == 0) {
            aq.id(R.id.tip_nodata).visible();
            aq.id(R.id.ll_bottom).gone();
        } else {
            aq.id(R.id.tip_nodata).gone();
            aq.id(R.id.ll_bottom).visible();
            // 显示总额
            showPrice();
        }
        super.netErrorFun();
    }

    public void showPrice() {
        // 动态计算合计
        double sum = 0;
        // Adds price times quantity for rows tagged 1, e.g. selected rows of 12.5 x 2 and 3 x 1
        // give 28.
        for (int i = 0; i < ll_cart.getChildCount(); i++) {
            View vw = ll_cart.getChildAt(i);
            if (DdUtil.getInt(vw.getTag()) == 1) {
                CartItem cartItem = list.get(i);
                sum += cartItem.getPrice() * cartItem.getNum();
            }
        }
        aq.id(R.id.txt_all).text("合计：" + DdUtil.formatMoney(sum) + "元");
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so the cart is reloaded each time the screen returns, for
        // example from BuyActLast.
        netErrorFun();
        super.onResume();
    }

}
