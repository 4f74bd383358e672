// Stand-in for the NetEase NIM UIKit P2P chat screen, built in code: the subclass's layout
// (getContentViewId, if any) on top, then the chat with the extra "account" (a list, oldest first, tag
// "nim_list"), an input (tag "nim_input") and a send button (tag "nim_send") that sends a text message
// from the logged-in account. Opening the chat marks the other party's messages read.
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class P2PMessageActivity extends Activity {
	private String sessionId;
	private ArrayAdapter<String> adapter;
	private ListView list;
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			MsgService service = NIMClient.getService(MsgService.class);
			service.clearUnreadCount(sessionId);
			adapter.clear();
			for (IMMessage m : service.queryMessages(sessionId))
				adapter.add(UserInfoHelper.getUserTitleName(m.getFromAccount(), m.getSessionType()) + ": " + m.getContent());
			if (adapter.getCount() > 0)
				list.setSelection(adapter.getCount() - 1);
		}
	};

	protected int getContentViewId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sessionId = getIntent().getStringExtra("account");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (getContentViewId() != 0)
			root.addView(getLayoutInflater().inflate(getContentViewId(), null), new LinearLayout.LayoutParams(-1, -2));
		list = new ListView(this);
		list.setTag("nim_list");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		final EditText input = new EditText(this);
		input.setTag("nim_input");
		bar.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
		Button send = new Button(this);
		send.setTag("nim_send");
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, text), false);
					input.setText("");
				}
			}
		});
		bar.addView(send);
		root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
		setContentView(root);
		setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
		MsgService.observe(refresh, true);
		refresh.run();
	}

	@Override
	protected void onDestroy() {
		MsgService.observe(refresh, false);
		super.onDestroy();
	}
}
