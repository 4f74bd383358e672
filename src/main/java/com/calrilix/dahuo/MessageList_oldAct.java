/*
 * Shows a paged message list loaded from the server, built on PageListAct and its shared list,
 * adapter and url fields. onCreate sets up the views and the reply endpoint, calls the base
 * onCreate, then attaches the adapter and listeners, builds the URL and starts the first fetch.
 * Each response goes through OnGetJson, which skips a response identical to the last one and
 * formats dates before adding rows. ListAdapter decorates each row and can open a reply dialog
 * whose endpoint and parameters depend on utype. Long-pressing a row deletes it after
 * confirmation, and the tabs replace this screen with others.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.ICallBack;
import framework.util.MyQuery;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageList_oldAct extends PageListAct {

    /**
     * Own account id set by setUrl: the user id when utype is 1, otherwise the cook id. The delete
     * URL reuses it.
     */
    String myid;

    private GestureDetector mGestureDetector;
    final int RIGHT = 0;
    final int LEFT = 1;

    public TextView tvTab1, tvTab2, tvTab3;
    /**
     * Current tab, which stays 1 here. It sets mtype in the list URL and selects the delete
     * endpoint.
     */
    int tag = 1;
    int index = 1;

    int utype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Everything up to the super.onCreate call assigns inherited fields such as aq, listView,
        // noDataMsg and loadingLayout. These already hold values when the base class's onCreate
        // runs.
        setContentView(R.layout.messagelist);
        aq = new MyQuery(this);
        utype = getIntent().getIntExtra("utype", 1);
        listView = aq.id(R.id.list).getListView();
        listView.setDivider(null);
        noDataMsg = "暂无数据";

        tvTab1 = (TextView) findViewById(R.id.tv_tab_1);
        tvTab2 = (TextView) findViewById(R.id.tv_tab_2);
        tvTab3 = (TextView) findViewById(R.id.tv_tab_3);

        aq.id(R.id.img_1).visible();
        aq.id(R.id.ll_tab).visible();
        if (utype == 1) {
            // replyUrl is a string resource id used twice: showRp builds the reply request URL
            // from it and compares it to choose the parameters.
            replyUrl = R.string.sendMsgToCook;
            aq.id(R.id.tv_tab_1).text("卖家消息");
        } else {
            replyUrl = R.string.cookReplytoUser;
            tvTab2.setText("联系客服");
        }

        loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
        // Adds the loading footer only if none is attached, so a second setup cannot add two
        // footers.
        if (listView.getFooterViewsCount() == 0)
            listView.addFooterView(loadingLayout, null, false);
        setReplyUrl();

        super.onCreate(savedInstanceState);

        DdUtil.setTitle(mthis, "消息");
        // Creates the adapter only when the inherited field is still null. It shares the inherited
        // list, so rows that OnGetJson adds show up in the view.
        if (adapter == null) {
            adapter = new ListAdapter(mthis, list, R.layout.messlist_item, new String[] { "name", "mtime" }, new int[] {
                    R.id.cname, R.id.mtime });
        }
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                aq.id(arg1.findViewById(R.id.red_point)).gone();
                HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

                Intent it = new Intent(mthis, KfChatAct.class);
                it.putExtra("utype", utype);
                it.putExtra("id_", DdUtil.getInt(map.get("id")));
                it.putExtra("name", DdUtil.getStr(map.get("name")));
                mthis.startActivity(it);
            }

        });

        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // The mid-based URL is built first and then replaced when tag is 1. For example,
                // myid "7", row id 15 and utype 1 give "...?myid=7&ucid=15&mytype=1". delurl is a
                // field read when the user confirms, so a second long-press before confirming
                // overwrites it.
                HashMap<String, Object> map = DdUtil.getHashMap(list.get(arg2));
                delurl = DdUtil.getUrl(mthis, R.string.delMessByMidAndType);
                delurl = delurl + "?mid=" + map.get("id");
                delurl = delurl + "&mytype=" + utype;

                if (tag == 1) {
                    delurl = DdUtil.getUrl(mthis, R.string.delMessByUCid);
                    delurl = delurl + "?myid=" + myid;
                    delurl = delurl + "&ucid=" + map.get("id");
                    delurl = delurl + "&mytype=" + utype;
                }
                DdUtil.showDialog(mthis, "确定要删除这条记录吗?", new ICallBack() {

                    @Override
                    public void OnCallBack() {
                        DdUtil.getJson(mthis, delurl, LoadingType.SYSTEMLOADING, new OnCallBack() {

                            @Override
                            public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                                DdUtil.dealStatus(mthis, j, new ICallBack() {

                                    @Override
                                    public void OnCallBack() {
                                        netErrorFun();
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
                // Returning true consumes the long press, so the item-click handler does not also
                // fire.
                return true;
            }
        });
        tvTab1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (tag != 1) {
                    index = 1;
                    goIntent();
                }

            }
        });
        tvTab2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (tag != 2) {

                    index = 2;
                    goIntent();

                }

            }
        });
        tvTab3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (tag != 3) {
                    index = 3;
                    goIntent();
                }
            }
        });
        // The URL must be set before getJson, which starts the first fetch.
        setUrl();
        getJson();
    }

    public void setUrl() {
        // For example, utype 2 with cook id 9 and tag 1 gives "...?utype=2&id=9&mtype=1". burl
        // keeps this base form, and url starts out equal to it.
        burl = DdUtil.getUrl(mthis, R.string.getMessagelistNew) + "?utype=" + utype;

        if (utype == 1) {
            myid = DdUtil.getUserId(mthis);
        } else {
            myid = DdUtil.getCookId(mthis);
        }
        burl = burl + "&id=" + myid;
        burl = burl + "&mtype=" + tag;
        url = burl;
    }

    public void setReplyUrl() {

    }

    String delurl;
    int replyUrl;

    /**
     * Serialized form of the last response handled, compared against each new one.
     */
    String json;

    @Override
    public boolean OnGetJson(JsonResult4 j) {
        boolean rst = false;
        // A response that serializes to the same text as the previous one returns false at once.
        // The list is not touched and super is not called, so a repeated identical fetch adds no
        // duplicate rows. On the first call json is null, so the response is always handled.
        if (!JSON.toJSONString(j).equals(json)) {
            json = JSON.toJSONString(j);
        } else {
            return rst;
        }
        // Page 1 replaces the list, and later pages append to it.
        if (topage == 1) {
            list.clear();
        }
        String date;
        ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
        if (rslist.size() > 0) {
            for (HashMap<String, Object> map : rslist) {
                // ctime is overwritten in each row with its formatted date string before the row
                // is added.
                date = (DdUtil.FormatDate(DdUtil.getLong(map.get("ctime"))));
                map.put("ctime", date);
                list.add(map);
            }
            aq.id(listView).visible();
        } else if (list.isEmpty()) {
            // An empty result with no rows loaded hides the list view.
            aq.id(listView).gone();
        }
        // The base class handles the rest of the response, and its result is returned.
        rst = super.OnGetJson(j);

        return rst;
    }

    /**
     * Binds "name" and "mtime" through SimpleAdapter, then sets the avatar, unread mark and reply
     * button for each row from the shared list.
     */
    public class ListAdapter extends SimpleAdapter {

        public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

            int fromtype = DdUtil.getInt(map.get("fromtype"));
            int status = DdUtil.getInt(map.get("status"));
            // fromtype 3 rows show no avatar. Their unread mark is visible when status is 1, and
            // otherwise invisible, which keeps its space. Other rows load a round avatar with a
            // placeholder, and tapping it opens ImageBrower with the processed URL as both "urls"
            // and "url".
            if (fromtype == 3) {
                aq.id(view.findViewById(R.id.pic)).gone();
                if (status == 1) {
                    aq.id(view.findViewById(R.id.redpoint)).visible();
                } else {
                    aq.id(view.findViewById(R.id.redpoint)).invisible();
                }
            } else {
                aq.id(view.findViewById(R.id.pic)).visible();

                final String pic = DdUtil.getStr(map.get("pic"));
                aq.id(view.findViewById(R.id.pic)).imageRound(pic, R.drawable.none_user);
                view.findViewById(R.id.pic).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent it = new Intent(mthis, ImageBrower.class);
                        String pic1 = DdUtil.dealpic(pic);
                        it.putExtra("urls", pic1);
                        it.putExtra("url", pic1);
                        startActivity(it);
                    }
                });
            }
            // Layouts with img_arr1 show the arrow and a blank nickname. Otherwise the reply
            // button works only when "isCanReply" is exactly "true".
            if (view.findViewById(R.id.img_arr1) != null) {
                view.findViewById(R.id.img_arr1).setVisibility(View.VISIBLE);
                aq.id(view.findViewById(R.id.nname)).text("");
            } else {
                String isCanReply = DdUtil.getStr(map.get("isCanReply"));
                if ("true".equals(isCanReply)) {
                    view.findViewById(R.id.rl_rp).setVisibility(View.VISIBLE);

                    aq.id(view.findViewById(R.id.btn_rp)).clicked(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            showRp(mthis, map);
                        }
                    });
                } else {
                    // A no-op listener replaces any handler left from a recycled view. Without it,
                    // a row that cannot reply would open the reply dialog of an earlier row.
                    aq.id(view.findViewById(R.id.btn_rp)).clicked(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                        }
                    });
                }
            }

            return view;
        }

        /**
         * Opens a bottom-styled reply dialog. Cancel only dismisses it, while OK sends the typed
         * text to the replyUrl endpoint.
         */
        public void showRp(Context mthis, final HashMap<String, Object> map) {
            final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
            View layout = aq.inflate(null, R.layout.cookreply, null);
            Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
            layout.findViewById(R.id.btn_no).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    dlg.dismiss();
                }
            });
            final EditText content = (EditText) layout.findViewById(R.id.content);
            btn_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    Object cid = map.get("cid");
                    Map<String, Object> parm = new HashMap<String, Object>();
                    // The user side sends the row's cid with its own uid. The cook side sends its
                    // own cid and nickname along with the row's uid and message id.
                    if (replyUrl == R.string.sendMsgToCook) {
                        parm.put("cid", cid);
                        parm.put("uid", DdUtil.getUserId(mthis));
                        parm.put("content", content.getText().toString());

                    } else {
                        parm.put("cid", DdUtil.getCookId(mthis));
                        parm.put("cname", DdUtil.getCookNickname(mthis));
                        parm.put("content", content.getText().toString());

                        parm.put("uid", DdUtil.getInt(map.get("uid")));
                        parm.put("mid", DdUtil.getInt(map.get("id")));

                    }
                    DdUtil.getJson(mthis, DdUtil.getUrl(mthis, replyUrl), parm, LoadingType.SYSTEMLOADING,
                            new OnCallBack() {

                                @Override
                                public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                                    HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                                    // Only status 1 closes the dialog and hides the keyboard
                                    // before showing the server message. Any other status shows
                                    // the message and leaves the dialog open, so the text can be
                                    // edited and sent again.
                                    if (DdUtil.getInt(imap.get("status")) == 1) {
                                        dlg.dismiss();
                                        DdUtil.hideboardOfDlg((Activity) mthis, content);
                                        DdUtil.showTipWin(mthis, DdUtil.getStr(imap.get("message")));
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
            });

            // A minimum width far larger than any screen makes the layout take the full width the
            // dialog window allows.
            layout.setMinimumWidth(10000);
            Window w = dlg.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.CENTER;
            dlg.onWindowAttributesChanged(lp);

            dlg.setCanceledOnTouchOutside(true);
            dlg.setContentView(layout);
            dlg.show();
            // Called after show(), so the dialog and its text field are on screen when the
            // keyboard is requested.
            DdUtil.showKeyboardOfDlg((Activity) mthis, content);
        }
    }

    /**
     * Index 1 opens MessageListAct, and index 3 opens MessageList3Act, each with "utype". Index 2
     * opens the customer-service chat with a "u" or "c" prefixed id. Each of these cases finishes
     * this screen with no animation, and any other index does nothing.
     */
    private void goIntent() {
        switch (index) {
            case 1:
                Intent it = new Intent(mthis, MessageListAct.class);
                it.putExtra("utype", utype);
                mthis.startActivity(it);
                overridePendingTransition(0, 0);
                finish();
                break;
            case 2:
                String fromId = "";
                if (utype == 1) {
                    fromId = "u" + DdUtil.getUserId(mthis);
                } else {
                    fromId = "c" + DdUtil.getCookId(mthis);
                }

                // 启动会话界面
                messUtil.toKf(mthis, fromId);
                overridePendingTransition(0, 0);
                finish();
                break;
            case 3:
                Intent it1 = new Intent(mthis, MessageList3Act.class);
                it1.putExtra("utype", utype);
                mthis.startActivity(it1);
                overridePendingTransition(0, 0);
                finish();
                break;
            default:
                break;
        }

    }

}
