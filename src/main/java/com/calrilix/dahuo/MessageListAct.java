/*
 * Shows the conversation list for one side of the app and handles its search box and three tabs.
 * The "utype" extra picks the side: 1 means the user side, and any other value means the cook
 * side. The optional "q" extra is a search string, stored in the static
 * CustomContactsFragment.fitStrs before the fragment is added. Searching, clearing and switching
 * tabs all start a new activity with no animation. The old one then usually finishes, so state
 * moves between screens only through intent extras and that static field.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taldario.act.BaseFragmentActivity;
import com.netease.nim.demo.session.extension.GuessAttachment;
import com.netease.nim.demo.session.extension.SnapChatAttachment;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.uikit.recent.CustomContactsFragment;
import com.netease.nim.uikit.recent.RecentContactsCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import framework.util.DdUtil;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageListAct extends BaseFragmentActivity {
    /**
     * Read from the "utype" extra with a default of 1. The value 1 selects user ids and labels,
     * and every other value selects cook ids and labels.
     */
    private int utype;
    CustomContactsFragment fragment_recent;
    public TextView tvTab1, tvTab2, tvTab3;
    /**
     * Marks this screen's tab, which is 1 here. A tab click acts only when its number differs from
     * this one.
     */
    int tag = 1;
    /**
     * Tab number chosen by the most recent click, which goIntent reads.
     */
    int index = 1;
    private EditText txt_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);
        txt_search = aq.id(R.id.txt_search).getEditText();
        // fitStrs is static, so it keeps its value across instances. Resetting it first stops an
        // earlier search from carrying over into an unfiltered list.
        CustomContactsFragment.fitStrs = "";
        if (getIntent().getStringExtra("q") != null) {
            CustomContactsFragment.fitStrs = getIntent().getStringExtra("q");
            txt_search.setText(CustomContactsFragment.fitStrs);
        }

        // txt_search must already be assigned above, because intiEvt attaches the search listener
        // to it.
        intiEvt();
        addRecentContactsFragment();
        findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageListAct.this.finish();
            }
        });
        DdUtil.setTitle(mthis, "消息");

        // addRecentContactsFragment runs before this line, so it reads "utype" from the intent on
        // its own.
        utype = getIntent().getIntExtra("utype", 1);
        tvTab1 = (TextView) findViewById(R.id.tv_tab_1);
        tvTab2 = (TextView) findViewById(R.id.tv_tab_2);
        tvTab3 = (TextView) findViewById(R.id.tv_tab_3);
        aq.id(R.id.loading_net).gone();
        if (utype == 1) {
            aq.id(R.id.tv_tab_1).text("卖家消息");
        } else {
            aq.id(R.id.tv_tab_1).text("买家消息");
            tvTab2.setText("联系客服");
        }

        aq.id(R.id.img_1).visible();
        // The red badge appears only on the user side, and only while MainAct.new_user_sys_mess is
        // above zero.
        if (utype == 1 && MainAct.new_user_sys_mess > 0) {
            aq.id(R.id.red_new_user_sys_mess).visible();
        } else {
            aq.id(R.id.red_new_user_sys_mess).gone();
        }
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

                    // Tab 2 leaves for the customer-service chat. The sender id is a prefixed
                    // account id: a user with id 42 gets "u42", and a cook with id 42 gets "c42".
                    index = 2;
                    String fromId = "";
                    if (utype == 1) {
                        fromId = "u" + DdUtil.getUserId(mthis);
                    } else {
                        fromId = "c" + DdUtil.getCookId(mthis);
                    }
                    messUtil.toKf(mthis, fromId);
                    // Passing 0, 0 turns off the transition animation, so the switch looks like it
                    // happens in place.
                    MessageListAct.this.overridePendingTransition(0, 0);
                    finish();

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
    }

    /**
     * Wires the clear button and the keyboard's search action. Both restart this activity rather
     * than filtering the list where it is.
     */
    private void intiEvt() {
        aq.id(R.id.ll_clear).clicked(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                aq.id(R.id.txt_search).text("");
                // The restart carries no "q" extra, so the new instance resets fitStrs to empty
                // and shows the full list.
                Intent it = new Intent(mthis, MessageListAct.class);
                it.putExtra("utype", utype);
                startActivity(it);
                MessageListAct.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed. Any other action returns false so normal
                // editor handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // hide soft keyboard
                    InputMethodManager imm = (InputMethodManager) txt_search.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mthis.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    Intent it = new Intent(mthis, MessageListAct.class);
                    // The typed text goes to the new instance as "q", which becomes its filter.
                    it.putExtra("q", DdUtil.getStr(aq.id(R.id.txt_search).getText()));
                    it.putExtra("utype", utype);
                    startActivity(it);
                    MessageListAct.this.overridePendingTransition(0, 0);
                    // An unfiltered instance finishes. An instance already showing results stays
                    // in the back stack and only clears its box, so Back returns to the earlier
                    // results.
                    if (DdUtil.getStr(CustomContactsFragment.fitStrs).length() == 0)
                        finish();
                    else
                        txt_search.setText("");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Maps index to a target screen, puts "utype" on every intent, then replaces this activity
     * with no animation. For example, index 3 opens MessageList3Act.
     */
    private void goIntent() {
        Intent it = null;
        switch (index) {
            case 1:
                it = new Intent(this, MessageListAct.class);
                break;
            case 2:
                it = new Intent(this, KfChatAct.class);
                it.putExtra("utype", utype);
                it.putExtra("id_", -1);
                it.putExtra("name", "联系客服");
                break;
            case 3:
                it = new Intent(this, MessageList3Act.class);
                break;
            default:
                break;
        }
        it.putExtra("utype", utype);
        startActivity(it);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * 添加会话列表界面。
     */
    private void addRecentContactsFragment() {
        utype = getIntent().getIntExtra("utype", 1);
        fragment_recent = new CustomContactsFragment();
        // This container id must match the one passed to add() below, or the fragment is attached
        // to a different view.
        fragment_recent.setContainerId(R.id.messages_fragment);

        // 设置fragment的一些回调
        fragment_recent.setCallback(new RecentContactsCallback() {

            @Override
            public void onUnreadCountChange(int unreadCount) {
            }

            @Override
            public void onItemClick(RecentContact recent) {
                // Opens the chat using the contact's from-account and contact id.
                messUtil.startChatting(mthis, recent.getFromAccount(), recent.getContactId());
            }

            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                // Looks up the contact's latest message by its uuid with a blocking query. It
                // returns the "content" entry of that message's remote extension, or null when the
                // message is not found or the extension is null or empty.
                String msgId = recent.getRecentMessageId();
                List<String> uuids = new ArrayList<String>(1);
                uuids.add(msgId);
                List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (msgs != null && !msgs.isEmpty()) {
                    IMMessage msg = msgs.get(0);
                    Map<String, Object> content = msg.getRemoteExtension();
                    if (content != null && !content.isEmpty()) {
                        return (String) content.get("content");
                    }
                }

                return null;
            }

            @Override
            public void onRecentContactsLoaded() {
                // 最近联系人列表加载完毕
            }

            @Override
            public String getDigestOfAttachment(MsgAttachment attachment) {
                // GuessAttachment uses its value's description, and sticker and snap-chat
                // attachments get fixed labels. Every other attachment type returns null.
                String desc;
                if (attachment instanceof GuessAttachment) {
                    GuessAttachment guess = (GuessAttachment) attachment;
                    desc = guess.getValue().getDesc();
                } else if (attachment instanceof StickerAttachment) {
                    desc = "[贴图]";
                } else if (attachment instanceof SnapChatAttachment) {
                    desc = "[阅后即焚]";
                } else {
                    desc = null;
                }

                return desc;
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.messages_fragment, fragment_recent).commit();
        // Runs after the fragment transaction is committed, marking messages read for the current
        // utype.
        messUtil.setMessRead(mthis, utype);
    }

}
