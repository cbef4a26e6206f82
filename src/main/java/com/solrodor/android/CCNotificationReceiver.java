package com.solrodor.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarm that SetLocalNotification / SetRepeatLocalNotification set and posts its
 * title and text as a notification with the alarm's id; tapping it opens the game.
 */
public class CCNotificationReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "local_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		// A missing idx reads as 0, so all such alarms share one notification.
		int idx = intent.getIntExtra("idx", 0);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 a notification needs a channel; creating an existing one changes nothing.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// idx is also the request code, so each id keeps its own PendingIntent; UPDATE_CURRENT
		// refreshes its extras, and API 31 and up demand a mutability flag.
		PendingIntent contentIntent = PendingIntent.getActivity(context, idx, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Looked up by name among this package's drawables.
		int icon = context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName());
		builder.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(msg)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// Posting an id that is already shown replaces that notification rather than adding one.
		nm.notify(idx, builder.build());
	}
}
