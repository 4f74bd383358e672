/*
 * Rebuilds the recent-contact list from the loaded batch. It keeps only contacts whose display
 * name contains the static fitStrs, or all of them when fitStrs is empty, then refreshes and
 * notifies the callback.
 */
package com.netease.nim.uikit.recent;

import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class CustomContactsFragment extends RecentContactsFragment
{
	/*  (non-Javadoc)
	 * 会话列表过滤器
	 * @see com.netease.nim.uikit.recent.RecentContactsFragment#onRecentContactsLoaded()
	 */
	public static String fitStrs = "";
	@Override
	protected void onRecentContactsLoaded() 
	{
		items.clear();
		if (loadedRecents != null) 
		{
			for(RecentContact it : loadedRecents)
			{
				if(fitStrs.length() > 0)
				{
					if(UserInfoHelper.getUserTitleName(it.getContactId(), it.getSessionType()).indexOf(fitStrs) >= 0)
					{
						items.add(it);
					}
				}
				else
				{
					items.add(it);
				}
			}
			// Once this is cleared, a later call with no new batch leaves items empty.
			loadedRecents = null;
		}

		refreshMessages(true);
		if (callback != null)
		{
			callback.onRecentContactsLoaded();
		}
	}
}
