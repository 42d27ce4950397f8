/*
 * Posts status-bar notifications for chat messages and general pushes. Every path builds the same
 * kind of notification: a content intent for an activity wrapped in a PendingIntent, big-text
 * style with the message, default sound, vibration and lights, and auto-cancel on tap.
 * Bundle-based pushes go through buildNotification, and notifyGeneralPush skips bundles that
 * already carry a notification body for the system to show.
 */
package br.com.torrenor.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.type.MessageJson;
import br.com.torrenor.android.data.api.type.NotificationActionJson;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.MessagesActivity_;

import timber.log.Timber;

public class NotificationUtils {
	public static void notifyMessageReceived(Context context, MessageJson messageJson){
		Intent intent = MessagesActivity_.intent(context).get();
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity and
		// replaces its extras, so the latest notification's data wins.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 
				0, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT
		);

		Notification notification = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_stat_notification)
			.setContentTitle("Crushing Table")
			.setContentText(messageJson.getFrom().getName() + ": " + messageJson.getMessage())
			.setTicker(messageJson.getMessage())
			.setDefaults(Notification.DEFAULT_ALL)
			.setContentIntent(pendingIntent)
			.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(messageJson.getMessage()))
			.setAutoCancel(true)
			.build();

		NotificationManager notificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is shared by every method here, so a new notification replaces the one
		// showing.
		notificationManager.notify(0, notification);
	}

	private static void buildNotification(Context context,
			Bundle bundle, Intent intent) {
		
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 
				0, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT
		);

		Notification notification = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_stat_notification)
			.setContentTitle("Crushing Table")
			.setContentText(bundle.getString("message", ""))
			.setTicker(bundle.getString("message", ""))
			.setDefaults(Notification.DEFAULT_ALL)
			.setContentIntent(pendingIntent)
			.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(bundle.getString("message", "")))
			.setAutoCancel(true)
			.build();

		NotificationManager notificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, notification);
	}

	public static void notifyMessage(Context context, Bundle bundle) {
		Long id = null;
		if(bundle.containsKey("id"))
			id = Long.valueOf(bundle.getString("id"));
		buildNotification(context, bundle, MessagesActivity_.intent(context).messageId(id).get());
	}

	public static void notifyGeneralPush(Context context, Bundle bundle) {
		//If android handle the notification dont trigger a local notification
		if(bundle.containsKey("gcm.notification.body"))
			return;
		
		Long id = null;
		if(bundle.containsKey("id"))
			id = Long.valueOf(bundle.getString("id"));
		try {
			// An action name with no matching NotificationActionJson constant makes valueOf throw;
			// the catch logs it and no notification is posted.
			if(bundle.getString("action") != null) 
				buildNotification(context, bundle, MainActivity_.intent(context).tableId(id).notificationAction(NotificationActionJson.valueOf(bundle.getString("action"))).get());
			else
				buildNotification(context, bundle, MainActivity_.intent(context).tableId(id).notificationAction(null).get());
		} catch (Exception e) {
			Timber.e(e, "Unable to build notification!");
		}
	}
}
