/*
 * Shows an order-statistics list grouped by customer, fetched from a URL passed in the intent, and
 * lets the user copy customers' details to the clipboard. onCreate reads the extras and wires the
 * header tabs, and netErrorFun does every load: it clears the list and both aggregate buffers,
 * then rebuilds one row per result entry while appending each row's text to them. Each row keeps
 * its full copy text as the row view's tag and its short text as the tag of its kdinfo view, which
 * the selection-mode handlers read back by position. Selection mode is tracked only through the
 * label of btn_outall, and each row's checked state lives in its img_left tag as 0 or 1.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;
import framework.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.hptjbyuser)
public class HptjByUserAct extends BaseActivity {
    String hname;
    String hid;
    String ishg;
    /**
     * Read from the intent but not used anywhere in this class.
     */
    String fids;
    String fks;
    /**
     * Defaults to -1 when the extra is absent; it is read but not used afterwards.
     */
    int datetype;
    private String url;
    /**
     * The incoming url with "&isAll=" appended; url is always this plus the current itype, so
     * switching tabs only swaps the trailing digit.
     */
    private String url_base;
    /**
     * Base query for the by-food screen and for the Excel export; unlike url it carries no isAll
     * value.
     */
    String url_all;
    /**
     * Rebuilt on every load by netErrorFun; holds the short text of all rows, each followed by a
     * blank line, for the title-bar copy action.
     */
    StringBuffer sb_easy_all = new StringBuffer();
    StringBuffer sb_all = new StringBuffer();

    LinearLayout ll_main;

    /**
     * 0 or 1, set by the two user tabs and appended to url_base; 1 also hides the Excel export
     * row.
     */
    int itype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hname = DdUtil.getStr(getIntent().getStringExtra("hname"));
        url_all = DdUtil.getStr(getIntent().getStringExtra("url_all"));
        // Example: an extra of "a?x=1" gives url_base "a?x=1&isAll=" and, with itype 0, url
        // "a?x=1&isAll=0".
        url_base = DdUtil.getStr(getIntent().getStringExtra("url")) + "&isAll=";
        url = url_base + itype;
        hid = DdUtil.getStr(getIntent().getStringExtra("hid"));
        ishg = DdUtil.getStr(getIntent().getStringExtra("ishg"));
        fids = DdUtil.getStr(getIntent().getStringExtra("fids"));
        fks = DdUtil.getStr(getIntent().getStringExtra("fks"));
        datetype = getIntent().getIntExtra("datetype", -1);

        aq.id(R.id.head_ori).gone();
        aq.id(R.id.ll_tab2).gone();
        aq.id(R.id.no_out_stat_top).visible();
        aq.id(R.id.t_btn_1).textColorId(R.color.orange);
        aq.id(R.id.t_btn_1).background(R.drawable.btn_white);
        aq.id(R.id.t_btn_2).textColorId(R.color.white);
        aq.id(R.id.t_btn_2).background(R.drawable.btn_box);
        // The second tab bar only appears when a name was passed; getStr is relied on here to turn
        // a missing extra into a string whose length can be checked.
        if (hname.length() > 0) {
            aq.id(R.id.ll_tab2).visible();
        }

        if (itype == 1) {
            aq.id(R.id.rl_excel).gone();
        }
        // The title-bar action copies every loaded row at once; option 0 copies the short text and
        // option 1 the full text, then selection mode is reset either way.
        DdUtil.setTitle(mthis, "按客人统计表", "复制全部", new ICallBack() {
            @Override
            public void OnCallBack() {
                final String[] strs = new String[]{"仅复制姓名,地址,电话", "复制订单信息"};
                DdUtil.showChoiceDialog(mthis,
                        strs
                        , new IChoiceCallBack() {
                    @Override
                    public void OnCallBack(int which) {
                        switch (which) {
                            case 0: {
                                ShareUtil.CopyToSysm(mthis, sb_easy_all.toString());
                                break;
                            }

                            case 1: {
                                ShareUtil.CopyToSysm(mthis, sb_all.toString());
                                break;
                            }

                            default:
                                break;
                        }
                        btn_outall_caneclClick(null);
                    }
                });
            }
        });
        // These views must be looked up before netErrorFun runs at the end of onCreate, since the
        // load callback adds rows to ll_main.
        ll_main = (LinearLayout) findViewById(R.id.ll);
        t_btn_1_user = findViewById(R.id.t_btn_1_user);
        t_btn_2_user = findViewById(R.id.t_btn_2_user);

        aq.id(R.id.t_btn_1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the other statistics screen and finishes this one without an
                // animation, so the tabs replace each other instead of stacking.
                Intent it = new Intent(mthis, HpStatAct.class);
                it.putExtra("hid", hid);
                it.putExtra("hname", hname);
                it.putExtra("ishg", ishg);
                mthis.startActivity(it);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        aq.id(R.id.t_btn_3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mthis, HptjByFoodAct.class);
                // The by-food screen is always opened with datetype 1, both in its URL and as an
                // extra.
                it.putExtra("url", url_all + "&byfood=1&datetype=1");
                it.putExtra("url_all", url_all);
                it.putExtra("datetype", 1);
                it.putExtra("hid", hid);
                it.putExtra("hname", hname);
                it.putExtra("ishg", ishg);
                mthis.startActivity(it);
                finish();
                overridePendingTransition(0, 0);
            }
        });


        // Runs the selection buttons in sequence: enter selection mode, check every row, then
        // press copy, which opens the copy dialog for all rows; this only works this way while
        // btn_outall shows its idle label.
        aq.id(R.id.btn_copy).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_outallClick(null);
                btn_outall_allClick(null);
                btn_outallClick(null);
            }
        });

        netErrorFun();
    }

    View t_btn_1_user;
    View t_btn_2_user;

    /**
     * Marks the tapped user tab by colouring it and prefixing "√ ", after stripping that prefix
     * from both tabs so it never doubles; then rebuilds url from the new itype and reloads.
     */
    private void set_t_btns(View v) {
        aq.id(R.id.t_btn_1_user).textColorId(R.color.black);
        aq.id(R.id.t_btn_2_user).textColorId(R.color.black);
        aq.id(R.id.t_btn_1_user).text(aq.id(R.id.t_btn_1_user).getText().toString().replace("√ ", ""));
        aq.id(R.id.t_btn_2_user).text(aq.id(R.id.t_btn_2_user).getText().toString().replace("√ ", ""));
        aq.id(v).textColorId(R.color.orange);
        aq.id(v).text("√ " + aq.id(v).getText());

        url = url_base + itype;
        if (itype == 1) {
            aq.id(R.id.rl_excel).gone();
        } else {
            aq.id(R.id.rl_excel).visible();
        }

        netErrorFun();
    }

    @OnClick(R.id.t_btn_1_user)
    public void t_btn_1Click(View v) {
        // itype has to be set before set_t_btns, which builds url from it.
        itype = 0;
        set_t_btns(v);
    }

    @OnClick(R.id.t_btn_2_user)
    public void t_btn_2Click(View v) {
        itype = 1;
        set_t_btns(v);
    }

    /**
     * Each call clears the rows and replaces both aggregate buffers before fetching, so reloading
     * never duplicates text; rows added later reuse the fresh buffers.
     */
    @Override
    public void netErrorFun() {
        aq.id(R.id.tip_nodata).gone();
        ll_main.removeAllViews();
        sb_easy_all = new StringBuffer();
        sb_all = new StringBuffer();

        DdUtil.getJson(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
            @Override
            public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                // Row numbers start at 1 and show both on screen and in the copied text.
                int i = 1;
                ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
                for (final HashMap<String, Object> imap : rslist) {
                    View vout = aq.inflate(null, R.layout.hptj_item, null);
                    aq.id(vout.findViewById(R.id.uname)).text(i + "：" + DdUtil.getStr(imap.get("uname")));
                    aq.id(vout.findViewById(R.id.uphone)).text(DdUtil.getStr(imap.get("uphone")));
                    aq.id(vout.findViewById(R.id.kdstr)).text(DdUtil.getStr(imap.get("kdstr")));
                    // Per-row buffers; they are final so that the row's copy button can still read
                    // them after the loop has moved on.
                    final StringBuffer sb = new StringBuffer();
                    final StringBuffer sb_easy = new StringBuffer();
                    String kdinfo = DdUtil.getStr(imap.get("kdinfo"));
                    sb.append(i + "：" + DdUtil.getStr(imap.get("uname")) + "\n");
                    sb.append(DdUtil.getStr(imap.get("uphone")) + "\n");
                    sb.append(DdUtil.getStr(imap.get("tjtxt")) + "\n");
                    sb.append(DdUtil.getStr(imap.get("kdstr")) + ":\n");
                    sb.append(DdUtil.getStr(imap.get("kdinfo")) + "\n");
                    // The name and phone go into the short text only when kdinfo carries no
                    // consignee label, because otherwise the address block already contains them.
                    if (kdinfo.indexOf("收货人：") < 0) {
                        sb_easy.append(DdUtil.getStr(imap.get("uname")) + "\n");
                        sb_easy.append(DdUtil.getStr(imap.get("uphone")) + "\n");
                    }
                    // Removes the consignee, phone and address labels and the " · " separators,
                    // leaving only the values.
                    sb_easy.append(kdinfo.replace("收货人：", "").replace("收货手机：", "").replace("地址：", "").replace(" · ", "") + "\n");
                    // Newlines become <br> because the text is displayed through Html.fromHtml,
                    // which would otherwise merge the lines.
                    kdinfo = kdinfo.replace("\n", "<br>");
                    // Only triggers when the buyer-remark marker appears after position 0;
                    // everything from the marker to the end of the text is then wrapped in an
                    // orange font tag.
                    if (kdinfo.indexOf("买家备注") > 0) {
                        kdinfo = kdinfo.replace("买家备注", "<font color='#ff5500'>买家备注") + "</font>";
                    }
                    aq.id(vout.findViewById(R.id.kdinfo)).text(Html.fromHtml(kdinfo));
                    aq.id(vout.findViewById(R.id.tjtxt)).text(DdUtil.getStr(imap.get("tjtxt")));
                    // These tags are what getCopyTxtByPos and getCopyTxtByPosEasy return, so
                    // selection-mode copying reuses exactly the text built here.
                    vout.setTag(sb.toString());
                    vout.findViewById(R.id.kdinfo).setTag(sb_easy.toString());

                    sb_easy_all.append(sb_easy);
                    sb_easy_all.append("\n");

                    sb_all.append(sb);
                    sb_all.append("\n");

                    // A positive onum_other reveals the rl_user link; with 0 or a missing value
                    // the link is hidden.
                    int onum_other = DdUtil.getInt(imap.get("onum_other"));
                    if (onum_other > 0) {
                        // With no hid the link opens a web page of this user's orders with a fixed
                        // hid parameter and shows an extra indicator icon; with a hid it opens the
                        // page without that parameter and hides the icon.
                        if (hid.length() == 0) {
                            aq.id(vout.findViewById(R.id.img_left_od)).visible();
                            aq.id(vout.findViewById(R.id.txt_viewhpornot)).text("看看TA的伙拼未出货订单");
                            vout.findViewById(R.id.rl_user).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DdUtil.toWeb(mthis, imap.get("uname") + "的伙拼订单", DdUtil.adjustUrl(mthis, "http://app.example/ffood/rest/getCookStatShare.do?cid=" + DdUtil.getCookId(mthis) + "&datetype=1&hid=-8&uid=" + imap.get("uid")));
                                }
                            });
                        } else {
                            aq.id(vout.findViewById(R.id.img_left_od)).gone();
                            vout.findViewById(R.id.rl_user).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DdUtil.toWeb(mthis, imap.get("uname") + "的非伙拼订单", DdUtil.adjustUrl(mthis, "http://app.example/ffood/rest/getCookStatShare.do?cid=" + DdUtil.getCookId(mthis) + "&datetype=1&uid=" + imap.get("uid")));
                                }
                            });
                        }
                        vout.findViewById(R.id.rl_user).setVisibility(View.VISIBLE);
                    } else {
                        vout.findViewById(R.id.rl_user).setVisibility(View.GONE);
                    }

                    // Tapping a row flips its img_left tag between 0 and 1 and swaps the check
                    // image to match; btn_outallClick later reads these tags.
                    vout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View img_left = v.findViewById(R.id.img_left);
                            int itemSel = DdUtil.getInt(img_left.getTag());
                            if (itemSel == 1) {
                                aq.id(img_left).image(R.drawable.rb_uncheck);
                                img_left.setTag(0);
                            } else {
                                img_left.setTag(1);
                                aq.id(img_left).image(R.drawable.rb_check);
                            }
                        }
                    });

                    // Copies just this row, with the same two choices as the title-bar action.
                    vout.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String[] strs = new String[]{"仅复制姓名,地址,电话", "复制订单信息"};
                            DdUtil.showChoiceDialog(mthis,
                                    strs
                                    , new IChoiceCallBack() {
                                @Override
                                public void OnCallBack(int which) {
                                    switch (which) {
                                        case 0: {
                                            ShareUtil.CopyToSysm(mthis, sb_easy.toString());
                                            break;
                                        }

                                        case 1: {
                                            ShareUtil.CopyToSysm(mthis, sb.toString());
                                            break;
                                        }

                                        default:
                                            break;
                                    }
                                    btn_outall_caneclClick(null);
                                }
                            });
                        }
                    });
                    ll_main.addView(vout);
                    i++;
                }
                // The no-data tip is hidden at the start of every load and shown again only when
                // the result list is empty.
                if (rslist.size() == 0) {
                    aq.id(R.id.tip_nodata).visible();
                }
            }

            @Override
            public void onGet(int percent) {

            }

            @Override
            public void onGetBinError(String s) {

            }
        });
        super.netErrorFun();
    }

    /**
     * Rows after the first get a leading newline; together with the newline the caller appends,
     * selecting rows 0 and 2 gives "A\n" + "\nC\n", so each row is followed by a blank line.
     */
    protected String getCopyTxtByPos(int pos) {
        View v = ll_main.getChildAt(pos);
        return pos == 0 ? ("" + v.getTag()) : ("\n" + v.getTag());
    }

    /**
     * Same spacing as getCopyTxtByPos, but it returns the short text stored on the row's kdinfo
     * view.
     */
    protected String getCopyTxtByPosEasy(int pos) {
        View v = ll_main.getChildAt(pos).findViewById(R.id.kdinfo);
        return pos == 0 ? ("" + v.getTag()) : ("\n" + v.getTag());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In selection mode the back key leaves that mode and returns without calling the
        // superclass, so the screen stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && "选中的复制".equals(aq.id(R.id.btn_outall).getText())) {
            btn_outall_caneclClick(null);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //批量复制=================================
    @OnClick(R.id.btn_outall)
    public void btn_outallClick(View v) {
        // On the idle label this enters selection mode: it unchecks every row and shows its
        // checkbox along with the select-all and cancel buttons, and it hides the export row.
        if ("勾选复制".equals(aq.id(R.id.btn_outall).getText())) {
            aq.id(R.id.btn_outall).text("选中的复制");
            aq.id(R.id.btn_outall_all).visible();
            aq.id(R.id.btn_outall_canecl).visible();
            aq.id(R.id.rl_excel_out).gone();
            for (int i = 0; i < ll_main.getChildCount(); i++) {
                View view = ll_main.getChildAt(i);
                view.findViewById(R.id.img_left).setTag(0);
                aq.id(view.findViewById(R.id.img_left)).image(R.drawable.rb_uncheck);
                view.findViewById(R.id.img_left).setVisibility(View.VISIBLE);
            }
        } else {
            // Otherwise it gathers the text of every row whose tag is 1, keeping list order; the
            // short and full buffers are filled together, so checking sb alone tells whether
            // anything was selected.
            final StringBuffer sb = new StringBuffer();
            final StringBuffer sb_easy = new StringBuffer();
            for (int i = 0; i < ll_main.getChildCount(); i++) {
                View view = ll_main.getChildAt(i);
                View img_left = view.findViewById(R.id.img_left);
                int itemSel = DdUtil.getInt(img_left.getTag());
                if (itemSel == 1) {
                    sb.append(getCopyTxtByPos(i) + "\n");
                    sb_easy.append(getCopyTxtByPosEasy(i) + "\n");
                }
            }

            if (sb.length() > 0) {
                final String[] strs = new String[]{"仅复制姓名,地址,电话", "复制订单信息"};
                DdUtil.showChoiceDialog(mthis,
                        strs
                        , new IChoiceCallBack() {
                    @Override
                    public void OnCallBack(int which) {
                        switch (which) {
                            case 0: {
                                ShareUtil.CopyToSysm(mthis, sb_easy.toString());
                                break;
                            }

                            case 1: {
                                ShareUtil.CopyToSysm(mthis, sb.toString());
                                break;
                            }

                            default:
                                break;
                        }
                        btn_outall_caneclClick(null);
                    }
                });
            } else {
                DdUtil.showTip(mthis, "请先勾选再复制");
            }

        }
    }


    @OnClick(R.id.btn_outall_all)
    public void btn_outall_allClick(View v) {
        // Marks every row as checked and shows its checkbox; it does not change the btn_outall
        // label.
        for (int i = 0; i < ll_main.getChildCount(); i++) {
            View view = ll_main.getChildAt(i);
            view.findViewById(R.id.img_left).setTag(1);
            aq.id(view.findViewById(R.id.img_left)).image(R.drawable.rb_check);
            view.findViewById(R.id.img_left).setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_outall_canecl)
    public void btn_outall_caneclClick(View v) {
        // Restores the idle label, which ends selection mode, and unchecks and hides every
        // checkbox so the next selection starts empty.
        aq.id(R.id.btn_outall).text("勾选复制");
        aq.id(R.id.rl_excel_out).visible();
        aq.id(R.id.btn_outall_all).gone();
        aq.id(R.id.btn_outall_canecl).gone();
        for (int i = 0; i < ll_main.getChildCount(); i++) {
            View view = ll_main.getChildAt(i);
            view.findViewById(R.id.img_left).setTag(0);
            aq.id(view.findViewById(R.id.img_left)).image(R.drawable.rb_uncheck);
            view.findViewById(R.id.img_left).setVisibility(View.GONE);
        }
    }

    //导出excel
    @OnClick(R.id.rl_excel)
    public void rl_excelClick(View v) {
        // The export is built from url_all, hid and ishg; the current itype plays no part in it.
        HpStatAct.selFoodsToExcel(mthis, url_all, hid, ishg);
    }


}
