/*
 * Uploads one local file by POSTing its raw bytes to AliyunUtil.oss, with the object name as a
 * query parameter, then returns infoMap.img from the JSON reply. putObjectFromLocalFile blocks the
 * caller's thread. asyncPutObjectFromLocalFile runs it on a new thread, so onDone runs off the
 * main thread.
 */
package framework.util.oss;

import com.alibaba.fastjson.JSON;

import framework.util.ICallBack;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 把本地文件上传到存储端: POST 上传地址?name=文件名, 请求体为文件内容, 回复 {"url": ..., "infoMap": {"img": 文件名}}
 */
public class PutObjectSamples {
	private String objectName, localPath;
	private ICallBack onDone;

	public PutObjectSamples(String objectName, String localPath, ICallBack onDone) {
		this.objectName = objectName;
		this.localPath = localPath;
		this.onDone = onDone;
	}

	/** 同步上传, 返回存储端给出的文件名 (相对 DdUtil.getImgBaseUrl), 失败返回 null */
	public String putObjectFromLocalFile() {
		// Sets the address on first use, so callers need not run inti first.
		if (AliyunUtil.oss == null)
			AliyunUtil.inti(null);
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(AliyunUtil.oss + "?name=" + URLEncoder.encode(objectName, "UTF-8")).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = con.getOutputStream();
			InputStream in = new FileInputStream(localPath);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			// Any status but 200 gives null. So does any exception, including one from a reply
			// without infoMap. The connection is disconnected in every case.
			if (con.getResponseCode() != 200)
				return null;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream rin = con.getInputStream();
			try {
				copy(rin, body);
			} finally {
				rin.close();
			}
			return JSON.parseObject(body.toString("UTF-8")).getJSONObject("infoMap").getString("img");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/** 后台上传, 成功后调用 onDone */
	public void asyncPutObjectFromLocalFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// onDone is skipped on failure, so a caller waiting for it hears nothing.
				if (putObjectFromLocalFile() != null && onDone != null)
					onDone.OnCallBack();
			}
		}).start();
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0)
			out.write(b, 0, n);
	}
}
