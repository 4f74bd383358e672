// Stand-in for the Aliyun VOD short-video upload SDK: one upload (files, credentials, video info,
// transfer settings).
package com.alibaba.sdk.android.vod.upload.session;

import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;

public class VodSessionCreateInfo {
	public String imagePath, videoPath, accessKeyId, accessKeySecret, securityToken, expriedTime, requestID;
	public boolean isTranscode;
	public SvideoInfo svideoInfo;
	public VodHttpClientConfig vodHttpClientConfig = new VodHttpClientConfig();

	public static class Builder {
		private final VodSessionCreateInfo i = new VodSessionCreateInfo();

		public Builder setImagePath(String s) {
			i.imagePath = s;
			return this;
		}

		public Builder setVideoPath(String s) {
			i.videoPath = s;
			return this;
		}

		public Builder setAccessKeyId(String s) {
			i.accessKeyId = s;
			return this;
		}

		public Builder setAccessKeySecret(String s) {
			i.accessKeySecret = s;
			return this;
		}

		public Builder setSecurityToken(String s) {
			i.securityToken = s;
			return this;
		}

		public Builder setExpriedTime(String s) {
			i.expriedTime = s;
			return this;
		}

		public Builder setRequestID(String s) {
			i.requestID = s;
			return this;
		}

		public Builder setIsTranscode(boolean b) {
			i.isTranscode = b;
			return this;
		}

		public Builder setSvideoInfo(SvideoInfo info) {
			i.svideoInfo = info;
			return this;
		}

		public Builder setVodHttpClientConfig(VodHttpClientConfig config) {
			i.vodHttpClientConfig = config;
			return this;
		}

		public VodSessionCreateInfo build() {
			return i;
		}
	}
}
