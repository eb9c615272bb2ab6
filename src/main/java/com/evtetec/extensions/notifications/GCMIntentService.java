/*
 * Handles GCM callbacks in an intent service. An incoming message becomes a status-bar
 * notification when the app is in the background, or a status event to the AIR side when it is in
 * front. Registration results are passed on as TOKEN_FAIL, TOKEN_SUCCESS or UNREGISTERED events.
 * All events go through the static NotificationsExtension.context, so they are dropped while no
 * context exists. Push notification IDs cycle from 1 to 100 through shared preferences, so at most
 * a hundred stay visible at once.
 */
package com.evtetec.extensions.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.distriqt.extension.util.Resources;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService
{	
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		try
		{
			Log.d("GCMBaseIntentService", "onMessage");

			// May be null; it is copied onto the notification's tap intent and into the foreground
			// event.
			String parameters = intent.getStringExtra("parameters");

			// The system notification is posted only when the app is not in front. The status
			// event below is dispatched only when it is in front and a context exists.
			boolean inForeground = NotificationsExtension.isInForeground(context);
			if (!inForeground) {
				Log.d("GCMBaseIntentService", "Displaying notification");
				createNotificationMessage(context, intent, parameters);
			}
			
			FREContext fc = NotificationsExtension.context;
			if (fc != null && inForeground)
			{
				// The event takes an empty string in place of a missing value.
				if (parameters == null) {
					parameters = "";
				}
				Log.d("GCMBaseIntentService", "Dispatch event notification received in foreground " + parameters);
				fc.dispatchStatusEventAsync( "NOTIFICATION_RECEIVED_WHEN_IN_FOREGROUND", parameters );
			}

		}
		catch (Exception e)
		{
			// Any failure is logged and the message is dropped, with no retry.
			Log.e("GCMBaseIntentService", "Error activating application:", e);
		}
	}

	@Override
	protected void onError(Context context, String errorId)
	{
		Log.i("GCMBaseIntentService", "Registration failed with error: " + errorId);
		
		FREContext fc = NotificationsExtension.context;
		if (fc != null)
		{
			fc.dispatchStatusEventAsync( "TOKEN_FAIL", errorId );
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Log.i("GCMBaseIntentService", "Registered successfully: " + registrationId);

		FREContext fc = NotificationsExtension.context;
		if (fc != null)
		{
			// dispatchTokenSuccess reads shared preferences through
			// NotificationsExtension.cachedActivity, so that Activity must already be set.
			NotificationsExtension.dispatchTokenSuccess(fc, registrationId);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		Log.i("GCMBaseIntentService", "Unregistered successfully: " + registrationId);

		FREContext fc = NotificationsExtension.context;
		if (fc != null)
		{
			fc.dispatchStatusEventAsync( "UNREGISTERED", registrationId );
		}
	}
	
	/**
	 * Messages that carry a ping extra show nothing. Otherwise the alert extra is used both as
	 * ticker text and as body text.
	 */
	private void createNotificationMessage(Context context, Intent intent, String parameters) {
	    // Ping?
	    if (intent.getStringExtra("com.urbanairship.push.PING") != null) {
	    	// Do nothing
	    } else {
		    String message = intent.getStringExtra("com.urbanairship.push.ALERT");
		    
		    String title;
			try {
		    	// The app's own label becomes the title, with a fixed fallback if the package
		    	// cannot be looked up.
		    	title = context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0)).toString();
			} catch (PackageManager.NameNotFoundException e) {
				title = "Incoming Notification";
				Log.e("GCMBaseIntentService", "Error getting app title from package.", e);
			}
			
		    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    long when = System.currentTimeMillis();

		    final int icon = Resources.getResourseIdByName(context.getPackageName(), "drawable", "icon");

		    Intent notificationIntent;
			
		    Class<?> asClass;
			try {
				// Tapping the notification opens the app's AppEntry activity; if that class is
				// missing, no notification is posted at all.
				asClass = Class.forName(context.getPackageName() + ".AppEntry");
				notificationIntent = new Intent(context, asClass);
			} catch (ClassNotFoundException e) {
				Log.e("GCMBaseIntentService", "Can't find .AppEntry. Notification will not be issued to the NotificaitonManager.", e);
				return;
			}
		    
			notificationIntent.putExtra("params", parameters);

			int notificationId = 0;

			// Locking on the class keeps the read, increment and write of the counter from
			// interleaving between threads. For example, a stored 100 becomes 101, which wraps to
			// 1.
			synchronized (GCMIntentService.class) {
				SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("notifications-ane", Context.MODE_PRIVATE);
				notificationId = preferences.getInt("push_notification_id", 0);
				notificationId += 1;
				if (notificationId > 100) {
					notificationId = 1;
				}
				preferences.edit().putInt("push_notification_id", notificationId).commit();
			}

		    // Using the slot number as request code gives each of the 100 slots its own
		    // PendingIntent. FLAG_CANCEL_CURRENT replaces an older one in the same slot, so the
		    // new parameters win.
		    PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		    
		    Notification notification = new Notification(icon, message, when);

		    notification.setLatestEventInfo(context, title, message, contentIntent);
		    // Flags and defaults are cleared first, so nothing is inherited. Tapping then removes
		    // the notification, lights are requested, and FLAG_INSISTENT is set.
		    notification.flags = 0;
		    notification.defaults = 0;
		    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		    notification.flags |= Notification.FLAG_INSISTENT;
		    // A slot that is reused replaces the notification posted 100 messages earlier.
		    nm.notify(notificationId, notification);
	    }
	}
}
