/*
 * inti sets the static upload address from the dahuo.upload system property, else a local default.
 */
package framework.util.oss;

import android.app.Activity;

/**
 * 图片上传的存储端. oss = 上传地址 (设置项: 系统属性 dahuo.upload, 默认本机后端的 /upload)
 */
public class AliyunUtil {
	public static String oss;

	public static void inti(Activity act) {
		oss = System.getProperty("dahuo.upload", "http://127.0.0.1:18080/upload");
	}
}
