/*
 * Builds the shop-owner settings screen: a header with the cook's picture, name, address and shop
 * notice, a grid of fifteen setting tiles, and a logout entry. onCreate fills the tile list in a
 * fixed order, and the click switch maps each grid position to a screen, web page or action, so
 * the two must change together. The unread-message badge is driven by the shared static
 * PublishFoodListAct.hasNewMessage, which is read in onResume and cleared when messages are
 * opened. Notice editing and erasing both go through doSendNotice, which saves the server reply
 * and then redraws the header through setNotice.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.AccountUtil;
import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.cookmore)
public class CookMoreAct extends CookMainBaseAct {

    SimpleAdapter adapter;
    GridView gridview;
    /**
     * Each row map holds "img" (a drawable id), "txt" (the tile label) and, for row 0 only,
     * "newmess" (1 shows the badge). A row's index is the position the click switch handles.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private String cidandcpass;
    TextView txt_cooknotic_send;
    /**
     * Last notice read by setNotice; showSendNotice uses it to prefill the edit box.
     */
    String notice;
    /**
     * Erase-notice confirmation dialog and its inflated view, built on the first tap of img_icon2
     * and reused after that.
     */
    private Dialog dlg;
    private View layout;

    private Handler handler = new Handler();
    /**
     * Resets the sl_main scroll view to its top; onCreate posts it with a delay.
     */
    private Runnable mScrollToTop = new Runnable() {
        public void run() {
            mthis.findViewById(R.id.sl_main).scrollTo(0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title's right-hand button does the same as grid tile 0: it clears the shared unread
        // flag, hides the header dot and opens recent contacts for the id "c" plus the cook id.
        DdUtil.setTitle(mthis, "小铺设置", "消息", new ICallBack() {

            @Override
            public void OnCallBack() {
                aq.id(R.id.red_mess).invisible();
                PublishFoodListAct.hasNewMessage = "false";
                messUtil.toRecentContact(mthis, "c" + DdUtil.getCookId(mthis));
            }
        });

        // Highlights the fifth bottom-tab icon and label, marking this screen as the current tab.
        aq.id(R.id.img_main5).image(R.drawable.ct4_);
        aq.id(R.id.btn_main5).textColorId(R.color.orange);
        cidandcpass = "?cid=" + DdUtil.getCookId(mthis) + "&cpass="
                + Uri.encode(DdUtil.getCookPass(mthis));
        txt_cooknotic_send = (TextView) findViewById(R.id.txt_cooknotic_send);
        txt_cooknotic_send.setText(Html.fromHtml("<u>点击发布</u>"));

        // Tiles are added in display order; index 0 is the messages tile, and its "newmess" starts
        // from the shared flag, so only the exact string "true" gives 1.
        HashMap<String, Object> map = new HashMap<String, Object>();
        // 消息
        map.put("img", R.drawable.cm_mess);
        map.put("txt", "消息");
        if ("true".equals(PublishFoodListAct.hasNewMessage)) {
            map.put("newmess", 1);
        } else {
            map.put("newmess", 0);
        }
        list.add(map);

        // 收款帐号
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.c_m_1);
        map.put("txt", "收款帐号");
        list.add(map);

        // 转发销售得佣金
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.rebate_icon_set);
        map.put("txt", "转发销售得佣金");
        list.add(map);

        // 取货点设置
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.cm_qhd);
        map.put("txt", "取货点设置");
        list.add(map);

        // 邮费设置
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.cookmore_by);
        map.put("txt", "邮费设置");
        list.add(map);


        // 优惠设置
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.cookmore_mj);
        map.put("txt", "优惠设置");
        list.add(map);

        // 库存设置
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.cookmore_kc);
        map.put("txt", "库存设置");
        list.add(map);

        // 联系客服
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.c_m_6);
        map.put("txt", "联系客服");
        list.add(map);

        // 图文制作
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.c_m_3);
        map.put("txt", "图文制作");
        list.add(map);

        // 小铺认证
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.c_m_4);
        map.put("txt", "小铺认证");
        list.add(map);

        // 小铺公告
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.cook_more_tip);
        map.put("txt", "小铺公告");
        list.add(map);

        // Vip客户
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.vip_icon);
        map.put("txt", "VIP客户");
        list.add(map);

        // 红包制作
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.coupon_icon);
        map.put("txt", "红包制作");
        list.add(map);

        //商品版块
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.cook_more_board);
        map.put("txt", "商品版块归纳");
        list.add(map);

        // 发布货源
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.cookmore_hy);
        map.put("txt", "发布货源");
        list.add(map);

        gridview = (GridView) findViewById(R.id.gridview);
        // The SimpleAdapter binds only "txt" to R.id.txt; the icon and the badge are set by hand
        // in ListAdapter.getView.
        adapter = new ListAdapter(this, list, R.layout.cook_more_item,
                new String[]{"txt"}, new int[]{R.id.txt});

        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Each case number is an index into list, so adding, removing or reordering a tile
                // in onCreate means renumbering these cases; for example, position 14 is the last
                // tile added and opens MyGoodsListAct.
                switch (position) {
                    case 0:
                        // Clears the flag and row 0's badge before leaving, so the dot is hidden
                        // when this screen resumes.
                        PublishFoodListAct.hasNewMessage = "false";
                        aq.id(R.id.red_mess).invisible();
                        list.get(0).put("newmess", 0);
                        adapter.notifyDataSetChanged();
                        messUtil.toRecentContact(mthis, "c" + DdUtil.getCookId(mthis));
                        break;
                    case 1:
                        // BindAlipayAct opens only from the callback passed to
                        // AccountUtil.CheckCookPass, not directly.
                        AccountUtil.CheckCookPass(mthis,
                                new ICallBack() {

                                    @Override
                                    public void OnCallBack() {
                                        DdUtil.toIntent(mthis, BindAlipayAct.class);
                                    }
                                });

                        break;

                    case 2:
                        Intent it_r = new Intent(mthis, RebateSetAct.class);
                        mthis.startActivity(it_r);
                        break;
                    case 3:
                        DdUtil.toIntent(mthis, CookAddrSetAct.class);
                        break;
                    case 4:
                        // Opens a web page, passing the cook id and the token stored under the
                        // "token_c" preference as query parameters.
                        DdUtil.toWeb(mthis, "包邮设置", 1,
                                "http://shop.example/ffood/app/h5/yfset/set0.jsp?cid=" + DdUtil.getCookId(mthis) + "&tk=" +
                                        DdUtil.readPreferences(mthis, "token_c"));
                        break;
                    case 5:
                        DdUtil.toIntent(mthis, CookMjSetListAct.class);
                        break;
                    case 6:
                        Intent it = new Intent(mthis, InventorySetListAct.class);
                        startActivity(it);
                        break;
                    case 7:
                        DdUtil.callKf(mthis);
                        break;
                    case 8:
                        DdUtil.toIntent(mthis, FoodMakeCookListAct.class);
                        break;
                    case 9:
                        DdUtil.toIntent(mthis, CookAurhAct.class);
                        break;
                    case 10:
                        DdUtil.toIntent(mthis, CookInfoAct.class);
                        break;
                    case 11:
                        DdUtil.toIntent(mthis, VipSetListAct.class);
                        break;
                    case 12:
                        DdUtil.toIntent(mthis, RedMakeListAct.class);
                        break;
                    case 13:
                        DdUtil.toIntent(mthis, BoardSetListAct.class);
                        break;
                    case 14:
                        DdUtil.toIntent(mthis, MyGoodsListAct.class);
                        break;
                    default:
                        break;
                }

            }
        });

        // Runs 20 ms later, after the views built above have had their first layout, and sets
        // sl_main's scroll back to the top.
        handler.postDelayed(mScrollToTop, 20);



    }

    @Override
    protected void onResume() {

        // The flag acts as three states: "true" shows the badge, "false" hides it, and any other
        // value, null included, leaves both the header dot and row 0 as they were.
        if ("true".equals(PublishFoodListAct.hasNewMessage)) {
            aq.id(mthis.findViewById(R.id.red_mess)).visible();
            if (list != null && list.size() > 0)
                list.get(0).put("newmess", 1);
        } else if ("false".equals(PublishFoodListAct.hasNewMessage)) {
            aq.id(mthis.findViewById(R.id.red_mess)).invisible();
            if (list != null && list.size() > 0)
                list.get(0).put("newmess", 0);
        }

        // Redraws the grid so the change to row 0's "newmess" shows on its tile.
        adapter.notifyDataSetChanged();

        aq.id(R.id.cpic).imageRound(DdUtil.getCookPic(mthis));
        aq.id(R.id.nickname).text(DdUtil.getCookNickname(mthis));
        aq.id(R.id.cook_addr).text(
                DdUtil.getCookNname(mthis) + DdUtil.getCookAddr(mthis));
        setNotice();
        super.onResume();
    }

    /**
     * Shows either the saved notice with the erase icon, or the "tap to publish" link when the
     * notice is empty. In the empty case img_icon1 is made visible; nothing here hides it again
     * when a notice exists.
     */
    private void setNotice() {
        notice = DdUtil.getCookNotice(mthis);

        if (notice.length() > 0) {
            aq.id(R.id.cooknotic).visible();
            aq.id(R.id.img_icon2).visible();
            aq.id(R.id.cooknotic).text(notice);
            aq.id(R.id.cooknotic_send).gone();
        } else {
            aq.id(R.id.cooknotic).gone();
            aq.id(R.id.img_icon2).gone();
            aq.id(R.id.img_icon1).visible();
            aq.id(R.id.cooknotic_send).visible();
        }

    }

    @OnClick(R.id.img_icon2)
    public void img_icon2Click(View v) {

        // The dialog, its title text and its cancel button are set up once; later taps only show
        // it again.
        if (dlg == null) {
            dlg = new Dialog(mthis, R.style.DataSheet);
            dlg.setCancelable(true);
            dlg.setCanceledOnTouchOutside(true);
            layout = aq.inflate(null, R.layout.cooksure, null);
            aq.id(layout.findViewById(R.id.tit))
                    .text("确定要擦除公告吗?");
            aq.id(layout.findViewById(R.id.content))
                    .gone();
            Button btn_no = (Button) layout.findViewById(R.id.btn_no);
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            // Asks for a width larger than any screen, so the dialog spreads to the widest size
            // its window allows.
            layout.setMinimumWidth(10000);

            Window w = dlg.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.CENTER;
            dlg.onWindowAttributesChanged(lp);
            dlg.setCanceledOnTouchOutside(true);
            dlg.setContentView(layout);

        }
        // The confirm listener is attached on every tap, replacing the earlier one. Confirming
        // sends an empty notice, which the server takes as erasing it.
        Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSendNotice("");
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    @OnClick(R.id.rl_cooknotic)
    public void rl_cooknoticClick(View v) {

        showSendNotice();
    }

    @OnClick(R.id.cooknotic_send)
    public void cooknotic_sendClick(View v) {

        showSendNotice();
    }

    /**
     * Builds a new dialog on every call, separate from the erase dialog field. It is prefilled
     * with the current notice and raises the keyboard once shown.
     */
    private void showSendNotice() {
        final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
        View layout = aq.inflate(null, R.layout.cooknotice, null);
        Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
        final EditText content = (EditText) layout.findViewById(R.id.content);
        content.setHint("请输入公告内容");
        content.setText(notice);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                DdUtil.hideboardOfDlg(mthis, content);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked on the raw text length: 499 characters are sent, while 500
                // keeps the dialog open and shows a tip with the count.
                if (content.length() >= 500) {
                    DdUtil.showTip(mthis, "请不要输入超过500个字哦,现在的字数为:"
                            + content.length());
                } else {
                    doSendNotice(content.getText().toString());
                    dlg.dismiss();
                    DdUtil.hideboardOfDlg(mthis, content);
                }
            }
        });

        layout.setMinimumWidth(10000);

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditText work with the soft keyboard,
        // which showKeyboardOfDlg then opens.
        dlg.getWindow().clearFlags(
                android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dlg.show();

        DdUtil.showKeyboardOfDlg(mthis, content);
    }

    /**
     * Posts cid, cpass and the notice text to the setCookNotic endpoint while the system loading
     * indicator shows. Only the success reply is acted on; the error and progress callbacks do
     * nothing.
     */
    private void doSendNotice(String content) {
        Map<String, Object> parm = new HashMap<String, Object>();
        parm.put("cid", DdUtil.getCookId(mthis));
        parm.put("cpass", DdUtil.getCookPass(mthis));
        parm.put("content", content);

        // 提交公告
        DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setCookNotic), parm,
                DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
                    @Override
                    public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {

                        HashMap<String, Object> imap = DdUtil.getInfoMap(j);

                        // A status of 1 means success; any other value only shows the server's
                        // message, so the header and the stored cook data stay as they were.
                        if (DdUtil.getInt(imap.get("status")) == 1) {
                            DdUtil.showTipNew(mthis,
                                    DdUtil.getStr(imap.get("message")), true);
                            // Stores the whole reply under the "cook" preference before setNotice
                            // reads the notice back through DdUtil.getCookNotice, so the header
                            // shows what was saved.
                            DdUtil.writePreferences(mthis, "cook", JSON.toJSONString(j));
                            setNotice();
                            // the erase dialog only exists once it has been opened
                            if (dlg != null) {
                                dlg.dismiss();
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
    }


    @OnClick(R.id.rl_cookinfo)
    public void rl_cookinfoClick(View v) {
        DdUtil.toIntent(mthis, CookInfoChangeAct.class);
    }

    @OnClick(R.id.ll_logout)
    public void ll_logoutClick(View v) {
        // The callback runs only when the user picks the confirm button.
        DdUtil.showDialog(mthis, "确定要退出登录吗?", "取消", "确定", new ICallBack() {

            @Override
            public void OnCallBack() {
                DdUtil.cookQuit(mthis);
                Intent it = new Intent(mthis, MainAct.class);
                // REORDER_TO_FRONT brings any existing MainAct instance forward instead of
                // stacking a second one.
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mthis.startActivity(it);
                // Closes the cook-side screens by name from the comma-separated list, then
                // finishes this one, so back navigation can't return to them after logout.
                DdUtil.cleanAct("CookMainAct,PublishFoodListAct,CookIncomeAct,HpListAct,CookMoreAct");
                finish();
            }
        });
    }

    /**
     * Extends SimpleAdapter to draw each tile's icon and unread badge, which the base binding
     * leaves out.
     */
    public class ListAdapter extends SimpleAdapter {

        public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                           String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Reads the row from the outer list, which is the same list passed to the adapter, so
            // its positions match.
            HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
            aq.id(view.findViewById(R.id.img)).image(DdUtil.getInt(map.get("img")));

            // Only row 0 ever has "newmess"; the other rows have no value there, and they draw
            // their badge hidden as long as getInt gives something other than 1. INVISIBLE keeps
            // the badge's space, so the tile layout doesn't shift when it toggles.
            if (DdUtil.getInt(map.get("newmess")) == 1) {
                aq.id(view.findViewById(R.id.red_mess_item)).visible();
            } else {
                aq.id(view.findViewById(R.id.red_mess_item)).invisible();
            }

            return view;
        }

    }
}
