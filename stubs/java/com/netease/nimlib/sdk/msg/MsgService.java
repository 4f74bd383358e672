// Stand-in for the NetEase NIM SDK message service, in process: every P2P message sent by any account is
// kept in memory, so each account's recent contacts and unread counts come from the same store. A message
// is unread for its receiver until the receiver opens that chat (clearUnreadCount). Observers registered
// with observe() run on the main thread after each change.
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgService {
	private static final List<IMMessage> messages = new ArrayList<IMMessage>();
	private static final Set<String> unread = new HashSet<String>();
	private static final List<Runnable> observers = new ArrayList<Runnable>();

	/** Stores the message; without a logged-in sender it is dropped. */
	public void sendMessage(IMMessage message, boolean resend) {
		if (message.getFromAccount() == null)
			return;
		synchronized (messages) {
			messages.add(message);
			unread.add(message.getUuid());
		}
		changed();
	}

	public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
		List<IMMessage> out = new ArrayList<IMMessage>();
		synchronized (messages) {
			for (IMMessage m : messages)
				if (uuids.contains(m.getUuid()))
					out.add(m);
		}
		return out;
	}

	/** The logged-in account's chat with the given account, oldest first. */
	public List<IMMessage> queryMessages(String contact) {
		String me = AuthService.account();
		List<IMMessage> out = new ArrayList<IMMessage>();
		synchronized (messages) {
			for (IMMessage m : messages)
				if (me != null && (me.equals(m.getFromAccount()) && contact.equals(m.getSessionId())
						|| contact.equals(m.getFromAccount()) && me.equals(m.getSessionId())))
					out.add(m);
		}
		return out;
	}

	/** Marks what the given account sent to the logged-in account as read. */
	public void clearUnreadCount(String contact) {
		boolean changed = false;
		for (IMMessage m : queryMessages(contact))
			if (contact.equals(m.getFromAccount()))
				synchronized (messages) {
					changed |= unread.remove(m.getUuid());
				}
		if (changed)
			changed();
	}

	/** The logged-in account's recent contacts, latest chat first. */
	public List<RecentContact> queryRecentContacts() {
		String me = AuthService.account();
		Map<String, IMMessage> last = new LinkedHashMap<String, IMMessage>();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		synchronized (messages) {
			for (IMMessage m : messages) {
				String other = me == null ? null : me.equals(m.getFromAccount()) ? m.getSessionId() : me.equals(m.getSessionId()) ? m.getFromAccount() : null;
				if (other == null)
					continue;
				last.remove(other);
				last.put(other, m);
				int n = counts.containsKey(other) ? counts.get(other) : 0;
				counts.put(other, n + (other.equals(m.getFromAccount()) && unread.contains(m.getUuid()) ? 1 : 0));
			}
		}
		List<RecentContact> out = new ArrayList<RecentContact>();
		for (Map.Entry<String, IMMessage> e : last.entrySet())
			out.add(0, new RecentContact(me, e.getValue(), counts.get(e.getKey())));
		return out;
	}

	public static void observe(Runnable observer, boolean register) {
		synchronized (observers) {
			if (register)
				observers.add(observer);
			else
				observers.remove(observer);
		}
	}

	private static void changed() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<Runnable> list;
				synchronized (observers) {
					list = new ArrayList<Runnable>(observers);
				}
				for (Runnable r : list)
					r.run();
			}
		});
	}
}
