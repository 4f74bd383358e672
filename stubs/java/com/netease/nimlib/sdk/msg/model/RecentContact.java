// Stand-in for the NetEase NIM SDK: one entry of an account's recent-contact list. getFromAccount is the
// account that owns the list (the app chats from it: startChatting(from, contact)).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class RecentContact {
	private final String owner;
	private final IMMessage last;
	private final int unreadCount;

	public RecentContact(String owner, IMMessage last, int unreadCount) {
		this.owner = owner;
		this.last = last;
		this.unreadCount = unreadCount;
	}

	public String getContactId() {
		return owner.equals(last.getFromAccount()) ? last.getSessionId() : last.getFromAccount();
	}

	public SessionTypeEnum getSessionType() {
		return last.getSessionType();
	}

	public String getFromAccount() {
		return owner;
	}

	public String getRecentMessageId() {
		return last.getUuid();
	}

	public String getContent() {
		return last.getContent();
	}

	public int getUnreadCount() {
		return unreadCount;
	}
}
