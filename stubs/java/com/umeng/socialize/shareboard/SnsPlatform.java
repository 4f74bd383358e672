// Stand-in for umeng share: one button of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
	public String mKeyword;
	public String mShowWord;
	public String mIcon;

	public SnsPlatform(String keyword, String showWord) {
		mKeyword = keyword;
		mShowWord = showWord;
	}
}
