// Stand-in for umeng share: a tap on a share-board button (media is null for an added custom button).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
	void onclick(SnsPlatform platform, SHARE_MEDIA media);
}
