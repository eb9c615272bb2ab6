/*
 * Receives the broadcast fired by a local-notification alarm. When the app is not in front, it
 * copies the notification extras into an intent that starts LocalNotificationService, and that
 * service posts the notification. Broadcasts without a notificationID, and those that arrive while
 * the app is in the foreground, are only logged.
 */
package com.evtetec.extensions.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LocalBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG="LocalBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();

		// Get notificationID
		String notificationID = extras.getString("com.evtetec.extensions.notifications.notificationID");
		// A missing or empty ID stops processing, so nothing is shown.
		if ((notificationID == null) || notificationID.isEmpty()){
			Log.e(TAG, "No notificationID. Nothing to do.");
		} else {
			if (context == null) {
				// Not sure whether this will ever be hit.
				Log.d(TAG, "App is not running. Setting FLAG_ACTIVITY_NEW_TASK on Intent.");
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}else if (NotificationsExtension.isInForeground(context)) {
				Log.d(TAG, "Received local notification when in foreground. Skipping.");
			} else {
				Log.d(TAG, "Received local notification");
				//collect all data from the alarm so as to nail it when creating the Notification.
				String contentTitle = extras.getString("com.evtetec.extensions.notifications.contentTitle");
				String contentText = extras.getString("com.evtetec.extensions.notifications.contentText");
				String soundName = extras.getString("com.evtetec.extensions.notifications.soundName");
				// getInt yields 0 when the alarm has no badge number. Because the value is always
				// written onward, the service then sees 0, not its own default of 1.
				int badgeNumber = extras.getInt("com.evtetec.extensions.notifications.badgeNumber");
				String tickerText= extras.getString("com.evtetec.extensions.notifications.tickerText");
				String gameID = extras.getString("com.evtetec.extensions.notifications.gameID");
				Intent localNotificationServiceIntent = new Intent(context, LocalNotificationService.class);
				//add all the std values to the services' intent
				localNotificationServiceIntent.putExtra("com.evtetec.extensions.notifications.contentTitle", contentTitle);
				localNotificationServiceIntent.putExtra("com.evtetec.extensions.notifications.contentText", contentText);
				localNotificationServiceIntent.putExtra("com.evtetec.extensions.notifications.soundName", soundName);
				localNotificationServiceIntent.putExtra("com.evtetec.extensions.notifications.badgeNumber", badgeNumber);
				localNotificationServiceIntent.putExtra("com.evtetec.extensions.notifications.tickerText",tickerText);
				localNotificationServiceIntent.putExtra("com.evtetec.extensions.notifications.gameID", gameID);
				// The service uses this ID's hashCode as both the notification ID and the request
				// code, so the same ID replaces its earlier notification.
				localNotificationServiceIntent.putExtra("com.evtetec.extensions.notifications.notificationID", notificationID);
				// One service start is made per alarm, and the service stops itself after handling
				// it.
				context.startService(localNotificationServiceIntent);
			}
		}
	}
}
