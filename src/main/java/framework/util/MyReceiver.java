/*
 * Receives JPush broadcasts and turns custom messages into local notifications, while the other
 * actions are only logged. Each message's extras JSON is read for goto_type. Types 4 and 5 are
 * chat messages and are dropped while any tracked activity whose class name contains
 * "Mess_DetailListAct" is open. showPush then picks a notification id and posts through
 * NotificationUtil with an intent to PushActivity.
 */
package framework.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;

import java.util.Random;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			try {
				String data = bundle.getString(JPushInterface.EXTRA_EXTRA);

				// The extras are parsed as JSON. A missing goto_type reads as 0 and takes the
				// plain notification path. Malformed data throws, is logged, and no notification
				// is shown.
				final int goto_type = JSON.parseObject(data).getIntValue("goto_type");

				if (goto_type == 4 || goto_type == 5) {
					boolean isChat = false;
					if (DdUtil.actset != null) {
						for (Activity act : DdUtil.actset) {
							if (act.getClass().getName().contains("Mess_DetailListAct"))
							{
								isChat = true;
								break;
							}

						}
					}
					// chat messages are not notified while a chat page is open
					if (!isChat) {
						showPush(context, bundle, data);
					}
				} else {
					showPush(context, bundle, data);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// opened notifications are not handled here
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Non-chat messages get a random id from 0 to 9,999,998, so each one usually gets its own
	 * notification. Chat types 4 and 5 always use id 77, so a new chat notification replaces the
	 * previous one.
	 */
	private void showPush(final Context context, Bundle bundle, String data) {

		int nid = new Random().nextInt(9999999);
		try {
			int goto_type = JSON.parseObject(data).getIntValue("goto_type");
			if (goto_type == 4 || goto_type == 5)
				nid = 77;
			// A chat notification is posted only when DdUtil.isBackground reports true for the
			// MessageListAct activity. Non-chat messages are always posted.
			if (DdUtil.isBackground(DdUtil.getAct("MessageListAct")) || nid != 77) {
				Intent it = new Intent(context, PushActivity.class);
				// PushActivity receives the raw JSON and the id, so it can act on the message and
				// cancel that notification.
				it.putExtra("data", data);
				it.putExtra("nid", nid);
				NotificationUtil.newNotification(context, it, "搭伙", bundle.getString(JPushInterface.EXTRA_MESSAGE), nid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
