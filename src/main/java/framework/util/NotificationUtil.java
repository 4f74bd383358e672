/*
 * Builds and posts auto-cancelling notifications and cancels them by id, using a lazily cached
 * NotificationManager. The id passed in is both the notification id and the PendingIntent request
 * code. Reusing an id, as MyReceiver does with 77, replaces the shown notification and its tap
 * intent.
 */
package framework.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calrilix.dahuo.R;

public class NotificationUtil {
	static NotificationManager mNM;

	/**
	 * The first context given fills the static cache, and later calls reuse that manager.
	 */
	public static NotificationManager getmNM(Context context) {
		if (mNM == null)
			mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return mNM;
	}

	public NotificationUtil(Context context) {

	}

    public static void newNotification(Context context,Intent it,String titleStr,String contextStr,int mid) {
		newNotification(context,it,titleStr,contextStr,mid,-1);
    }

	public static void newNotification(Context context,Intent it,String titleStr,String contextStr,int mid,int defaults) {

		Notification.Builder builder = new Notification.Builder(context);

		builder.setContentInfo(titleStr);
		builder.setContentText(contextStr);
		builder.setContentTitle(titleStr);
		builder.setSmallIcon(R.drawable.icon_small);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so a tap
		// opens the newest intent's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, mid, it,
				PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentIntent(pendingIntent);

		Notification notification = builder.build();

		getmNM(context).notify(mid, notification);

	}

	public static void deleteNotification(Context context,int mid) {

			getmNM(context).cancel(mid);

	}
}
