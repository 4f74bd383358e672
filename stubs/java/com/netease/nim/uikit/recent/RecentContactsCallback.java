// Stand-in for the NetEase NIM UIKit: events of the recent-contacts list.
package com.netease.nim.uikit.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentContactsCallback {
	void onRecentContactsLoaded();

	void onUnreadCountChange(int unreadCount);

	void onItemClick(RecentContact recent);

	String getDigestOfTipMsg(RecentContact recent);

	String getDigestOfAttachment(MsgAttachment attachment);
}
