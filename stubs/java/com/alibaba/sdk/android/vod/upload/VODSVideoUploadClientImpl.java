// Stand-in for the Aliyun VOD short-video upload client (cloud storage). Instead of the cloud it sends the
// cover image and then the video to the backend stand-in's upload store, one request per file:
//   POST <system property dahuo.upload, default http://127.0.0.1:18080/upload>?name=<file name>
//   body: the file's bytes (Content-Type: application/octet-stream; header X-Vod-Token: the STS token)
//   reply: 200 with JSON {"url": "<where the stored file is served>", "videoId": "<id of the stored file>"}
// and then calls onUploadSucceed(videoId of the video, url of the image). A request that fails is sent
// again up to the config's maxRetryCount times (onUploadRetry, then onUploadRetryResume once it works);
// a missing video or a last failure gives onUploadFailed. Work runs on its own thread, callbacks too;
// after release() no callbacks are made.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class VODSVideoUploadClientImpl implements VODSVideoUploadClient {
	private volatile boolean released;
	private String securityToken;

	public VODSVideoUploadClientImpl(Context context) {
	}

	@Override
	public void init() {
		released = false;
	}

	@Override
	public void uploadWithVideoAndImg(final VodSessionCreateInfo info, final VODSVideoUploadCallback callback) {
		securityToken = info.securityToken;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File video = new File(String.valueOf(info.videoPath));
					if (!video.isFile()) {
						fail(callback, "FileNotExist", "no video " + video);
						return;
					}
					String imageUrl = "";
					if (info.imagePath != null && new File(info.imagePath).isFile())
						imageUrl = send(info.vodHttpClientConfig, new File(info.imagePath), callback, false).getString("url");
					String videoId = send(info.vodHttpClientConfig, video, callback, true).getString("videoId");
					if (!released)
						callback.onUploadSucceed(videoId, imageUrl);
				} catch (Exception e) {
					fail(callback, "UploadFailed", String.valueOf(e));
				}
			}
		}, "vod-upload").start();
	}

	private void fail(VODSVideoUploadCallback callback, String code, String message) {
		if (!released)
			callback.onUploadFailed(code, message);
	}

	private JSONObject send(VodHttpClientConfig config, File file, VODSVideoUploadCallback callback, boolean progress) throws Exception {
		for (int attempt = 0; ; attempt++) {
			try {
				JSONObject reply = post(config, file, progress ? callback : null);
				if (attempt > 0 && !released)
					callback.onUploadRetryResume();
				return reply;
			} catch (IOException e) {
				if (attempt >= config.maxRetryCount || released)
					throw e;
				callback.onUploadRetry("RetryUpload", String.valueOf(e));
			}
		}
	}

	private JSONObject post(VodHttpClientConfig config, File file, VODSVideoUploadCallback progress) throws Exception {
		String url = System.getProperty("dahuo.upload", "http://127.0.0.1:18080/upload") + "?name=" + URLEncoder.encode(file.getName(), "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(config.connectionTimeout);
		c.setReadTimeout(config.socketTimeout);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/octet-stream");
		if (securityToken != null)
			c.setRequestProperty("X-Vod-Token", securityToken);
		long total = file.length(), sent = 0;
		c.setFixedLengthStreamingMode(total);
		try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				sent += n;
				if (progress != null && !released)
					progress.onUploadProgress(sent, total);
			}
		}
		if (c.getResponseCode() != 200)
			throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Override
	public void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expriedTime) {
		// Only the security token is kept, for the X-Vod-Token header. The access key pair and
		// expiry time are ignored, whereas the Aliyun SDK uses the full STS credentials to
		// authorize uploads.
		this.securityToken = securityToken;
	}

	@Override
	public void release() {
		released = true;
	}
}
