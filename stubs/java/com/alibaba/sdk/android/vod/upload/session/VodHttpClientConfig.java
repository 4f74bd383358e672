// Stand-in for the Aliyun VOD short-video upload SDK: retry count and timeouts (ms) of the upload.
package com.alibaba.sdk.android.vod.upload.session;

public class VodHttpClientConfig {
	public int maxRetryCount = 2;
	public int connectionTimeout = 15000;
	public int socketTimeout = 15000;

	public static class Builder {
		private final VodHttpClientConfig c = new VodHttpClientConfig();

		public Builder setMaxRetryCount(int n) {
			c.maxRetryCount = n;
			return this;
		}

		public Builder setConnectionTimeout(int ms) {
			c.connectionTimeout = ms;
			return this;
		}

		public Builder setSocketTimeout(int ms) {
			c.socketTimeout = ms;
			return this;
		}

		public VodHttpClientConfig build() {
			return c;
		}
	}
}
