/*
 * Builds identifiers for this install: a tilde-separated app id made from the OS version, a
 * persisted device key, the model and the app version; a first-seen app id kept in a file; and a
 * channel read from manifest meta-data. getAppidFirst writes only the cached app id when its file
 * is missing, so getAppId must run first or an empty string is stored.
 */
package com.taldario.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.calrilix.dahuo.Preferences;

import framework.util.DdUtil;

import java.io.File;

public class AndroidUtil {
	private static String appId = "";
	private static String channel = "";
	static String spchar = "~";
	static boolean isprint = false;

	public static String getAppId(Context mthis) {
		String appid_ = "";
		try {
			if(appId!=null&&!"".equals(appId))
				return appId;
			// Example: release "4.4.2" becomes "442" and is padded to "0442"; "10" becomes "0010";
			// "44215" keeps its last four digits, "4215".
			appid_ = "A" + spchar;
			String sys_version = android.os.Build.VERSION.RELEASE.replaceAll("\\.", "");
			try{
				if(sys_version.length()>4)
					sys_version = sys_version.substring(sys_version.length()-4);
				else{
					
					int l= 4-sys_version.length();
					for (int i = 0; i < l; i++) {
						sys_version = "0"+sys_version;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				sys_version = "0000";
			}
			appid_ = appid_ + sys_version + spchar;
			String machineType = android.os.Build.MODEL;
			appid_ = appid_ + getPrimaryKey(mthis) + spchar;
			appid_ = appid_ + machineType;
			appid_ = appid_.replaceAll(" ", "_");
			appid_ = appid_ + "~" + DdUtil.appversionStr + "(" + DdUtil.versionCode + ")";
		} catch (Exception e) {
			e.printStackTrace();
		}
		appId = appid_;
		System.out.println("appId:"+appId);
		return appId;
	}

	/**
	 * Once set, even to "" after a failure, the file is not read again.
	 */
	private static String AppIdFirst;
	
	public static String getAppidFirst(Context mthis){
		if(AppIdFirst==null){
			try{
				String fname = "q.dp";
				String path = DdUtil.AppidFPATH;
				File mDirectory = new File(path);
				if(!mDirectory.exists())
					path=DdUtil.APPPATH;
				if(!framework.util.FileUtils.isFileExist(path+fname)){
					framework.util.FileUtils.write2SDFromString(path, fname, appId);
				}
				AppIdFirst = framework.util.FileUtils.ReadTxtFile(path+fname);
				if(AppIdFirst!=null)
					AppIdFirst = AppIdFirst.trim();
				else
					AppIdFirst = "";
			}catch(Exception e){
				AppIdFirst = "";
			}
		}
		return AppIdFirst;
	}

	public static String getPrimaryKey(Context mthis) {
		String tmDevice = "";
		try {
			String deviceId = DdUtil.readPreferences(mthis, "DEVICE_ID");
			// A stored key is reused unless it is empty, shorter than five characters or
			// "1000000000"; otherwise the device id, SIM serial, Wi-Fi MAC and finally the current
			// time in milliseconds are tried in turn, and the result is saved.
			if (deviceId == null || deviceId.equals("") || deviceId.length() < 5 || deviceId.equals("1000000000")) {
				TelephonyManager tm = (TelephonyManager) mthis.getSystemService(Context.TELEPHONY_SERVICE);
				try{
					tmDevice =tm.getDeviceId();
					// A two-character device id falls through to the SIM serial, but a
					// two-character SIM serial is kept.
					if (tmDevice == null || tmDevice.length() <= 2) {
						tmDevice = tm.getSimSerialNumber();
					}
					if (tmDevice == null || tmDevice.length() < 2) {
						WifiManager wifiManager = (WifiManager) mthis.getSystemService(Context.WIFI_SERVICE);
						tmDevice = wifiManager.getConnectionInfo().getMacAddress();
					}
				} catch (Exception e) {
				}
				if (tmDevice == null || tmDevice.length() < 2)
					tmDevice = "" + (System.currentTimeMillis());
				DdUtil.writePreferences(mthis, "DEVICE_ID", tmDevice);
			} else {
				tmDevice = deviceId;
			}
			Preferences.PRIMARYKEY = tmDevice;
			if (! isprint) {
				isprint = true;
				System.out.println("appId_PRIMARYKEY:" + tmDevice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmDevice;
	}

	/**
	 * Stays empty until getChannel(Context) has run.
	 */
	public static String getChannel() {
		return channel;
	}

	public static String getChannel(Context mthis) {
		if (channel == null || channel.length() == 0)
			try {
				// Only the first comma-separated part is used; "app_download_resource" becomes
				// "TEST", which DBService checks for extra logging, and any exception yields
				// "DHAP".
				channel = DdUtil.getMetaDataValue(mthis, "CHANNEL").split(",")[0];
				if("app_download_resource".equals(channel)){
					channel="TEST";
				}
			} catch (Exception e) {
				channel = "DHAP";
				e.printStackTrace();
			}
		return channel;
	}

}
