// Stand-in for the Aliyun VOD short-video upload SDK: the video's title, description, category and
// watermark flag.
package com.alibaba.sdk.android.vod.upload.model;

public class SvideoInfo {
	public String title, desc;
	public int cateId;
	public boolean showWaterMark;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public void setShowWaterMark(boolean showWaterMark) {
		this.showWaterMark = showWaterMark;
	}
}
