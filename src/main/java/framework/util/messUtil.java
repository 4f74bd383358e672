/*
 * Manages NetEase IM (NIM) sessions for two kinds of account, told apart by whether the account id
 * contains "u" (user) or "c" (cook), and opens chat screens, message lists and bulk-message
 * dialogs on top of them. Every entry point goes through login, which returns at once when the
 * matching token field is already set; otherwise it reads a stored token or fetches one from the
 * server, and then setTokenLogin either signs into NIM or, on API 27, opens a web chat page. State
 * is shared through static fields: the two tokens record which account is signed in, ischat tells
 * setTokenLogin that a chat is being opened, and the dialogs and picture view stay reachable from
 * later callbacks. Callbacks run asynchronously, and when login fails they are never run.
 */
package framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.CookOrderOldAct;
import com.calrilix.dahuo.KfChatAct;
import com.calrilix.dahuo.MessageListAct;
import com.calrilix.dahuo.PicAct;
import com.calrilix.dahuo.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class messUtil {

    /**
     * Contact-selection dialog built by showSelDlg; both bulk-send paths dismiss it after sending.
     */
    static Dialog dlg_mess;
    static CustomeProgressDialog mProgressDialog_rong;
    /**
     * Token of the signed-in user account. Non-null lets login skip authentication for any id
     * containing "u". It is set only in the NIM success callback and cleared on re-login and by
     * logout_user.
     */
    public static String u_token = null;
    /**
     * Cook counterpart of u_token, for ids containing "c". setTokenLogin clears both before any
     * new login, so at most one of the two is non-null.
     */
    public static String c_token = null;
    /**
     * Picture slot of the bulk-message dialog. Its tag holds the chosen image path, and null means
     * no picture; the send loop reads the tag for every recipient.
     */
    public static ImageView img_upload;
    /**
     * Recomputed on every setTokenLogin call. toKf and doStartChatting read it afterwards to
     * choose between web chat and native chat.
     */
    static boolean isAnd80 = false;
    /**
     * Set by the chat entry points before login. On the web path it makes setTokenLogin hand the
     * token back through the callback instead of opening the message page, and it is reset there.
     */
    static boolean ischat = false;
    /**
     * Token kept on the web path so the chat page URL can be built inside the login callback.
     */
    static String tokenchat = "";

    /**
     * Signs in with an already known token. The token must be non-null; an empty one only shows a
     * failure tip. On success the caller's ick runs, on failure the stored token is wiped.
     */
    private static void setTokenLogin(
            final Context mthis,
            final String accid,
            final ICallBack ick,
            final String token
    ) {
        // API 27 上改用网页版聊天
        isAnd80 = DdUtil.getAndroidSDKVersion() == 27;

        if (token.length() > 0) {
            // Before any new sign-in, an existing session of either kind is logged out and the
            // caches are cleared, with a short pause before continuing. Both tokens are reset, so
            // only one NIM account is ever active.
            if (u_token != null || c_token != null) {
                try {
                    NIMClient.getService(AuthService.class).logout();
                    DemoCache.clear();
                    NimUIKit.clearCache();
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                u_token = null;
                c_token = null;
            }

            // The web path never calls NIM login, so u_token and c_token stay null and every later
            // login call goes through here again.
            if (isAnd80) {
                // Not a chat request: opens the web conversation page and marks the app's messages
                // read, without calling ick. For example, accid "c45" gives utype 2 and "u12"
                // gives utype 1.
                if (!ischat) {
                    DdUtil.toWeb(mthis, "http://chat.example:2001/webdemo/h5/toP2P.html?tomain=1&myid=" + accid + "&token=" + token);
                    int utype = 1;
                    if (accid.indexOf("c") >= 0) {
                        utype = 2;
                    }
                    setMessRead(mthis, utype);
                } else {
                    // Chat request: clears the flag and stores the token for the caller's URL
                    // before calling back.
                    ischat = false;
                    tokenchat = token;
                    if (ick != null) {
                        ick.OnCallBack();
                    }
                }
            } else {
                // Native path: an asynchronous NIM login whose outcome arrives in the callback
                // below.
                LoginInfo info = new LoginInfo(accid, token);
                RequestCallback<LoginInfo> callback =
                        new RequestCallback<LoginInfo>() {
                            @Override
                            public void onSuccess(LoginInfo loginInfo) {
                                // Records the account and starts the data cache build. It then
                                // stores the token in the field for the id's kind, so later login
                                // calls return immediately. "u" is tested first, so an id
                                // containing both letters counts as a user.
                                DemoCache.setAccount(accid);
                                DataCacheManager.buildDataCacheAsync();
                                if (accid.indexOf("u") >= 0) {
                                    u_token = token;
                                } else if (accid.indexOf("c") >= 0) {
                                    c_token = token;
                                }

                                if (ick != null) {
                                    ick.OnCallBack();
                                }
                            }

                            @Override
                            public void onFailed(int i) {
                                System.out.println("云信错误: " + i);
                                DdUtil.showTip(mthis, "登录超时,请稍后重试");
                                DdUtil.writePreferences(mthis, accid, "");
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                DdUtil.showTip(mthis, "登录出错,请稍后重试");
                                DdUtil.writePreferences(mthis, accid, "");
                                throwable.printStackTrace();
                            }
                        };
                NIMClient.getService(AuthService.class).login(info).setCallback(callback);
            }
        } else {
            DdUtil.showTip(mthis, "登录失败!");
        }
    }

    /**
     * Public entry: resolves a token for accid, signs in, then runs ick.
     */
    public static void login(
            final Context mthis,
            final String accid,
            final ICallBack ick
    ) {
        login(mthis, accid, ick, false);
    }

    /**
     * Tries three sources in order: the cached session, the token stored in preferences, then a
     * server fetch. With isTry set, a fetched token is only saved and is not used to sign in.
     */
    private static void login(
            final Context mthis,
            final String accid,
            final ICallBack ick,
            final boolean isTry
    ) {
        // The match is by kind, not by exact id. Any id containing "u" reuses the current user
        // session, for example "u12" while u_token is set, and ick runs without network access.
        if (accid.indexOf("u") >= 0 && u_token != null) {
            if (ick != null) {
                ick.OnCallBack();
            }
            return;
        }
        if (accid.indexOf("c") >= 0 && c_token != null) {
            if (ick != null) {
                ick.OnCallBack();
            }
            return;
        }
        // Preferences are keyed by the account id; a non-empty stored token is tried before asking
        // the server.
        final String token = DdUtil.readPreferences(mthis, accid);
        if (DdUtil.getStr(token).length() > 0) {
            setTokenLogin(mthis, accid, ick, token);
        } else {
            // The server reply's "token" is written to preferences even when it is empty.
            // setTokenLogin then shows the failure tip for an empty value.
            DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getYxToken) + "?accid=" + accid, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

                @Override
                public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                    String token = DdUtil.getStr(DdUtil.getInfoMap(j).get("token"));
                    DdUtil.writePreferences(mthis, accid, token);
                    if (!isTry) {
                        setTokenLogin(mthis, accid, ick, token);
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

    //标记app未读消息为已读
    public static void setMessRead(final Context mthis, final int utype) {
        // utype 1 sends the user id as uid; any other value sends the cook id as cid. The request
        // runs without a loading indicator and its reply is ignored.
        if (utype == 1) {
            DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setMessRead) + "?uid=" + DdUtil.getUserId(mthis), DdUtil.LoadingType.NOLOADING, new OnCallBack() {

                @Override
                public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                }

                @Override
                public void onGetBinError(String msg) {

                }

                @Override
                public void onGet(int percent) {

                }
            });
        } else {
            DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setMessRead) + "?cid=" + DdUtil.getCookId(mthis), DdUtil.LoadingType.NOLOADING, new OnCallBack() {

                @Override
                public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {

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
     * Signs in as fromId, then opens MessageListAct with utype 1 for "u", 2 for "c" and 0
     * otherwise. On API 27 with ischat false, setTokenLogin opens the web page and never calls
     * back, so this list is not shown.
     */
    public static void toRecentContact(final Context mthis, final String fromId) {
        login(mthis, fromId, new ICallBack() {

            @Override
            public void OnCallBack() {
                int utype = 0;
                if (fromId.indexOf("u") >= 0) {
                    utype = 1;
                } else if (fromId.indexOf("c") >= 0) {
                    utype = 2;
                }
                Intent it = new Intent(mthis, MessageListAct.class);
                it.putExtra("utype",utype);
                mthis.startActivity(it);
            }
        });
    }

    /**
     * Requires app-user login first. It then sets ischat so that the API 27 path returns its token
     * through tokenchat, and opens the customer-service chat with the fixed peer "u-1".
     */
    public static void toKf(final Context mthis, final String fromId) {
        DdUtil.userLogin(mthis, new ILoginCallBack() {

            @Override
            public void OnLogin() {
                ischat = true;
                login(mthis, fromId, new ICallBack() {
                    @Override
                    public void OnCallBack() {
                        int utype = 0;
                        if (fromId.indexOf("u") >= 0) {
                            utype = 1;
                        } else if (fromId.indexOf("c") >= 0) {
                            utype = 2;
                        }

                        // isAnd80 was just refreshed by setTokenLogin unless login returned early
                        // from a cached session.
                        if (isAnd80) {
                            String token = u_token;
                            if (utype == 2) {
                                token = c_token;
                            }
                            DdUtil.toWeb(mthis, "http://chat.example:2001/webdemo/h5/toP2P.html?myid=" + fromId + "&to=u-1&token=" + tokenchat);
                        } else {
                            // Native customer-service screen, opened with the account kind and the
                            // P2P session customization.
                            KfChatAct.start(mthis, utype, "u-1", SessionHelper.getP2pCustomization(), null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Gates the chat by account kind. User ids need app login and a server blacklist check. Cook
     * ids need cook login, otherwise a tip is shown. Any other id goes straight to
     * doStartChatting.
     */
    public static void startChatting(final Context mthis, final String fromId, final String toId) {
        if (fromId.indexOf("u") >= 0) {
            DdUtil.userLogin(mthis, new ILoginCallBack() {

                @Override
                public void OnLogin() {
                    // The uid parameter strips every "u" from the id, for example "u12" becomes
                    // "12".
                    DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.isUserInBlack) + "?uid=" + fromId.replace("u", ""), DdUtil.LoadingType.NOLOADING, new OnCallBack() {
                        @Override
                        public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                            String isUserInBlack = DdUtil.getStr(DdUtil.getInfoMap(j).get("isUserInBlack"));
                            // Only the exact string "true" counts as blacklisted; the user session
                            // is then ended and no chat opens.
                            if ("true".equals(isUserInBlack)) {
                                logout_user();
                            } else {
                                doStartChatting(mthis, fromId, toId);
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
        } else {
            if (fromId.indexOf("c") >= 0) {
                if (!DdUtil.isCookLogin(mthis))
                    DdUtil.showTip(mthis, "请先登录小铺!");
                else
                    doStartChatting(mthis, fromId, toId);
            } else
                doStartChatting(mthis, fromId, toId);
        }

    }

    /**
     * ischat is set before login so that, on the web path, setTokenLogin stores tokenchat and
     * calls back instead of opening the message list. The native path opens a P2P session with
     * toId.
     */
    private static void doStartChatting(final Context mthis, final String fromId, final String toId) {
        ischat = true;
        login(mthis, fromId, new ICallBack() {
            @Override
            public void OnCallBack() {
                if (isAnd80) {
                    DdUtil.toWeb(mthis, "http://chat.example:2001/webdemo/h5/toP2P.html?myid=" + fromId + "&to=" + toId + "&token=" + tokenchat);
                } else {
                    SessionCustomization customization = SessionHelper.getP2pCustomization();
                    NimUIKit.startChatting(mthis, toId, SessionTypeEnum.P2P, customization, null);
                }
            }
        });
    }

    public static void disconnect() {
    }

    //与铺主或用户聊天
    public static void startChatToCookOrUser(Context mthis, int toid, String phone, String name, int type) {
        // Type 1 means a user writes to a cook, anything else a cook writes to a user. For
        // example, type 1 with user id 7 and toid 3 goes from "u7" to "c3".
        if (type == 1) {
            startChatting(mthis, "u" + DdUtil.getUserId(mthis), "c" + toid);
        } else {
            startChatting(mthis, "c" + DdUtil.getCookId(mthis), "u" + toid);
        }
    }

    //与铺主或用户聊天
    public static void sendMessToCookOrUser(Context mthis, int toid, String phone, String name, int type) {
        // Same id mapping as startChatToCookOrUser: type 1 is user to cook, other types are cook
        // to user.
        if (type == 1) {
            startChatting(mthis, "u" + DdUtil.getUserId(mthis), "c" + toid);
        } else {
            startChatting(mthis, "c" + DdUtil.getCookId(mthis), "u" + toid);
        }
    }

    public static void SendMsgAll(final BaseActivity mthis, final ArrayList list) {
        // Bulk send with an empty prefilled message.
        SendMsgAll(mthis, list, "");
    }

    public static void SendMsgAll(final BaseActivity mthis, final ArrayList list, final String txt) {
        String[] strs = {"群发app留言", "群发短信"};
        // Option 0 sends NIM text messages (plus an optional picture); option 1 hands the phone
        // numbers to SMS. Both first show the contact selector.
        DdUtil.showChoiceDialog(mthis, strs, new IChoiceCallBack() {
            @Override
            public void OnCallBack(int which) {
                switch (which) {
                    case 0:
                        showSelDlg(mthis, list, txt, new ICallBackStr_str() {

                            @Override
                            public void OnCallBack(final String uids, final String phones) {
                                // Input dialog for the message. Its picture slot is shown only
                                // when the activity is CookOrderOldAct: a tap opens PicAct with
                                // request code 512, and a long press offers to remove a set
                                // picture.
                                final Dialog dlg_input = new Dialog(mthis, R.style.DataSheet);
                                View layout = mthis.aq.inflate(null, R.layout.cookmesspl, null);
                                final Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
                                img_upload = (ImageView) layout.findViewById(R.id.img_pic);
                                img_upload.setTag(null);
                                layout.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dlg_input.dismiss();
                                    }
                                });
                                final EditText content = (EditText) layout.findViewById(R.id.content);
                                if (!(mthis instanceof CookOrderOldAct)) {
                                    img_upload.setVisibility(View.GONE);
                                } else {
                                    img_upload.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent it = new Intent(mthis, PicAct.class);
                                            mthis.startActivityForResult(it, 512);
                                        }
                                    });

                                    img_upload.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            if (img_upload.getTag() != null) {
                                                DdUtil.showDialog(mthis, "确定要删除这张图片吗?", new ICallBack() {

                                                    @Override
                                                    public void OnCallBack() {
                                                        // Removal restores the placeholder image and clears
                                                        // the tag, so the send loop skips the picture.
                                                        mthis.aq.id(img_upload).image(R.drawable.addpic);
                                                        img_upload.setTag(null);
                                                    }
                                                });
                                            }
                                            return false;
                                        }
                                    });
                                }

                                content.setText(txt);
                                btn_ok.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // An empty message text only shows a tip.
                                        if (DdUtil.getStr(content.getText()).length() == 0) {
                                            DdUtil.showTip(mthis, "请输入消息内容");
                                        } else {
                                            // Bulk messages are always sent from the current cook
                                            // account.
                                            login(mthis, "c" + DdUtil.getCookId(mthis), new ICallBack() {

                                                @Override
                                                public void OnCallBack() {
                                                    // uids starts with "," (from showSelDlg), so
                                                    // substring(1) drops it: ",3,8" gives ["3","8"].
                                                    final String[] uid_arr = uids.substring(1).split(",");

                                                    // Sending runs on a worker thread. Each recipient
                                                    // "u"+uid gets the picture first, if one is set,
                                                    // then the text. UI work returns to the main thread,
                                                    // where both dialogs are dismissed.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            for (String uid : uid_arr) {
                                                                if (img_upload.getTag() != null) {
                                                                    sendPicByYx(mthis, "u" + uid, String.valueOf(img_upload.getTag()));
                                                                }
                                                                IMMessage message = MessageBuilder.createTextMessage("u" + uid, SessionTypeEnum.P2P, content.getText().toString());
                                                                NIMClient.getService(MsgService.class).sendMessage(message, true);

                                                            }
                                                            mthis.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    DdUtil.showTip(mthis, "发送成功!");
                                                                    if (dlg_input != null) {
                                                                        dlg_input.dismiss();
                                                                        dlg_mess.dismiss();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }).start();
                                                }
                                            });

                                        }

                                    }
                                });

                                // The large minimum width widens the layout as far as the dialog
                                // window allows; the window is then centered.
                                layout.setMinimumWidth(10000);
                                Window w = dlg_input.getWindow();
                                WindowManager.LayoutParams lp = w.getAttributes();
                                lp.gravity = Gravity.CENTER;
                                dlg_input.onWindowAttributesChanged(lp);
                                dlg_input.setCanceledOnTouchOutside(true);
                                dlg_input.setContentView(layout);
                                dlg_input.show();
                            }
                        });
                        break;
                    case 1:
                        showSelDlg(mthis, list, txt, new ICallBackStr_str() {

                            @Override
                            public void OnCallBack(final String uids, final String phones) {
                                // Phones arrive joined with ";" and are passed with an empty body;
                                // the selector dialog is then closed.
                                DdUtil.sendSMS(mthis, phones, "");
                                dlg_mess.dismiss();
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds a checklist from maps holding uid, phone and uname, skipping repeated uids, with
     * every row initially checked. Confirming passes the checked uids as ",uid" pairs and the
     * phones joined with ";".
     */
    private static void showSelDlg(
            final Context mthis,
            final ArrayList list,
            final String txt,
            final ICallBackStr_str ick
    ) {
        final MyQuery aq = new MyQuery(mthis);
        dlg_mess = new Dialog(mthis, R.style.DataSheet);
        dlg_mess.setCancelable(true);
        dlg_mess.setCanceledOnTouchOutside(true);
        View layout = aq.inflate(null, R.layout.tipwin_buyers, null);
        ((TextView) layout.findViewById(R.id.tit)).setText("选择联系人");
        final LinearLayout ll_list = (LinearLayout) layout.findViewById(R.id.ll_list);

        final StringBuffer sb = new StringBuffer();
        // An empty list only shows a tip and no dialog appears.
        if (list.size() > 0) {
            for (Object o : list) {
                final HashMap<String, Object> map = DdUtil.getHashMap(o);
                int uid = DdUtil.getInt(map.get("uid"));
                String phone = DdUtil.getStr(map.get("phone"));
                // Deduplicates through ",uid," markers; the surrounding commas keep uid 5 from
                // matching inside ",15,". For example, uids 5, 5, 12 give ",5,,12,", and the
                // second 5 is skipped.
                if (sb.indexOf("," + uid + ",") < 0) {
                    sb.append("," + uid + ",");
                    View view_ = aq.inflate(null, R.layout.send_msg_all_item, null);
                    // The row tag holds the uid, the name view's tag the phone, and the checkbox
                    // tag 1 marks the row checked; confirming reads all three back.
                    view_.setTag(uid);
                    aq.id(view_.findViewById(R.id.fname)).getTextView().setText(DdUtil.getStr(map.get("uname")));
                    aq.id(view_.findViewById(R.id.fname)).tag(phone);
                    final ImageView img_ck = aq.id(view_.findViewById(R.id.img_ck)).getImageView();
                    img_ck.setVisibility(View.VISIBLE);
                    img_ck.setTag(1);
                    aq.id(view_).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the tag between 1 and 0 and swaps the checkbox image to
                            // match.
                            int tag = DdUtil.getInt(img_ck.getTag());
                            if (tag == 1) {
                                img_ck.setTag(0);
                                aq.id(img_ck).image(R.drawable.rb_uncheck);
                            } else {
                                img_ck.setTag(1);
                                aq.id(img_ck).image(R.drawable.rb_check);
                            }
                        }
                    });
                    view_.findViewById(R.id.ll_remark).setVisibility(View.GONE);
                    view_.findViewById(R.id.ll_remark_my).setVisibility(View.GONE);
                    ll_list.addView(view_);
                }
            }
            // This button only closes the dialog without sending anything.
            View btn_ok = layout.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg_mess.dismiss();
                }
            });
            View btn_sure = layout.findViewById(R.id.btn_sure);
            aq.id(btn_sure).visible();
            btn_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StringBuffer uids = new StringBuffer();
                    StringBuffer phones = new StringBuffer();
                    // Rows are read in display order.
                    for (int i = 0; i < ll_list.getChildCount(); i++) {
                        View view_ = ll_list.getChildAt(i);
                        final ImageView img_ck = aq.id(view_.findViewById(R.id.img_ck)).getImageView();
                        int tag = DdUtil.getInt(img_ck.getTag());
                        if (tag == 1) {
                            int uid = DdUtil.getInt(view_.getTag());
                            String phone = DdUtil.getStr(aq.id(view_.findViewById(R.id.fname)).getTag());
                            uids.append("," + uid);
                            phones.append(";" + phone);
                        }
                    }
                    // If nothing is checked, nothing happens and the dialog stays open. For
                    // example, rows 3 and 8 checked with phones a and b give ",3,8" and "a;b".
                    if (uids.length() > 0) {
                        ick.OnCallBack(uids.toString(), phones.substring(1));
                    }
                }
            });

            layout.setMinimumWidth(10000);
            WindowManager.LayoutParams lp = dlg_mess.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            dlg_mess.onWindowAttributesChanged(lp);
            dlg_mess.setCanceledOnTouchOutside(true);
            dlg_mess.setContentView(layout);
            dlg_mess.show();
        } else {
            DdUtil.showTip(mthis, "对不起,群发对象列表为空");
        }
    }

    /**
     * Ensures the cook session, then sends the file at imgpath to `to` as a P2P image message.
     * Each call runs its own login check.
     */
    public static void sendPicByYx(Activity mthis, final String to, final String imgpath) {
        login(mthis, "c" + DdUtil.getCookId(mthis), new ICallBack() {

            @Override
            public void OnCallBack() {
                IMMessage message = MessageBuilder.createImageMessage(to, SessionTypeEnum.P2P, new File(imgpath), "搭伙");
                NIMClient.getService(MsgService.class).sendMessage(message, false);
            }
        });

    }

    /**
     * Acts only when a user token is cached. Since at most one token is set at a time, this ends
     * the active user session and forces the next user login to authenticate again.
     */
    public static void logout_user() {
        if (u_token != null) {
            u_token = null;
            NIMClient.getService(AuthService.class).logout();
            DemoCache.clear();
            NimUIKit.clearCache();
        }
    }

}
