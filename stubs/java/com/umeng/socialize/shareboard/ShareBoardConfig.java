// Stand-in for umeng share: options of the share board.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
	/**
	 * Only the title is configurable here, while umeng's ShareBoardConfig has many more board
	 * options.
	 */
	public String titleText = "分享到";

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}
}
