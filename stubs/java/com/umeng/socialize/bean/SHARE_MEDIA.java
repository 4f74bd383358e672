// Stand-in for umeng share: share platforms (toString gives the constant name) with their board labels.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only five platforms here, while umeng's enum lists many more.
	 */
	WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈"), QQ("QQ"), QZONE("QQ空间"), SINA("新浪微博");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
