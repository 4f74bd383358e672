/*
 * Loads one record by the "hid" intent extra, builds the detail screen from the returned map and
 * wires buttons whose actions depend on the record's status. The single request in onCreate fills
 * imap and the fields fid, pic, fname, price, ids and the kind strings. Later handlers such as
 * setHpDesc, doHpAgain and btn_changeClick read those fields, so they only work after that
 * response has arrived. Description and pickup-point edits are posted back to the server, and
 * re-publishing hands the stored values to HpSetAct and finishes this screen.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.HpUtil;
import framework.util.ICallBack;
import framework.util.ICallBackStr;
import framework.util.MyQuery;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 伙拼详情界面
 */
@ContentView(R.layout.hpdetail)
public class HpDetailAct extends BaseActivity {
    /**
     * Id taken from the launching intent; appended to every request URL here and posted in both
     * update requests.
     */
    String hid;
    /**
     * Copied from the response; fid and hasDeliver are forwarded by doHpAgain, and hasDeliver == 1
     * also reveals ll_kd.
     */
    int fid, hasDeliver;
    String fname;
    String pic;
    String price;
    String price_des;
    /**
     * Comma-separated pickup-point ids, first from the response and then replaced by the picker
     * result in onActivityResult; sent on as sel_ids when the record is reopened with its
     * settings.
     */
    String ids;
    String food_kind;

    /**
     * Response map, null until the first response arrives; setHpDesc writes the saved description
     * back into it so later reads see the new text.
     */
    HashMap<String, Object> imap;

    /**
     * Per-kind strings copied from the response; doHpAgain branches on whether hp_kind_name_s is
     * empty.
     */
    String hp_kind_name_s, hp_price_s, hp_kdtype_s;
    /**
     * 再次发布时作为hp_price_s传入的旧价格
     */
    String hp_price_s_old;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title set here is replaced by the status switch when the status is -1 or 2.
        super.onCreate(savedInstanceState);
        DdUtil.setTitle(mthis, "伙拼进行中...");
        hid = getIntent().getStringExtra("hid");
        // Everything that builds the page runs inside this callback, after the detail JSON
        // returns; the other callback methods are left empty.
        DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getHpDetail) + "?hid=" + hid,
                DdUtil.LoadingType.PAGELOADING, new OnCallBack() {

                    @Override
                    public void onGetFinish(String url, JsonResult4 j, AjaxStatus atatus) {
                        imap = DdUtil.getInfoMap(j);
                        HpUtil.intiHpTop(mthis, imap, aq);
                        HpUtil.showShare(imap.get("fid"), hid, DdUtil.getStr(imap.get("pic")), aq);
                        String spaceStr = DdUtil.getStr(imap.get("hp_step_set"));
                        // The step settings string from the record drives the step line layout;
                        // null is passed as the third argument.
                        HpUtil.showJtjLinelayout(aq, spaceStr, null);
                        // One listener serves both the description text and its button; the input
                        // dialog opens pre-filled with the current hp_desc.
                        View.OnClickListener ol = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DdUtil.showInputDlg(mthis, "请输入伙拼描述", DdUtil.getStr(imap.get("hp_desc")),
                                        new ICallBackStr() {
                                            @Override
                                            public void OnCallBack(EditText content) {
                                                // The first callback always tries to save; setHpDesc
                                                // itself rejects empty input with a tip.
                                                setHpDesc(content);
                                            }
                                        }, new ICallBackStr() {
                                            @Override
                                            public void OnCallBack(EditText content) {
                                                // The second callback acts only when the field is
                                                // empty, and setHpDesc then only shows the
                                                // empty-description tip, so nothing is posted.
                                                if (DdUtil.getStr(content.getText()).length() == 0) {
                                                    setHpDesc(content);
                                                }
                                            }
                                        });
                            }
                        };
                        aq.id(R.id.hp_desc).clicked(ol);
                        aq.id(R.id.btn_hp_desc).clicked(ol);
                        // The button keeps the listener but is hidden, leaving the description
                        // text as the visible tap target.
                        aq.id(R.id.btn_hp_desc).gone();

                        // Opens the order list filtered by this cook id and hid; unlike the
                        // status-2 link further down, this one also passes hideOut = 1.
                        View.OnClickListener ol_look = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(mthis, CookOrderOldAct.class);
                                it.putExtra("url", DdUtil.getUrl(mthis, R.string.getHpOrderList) + "?cid=" + DdUtil.getCookId(mthis) + "&hid=" + hid);
                                it.putExtra("tit", "订单查看");
                                it.putExtra("hideOut", 1);
                                mthis.startActivity(it);
                            }
                        };
                        aq.id(R.id.btn_look).clicked(ol_look);
                        aq.id(R.id.btn_look2).clicked(ol_look);
                        aq.id(R.id.btn_look3).clicked(ol_look);

                        aq.id(R.id.ll_nums).visible();
                        // num is shown as the minimum quantity and reused in the status-1 branch
                        // to compare against buy_num.
                        int num = DdUtil.getInt(imap.get("num"));
                        aq.id(R.id.txt_num_dis).text("最少份数: " + num);

                        int max_num = DdUtil.getInt(imap.get("max_num"));
                        // A max_num of 0 is shown as unlimited; a negative value matches neither
                        // branch, so the layout text stays.
                        if (max_num == 0) {
                            aq.id(R.id.txt_maxnum_dis).text("最多份数: " + "不限");
                        }
                        else if (max_num > 0) {
                            aq.id(R.id.txt_maxnum_dis).text("最多份数: " + max_num);
                        }

                        // These copies feed doHpAgain; note that price is read from the
                        // "old_price" key.
                        fid = DdUtil.getInt(imap.get("fid"));
                        pic = DdUtil.getStr(imap.get("pic"));
                        fname = DdUtil.getStr(imap.get("fname"));
                        price = DdUtil.getStr(imap.get("old_price"));
                        price_des = DdUtil.getStr(imap.get("price_des"));
                        food_kind = DdUtil.getStr(imap.get("food_kind"));
                        hasDeliver = DdUtil.getInt(imap.get("hasDeliver"));
                        if (hasDeliver == 1) {
                            aq.id(R.id.ll_kd).visible();
                        }
                        ids = DdUtil.getStr(imap.get("ids"));
                        // A non-empty list such as "3,7,9" splits into 3 pieces and shows "3个取货点";
                        // an empty string hides the whole pickup row.
                        if (ids.length() > 0) {
                            String[] str = ids.split(",");
                            aq.id(R.id.sel_addr).text(str.length + "个取货点");
                        }
                        else {
                            aq.id(R.id.ll_u_addr).gone();
                        }

                        aq.id(R.id.ll_u_addr).clicked(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the pickup-point picker page with the cook id, ishpset=1
                                // and the current selection; request code 777 is the one
                                // onActivityResult matches.
                                Intent it = new Intent(mthis, WebViewActivity.class);
                                it.putExtra("url", " http://app.example/ffood/app/SelfoodAddr.jsp?cid=" +
                                        DdUtil.getCookId(mthis) + "&ishpset=1&sel_ids=" + ids);
                                it.putExtra("tit", "选择取货点");
                                it.putExtra("btn", "确定");
                                startActivityForResult(it, 777);
                            }
                        });

                        // Status decides the action buttons: -1 and 2 offer re-publishing, 1
                        // offers stopping or completing, and any other value wires none of them.
                        switch (DdUtil.getInt(imap.get("status"))) {
                            case -1:
                                DdUtil.setTitle(mthis, "伙拼解散");
                                // Status -1: the secondary button is hidden and btn_ok becomes a
                                // confirm-then-republish action without the old hid.
                                aq.id(R.id.rl_btn_1).gone();
                                aq.id(R.id.btn_ok).text("重新伙拼");
                                aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hpAgain();
                                    }
                                });
                                break;
                            case 1:
                                int buy_num = DdUtil.getInt(imap.get("buy_num"));
                                // With num 10 and buy_num 6 the shortfall is 4, so the failure tip
                                // and the stop button appear; with buy_num 10 or more the stop
                                // button is hidden.
                                if (num - buy_num > 0) {
                                    aq.id(R.id.tip_fail).visible();
                                    aq.id(R.id.rl_btn_1).visible();
                                    aq.id(R.id.rl_btn_1).clicked(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A custom dialog asks for confirmation before
                                            // stopping; both its buttons come from the inflated
                                            // cancel_hp_sure layout.
                                            final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
                                            dlg.setCancelable(true);
                                            dlg.setCanceledOnTouchOutside(true);
                                            View layout = new MyQuery(mthis).inflate(null, R.layout.cancel_hp_sure, null);
                                            Button btn_no = (Button) layout.findViewById(R.id.btn_no);
                                            btn_no.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    dlg.dismiss();
                                                }
                                            });
                                            Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
                                            btn_ok.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // Sends the stop request, and dealStatus runs the
                                                    // callback that closes this screen on a successful
                                                    // status.
                                                    DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.stopHpByhid) + "?hid=" + hid,
                                                            DdUtil.LoadingType.SYSTEMLOADING,
                                                            new OnCallBack() {

                                                                @Override
                                                                public void onGetFinish(String url, JsonResult4 j,
                                                                                        AjaxStatus atatus) {
                                                                    DdUtil.dealStatus(mthis, j, new ICallBack() {

                                                                        @Override
                                                                        public void OnCallBack() {
                                                                            finish();
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onGetBinError(String msg) {
                                                                }

                                                                @Override
                                                                public void onGet(int percent) {
                                                                }
                                                            });
                                                    // The dialog is dismissed right after the request is
                                                    // sent, without waiting for the response.
                                                    dlg.dismiss();
                                                }
                                            });
                                            // A minimum width far larger than any screen makes the
                                            // content take the full width the dialog window
                                            // allows.
                                            layout.setMinimumWidth(10000);
                                            Window w = dlg.getWindow();
                                            WindowManager.LayoutParams lp = w.getAttributes();
                                            lp.gravity = Gravity.CENTER;
                                            // Reapplies the window attributes so the centered
                                            // gravity takes effect before the dialog is shown.
                                            dlg.onWindowAttributesChanged(lp);
                                            dlg.setCanceledOnTouchOutside(true);
                                            dlg.setContentView(layout);
                                            dlg.show();
                                        }
                                    });
                                }
                                else {
                                    (aq.id(R.id.rl_btn_1)).gone();
                                }
                                // In status 1 btn_ok marks the record complete after a
                                // confirmation dialog.
                                aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DdUtil.showDialog(mthis, "确定伙拼已完成吗?", new ICallBack() {
                                            @Override
                                            public void OnCallBack() {
                                                DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.succHpByhid) + "?hid=" + hid,
                                                        DdUtil.LoadingType.SYSTEMLOADING,
                                                        new OnCallBack() {
                                                            @Override
                                                            public void onGetFinish(String url, JsonResult4 j,
                                                                                    AjaxStatus atatus) {
                                                                DdUtil.dealStatus(mthis, j, new ICallBack() {
                                                                    @Override
                                                                    public void OnCallBack() {
                                                                        // The static flag on MainAct is set only on a
                                                                        // successful completion, before this screen
                                                                        // finishes.
                                                                        MainAct.has_new_order = 1;
                                                                        finish();
                                                                    }
                                                                });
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
                                });
                                break;
                            case 2:
                                // Status 2: rl_btn_1 is relabeled and reused as a link to the
                                // orders, without hideOut, and btn_ok offers re-publishing.
                                DdUtil.setTitle(mthis, "伙拼成功");
                                aq.id(R.id.btn_2).text("去看看看伙拼订单");
                                aq.id(R.id.img_btn_2).gone();
                                aq.id(R.id.rl_btn_1).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent it = new Intent(mthis, CookOrderOldAct.class);
                                        it.putExtra("url", DdUtil.getUrl(mthis, R.string.getHpOrderList) + "?cid=" + DdUtil.getCookId(mthis) + "&hid=" + hid);
                                        it.putExtra("tit", "订单查看");
                                        mthis.startActivity(it);
                                    }
                                });
                                aq.id(R.id.btn_ok).text("重新伙拼");
                                aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hpAgain();
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        aq.id(R.id.btn_send).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hands the response's buyers list to the bulk message helper.
                                messUtil.SendMsgAll(mthis, DdUtil.getList(imap.get("buyers")));
                            }
                        });

                        // Stored for doHpAgain, where hp_price_s_old goes out as hp_price_s and
                        // hp_price_s goes out as hp_price_s_set.
                        hp_kind_name_s = DdUtil.getStr(imap.get("hp_kind_name_s"));
                        hp_price_s = DdUtil.getStr(imap.get("hp_price_s"));
                        hp_price_s_old = DdUtil.getStr(imap.get("hp_price_s_old"));
                        hp_kdtype_s = DdUtil.getStr(imap.get("hp_kdtype_s"));
                        String buy_limit = DdUtil.getStr(imap.get("buy_limit"));
                        // The string "-1" shows as unlimited; any other value, for example "3",
                        // shows as "3份".
                        aq.id(R.id.buy_limit).text("-1".equals(buy_limit) ? "不限" : (buy_limit + "份"));
                        ArrayList<HashMap<String, Object>> kinds = DdUtil.getList(imap.get("kinds"));
                        // When there are kinds, the single old price is hidden and a price range
                        // is shown instead.
                        if (kinds.size() > 0) {
                            aq.id(R.id.price_old).gone();
                            // A shallow copy is sorted so the rows below keep the server order;
                            // only the copy's order changes.
                            ArrayList<HashMap<String, Object>> kinds_ = (ArrayList<HashMap<String, Object>>) kinds.clone();
                            Collections.sort(kinds_, new Comparator<HashMap<String, Object>>() {
                                @Override
                                public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                                    double p1 = DdUtil.getDouble(lhs.get("price"));
                                    double p2 = DdUtil.getDouble(rhs.get("price"));
                                    return Double.compare(p1, p2);
                                }
                            });
                            // Prices 12, 8 and 15 sort to 8, 12, 15, giving "8 ~ 15 元/" followed
                            // by price_des; a single kind shows the same price on both sides.
                            aq.id(R.id.hp_price).text(kinds_.get(0).get("price") + " ~ " + kinds_.get(kinds_.size() - 1).get("price") + " 元/" + price_des);
                            LinearLayout ll_kinds = (LinearLayout) findViewById(R.id.ll_kinds);
                            // These flags make txt_label visible only on the first row of each
                            // category; later rows set its text but keep the visibility their
                            // layout gives them.
                            boolean isZq = false, isKd = false;
                            for (HashMap<String, Object> kmap : kinds) {
                                View fview = aq.inflate(null, R.layout.hpset_item_fooditem, null);
                                // A kdtype above 0 puts the row in the express category (快递类);
                                // zero or below puts it in the self-pickup category (自取类).
                                int kdtype = DdUtil.getInt(kmap.get("kdtype"));
                                aq.id(fview.findViewById(R.id.hp_price_txt)).text("伙拼价：" + kmap.get("price") + "元");
                                aq.id(fview.findViewById(R.id.hp_price)).gone();
                                aq.id(fview.findViewById(R.id.label_hp_price)).gone();
                                aq.id(fview.findViewById(R.id.txt_1)).text(DdUtil.getStr(kmap.get("kind_name")));
                                aq.id(fview.findViewById(R.id.fprice)).gone();
                                aq.id(fview.findViewById(R.id.txt_change)).gone();
                                if (kdtype > 0) {
                                    if (!isKd) {
                                        isKd = true;
                                        aq.id(fview.findViewById(R.id.txt_label)).visible();
                                    }
                                    aq.id(fview.findViewById(R.id.txt_label)).text("快递类");
                                    aq.id(fview.findViewById(R.id.txt_kdtype)).visible();
                                    // kdtype 1 shows postage included and 2 shows postage extra;
                                    // any other positive value leaves txt_kdtype visible with its
                                    // layout text.
                                    if (kdtype == 1) {
                                        aq.id(fview.findViewById(R.id.txt_kdtype)).text("快递-包邮");
                                    }
                                    else if (kdtype == 2) {
                                        aq.id(fview.findViewById(R.id.txt_kdtype)).text("快递-邮费另计");
                                    }
                                }
                                else {
                                    if (!isZq) {
                                        isZq = true;
                                        aq.id(fview.findViewById(R.id.txt_label)).visible();
                                    }
                                    aq.id(fview.findViewById(R.id.txt_label)).text("自取类");
                                }
                                // Rows are appended in the server's order, not the sorted order
                                // used for the range.
                                ll_kinds.addView(fview);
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
     * Empty or null text only shows a tip; otherwise hid, cid and the text are posted to the
     * update endpoint.
     */
    private void setHpDesc(final EditText content) {
        if (content.getText() == null || content.getText().length() == 0) {
            DdUtil.showTip(mthis, "伙拼描述不能为空!");
        }
        else {
            Map<String, Object> parm = new HashMap<>();
            parm.put("hid", hid);
            parm.put("cid", DdUtil.getCookId(mthis));
            parm.put("hp_desc", "" + content.getText().toString());
            DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.updateHpDesc), parm,
                    DdUtil.LoadingType.SYSTEMLOADING,
                    new OnCallBack() {

                        @Override
                        public void onGetFinish(String url, JsonResult4 j,
                                                AjaxStatus atatus) {
                            DdUtil.dealStatus(mthis, j,
                                    new ICallBack() {

                                        @Override
                                        public void OnCallBack() {
                                            // Only after dealStatus accepts the reply are the
                                            // on-screen text and imap updated, so the next dialog
                                            // and doHpAgain see the saved description.
                                            aq.id(R.id.hp_desc).text(content.getText() + "");
                                            imap.put("hp_desc", content.getText() + "");
                                        }
                                    });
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
     * Builds the HpSetAct launch from this record's stored values and finishes this screen; isSet
     * true adds hid and sel_ids so the same record is reopened with its settings.
     */
    protected void doHpAgain(boolean isSet) {
        Intent it = new Intent(mthis, HpSetAct.class);
        //表示要完全恢复该伙拼
        if (isSet) {
            it.putExtra("hid", "" + hid);
            it.putExtra("sel_ids", ids);
        }
        it.putExtra("id", "" + fid);
        it.putExtra("fname", fname);
        it.putExtra("pic", pic);
        it.putExtra("price", price);
        it.putExtra("price_des", price_des);
        it.putExtra("hp_price", DdUtil.getStr(imap.get("hp_price_o")));
        it.putExtra("num", DdUtil.getStr(imap.get("num")));
        it.putExtra("hp_desc", DdUtil.getStr(imap.get("hp_desc")));
        it.putExtra("max_num", DdUtil.getStr(imap.get("max_num")));
        it.putExtra("hasDeliver", DdUtil.getInt(imap.get("hasDeliver")));
        it.putExtra("hp_step_set", DdUtil.getStr(imap.get("hp_step_set")));
        it.putExtra("hp_step_time", DdUtil.getInt(imap.get("hp_step_time")));
        it.putExtra("hp_time_f_type", DdUtil.getInt(imap.get("hp_time_f_type")));
        it.putExtra("mjmz", DdUtil.getInt(imap.get("mjmz")));
        it.putExtra("ctime", DdUtil.getLong(imap.get("ctime")));

        // With kinds, the per-kind strings go out, old prices as hp_price_s and current ones as
        // hp_price_s_set; without kinds, food_kind and hp_price_o are sent instead.
        if (hp_kind_name_s.length() > 0) {
            it.putExtra("hp_kind_name_s", hp_kind_name_s);
            it.putExtra("hp_price_s", hp_price_s_old);
            it.putExtra("hp_price_s_set", hp_price_s);
            it.putExtra("hp_kdtype_s", hp_kdtype_s);
        }
        else {
            // An empty food_kind is replaced by a single space before it is sent.
            it.putExtra("food_kind", DdUtil.getStr(food_kind).length() == 0 ? " " : food_kind);
            it.putExtra("hp_price_s_set", DdUtil.getStr(imap.get("hp_price_o")));
        }
        startActivity(it);
        // Finishing here means going back from HpSetAct does not return to this detail screen.
        finish();
    }

    /**
     * Used by the status -1 and 2 buttons, so those paths always ask for confirmation and never
     * pass hid.
     */
    private void hpAgain() {
        hpAgain(false);
    }

    private void hpAgain(final boolean isSet) {
        // The confirmation dialog appears only when isSet is false; isSet true goes straight to
        // doHpAgain.
        if (!isSet) {
            DdUtil.showDialog(mthis, "确定要再次发布此伙拼吗?",
                    new ICallBack() {

                        @Override
                        public void OnCallBack() {
                            doHpAgain(isSet);
                        }
                    });
        }
        else {
            doHpAgain(isSet);
        }
    }

    @OnClick(R.id.rl_num)
    public void rl_numClick(View v) {
    }

    //带原设置重新编辑此伙拼
    @OnClick(R.id.btn_change)
    public void btn_changeClick(View v) {
        // Returns silently if the detail response has not filled imap and the kind strings yet.
        if (imap == null || hp_kind_name_s == null) {
            return;
        }
        // Reopens the record with its saved settings and no confirmation dialog.
        hpAgain(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker result with code 777 and an "ids" extra is handled; the label is updated
        // before the request, so it changes even if the server rejects the update.
        if (requestCode == 777 && data != null && data.getExtras().getString("ids") != null) {
            ids = data.getExtras().getString("ids");
            String str[] = ids.split(",");
            aq.id(R.id.sel_addr).text("已选择" + str.length + "个取货点");
            Map<String, Object> parm = new HashMap<>();
            parm.put("hid", hid);
            parm.put("cid", DdUtil.getCookId(mthis));
            parm.put("qhd_ids", ids);
            // Posts the new list as qhd_ids; the success callback is empty because the display was
            // already updated.
            DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.updateHpQhd), parm,
                    DdUtil.LoadingType.SYSTEMLOADING,
                    new OnCallBack() {

                        @Override
                        public void onGetFinish(String url, JsonResult4 j,
                                                AjaxStatus atatus) {
                            DdUtil.dealStatus(mthis, j,
                                    new ICallBack() {

                                        @Override
                                        public void OnCallBack() {
                                        }
                                    });
                        }

                        @Override
                        public void onGetBinError(String msg) {
                        }

                        @Override
                        public void onGet(int percent) {
                        }
                    });
        }
        // Called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
