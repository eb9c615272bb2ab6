/*
 * Posts one status-bar notification for each start request that carries local-notification extras,
 * then stops itself for that start ID. handleMessage reads the title, text, ticker and badge
 * number. It builds a tap intent that opens the app's AppEntry activity. The notificationID's
 * hashCode serves as both PendingIntent request code and notification ID, so a repeated ID
 * replaces the earlier notification. When an AIR context exists, a COMING_FROM_NOTIFICATION event
 * is dispatched as well.
 */
package com.evtetec.extensions.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.distriqt.extension.util.Resources;

public class LocalNotificationService extends Service 
{
	private static final String TAG = "LocalNotificationService";

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The context is checked here only for logging; handleMessage reads it again itself.
		FREContext fc = NotificationsExtension.context;
		if(fc != null) {
			Log.d(TAG, "context not null");				
		} else {
			Log.d(TAG, "context is null");
		}

		handleMessage(this, intent);
		// stopSelf with a start ID stops the service only if no newer start request has arrived
		// since.
		stopSelf(startId);

		// With START_STICKY the system may restart the service with a null intent, which
		// handleMessage logs and ignores.
		return START_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
	}

	public void handleMessage(Context ctxt,Intent intent)
	{
		try
		{
			FREContext fc = NotificationsExtension.context;
			NotificationManager nm = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

			int icon;
			CharSequence tickerText;
			CharSequence contentTitle;
			CharSequence contentText;
			int badgeNumber;
			CharSequence notificationID;

			Log.d(TAG, "Getting extra params");
			if (intent == null){
				Log.w(TAG, "Null intent in handleMessage. Nothing to do. A notification will not be shown.");
			} else {
				long when = System.currentTimeMillis();
				String parameters = intent.getStringExtra("parameters");
				contentTitle = intent.getStringExtra("com.evtetec.extensions.notifications.contentTitle");
				contentText = intent.getStringExtra("com.evtetec.extensions.notifications.contentText");
				// The default of 1 applies only when the extra is absent.
				badgeNumber = intent.getIntExtra("com.evtetec.extensions.notifications.badgeNumber",1);
				tickerText = intent.getStringExtra("com.evtetec.extensions.notifications.tickerText");
				notificationID = intent.getStringExtra("com.evtetec.extensions.notifications.notificationID");

				icon = Resources.getResourseIdByName(ctxt.getPackageName(), "drawable", "icon");
				PendingIntent contentIntent;
				Intent notificationIntent;

				Class<?> asClass;
				Log.d(TAG, "Creating intent");
				// If AppEntry cannot be found, the outer catch logs the error and no notification
				// is posted.
				asClass = Class.forName(ctxt.getPackageName() + ".AppEntry");                 
				notificationIntent = new 

						Intent(ctxt, asClass);
				Log.d(TAG, "Getting pending intent");

				// A null notificationID throws here, and the outer catch then ends handling
				// without a notification.
				contentIntent = PendingIntent.getActivity(ctxt, notificationID.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT); // cancel old intent and create new one

				Log.d(TAG, "Getting notification");
				
				Notification notification = new Notification(icon, tickerText, when);
				notification.setLatestEventInfo(ctxt, contentTitle, contentText, contentIntent) ;
				
				notification.flags = 0;
				notification.defaults = 0;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.flags |= Notification.FLAG_INSISTENT;
				// The badge number is shown as the notification's count.
				notification.number = badgeNumber;

				Log.d(TAG, "Notifying");
				nm.notify(notificationID.hashCode(), notification);

				// The event is sent right after the notification is posted, not when the user taps
				// it.
				if (fc != null)
				{
					if (parameters == null) {
						parameters = "";
					}
					fc.dispatchStatusEventAsync( "COMING_FROM_NOTIFICATION", parameters );
				}

			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error activating application. Notification probably won't be shown:", e);
		}
	}
}
