/*
 * Schedules a one-shot alarm that, after a given number of seconds, sends a broadcast to
 * LocalBroadcastReceiver carrying the notification's title, text, sound, badge, ticker and
 * identifiers. The call reads seven arguments in a fixed order and builds an id from the
 * application identifier and a static counter. It returns that id, or null when arguments are
 * missing, the delay is negative or any step fails.
 */
package com.evtetec.extensions.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class ScheduleLocalNotificationFunction implements FREFunction {

	// ******************************************************************************************************
	// * Static Constants
	// ******************************************************************************************************

	private static final String	TAG	= "ScheduleLocalNotificationFunction";

	// ******************************************************************************************************
	// * Static Private
	// ******************************************************************************************************

	// counter used to build the unique id for the next notification
	private static int	nextNotificationNumber	= 0;

	// ******************************************************************************************************
	// * Public
	// ******************************************************************************************************

	@Override
	public FREObject call ( FREContext freContext, FREObject[] args ) {
		// Stays null unless the alarm is actually set, so the caller can tell success by a
		// non-null id.
		FREObject retVal = null;
		// At least seven arguments are required; any beyond the seventh are ignored.
		if (args == null || args.length < 7) {
			Log.e( TAG, "Unable to schedule local notification. Argument count mismatch." );
		} else {
			try {
				final int timeInSec = args[0].getAsInt(); // time until notification occurs
				final String contentText = args[1].getAsString(); // text to display in notification
				final String soundName = args[2].getAsString(); // sound file name
				final int badgeNumber = args[3].getAsInt(); // badge icon number
				final String contentTitle = args[4].getAsString(); // title of notification
				final String tickerText = args[5].getAsString(); // mini description of notification
				final String gameID = args[6].getAsString(); // the application identifier

				// build a unique id for the current notification
				String notificationID = gameID + Integer.toString( nextNotificationNumber++ );
				// The counter wraps after 99, so the suffix runs 0 to 99. For example, gameID
				// "game" with counter 7 gives "game7", and the counter becomes 8.
				if (nextNotificationNumber >= 100) {
					nextNotificationNumber = 0;
				}

				// set the time for the alarm
				final long timestamp = SystemClock.elapsedRealtime() + timeInSec * 1000L;
				// A negative delay only logs and schedules nothing, although the counter has
				// already advanced. Multiplying by 1000L widens to long, so large delays cannot
				// overflow int, e.g. 60 seconds adds 60000 ms to the time since boot.
				if (timeInSec < 0) {
					Log.d( TAG, "timestamp is older than current time" );
				} else {
					final Context context = freContext.getActivity().getApplicationContext();

					// build the intent for the alarm
					Intent alarmIntent = new Intent( context, LocalBroadcastReceiver.class ).putExtra(
						"com.evtetec.extensions.notifications.contentTitle", contentTitle )
						.putExtra( "com.evtetec.extensions.notifications.contentText", contentText )
						.putExtra( "com.evtetec.extensions.notifications.soundName", soundName )
						.putExtra( "com.evtetec.extensions.notifications.badgeNumber", badgeNumber )
						.putExtra( "com.evtetec.extensions.notifications.tickerText", tickerText )
						.putExtra( "com.evtetec.extensions.notifications.gameID", gameID )
						.putExtra( "com.evtetec.extensions.notifications.notificationID", notificationID );

					// The id's hash is the request code. FLAG_CANCEL_CURRENT cancels any existing
					// matching PendingIntent with that code, so the new extras replace the old
					// ones rather than being merged.
					final PendingIntent pendingIntent = PendingIntent.getBroadcast( context, notificationID.hashCode(),
						alarmIntent,
						PendingIntent.FLAG_CANCEL_CURRENT );
					if (pendingIntent == null) {
						Log.e( TAG, "Unable to schedule broadcast. Got a null PendingIntent." );
					} else {
						final AlarmManager alarmManager = (AlarmManager)context
							.getSystemService( Context.ALARM_SERVICE );
						// ELAPSED_REALTIME_WAKEUP measures from boot, counting deep sleep, and
						// wakes the device when the time arrives, matching the timestamp built
						// from elapsedRealtime.
						alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, timestamp, pendingIntent );
						Log.d( TAG, "Scheduling alarm to run at " + Long.toString( timestamp ) );
						// The id goes back to the caller as a string, for example so it can refer
						// to this alarm later.
						retVal = FREObject.newObject( notificationID );
					}
				}
			} catch (IllegalStateException ise) {
				// Each caught exception is only logged, so the method still returns null instead
				// of throwing.
				Log.e( TAG, ise.getMessage() );
			} catch (FRETypeMismatchException tme) {
				Log.e( TAG, tme.getMessage() );
			} catch (FREInvalidObjectException ioe) {
				Log.e( TAG, ioe.getMessage() );
			} catch (FREWrongThreadException wte) {
				Log.e( TAG, wte.getMessage() );
			}
		}

		return retVal;

	}
}
