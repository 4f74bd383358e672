/*
 * A started service that downloads an APK from a URL given in the start intent, shows download
 * progress in a notification, and then opens the package installer on the saved file. The extras
 * are read in onStart, and CreateInform posts the first notification under a fresh id and starts
 * updateRunnable on a background thread. That thread reads the service's url, path, apkfile,
 * nManager and nid fields, refreshes the notification at each whole percent, and cancels it once
 * the installer activity has been started.
 */
package framework.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.calrilix.dahuo.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateAppService extends Service {

	private Context context;

	/**
	 * Static, so every instance shares it; CreateInform overwrites it on each start, and the
	 * download thread posts and cancels under whatever value it holds at that moment.
	 */
	public static int nid = 1982193712; // 当前通知的id

	/**
	 * Filled from the extras "url", "path" and "apkfile"; the target file is path + apkfile joined
	 * with no separator, so path must end with one.
	 */
	String url, path, apkfile;
	private Intent intent;

	private NotificationManager nManager;
	private Notification notification;
	private PendingIntent pendingIntent;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Only copies the extras; it does not start anything itself.
	 */
	public void onStart(Intent intent, int startId) {
		this.intent = intent;
		if (intent != null) {
			try {
				url = intent.getStringExtra("url");
				path = intent.getStringExtra("path");
				apkfile = intent.getStringExtra("apkfile");
			} catch (Exception ex) {

			}
		}
		super.onStart(intent, startId);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		this.intent = intent;
		// The platform's default onStartCommand calls onStart, so the fields are filled here,
		// before CreateInform reads them.
		int result = super.onStartCommand(intent, flags, startId);
		CreateInform();
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void CreateInform() {

		// 这里初始化
		intiNM(context);
		// A null intent (for example, a restart with no pending intent) posts nothing and starts
		// no download.
		if (intent != null) {
			nid = DdUtil.getRandom(1000000, 9999999);
			Intent myintent = new Intent();
			Notification.Builder builder = new Notification.Builder(context);

			builder.setContentInfo("搭伙更新中");// 与INFO字段同一位置
			builder.setContentText("正在奋力下载,完成后会自动安装...");
			builder.setContentTitle("搭伙更新中");
			builder.setSmallIcon(R.drawable.icon_small);
			builder.setTicker("搭伙更新中");
			builder.setAutoCancel(true);// 点击后通知消失
			builder.setWhen(System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					myintent, Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(pendingIntent);
			Notification notification = builder.build();
			nManager.notify(nid, notification);
			new Thread(new updateRunnable()).start();
		}
	}

	/**
	 * Fetches the manager once and keeps it in nManager, which the download thread uses later.
	 */
	public NotificationManager intiNM(Context app) {
		if (nManager == null) {
			nManager = (NotificationManager) app
					.getSystemService(Service.NOTIFICATION_SERVICE);
		}
		return nManager;
	}

	class updateRunnable implements Runnable {

		int downnum = 0;
		int downcount = 0;

		@Override
		public void run() {
			try {
				DownLoadApp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs on the worker thread: it reads the server length, skips the download if a local
		 * file of that exact length exists, otherwise streams into path + apkfile, then hands the
		 * file to the installer.
		 */
		public void DownLoadApp() throws Exception {
			URL downloadUrl = new URL(url);
			URLConnection conn = downloadUrl.openConnection();
			// Asks for an uncompressed body, so getContentLength matches the number of bytes the
			// read loop will count.
			conn.setRequestProperty("Accept-Encoding", "identity");
			int lenghtOfFile = 0;
			conn.connect();

			lenghtOfFile = conn.getContentLength();	// 获得内容长度

			// 检测本地文件的大小，已完整下载则直接安装
			File file = new File(path + apkfile);
			// A local file with the same byte count is treated as a finished download and
			// installed again without fetching anything.
			if (file != null && lenghtOfFile == file.length()) {

			} else {
				// openStream opens a second request; conn was used only to learn the length.
				InputStream input = new BufferedInputStream(
						downloadUrl.openStream());
				OutputStream output = new FileOutputStream(path + apkfile);

				byte data[] = new byte[1024];

				long total = 0;
				int count;
				int prg_last = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
					// Whole-percent progress, e.g. 51200 of 1024000 bytes gives 5.
					int prg = (int) (total * 100 / lenghtOfFile);
					// Posts only when the percentage has moved up by at least one, so there are at
					// most about 100 updates instead of one for every 1 KB chunk.
					if (prg - prg_last >= 1) {
						// 进度太细...就取1%吧.
						prg_last = prg;
						Notification.Builder builder = new Notification.Builder(
								context);

						builder.setContentInfo("搭伙更新中");// 与INFO字段同一位置
						builder.setContentText("已下载了" + prg + "%");
						builder.setContentTitle("搭伙更新中");
						builder.setSmallIcon(R.drawable.icon_small);
						builder.setAutoCancel(true);
						builder.setWhen(System.currentTimeMillis());
						// Taps on the progress notification use the intent that started this
						// service.
						PendingIntent pendingIntent = PendingIntent
								.getActivity(context, 0, intent,
										Intent.FLAG_ACTIVITY_NEW_TASK);
						builder.setContentIntent(pendingIntent);
						Notification notification = builder.build();
						nManager.notify(nid, notification);
					}
				}
				output.flush();
				output.close();
				input.close();
				file = new File(path + apkfile);
			}
			// down end

			Uri uri = Uri.fromFile(file);
			final Intent apkintent = new Intent(Intent.ACTION_VIEW);
			apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			apkintent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			context.startActivity(apkintent);
			// Removes the progress notification only after the installer has been asked to open.
			nManager.cancel(nid);

		}

		/**
		 * Makes the directory and an empty file if either is missing, and returns the file at path
		 * + apkfile.
		 */
		public File getFile() throws Exception {
			File pathfile = new File(path);
			File file = new File(path + apkfile);
			if (!pathfile.exists()) {
				pathfile.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		}

		/**
		 * Returns the root of external storage when its state is MEDIA_MOUNTED.
		 */
		private String getSDCardPath() {
			File sdcardDir = null;
			boolean sdcardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdcardExist) {
				sdcardDir = Environment.getExternalStorageDirectory();// 获取根目录
			}
			return sdcardDir.toString();
		}
	}
}
